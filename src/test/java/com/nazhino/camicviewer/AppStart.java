/*
 * Connects the accessibility service before launching MainActivity, so its callbacks and receiver
 * are registered as on a device. It then waits a short while for the asynchronous app-info answer
 * and prints and dismisses that dialog if one came. Finally it prints the drawer rows and every
 * pager page by walking their view trees.
 */
package com.nazhino.camicviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nazhino.camicviewer.activity.MainActivity;
import com.nazhino.camicviewer.services.CameraService;

import app.adapter.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/**
 * The app's start on this machine, where Robolectric is the phone: run it with
 * {@code mvn -B -q test -Dtest=AppStart}. It does what a phone does (the Application from the
 * manifest, the accessibility service connected, MainActivity launched) and prints what each page
 * shows. It is kept out of the normal test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CameraService service = Robolectric.buildService(CameraService.class).create().get();
        // onServiceConnected is protected, so it is called by reflection.
        Method connected = CameraService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app-info answer comes on another thread
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView());
            dialog.dismiss();
        }

        System.out.println("== Drawer");
        for (int i = 0; i < activity.drawerList.getAdapter().getCount(); i++)
            print(activity.drawerList.getAdapter().getView(i, null, activity.drawerList));
        for (int page = 0; page < activity.pagerAdapter.getCount(); page++) {
            // Making each page current lets the pager build its fragment before its view is read.
            activity.viewPager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== Page " + (page + 1) + ": " + ((DrawerItem) activity.drawerList.getAdapter().getItem(page)).name);
            print(activity.pagerAdapter.getItem(page).getView());
        }
    }

    static void print(View view) {
        // Views that are not visible are skipped, along with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
    }
}
