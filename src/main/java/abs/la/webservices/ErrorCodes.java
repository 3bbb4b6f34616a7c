package abs.la.webservices;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.util.CustomToast;

import android.content.Context;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * Turns web service failures into the user's messages. A server error code "X" has its message in
 * the string resource CODE_X; codes without one show CODE_UNEXPECTED.
 */
public class ErrorCodes {

    private static final String TAG = ErrorCodes.class.getName();

    private ErrorCodes() {
    }

    /**
     * @return the message for the error code the server answered
     */
    public static String getErrorMessage(Context context, String errorCode) {
        int id = errorCode == null ? 0
                : context.getResources().getIdentifier("CODE_" + errorCode, "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.CODE_UNEXPECTED);
    }

    /**
     * Toasts a failed call: refused connection, timeout, or the service is unavailable.
     */
    public static void showConnectionErrorsOnTaskFail(Throwable t) {
        Context context = LinenAssistantApp.getContext();
        if (t instanceof ConnectException) {
            CustomToast.showLong(context, R.string.CODE_DEVICE_CONNECTIVITY);
        } else if (t instanceof SocketTimeoutException) {
            CustomToast.showLong(context, R.string.CODE_TEST_CONN_TIMEOUT);
        } else {
            LaLog.e(TAG, t != null ? t.getMessage() : null, t);
            CustomToast.showLong(context, R.string.CODE_SERVICE_UNAVAILABLE);
        }
    }
}
