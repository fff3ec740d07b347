package com.nazhino.camicviewer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import app.model.AppInfo;
import app.model.LinkInfo;
import app.usage.store.UsageDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {
    Context app = RuntimeEnvironment.getApplication();
    ServiceController<CameraService> controller;
    CameraService service;
    ShadowAudioManager audio;
    ShadowCameraManager cameras;

    @Before
    public void connect() {
        audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        cameras = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        controller = Robolectric.buildService(CameraService.class).create();
        service = controller.get();
        service.onServiceConnected();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.recorder");
        service.onAccessibilityEvent(event);
    }

    void recording(int count) {
        ArrayList<AudioRecordingConfiguration> configs = new ArrayList<>();
        for (int i = 0; i < count; i++)
            configs.add(audio.createActiveRecordingConfiguration(MediaRecorder.AudioSource.MIC, 1, "com.example.recorder"));
        audio.setActiveRecordingConfigurations(configs, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    ArrayList<AppInfo> usage() {
        return new UsageDatabase(app).loadAppUsagePage(new ArrayList<>(Arrays.asList("mic", "cam")), 0);
    }

    int overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().size();
    }

    @Test
    public void micSessionWritesOneRowAndShowsTheOverlayWhileRecording() {
        recording(1);
        assertTrue(service.micActive);
        assertNotNull(service.micWindowManager);
        assertEquals(1, overlays());

        recording(0);
        assertFalse(service.micActive);
        assertNull(service.micWindowManager);
        assertEquals(0, overlays());
        recording(0);
        ArrayList<AppInfo> rows = usage();
        assertEquals(1, rows.size());
        assertEquals("mic", rows.get(0).type);
        assertEquals("com.example.recorder", rows.get(0).packageName);
        assertEquals("0s", rows.get(0).usingTime);
        assertEquals(19, rows.get(0).usingDate.length());
    }

    @Test
    public void micSwitchOffWritesNothing() {
        service.settings.prefs.edit().putBoolean("swtMic", false).apply();
        recording(1);
        recording(0);
        assertFalse(service.micActive);
        assertNull(service.micWindowManager);
        assertTrue(usage().isEmpty());
    }

    @Test
    public void micCountRules() {
        recording(2);
        assertTrue(service.micActive);
        assertEquals(2, service.settings.prefs.getInt("micCount", 0));
        recording(1);
        assertFalse(service.micActive);
        recording(2);
        assertTrue(service.micActive);
        recording(3);
        assertTrue(service.micActive);
        assertEquals(3, service.settings.prefs.getInt("micCount", 0));
        recording(0);
        recording(1);
        assertTrue(service.micActive);
    }

    @Test
    public void cameraSessionWritesOneRowWithItsCameraId() {
        cameras.removeCamera("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(usage().isEmpty());
        cameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<AppInfo> rows = usage();
        assertEquals(1, rows.size());
        assertEquals("cam", rows.get(0).type);
        assertEquals("1", rows.get(0).camType);
        assertEquals("com.example.recorder", rows.get(0).packageName);
        assertEquals("0s", rows.get(0).usingTime);
    }

    @Test
    public void cameraSwitchOffWritesNothing() {
        service.settings.prefs.edit().putBoolean("swtCam", false).apply();
        cameras.removeCamera("0");
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(usage().isEmpty());
    }

    @Test
    public void unlockThenLockWritesOneLockRow() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<LinkInfo> locks = new UsageDatabase(app).loadLockPage(0);
        assertEquals(1, locks.size());
        assertTrue(locks.get(0).unlockTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(locks.get(0).lockTime.compareTo(locks.get(0).unlockTime) >= 0);

        controller.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", service.unlockTime);
    }
}
