/*
 * Reacts to system audio-recording changes by deciding whether a microphone is in use, refreshing
 * the service's mic overlay, and logging mic sessions. Each callback compares the number of active
 * recording configurations with a count kept in preferences, sets the service's micActive flag,
 * then calls setMicOverlay. A start stores the foreground package, start time and date on the
 * service. A later stop turns these into a formatted duration, inserts one usage row and clears
 * them. All state is shared through public fields of the CameraService passed to the constructor.
 */
package app.listener;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.services.CameraService;

import app.usage.store.UsageDatabase;
import app.util.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MicRecordingCallback extends AudioManager.AudioRecordingCallback {

    public final CameraService cameraService;

    public MicRecordingCallback(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        super.onRecordingConfigChanged(configs);

        // Settings are created on demand from the application context, so the checks below work
        // even if the service has not built them yet.
        if(cameraService.settings == null)
            cameraService.settings = new UserPrefs(cameraService.getApplicationContext());

        // Tracking runs only while the mic switch preference is on, and it counts as on when it
        // was never saved.
        if(cameraService.settings != null && cameraService.settings.prefs.getBoolean("swtMic", true)){

            try {
                // With no active recordings the stored count is reset to zero, so the next
                // recording counts as a start.
                if(configs == null || configs.size() == 0){
                    cameraService.settings.prefs.edit().putInt("micCount", 0).apply();
                    cameraService.micActive = false;
                }
                else{
                    // A count above the stored one marks a start; a lower count is a stop; an equal
                    // count stays active. The new count is stored. E.g. with 2 stored, 3 means active
                    // and 3 is stored, 1 means inactive and 1 is stored, and 2 means active.
                    int micCount = cameraService.settings.prefs.getInt("micCount", 0);
                    if(configs.size() > micCount){
                        // start mic
                        cameraService.settings.prefs.edit().putInt("micCount", configs.size()).apply();

                        cameraService.micActive = true;
                    }
                    else if(configs.size() != micCount){
                        // stop mics
                        cameraService.settings.prefs.edit().putInt("micCount", configs.size()).apply();
                        cameraService.micActive = false;
                    }
                    else
                        cameraService.micActive = true;
                }
            }catch (Exception exception){
                ErrorLogger.log(exception,"ACameraService06");
            }

            try {
                // The overlay is refreshed after every callback, so it follows micActive even when
                // the state did not change.
                cameraService.setMicOverlay();
            }catch (Exception exception){
                ErrorLogger.log(exception,"ACameraService6");
            }

            if(cameraService.micActive){
                // Start session
                if(cameraService.foregroundPackage.equalsIgnoreCase(""))
                    return;

                // The start time is kept as a millisecond string so the stop branch can read it
                // back with Long.parseLong.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    String logDate = sdf.format(new Date());

                    cameraService.micPackage = cameraService.foregroundPackage;
                    cameraService.micStart = "" + System.currentTimeMillis();
                    cameraService.micDate = logDate;
                }catch (Exception exception){
                    ErrorLogger.log(exception,"CameraService8");
                }
            }
            else {
                // stop session

                if(cameraService.usageLogger == null)
                    cameraService.usageLogger = new UsageDatabase(cameraService.getApplicationContext());

                try {
                    // Session length in seconds, one second when the start time is unknown
                    int seconds = (int) Math.floor((!cameraService.micStart.isEmpty() && !cameraService.micStart.equalsIgnoreCase("")
                            ? System.currentTimeMillis() - Long.parseLong(cameraService.micStart) : 1000L) / 1000L);
                    // For example, 3725 seconds gives 1 hour with 125 left, then 2 minutes and 5
                    // seconds, which builds 1h:2m:5s; 60 seconds builds 1m:0s and 3605 builds
                    // 1h:5s.
                    int hours = (int) Math.floor( seconds / 3600);
                    int secLeft = (int) Math.floor( seconds - (hours * 3600));
                    int min = (int) Math.floor( secLeft / 60);
                    int sec = (int) Math.floor( secLeft - (min * 60));

                    StringBuilder timeString = new StringBuilder();
                    timeString.append( hours  > 0 ? hours + "h:" : "");
                    timeString.append( min  > 0 ? min + "m:" : "");
                    timeString.append( sec  > 0 ? sec + "s" : "0s");

                    // A row is written only when a start recorded both the package and the date.
                    if(!cameraService.micPackage.equalsIgnoreCase("") && !cameraService.micDate.equalsIgnoreCase(""))
                        cameraService.usageLogger.insertAppUsage("mic", "2", cameraService.micPackage, timeString.toString() , cameraService.micDate);

                }catch (Exception exception){
                    ErrorLogger.log(exception,"CameraService9");
                }
                // The session is over, so a repeated stop writes no second row.
                cameraService.micPackage = cameraService.micStart = cameraService.micDate = "";

            }

        } else if (cameraService.micWindowManager != null || !cameraService.micActive) {
            // With the switch off, the flag is cleared and the overlay refreshed when an overlay
            // manager exists or the mic is already marked inactive.
            cameraService.micActive = false;
            cameraService.setMicOverlay();
        }
    }
}
