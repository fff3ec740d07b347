/*
 * Shows one row per lock/unlock record with both times and the span between them, and opens a
 * dialog listing app usage for that span when a row or its history button is tapped. The dialog
 * reads usage records from UsageDatabase and shows them through a non-compact FirstListAdapter.
 * The dialogOpen flag is shared between the click handlers and the dialog listeners, so only one
 * dialog opens at a time. On the first row, while the showCase preference is unset or true, a
 * delayed tutorial overlay points at the history button.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import app.model.LinkInfo;
import app.util.UserPrefs;
import app.util.FontManager;
import app.model.AppInfo;
import app.usage.store.UsageDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists lock and unlock times with the duration between them
 */

public class LockListAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public ArrayList<LinkInfo> records = new ArrayList<>();
    /**
     * Set at construction; when false, the tutorial overlay is never scheduled.
     */
    public boolean showcaseEnabled;
    public UsageDatabase usageDatabase;
    public UserPrefs preferences;
    /**
     * Set before a dialog is built and cleared when it is cancelled, dismissed or fails to open;
     * clicks while it is true are ignored.
     */
    public boolean dialogOpen = false;

    public LockListAdapter(Activity activity, boolean showcaseEnabled) {
        this.activity = activity;
        this.showcaseEnabled = showcaseEnabled;
        usageDatabase = new UsageDatabase(activity);
        preferences = new UserPrefs(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lock_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;

        try {

            if (showcaseEnabled && position == 0 && preferences != null
                    && preferences.prefs.getBoolean("showCase", true)) {
                // Posted 300 ms later on the current thread's looper, so the overlay is built
                // after this bind has returned the row to the list.
                new Handler().postDelayed(() -> showShowcase(holder), 300);
            }

            final LinkInfo record = records.get(position);


            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String timeSpentText = "";

            try {
                // Both times are in "yyyy-MM-dd HH:mm:ss" format. If either fails to parse, the
                // duration text stays empty.
                Date lockDate = format.parse(record.lockTime);
                Date unlockDate = format.parse(record.unlockTime);
                timeSpentText = formatDuration(lockDate,unlockDate);
            } catch (Exception e) {
                ErrorLogger.log(e,"ALockListAdapter4");
            }


            try {

                holder.lockText.setText(record.lockTime);
                holder.unlockText.setText(record.unlockTime);
                // If parsing failed, this sets empty text, which clears any duration left over
                // from a recycled row.
                holder.durationText.setText(timeSpentText);
                // Both listeners open the same dialog for this row's record; a row rebound to
                // another position gets new listeners holding its new record.
                holder.historyButton.setOnClickListener(v -> {
                    try {
                        if (!dialogOpen) {
                            showTimespanDialog(record);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e,"ALockListAdapter5");
                    }
                });

                holder.itemContainer.setOnClickListener(v -> {
                    try {
                        if (!dialogOpen) {
                            showTimespanDialog(record);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e,"ALockListAdapter698");
                    }
                });

            } catch (Exception e) {
                ErrorLogger.log(e, "LockListAdapter4");
            }
        } catch (Exception e) {
        }
    }

    public void showShowcase(ViewHolder holder) {
        try {
            ViewTarget historyTarget = new ViewTarget(holder.historyButton);


            ShowcaseView.Builder showcase = new ShowcaseView.Builder(activity, false);
            showcase.setTarget(Target.NONE);

            // Passing the child count as the index attaches the overlay as the last child of the
            // content root, so it draws above the existing views.
            ViewGroup root = activity.findViewById(android.R.id.content);
            int position = root.getChildCount();

            showcase.setContentText("Click to show usage history in time period you need.");


            showcase.setTarget(historyTarget);
            showcase.doNotBlockTouches();


            showcase.setStyle(R.style.CustomShowcaseTheme3);
            showcase.withMaterialShowcase();
            ShowcaseView showcaseView = showcase.setParent(root, position).build();
            showcaseView.show();

            // Reached only after show() returns, so a failed overlay leaves the preference
            // unchanged.
            preferences.setShowCase(false);

        } catch (Exception e) {
            ErrorLogger.log(e,"ALockListAdapter3");
        }
    }


    /**
     * Same replace-and-redraw rule as FirstListAdapter.setItems: copies into the existing list, or
     * adopts the argument when the list is null.
     */
    public void setRecords(ArrayList<LinkInfo> linkInfoArrayList) {
        if (records != null) {
            records.clear();
            records.addAll(linkInfoArrayList);
        } else
            records = linkInfoArrayList;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemContainer;
        public TextView lockText, unlockText, durationText;
        public AppCompatImageView historyButton;

        public ViewHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.lock_item_container);
            lockText = itemView.findViewById(R.id.txt_lock);
            unlockText = itemView.findViewById(R.id.txt_unlock);
            durationText = itemView.findViewById(R.id.txt_duration);
            historyButton = itemView.findViewById(R.id.btn_history);

            try {
                if (activity != null) {
                    FontManager fontManager = new FontManager();
                    fontManager.applyFont(activity, itemContainer, "fonts/Montserrat_Regular.otf");

                }
            } catch (Exception e) {
                ErrorLogger.log(e,"ALockListAdapter2");
            }

        }
    }

    /**
     * Turns the gap between two dates into text such as "1h:2m:5s". The seconds come from lock
     * minus unlock, truncated by integer division. For example, 3725000 ms gives 3725 s, hours 1,
     * remainder 125, minutes 2 and seconds 5. Hour and minute parts appear only when above zero,
     * and a non-positive seconds part prints "0s", so 60 s gives "1m:0s" and 0 gives "0s". When
     * lock is earlier than unlock, every part is negative and the result is only "0s".
     */
    public static String formatDuration(Date lock, Date unlock) {
        int seconds = (int) Math.floor(((lock.getTime() - unlock.getTime()) / 1000));
        int hours = (int) Math.floor(seconds / 3600);
        int remainder = (int) Math.floor(seconds - hours * 3600);
        int minutes = (int) Math.floor(remainder / 60);
        int remSeconds = (int) Math.floor(remainder - minutes * 60);

        return (hours > 0 ? hours+"h:" : "") + (minutes > 0 ? minutes+"m:" : "") + (remSeconds > 0 ? remSeconds+"s" : "0s");
    }


    public final void showTimespanDialog(LinkInfo record) {
        try {
            // Set first, so a second tap while the dialog is being built is ignored.
            dialogOpen = true;

            RecyclerView appList;
            LinearLayout container;
            TextView emptyText;
            final Dialog customDialog = new Dialog(activity);
            LayoutInflater li = activity.getLayoutInflater();
            // Inflated with no parent because the view becomes the dialog's whole content.
            final View view = li.inflate(R.layout.timespan_app_list, null, false);
            container = view.findViewById(R.id.ll_container);
            appList = view.findViewById(R.id.rcv_app_list);
            emptyText = view.findViewById(R.id.no_order_tv);
            emptyText.setVisibility(View.INVISIBLE);
            ArrayList<AppInfo> appInfoList = new ArrayList<>();
            // The query receives the unlock time first, the reverse of the lock/unlock display order.
            appInfoList.addAll(usageDatabase.queryAppUsageBetween(record.unlockTime, record.lockTime));

            appList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            appList.setHasFixedSize(true);

            FirstListAdapter firstListAdapter = new FirstListAdapter(false, activity);
            firstListAdapter.setItems(appInfoList);
            appList.setAdapter(firstListAdapter);
            // With no records, the list container is hidden and the empty-state text, made
            // invisible above, is shown instead.
            if (appInfoList.size() == 0) {
                container.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

            customDialog.setContentView(view);
            customDialog.show();

            // Both listeners clear the flag, so the next tap after the dialog closes can open a
            // new one.
            customDialog.setOnCancelListener(dialogInterface -> dialogOpen = false);
            customDialog.setOnDismissListener(dialogInterface -> dialogOpen = false);
        } catch (Exception e) {
            // Cleared on failure too, or every later tap would be ignored.
            dialogOpen = false;
            ErrorLogger.log(e,"ALockListAdapter7");
        }
    }
}
