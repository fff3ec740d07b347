/*
 * Shows one row per AppInfo record of camera or microphone use, with the app's label and icon
 * looked up from the package manager by package name. setItems replaces the list contents and
 * redraws, and onBindViewHolder fills each recycled row from the record at its position. The
 * compact flag, fixed at construction, picks between full dates at default text size and shortened
 * dates with text size 10. Any failure while binding a row is logged, so that row may be left
 * partly filled.
 */
package app.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.R;

import app.util.FontManager;

import app.model.AppInfo;

import java.util.ArrayList;

/**
 * Lists camera and microphone usage records per app
 */
public class FirstListAdapter extends RecyclerView.Adapter {
    /**
     * Starts non-null, so setItems normally copies into this same list rather than adopting the
     * caller's list.
     */
    public ArrayList<AppInfo> items = new ArrayList<>();
    public Activity activity;
    /**
     * True keeps the full usingDate text and default text sizes; false cuts the date and shrinks
     * the name, date and time text to size 10.
     */
    public boolean compact;

    public FirstListAdapter(boolean compact, Activity activity) {
        this.activity = activity;
        this.compact = compact;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_first_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final AppInfo item = items.get(position);

        try {
            // type picks the record kind: "cam" or "mic". Any other value keeps the type text
            // and colour icon left over from the recycled row. For cameras, camType "0" shows
            // Rear and anything else shows Front.
            if (item.type.equalsIgnoreCase("cam")) {
                if(item.camType.equalsIgnoreCase("0"))
                    holder.camTypeView.setText("Rear");
                else
                    holder.camTypeView.setText("Front");

                holder.colorView.setBackgroundResource(R.drawable.camera);
            } else if (item.type.equalsIgnoreCase("mic")) {
                holder.camTypeView.setText("");
                holder.colorView.setBackgroundResource(R.drawable.microphone);
            }

            PackageManager packageManager = activity.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = null;

            try {
                // If the lookup fails, applicationInfo stays null and the label becomes "unknown".
                applicationInfo = packageManager.getApplicationInfo(item.packageName, 0);
            } catch (final Exception ignore) {
            }

            final String label = (applicationInfo != null ? (String) packageManager.getApplicationLabel(applicationInfo) : "unknown");


            holder.appName.setText(label);
            if (compact) {
                holder.dateView.setText(item.usingDate);
            } else {
                // Non-compact rows show usingDate from its eleventh character on. A string shorter
                // than ten characters throws here, and the outer catch logs it, leaving the time
                // and icon of this row unset.
                holder.dateView.setText(item.usingDate.substring(10));
            }
            holder.timeView.setText(item.usingTime);

            try {
                // A package that cannot be found falls back to the no_image drawable rather than
                // keeping the icon of the row's previous app.
                Drawable icon = activity.getPackageManager().getApplicationIcon(item.packageName);
                holder.appIcon.setImageDrawable(icon);
            } catch (final Exception e) {
                holder.appIcon.setImageResource(R.drawable.no_image);
            }
        } catch (final Exception e) {
            ErrorLogger.log(e, "FirstListAdapter1");
        }
    }


    /**
     * Copies the given records into the existing list when there is one, otherwise adopts the
     * given list, then redraws all rows; a null argument makes addAll throw.
     */
    public void setItems(ArrayList<AppInfo> appInfos) {
        if (items != null) {
            items.clear();
            items.addAll(appInfos);
        } else
            items = appInfos;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemContainer;
        public TextView appName, dateView, timeView,camTypeView;
        public AppCompatImageView appIcon, colorView;

        public ViewHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.first_adapter_ll);
            appName = itemView.findViewById(R.id.app_name);
            camTypeView = itemView.findViewById(R.id.txt_cam_type);
            dateView = itemView.findViewById(R.id.dialogDate);
            timeView = itemView.findViewById(R.id.dialogTime);
            appIcon = itemView.findViewById(R.id.dialogAvatar);
            colorView = itemView.findViewById(R.id.civ_color);

            // compact is read from the enclosing adapter, which the constructor sets before any
            // holder can be created.
            if (!compact) {
                appName.setTextSize(10);
                dateView.setTextSize(10);
                timeView.setTextSize(10);
            }

            // The Montserrat asset is applied through FontManager to the row container; with no
            // activity this step is skipped.
            try {
                if (activity != null) {
                    FontManager fontManager = new FontManager();
                    fontManager.applyFont(activity, itemContainer, "fonts/Montserrat_Regular.otf");

                }
            } catch (Exception e) {
                ErrorLogger.log(e, "AFirstListAdapter1");
            }
        }
    }
}
