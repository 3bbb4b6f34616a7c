package abs.la;

import android.util.Log;

/**
 * The app's log: writes to android.util.Log and accepts a null message, as callers pass
 * e.getMessage().
 */
public class LaLog {

    private LaLog() {
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
