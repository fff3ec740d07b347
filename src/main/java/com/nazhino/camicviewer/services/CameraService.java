/*
 * An accessibility service that logs device use to the usage database. Window-state events keep
 * foregroundPackage current. When a camera becomes unavailable while a package is known, that
 * package is recorded, and when the same camera is free again the session is written with its
 * duration. Unlock and screen-off broadcasts pair up into lock records. Recording changes go to a
 * MicRecordingCallback given this service, and setMicOverlay shows or removes an icon by
 * micActive. Everything is registered in onServiceConnected and released in onDestroy.
 */
package com.nazhino.camicviewer.services;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.R;

import app.adapter.LockListAdapter;
import app.listener.MicRecordingCallback;
import app.usage.store.UsageDatabase;
import app.util.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records which foreground app uses the microphone or a camera, and when the phone is unlocked
 * and locked again.
 */
public class CameraService extends AccessibilityService {
    public UserPrefs settings;
    public UsageDatabase usageLogger;
    /**
     * Read by setMicOverlay; onDestroy sets it false so the overlay is taken down.
     */
    public boolean micActive = false;
    /**
     * Empty until the first window-state event with a package, and no camera session starts while
     * it is empty.
     */
    public String foregroundPackage = "";
    // The running mic session: package, start time in milliseconds and start date
    public String micPackage = "";
    public String micStart = "";
    public String micDate = "";
    public WindowManager micWindowManager;
    public ImageView micOverlay;

    // The running camera session, "" when none
    public String camId = "";
    public String camPackage = "";
    public long camStart;
    public String camDate = "";
    public String unlockTime = "";

    public MicRecordingCallback micCallback;
    public CameraManager.AvailabilityCallback cameraCallback;
    public BroadcastReceiver lockReceiver;

    /**
     * Fixed English-locale pattern in local time, so digits are ASCII and the strings sort in time
     * order.
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        settings = new UserPrefs(getApplicationContext());
        usageLogger = new UsageDatabase(getApplicationContext());

        // The recording-callback API exists only from API 24. Below that, micCallback stays null
        // and onDestroy skips unregistering it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            micCallback = new MicRecordingCallback(this);
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerAudioRecordingCallback(micCallback, null);
        }

        // Only one camera session is tracked at a time; while camId is set, another camera going
        // unavailable is ignored.
        cameraCallback = new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraUnavailable(String cameraId) {
                // A session starts only when none is running, the user's camera switch is on, and
                // some package has been seen in front.
                if (camId.isEmpty() && settings.isCameraSwitchOn() && !foregroundPackage.isEmpty()) {
                    camId = cameraId;
                    camPackage = foregroundPackage;
                    camStart = System.currentTimeMillis();
                    camDate = now();
                }
            }

            @Override
            public void onCameraAvailable(String cameraId) {
                // Events for other cameras are ignored, so only the camera that opened the session
                // closes it.
                if (!cameraId.equals(camId))
                    return;
                // The duration runs from camStart to now. The switch is checked only at the start,
                // so a running session is still written after the switch goes off.
                String duration = LockListAdapter.formatDuration(new Date(), new Date(camStart));
                usageLogger.insertAppUsage("cam", camId, camPackage, duration, camDate);
                // Clearing camId ends the session, so the next unavailable event may start a new
                // one.
                camId = "";
            }
        };
        ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).registerAvailabilityCallback(cameraCallback, null);

        lockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // USER_PRESENT marks an unlock, and the only other registered action, SCREEN_OFF,
                // closes the pair. A second unlock before a screen-off just overwrites the start
                // time.
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    unlockTime = now();
                } else if (!unlockTime.isEmpty()) {
                    // The lock time goes first and the unlock time second. An unlock at 09:28:55
                    // and a lock at 10:30:00 show as 1h:1m:5s in the lock list.
                    usageLogger.insertLock(now(), unlockTime);
                    unlockTime = "";
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered at runtime because SCREEN_OFF is delivered only to receivers registered that
        // way.
        registerReceiver(lockReceiver, filter);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes update the foreground package, and events with no package name
        // are skipped.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null)
            foregroundPackage = event.getPackageName().toString();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // Each release has its own null check, since onServiceConnected may never have run.
        try {
            if (micCallback != null)
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterAudioRecordingCallback(micCallback);
            if (cameraCallback != null)
                ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).unregisterAvailabilityCallback(cameraCallback);
            if (lockReceiver != null)
                unregisterReceiver(lockReceiver);
        } catch (Exception e) {
            ErrorLogger.log(e, "CameraService1");
        }
        // This runs outside the try, so the overlay is removed even if unregistering threw.
        micActive = false;
        setMicOverlay();
        super.onDestroy();
    }

    /**
     * Shows the microphone overlay while micActive and removes it otherwise.
     */
    public void setMicOverlay() {
        // micWindowManager doubles as the shown flag: it is non-null exactly while the overlay is
        // attached, so repeated calls with the same micActive do nothing.
        if (micActive && micWindowManager == null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            micOverlay = new ImageView(this);
            micOverlay.setImageResource(R.drawable.microphone);
            // 24 dp converted to pixels; at density 2.0 that is 48 px square.
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            // An accessibility overlay window needs only this running service, not a separate
            // overlay permission. It is neither focusable nor touchable, so taps and keys pass to
            // the apps below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            // END follows the layout direction, so the icon sits top right in left-to-right
            // layouts.
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(micOverlay, params);
            micWindowManager = windowManager;
        } else if (!micActive && micWindowManager != null) {
            micWindowManager.removeView(micOverlay);
            micWindowManager = null;
        }
    }
}
