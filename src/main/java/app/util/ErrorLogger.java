/*
 * Writes a caught throwable to the Android error log under a tag naming where it was caught.
 */
package app.util;

import android.util.Log;

/**
 * The app's own error logger: every caught exception is logged under the caller's tag.
 */
public class ErrorLogger {
    public static void log(Throwable throwable, String tag) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
