package com.nazhino.camicviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.nazhino.camicviewer.application.G;

import app.adapter.DrawerItem;
import app.ui.AppListFragment;
import app.ui.HomeFragment;
import app.ui.LockListFragment;

import java.net.InetAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreePagesAndTheDrawerPicksOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(G.appContext == RuntimeEnvironment.getApplication());

        assertEquals(3, activity.pagerAdapter.getCount());
        assertTrue(activity.pagerAdapter.getItem(0) instanceof HomeFragment);
        assertTrue(activity.pagerAdapter.getItem(1) instanceof AppListFragment);
        assertTrue(activity.pagerAdapter.getItem(2) instanceof LockListFragment);
        assertEquals(3, activity.drawerList.getCount());
        assertEquals("Lock history", ((DrawerItem) activity.drawerList.getItemAtPosition(2)).name);
        TextView rowName = activity.drawerList.getAdapter().getView(2, null, activity.drawerList)
                .findViewById(com.nazhino.camicviewer.R.id.drawer_itemName);
        assertEquals("Lock history", rowName.getText().toString());

        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.drawerList.performItemClick(null, 2, 2);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawerLayout.computeScroll();
        }
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNotNull(activity.pagerAdapter.lockListFragment.getView());
    }

    @Test
    public void crashHandlerRestartsMainActivityWithTheCrashExtra() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        } catch (SecurityException e) {
            assertEquals("exit 2", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("crash", false));
    }

    @Test
    public void appInfoAnswerShowsInADialogOnlyWhenNotEmpty() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("\"Please update\""));
            server.enqueue(new MockResponse().setBody("\"\""));
            server.start(InetAddress.getByName("127.0.0.1"), 18473);

            Robolectric.buildActivity(MainActivity.class).setup();
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/cam_viewer_app_info.php", request.getRequestUrl().encodedPath());
            assertEquals("1", request.getRequestUrl().queryParameter("version_code"));
            assertEquals("application/json", request.getHeader("Accept"));
            assertEquals("application/json", request.getHeader("Content-Type"));
            AlertDialog dialog = null;
            for (int i = 0; i < 50 && dialog == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            assertEquals("Please update", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            server.takeRequest(10, TimeUnit.SECONDS);
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
