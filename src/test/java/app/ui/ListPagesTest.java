/*
 * Robolectric tests for the usage and lock-history pages: filters, paging, the 1000-row cap, the
 * dialog for a lock row, and the one-time showcase hint. Rows are written straight into the usage
 * database before MainActivity launches. startOn selects a pager page and lets the main looper
 * run. text forces a layout so a row's view holder exists before one of its text views is read.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.nazhino.camicviewer.R;
import com.nazhino.camicviewer.activity.MainActivity;

import app.usage.store.UsageDatabase;
import app.usage.store.UsageDbHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the test application, so the pages read these same rows.
     */
    UsageDatabase db = new UsageDatabase(app);

    MainActivity startOn(int page) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // false turns off smooth scrolling, so the page switch is immediate.
        activity.viewPager.setCurrentItem(page, false);
        idle();
        return activity;
    }

    static void idle() {
        // Advances the main looper's clock by 500 ms and runs whatever falls due, such as scroll
        // handling and the hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String text(RecyclerView list, int position, int id) {
        // RecyclerView creates view holders only during layout. An exact 480 by 4000 px size lays
        // out enough rows for every position these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    void insertMany(String table, int count) {
        SQLiteDatabase write = db.dbHelper.getWritableDatabase();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            // Lock rows get only a lock time and usage rows only a date; other columns stay empty.
            values.put(table.equals(UsageDbHelper.lockTable) ? UsageDbHelper.lockTimeColumn : UsageDbHelper.usingDateColumn,
                    String.format("2026-01-01 00:%02d:%02d", i / 60 % 60, i % 60));
            write.insert(table, null, values);
        }
        write.close();
    }

    long rows(String table) {
        SQLiteDatabase read = db.dbHelper.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(read, table);
        read.close();
        return count;
    }

    @Test
    public void usagePageShowsBothKindsNewestFirstAndFilters() {
        // Times of 10:00, 11:00 and 12:00, so newest first is camera 1, camera 0, then the mic
        // row.
        db.insertAppUsage("mic", "2", "com.example.voice", "5s", "2026-03-01 10:00:00");
        db.insertAppUsage("cam", "0", "com.example.photo", "1m:2s", "2026-03-01 11:00:00");
        db.insertAppUsage("cam", "1", "com.example.photo", "3s", "2026-03-01 12:00:00");
        AppListFragment page = startOn(1).pagerAdapter.appListFragment;
        RecyclerView list = page.appList;

        assertEquals(3, list.getAdapter().getItemCount());
        // Camera id 1 shows as Front and id 0 as Rear, while the mic row's type text is empty.
        assertEquals("Front", text(list, 0, R.id.txt_cam_type));
        assertEquals("Rear", text(list, 1, R.id.txt_cam_type));
        // The package is not installed here, so its name shows as unknown.
        assertEquals("unknown", text(list, 1, R.id.app_name));
        assertEquals("2026-03-01 11:00:00", text(list, 1, R.id.dialogDate));
        assertEquals("1m:2s", text(list, 1, R.id.dialogTime));
        assertEquals("", text(list, 2, R.id.txt_cam_type));

        // Unchecking camera leaves only the mic row, unchecking mic too empties the list and shows
        // the empty message, and rechecking camera brings back its two rows.
        page.camCheckBox.setChecked(false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("5s", text(list, 0, R.id.dialogTime));
        page.micCheckBox.setChecked(false);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.emptyText.getVisibility());
        page.camCheckBox.setChecked(true);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, page.emptyText.getVisibility());
    }

    @Test
    public void listsLoadTwentyAPageAndMoreOnScroll() {
        // 25 rows each, which is more than one page of 20.
        insertMany(UsageDbHelper.appUsageTable, 25);
        insertMany(UsageDbHelper.lockTable, 25);
        // Page 2 is the lock page, and the pager also builds its neighbour, the usage page, so
        // both lists load.
        MainActivity activity = startOn(2);
        for (RecyclerView list : new RecyclerView[]{activity.pagerAdapter.appListFragment.appList,
                activity.pagerAdapter.lockListFragment.lockList}) {
            assertEquals(20, list.getAdapter().getItemCount());
            // Scrolling to the last loaded row triggers the endless listener, which loads the
            // remaining 5.
            list.scrollToPosition(19);
            idle();
            assertEquals(25, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void tablesAreCappedAtAThousandRows() {
        // Both tables start over 1000, and opening the pages trims each back to exactly 1000.
        insertMany(UsageDbHelper.appUsageTable, 1003);
        insertMany(UsageDbHelper.lockTable, 1004);
        startOn(2);
        assertEquals(1000, rows(UsageDbHelper.appUsageTable));
        assertEquals(1000, rows(UsageDbHelper.lockTable));
    }

    @Test
    public void lockPageShowsPairsAndTheirUsageInATimespanDialog() {
        // 09:28:55 to 10:30:00 is 1h:1m:5s. The second pair is 5 seconds long and newer, so it is
        // listed first.
        db.insertLock("2026-03-01 10:30:00", "2026-03-01 09:28:55");
        db.insertLock("2026-03-02 08:00:05", "2026-03-02 08:00:00");
        db.insertAppUsage("mic", "2", "com.example.voice", "5s", "2026-03-01 10:00:00");
        db.insertAppUsage("cam", "0", "com.example.photo", "7s", "2026-03-01 11:00:00");
        MainActivity activity = startOn(2);
        RecyclerView list = activity.pagerAdapter.lockListFragment.lockList;

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2026-03-02 08:00:05", text(list, 0, R.id.txt_lock));
        assertEquals("2026-03-02 08:00:00", text(list, 0, R.id.txt_unlock));
        assertEquals("5s", text(list, 0, R.id.txt_duration));
        assertEquals("1h:1m:5s", text(list, 1, R.id.txt_duration));

        // Tapping the older pair opens the usage within its span: the mic row at 10:00:00 falls
        // between unlock and lock, but the camera row at 11:00:00 does not.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView usage = dialog.findViewById(R.id.rcv_app_list);
        assertEquals(1, usage.getAdapter().getItemCount());
        // The date cell shows only the time part, with a leading space.
        assertEquals(" 10:00:00", text(usage, 0, R.id.dialogDate));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.no_order_tv).getVisibility());
        dialog.dismiss();
        idle();

        // No usage falls in the newer pair's five seconds, so its history button shows a dialog
        // with the list container gone and the empty message visible.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_history).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_container).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_order_tv).getVisibility());
    }

    @Test
    public void showcaseHintShowsOnTheFirstRowOnce() {
        db.insertLock("2026-03-02 08:00:05", "2026-03-02 08:00:00");
        MainActivity activity = startOn(2);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The hint is added as the last child of the content view, and the showCase flag is stored
        // false once it has been shown.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ShowcaseView);
        assertFalse(app.getSharedPreferences("user", 0).getBoolean("showCase", true));

        // On a second launch the flag is already false: the rows still show, but no hint is added
        // even after idling.
        MainActivity again = startOn(2);
        assertEquals("2026-03-02 08:00:05", text(again.pagerAdapter.lockListFragment.lockList, 0, R.id.txt_lock));
        idle();
        content = again.findViewById(android.R.id.content);
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof ShowcaseView);
    }
}
