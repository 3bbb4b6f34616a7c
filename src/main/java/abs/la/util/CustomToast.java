package abs.la.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short and long toasts, in the middle of the screen or at its bottom. Callers on other threads
 * (network callbacks) are served through the main looper.
 */
public class CustomToast {

    private CustomToast() {
    }

    public static void showLong(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public static void showShort(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showShortBottom(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void showLongBottom(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, Gravity.BOTTOM);
    }

    private static void show(Context context, String text, int duration, int gravity) {
        Context appContext = context.getApplicationContext();
        Runnable toast = () -> {
            Toast t = Toast.makeText(appContext, text, duration);
            t.setGravity(gravity, 0, 0);
            t.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
