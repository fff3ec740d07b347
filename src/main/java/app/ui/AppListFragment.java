/*
 * Shows a paged list of recorded camera and microphone usage, filtered by two checkboxes.
 * onCreateView builds the database wrapper and the views, then loads the first page with a recount
 * that trims the usage table to 1000 rows. Scrolling appends further pages of up to 20 rows, using
 * the current list size as the offset. Any checkbox change clears the list and reloads it from
 * offset zero. The skipReload flag stops onResume from loading a second time right after the view
 * is created, while every later resume rebuilds the list.
 */
package app.ui;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.R;
import com.nazhino.camicviewer.activity.MainActivity;
import com.nazhino.camicviewer.application.G;

import app.adapter.FirstListAdapter;
import app.model.AppInfo;
import app.usage.store.UsageDatabase;
import app.usage.store.UsageDbHelper;

import app.util.EndlessScrollListener;
import app.util.FontManager;

import java.util.ArrayList;

public class AppListFragment extends Fragment {
    public Context context;
    public MainActivity activity;
    public FrameLayout parentLayout;
    public RecyclerView appList;
    public TextView emptyText;
    public AppCompatCheckBox camCheckBox, micCheckBox;
    public RecyclerView.LayoutManager layoutManager;
    public FirstListAdapter adapter;
    public UsageDatabase usageDatabase;
    /**
     * The one list handed to the adapter: each page is appended here, and its size is the offset
     * of the next page query.
     */
    public ArrayList<AppInfo> apps = new ArrayList<>();
    /**
     * Holds "mic" and/or "cam"; when it is empty the database returns no rows, so the empty
     * message shows.
     */
    public ArrayList<String> selectedTypes = new ArrayList<>();

    public int totalCount = 0;
    public boolean skipReload = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_app_list, container, false);

        usageDatabase = new UsageDatabase(context);
        // Set so that the onResume following this first creation does not load the same rows
        // again; onResume clears it afterwards.
        skipReload = true;

        try{
            setupViews(view);
        }catch (Exception e){
            ErrorLogger.log(e, "FrgAppList1");
        }

        try{
            apps.clear();
            loadAppPage(true);
        }catch (Exception e){
            ErrorLogger.log(e, "AFrgAppList1");
        }

        return view;
    }

    public final void setupViews(View view) {
        parentLayout = view.findViewById(R.id.parent);
        appList = view.findViewById(R.id.rcv_app_list);
        camCheckBox = view.findViewById(R.id.cb_cam);
        micCheckBox = view.findViewById(R.id.cb_mic);

        emptyText = view.findViewById(R.id.no_order_tv);
        emptyText.setVisibility(View.INVISIBLE);

        // Below API 24 any change to the mic box sets it back to unchecked and shows a toast, so
        // mic rows are never requested on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            micCheckBox.setChecked(false);

            micCheckBox.setOnCheckedChangeListener((view1, isChecked) -> {
                micCheckBox.setChecked(false);
                Toast.makeText(G.context, "You need Android 7 or higher to access this feature", Toast.LENGTH_LONG).show();
            });
        }else{
            micCheckBox.setOnCheckedChangeListener((view1, isChecked) -> {
                resetAndLoad();
            });
        }

        camCheckBox.setOnCheckedChangeListener((view1, isChecked) -> {
            resetAndLoad();
        });

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        appList.setLayoutManager(layoutManager);
        appList.setHasFixedSize(true);

        adapter = new FirstListAdapter(true, activity);
        adapter.setItems(apps);
        appList.setAdapter(adapter);

        // Each request for more rows loads the next page at offset apps.size(), without recounting
        // or trimming the table.
        appList.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view, int dy) {
                loadAppPage(false);
            }
        });

        try{
            FontManager fontManager = new FontManager();
            String fontName = requireContext().getString(R.string.montserrat_regular);
            fontManager.applyFont(context, parentLayout, fontName);
        }catch (Exception e){
            ErrorLogger.log(e, "AFrgAppList3");
        }
    }

    /**
     * With recountTotal true, rebuilds the type filter, counts the usage rows and trims the oldest
     * so that at most 1000 remain: 1037 rows gives deleteOldestAppUsage(37). It then always
     * fetches up to 20 rows from offset apps.size() and appends them. If counting fails,
     * latestTotal stays 0 and nothing is trimmed.
     */
    public final void loadAppPage(boolean recountTotal){
        try{
            if (recountTotal) {
                collectSelectedTypes();

                int latestTotal = 0;
                SQLiteDatabase db = usageDatabase.dbHelper.getReadableDatabase();
                try {
                    latestTotal = (int) DatabaseUtils.queryNumEntries(db, UsageDbHelper.appUsageTable);
                } catch (Exception e) {
                    ErrorLogger.log(e, "DbHandler4");
                }
                // This handle is closed here, because loadAppUsagePage opens its own connection.
                db.close();

                totalCount = latestTotal;
                if (totalCount > 1000) {
                    usageDatabase.deleteOldestAppUsage(totalCount-1000);
                }
            }

            ArrayList<AppInfo> pageResults = usageDatabase.loadAppUsagePage(selectedTypes, apps.size());
            apps.addAll(pageResults);

            // Both branches pass the list to the adapter; they differ only in whether the empty
            // message shows.
            if (apps.size() == 0) {
                adapter.setItems(apps);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.INVISIBLE);
                adapter.setItems(apps);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "FrgAppList2");
        }
    }

    public final void collectSelectedTypes() {
        try{
            selectedTypes.clear();

            // The mic box counts only on API 24 and above, so on older versions its state is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (micCheckBox.isChecked())
                    selectedTypes.add("mic");
            }

            if (camCheckBox.isChecked())
                selectedTypes.add("cam");
        }catch (Exception e){
            ErrorLogger.log(e, "AFrgAppList2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Later resumes rebuild the list from offset zero without a recount, reusing the
            // filter from the last collectSelectedTypes call.
            if (!skipReload){
                apps.clear();
                loadAppPage(false);
            }
            skipReload = false;
        }catch (Exception e){
            ErrorLogger.log(e, "AFrgAppList4");
        }

    }

    /**
     * Runs on every checkbox change. It rebuilds the filter itself because loadAppPage(false) does
     * not, then loads the first page into the cleared list.
     */
    public final void resetAndLoad(){
        try{
            apps.clear();
            collectSelectedTypes();
            loadAppPage(false);
        }catch (Exception e){
            ErrorLogger.log(e, "AFrgAppList5");
        }

    }
}
