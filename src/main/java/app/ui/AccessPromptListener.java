/*
 * Handles the two answers to the accessibility notice dialog owned by HomeFragment, working
 * directly on that fragment's public fields. Cancel re-checks the service switch and closes the
 * dialog; confirm clears the stored switch flag, closes the dialog and then tries to open the
 * system accessibility settings.
 */
package app.ui;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.application.G;

import app.callback.AppEventListener;

public class AccessPromptListener implements AppEventListener {
    public final HomeFragment fragment;

    public AccessPromptListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        this.fragment.serviceSwitch.setChecked(true);
        this.fragment.noticeDialog.dismiss();
    }

    @Override
    public void onConfirm() {
        // The stored flag is turned off before the settings screen opens. The switch state set in
        // onCancel is left unchanged here.
        this.fragment.prefs.setAccessibilitySwitch(false);
        this.fragment.noticeDialog.dismiss();

        try {
            this.fragment.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }catch (Exception e){
            Toast.makeText(G.context, "Please go to setting, find 'Accessibility' setting and enable Camic Viewer service.", Toast.LENGTH_LONG).show();
            ErrorLogger.log(e, "AFrgHome5985");
        }
    }
}
