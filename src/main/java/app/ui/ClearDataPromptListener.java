/*
 * Handles the answers to a notice dialog on HomeFragment. Cancel only closes the dialog. Confirm
 * closes it and then branches on the device manufacturer: for one manufacturer name it clears this
 * app's own user data through ActivityManager, and for any other it opens the system accessibility
 * settings. Failures are logged, with a toast if the settings screen cannot be opened.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.application.G;

import app.callback.AppEventListener;

public class ClearDataPromptListener implements AppEventListener {

    public final HomeFragment fragment;

    public ClearDataPromptListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        this.fragment.noticeDialog.dismiss();
    }

    @Override
    public void onConfirm() {
        this.fragment.noticeDialog.dismiss();

        // The manufacturer string is lowercased before the substring test, so the check ignores
        // case.
        if (fragment.manufacturer.toLowerCase().contains("xiaomi")){
            try {
                ActivityManager am = (ActivityManager)fragment.activity.getSystemService(Context.ACTIVITY_SERVICE);
                // Clears the data of this app only; any failure is logged and nothing else
                // happens.
                am.clearApplicationUserData();
            }catch (Exception e){
                ErrorLogger.log(e, "AFrgHome526");
            }
        }else {
            try {
                this.fragment.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            } catch (Exception e) {
                Toast.makeText(G.context, "Please go to 'Settings', find 'Accessibility' setting and enable 'Camic Viewer service'.", Toast.LENGTH_LONG).show();
                ErrorLogger.log(e, "AFrgHome5985");
            }
        }
    }
}
