/*
 * Robolectric tests for the home page's switches and notices and for the accessibility check. Each
 * test launches MainActivity, takes the home page from the pager adapter, clicks switches and
 * dialog buttons, then checks the flags in the preferences file named user and the next started
 * intent the shadow recorded. installService fakes the service as installed and writes the secure
 * settings the checker reads, so a test chooses enabled or disabled before the activity starts.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.nazhino.camicviewer.R;
import com.nazhino.camicviewer.activity.MainActivity;
import com.nazhino.camicviewer.services.CameraService;

import app.util.AccessibilityChecker;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    Context app = RuntimeEnvironment.getApplication();

    HomeFragment start(ActivityController<MainActivity> controller) {
        // setup drives the activity through resume, so the home fragment's onResume check has run
        // by the time this returns.
        controller.setup();
        return controller.get().pagerAdapter.homeFragment;
    }

    Intent nextStarted(HomeFragment home) {
        // Each call takes and removes the next started intent, so a second call with no new start
        // returns null.
        return shadowOf(home.activity).getNextStartedActivity();
    }

    void installService(boolean enabled) {
        ComponentName service = new ComponentName(app, CameraService.class);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // setComponentName is not public on AccessibilityServiceInfo, so it is called
        // reflectively.
        ReflectionHelpers.callInstanceMethod(info, "setComponentName",
                ReflectionHelpers.ClassParameter.from(ComponentName.class, service));
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setInstalledAccessibilityServiceList(Collections.singletonList(info));
        // Both the global enabled flag and the colon-separated list are written, with this service
        // listed second, after another entry.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, enabled ? 1 : 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Service:" + service.flattenToString());
    }

    @Test
    public void switchesShowAndStoreTheirFlags() {
        HomeFragment home = start(Robolectric.buildActivity(MainActivity.class));
        // Defaults with empty preferences: service off, camera and mic on.
        assertFalse(home.serviceSwitch.isChecked());
        assertTrue(home.cameraSwitch.isChecked());
        assertTrue(home.micSwitch.isChecked());
        // performClick toggles each switch, so both change listeners store false.
        home.cameraSwitch.performClick();
        home.micSwitch.performClick();
        assertFalse(home.prefs.isCameraSwitchOn());
        assertFalse(home.prefs.prefs.getBoolean("swtMic", true));

        // Turned on while the service is not enabled: stored, and the settings open
        home.serviceSwitch.performClick();
        assertTrue(home.prefs.prefs.getBoolean("swtAcc", false));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted(home).getAction());
    }

    @Test
    public void turningTheServiceOffAsksFirst() {
        // commit writes synchronously, so the flag is stored before the activity reads it; user is
        // the file these asserts read through UserPrefs.
        app.getSharedPreferences("user", 0).edit().putBoolean("swtAcc", true).commit();
        installService(true);
        HomeFragment home = start(Robolectric.buildActivity(MainActivity.class));
        // With the service enabled, resume finds nothing to warn about, so no notice was ever
        // built.
        assertNull(home.noticeDialog);
        assertTrue(home.serviceSwitch.isChecked());

        home.serviceSwitch.performClick();
        assertTrue(home.noticeDialog.isShowing());
        // First button: the switch is back on, the dialog closes, and nothing is opened.
        home.noticeDialog.findViewById(R.id.btn_first).performClick();
        assertTrue(home.serviceSwitch.isChecked());
        assertFalse(home.noticeDialog.isShowing());
        assertNull(nextStarted(home));

        home.serviceSwitch.performClick();
        // Second button: the stored flag is cleared and accessibility settings open.
        home.noticeDialog.findViewById(R.id.btn_second).performClick();
        assertFalse(home.prefs.prefs.getBoolean("swtAcc", true));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted(home).getAction());
    }

    @Test
    public void stoppedServiceNoticeClearsDataOnlyOnThatMakersPhone() {
        app.getSharedPreferences("user", 0).edit().putBoolean("swtAcc", true).commit();
        // Flag on but service disabled, so resume shows the stopped-service notice.
        installService(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        HomeFragment home = start(controller);
        // Draining the main looper runs the work posted during setup before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.noticeDialog.isShowing());
        // With the default manufacturer, the second button opens accessibility settings.
        home.noticeDialog.findViewById(R.id.btn_second).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted(home).getAction());

        // With this manufacturer string set, a pause and resume shows the notice again, and its
        // second button clears the app's user data instead of opening settings.
        home.manufacturer = "Xiaomi";
        controller.pause().resume();
        home.noticeDialog.findViewById(R.id.btn_second).performClick();
        assertNull(nextStarted(home));
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    @Test
    public void accessibilityCheckNeedsTheServiceInstalledAndEnabled() {
        // get without setup: the activity object exists, which is enough as the checker's context.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        AccessibilityChecker checker = new AccessibilityChecker();
        // Nothing installed, so false.
        assertFalse(checker.isAccessibilityEnabled(activity));
        installService(false);
        // Installed and listed, but the global flag is off, so still false.
        assertFalse(checker.isAccessibilityEnabled(activity));
        installService(true);
        assertTrue(checker.isAccessibilityEnabled(activity));
        // Global flag on, but only another service is listed, so false.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Service");
        assertFalse(checker.isAccessibilityEnabled(activity));
    }
}
