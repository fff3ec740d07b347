/*
 * Shows three switches tied to stored flags and keeps the service switch in line with whether the
 * accessibility service is really enabled. The camera and mic switches write their flag on every
 * change. The service switch reacts only to clicks: turning it on stores the flag and opens
 * accessibility settings, and turning it off first asks through a notice. On each resume, a stored
 * on flag with the service disabled brings up a notice about the stopped service. Both notices go
 * through showNotice, which keeps one dialog at a time and passes its two buttons to a listener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.R;
import com.nazhino.camicviewer.activity.MainActivity;

import app.callback.AppEventListener;
import app.util.AccessibilityChecker;
import app.util.UserPrefs;

/**
 * The service, camera and microphone switches.
 */
public class HomeFragment extends Fragment {
    public MainActivity activity;
    public UserPrefs prefs;
    public SwitchCompat serviceSwitch, cameraSwitch, micSwitch;
    public Dialog noticeDialog;
    public String manufacturer = Build.MANUFACTURER;
    public AccessibilityChecker accessibilityChecker = new AccessibilityChecker();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_home, container, false);
        // Flags are read from here. The camera flag goes through isCameraSwitchOn, and the other
        // two read their keys directly, with the service defaulting to off and the mic to on.
        prefs = new UserPrefs(requireContext());
        serviceSwitch = view.findViewById(R.id.swt_service);
        cameraSwitch = view.findViewById(R.id.swt_camera);
        micSwitch = view.findViewById(R.id.swt_mic);

        serviceSwitch.setChecked(prefs.prefs.getBoolean("swtAcc", false));
        cameraSwitch.setChecked(prefs.isCameraSwitchOn());
        micSwitch.setChecked(prefs.prefs.getBoolean("swtMic", true));
        // Listeners are attached after setChecked, so filling the switches from stored values
        // writes nothing back.
        cameraSwitch.setOnCheckedChangeListener((button, isChecked) -> prefs.prefs.edit().putBoolean("swtCam", isChecked).apply());
        micSwitch.setOnCheckedChangeListener((button, isChecked) -> prefs.prefs.edit().putBoolean("swtMic", isChecked).apply());
        // A click is the user's own change; setChecked from the notice does not come here
        serviceSwitch.setOnClickListener(v -> {
            // isChecked already holds the new state when the click listener runs, so unchecked
            // means the user just turned it off. The stored flag is left as it is here, and the
            // notice's listener handles both answers.
            if (!serviceSwitch.isChecked()) {
                showNotice(R.string.notice_turn_off, new AccessPromptListener(this));
                return;
            }
            prefs.setAccessibilitySwitch(true);
            // Settings open only when the service is not yet enabled; if it is already enabled,
            // turning the switch on just stores the flag.
            if (!accessibilityChecker.isAccessibilityEnabled(activity))
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The stored flag says the user wants the service on, so if the system has it disabled
            // the user is told. This runs on every resume, so coming back from settings without
            // enabling it shows the notice again.
            if (prefs.prefs.getBoolean("swtAcc", false) && !accessibilityChecker.isAccessibilityEnabled(activity))
                showNotice(R.string.notice_service_stopped, new ClearDataPromptListener(this));
        } catch (Exception e) {
            ErrorLogger.log(e, "AFrgHome1");
        }
    }

    /**
     * A message and two buttons: the first calls the listener's onCancel, the second its onConfirm.
     */
    public void showNotice(int messageRes, AppEventListener listener) {
        // A notice already on screen wins, so a resume while one shows does not stack a second
        // dialog.
        if (noticeDialog != null && noticeDialog.isShowing())
            return;
        noticeDialog = new Dialog(activity);
        noticeDialog.setContentView(R.layout.dialog_notice);
        // Back and outside taps cannot close the dialog, so one of the two buttons must be
        // pressed.
        noticeDialog.setCancelable(false);
        ((TextView) noticeDialog.findViewById(R.id.txt_notice)).setText(messageRes);
        noticeDialog.findViewById(R.id.btn_first).setOnClickListener(v -> listener.onCancel());
        noticeDialog.findViewById(R.id.btn_second).setOnClickListener(v -> listener.onConfirm());
        noticeDialog.show();
    }
}
