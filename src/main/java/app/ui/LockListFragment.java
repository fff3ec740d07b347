/*
 * Lists lock records a page at a time from the usage database and grows the list as the user
 * scrolls. The first load, on view creation, also trims the lock table. Later loads on resume
 * clear the list and start again from the top. records is the one list handed to the adapter, and
 * its size is the offset for the next page, so it must be cleared before any reload from the top.
 */
package app.ui;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.R;
import com.nazhino.camicviewer.activity.MainActivity;

import app.adapter.LockListAdapter;
import app.model.LinkInfo;
import app.usage.store.UsageDatabase;
import app.usage.store.UsageDbHelper;
import app.util.EndlessScrollListener;

import java.util.ArrayList;

/**
 * Lock history: lock and unlock pairs, newest first, 20 a page.
 */
public class LockListFragment extends Fragment {
    public Context context;
    public MainActivity activity;
    public RecyclerView lockList;
    public TextView emptyText;
    public LockListAdapter adapter;
    public UsageDatabase usageDatabase;
    public ArrayList<LinkInfo> records = new ArrayList<>();
    // As in AppListFragment: the onResume right after creation does not load again
    public boolean skipReload = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_lock_list, container, false);
        usageDatabase = new UsageDatabase(context);
        // Set before the first load so the onResume that follows creation skips its reload.
        // onResume then clears it, so every later resume reloads.
        skipReload = true;
        try {
            lockList = view.findViewById(R.id.rcv_lock_list);
            emptyText = view.findViewById(R.id.no_order_tv);
            emptyText.setVisibility(View.INVISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            lockList.setLayoutManager(layoutManager);
            lockList.setHasFixedSize(true);
            adapter = new LockListAdapter(activity, true);
            lockList.setAdapter(adapter);
            // Each time the scroll listener asks for more, the next page is appended after what is
            // loaded, with no trimming.
            lockList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view, int dy) {
                    loadLockPage(false);
                }
            });

            // The fragment's fields outlive its view. If the view is created again on the same
            // fragment, old rows would otherwise stay and the offset would be wrong.
            records.clear();
            loadLockPage(true);
        } catch (Exception e) {
            ErrorLogger.log(e, "FrgLockList1");
        }
        return view;
    }

    /**
     * Appends the next page; with trim, the lock table is first capped at 1000 rows.
     */
    public final void loadLockPage(boolean trim) {
        try {
            if (trim) {
                SQLiteDatabase db = usageDatabase.dbHelper.getReadableDatabase();
                int total = (int) DatabaseUtils.queryNumEntries(db, UsageDbHelper.lockTable);
                db.close();
                // Example: 1004 rows gives a total of 1004, so the 4 oldest are deleted and 1000
                // remain, as the list tests check.
                if (total > 1000)
                    usageDatabase.deleteOldestLocks(total - 1000);
            }
            // The current size is the offset. With pages of 20, 25 rows load as 20 first, then the
            // last 5 on scroll.
            records.addAll(usageDatabase.loadLockPage(records.size()));
            // The empty message shows only when nothing at all is loaded, not when a later page
            // comes back empty.
            emptyText.setVisibility(records.size() == 0 ? View.VISIBLE : View.INVISIBLE);
            adapter.setRecords(records);
        } catch (Exception e) {
            ErrorLogger.log(e, "FrgLockList2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!skipReload) {
            // Clearing resets the offset to 0, so the reload starts at the newest row.
            records.clear();
            loadLockPage(false);
        }
        skipReload = false;
    }
}
