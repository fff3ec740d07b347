/*
 * Wraps a SharedPreferences instance with named accessors for a few flags; each setter writes with
 * apply, which updates memory at once and saves to disk in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
    public SharedPreferences prefs;
    public Context context;

    public UserPrefs(Context context) {
        this.context = context;
        // All settings live in the "user" preferences file.
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Returns true when the camera switch was never saved.
     */
    public Boolean isCameraSwitchOn(){
        return prefs.getBoolean("swtCam", true);
    }

    public void setShowCase(boolean val){
        prefs.edit().putBoolean("showCase", val).apply();
    }

    public void hideNotice() {
        prefs.edit().putBoolean("showNotice", false).apply();
    }

    public void setAccessibilitySwitch(boolean val) {
        prefs.edit().putBoolean("swtAcc", val).apply();
    }
}
