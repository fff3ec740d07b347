/*
 * Checks whether this app's accessibility service is switched on in system settings.
 * isAccessibilityEnabled finds the first installed service whose id contains the app's package
 * name and passes that id to isServiceEnabledInSettings. That method reads the global
 * accessibility flag, then scans the colon-separated list of enabled services for a
 * case-insensitive match. When the check fails outside an Activity, or the setting is missing, a
 * toast asks the user to enable the service.
 */
package app.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.nazhino.camicviewer.application.G;

import java.util.List;

public class AccessibilityChecker {
    /**
     *
     * check if acc is enabled
     */
    public boolean isAccessibilityEnabled(Context context) {

        boolean enable = false;
        try {
            final AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am != null) {
                // get all installed service
                List<AccessibilityServiceInfo> serviceInfos = am.getInstalledAccessibilityServiceList();
                // Only the first service whose id contains the package name is checked; if none
                // match, the result stays false.
                for (AccessibilityServiceInfo serviceInfo : serviceInfos) {
                    if (!serviceInfo.getId().contains(context.getPackageName()))
                        continue;

                    enable = isServiceEnabledInSettings(context, serviceInfo.getId());
                    break;
                }
            }
        }catch (Exception exception){
            ErrorLogger.log(exception, "AppUtils101");
        }

        // if it is not enabled and not called from an activity, remind the user with a toast
        if (!enable && !(context instanceof Activity)) {
            Toast.makeText(G.appContext, "Please enable accessibility for this app.", Toast.LENGTH_LONG).show();
        }

        return enable;
    }


    /**
     * serviceId is compared against entries of the form package/service class.
     */
    public final boolean isServiceEnabledInSettings(Context context, String serviceId) {
        // This stays 0 when the setting is missing, which skips the list scan and returns false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            ErrorLogger.log(e, "AppUtils1");
            Toast.makeText(G.appContext, "Please go to 'Settings', find 'Accessibility' setting and enable 'Camic Viewer service'.", Toast.LENGTH_LONG).show();
        }

        if (accessibilityEnabled == 1) {
            try {
                String settingValue = Settings.Secure.getString(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

                if (settingValue != null) {
                    // For example, a value holding two entries joined by a colon yields each entry
                    // in turn, with the colon dropped.
                    TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                    splitter.setString(settingValue);
                    while (splitter.hasNext()) {
                        String enabledService = splitter.next();
                        // The short id form is replaced by the fully qualified form, so a short id
                        // matches an entry written with the full class name.
                        if (serviceId.equalsIgnoreCase("com.nazhino.camicviewer/.services.CameraService"))
                            serviceId = "com.nazhino.camicviewer/com.nazhino.camicviewer.services.CameraService";

                        if (enabledService.equalsIgnoreCase(serviceId)) {
                            return true;
                        }
                    }
                }

            }catch (Exception exception){
                ErrorLogger.log(exception, "AppUtils10");
            }
        }

        return false;
    }
}
