package b.v;

import android.util.Log;

/**
 * The app's own error logger: every caught exception is logged under the caller's tag.
 */
public class u {
    public static void k0(Throwable throwable, String tag) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
