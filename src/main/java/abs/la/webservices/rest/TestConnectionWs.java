package abs.la.webservices.rest;

import abs.la.LaLog;
import abs.la.R;
import abs.la.util.CustomToast;

import android.app.Activity;

import retrofit2.Call;

/**
 * {@code TestConnectionWs} class provide the implementation of test connection web service.
 */
public class TestConnectionWs {

    private static final String TAG = TestConnectionWs.class.getName();

    /**
     * This class holds only a static helper and is not meant to be instantiated.
     */
    private TestConnectionWs() {
    }

    /**
     * Checks the connection to the web server and shows the result as a toast.
     *
     * @param activity activity used for the progress dialog and the toast
     */
    public static void testConnection(final Activity activity) {
        final Call<String> call = RetrofitClient.testConnection();
        call.enqueue(new AbsRetrofitCallback<String>(activity, activity.getString(R.string.loading)) {
            @Override
            public void onSuccessResponse(String response) {
                LaLog.d(TAG, response);
                // Only the exact body "OK" counts as a good connection, and any other 2xx body
                // reports not OK. HTTP errors and transport failures are toasted by
                // AbsRetrofitCallback instead.
                if (response.equals("OK")) {
                    CustomToast.showLong(activity, activity.getString(R.string.CODE_TEST_CONNECTION_OK));
                } else {
                    CustomToast.showLong(activity, activity.getString(R.string.CODE_TEST_CONNECTION_NOT_OK));
                }
            }
        });
    }
}
