/*
 * Wraps a Retrofit callback so that the progress dialog created at construction is dismissed on
 * both response and failure. Successful HTTP responses pass their body to the subclass's
 * onSuccessResponse, while error codes and transport failures become messages here, so subclasses
 * handle only the success case.
 */
package abs.la.webservices.rest;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.util.CustomToast;
import abs.la.util.Utils;
import abs.la.webservices.ErrorCodes;

import android.app.ProgressDialog;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AbsRetrofitCallback has a basic implementation of a retrofit Callback object.
 * It instantiates a progress dialog that will be dismissed on response or failure.
 */
public abstract class AbsRetrofitCallback<T> implements Callback<T> {
    private final ProgressDialog progressDialog;
    /**
     * Defaults to false with the two-argument constructor; it silences only onFailure, never the
     * HTTP error toasts in onResponse.
     */
    private boolean ignoreGeneralErrorMessage;

    protected AbsRetrofitCallback(Context context, String message) {
        progressDialog = Utils.showProgressDialog(context, "", message);
    }

    protected AbsRetrofitCallback(Context context, String message, boolean ignoreGeneralErrorMessage) {
        progressDialog = Utils.showProgressDialog(context, "", message);
        this.ignoreGeneralErrorMessage = ignoreGeneralErrorMessage;
    }

    @Override
    public void onResponse(final Call<T> call, Response<T> response) {
        // Dismissing before branching closes the dialog for success and error codes alike.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (response.isSuccessful()) {
            onSuccessResponse(response.body());
        } else {
            // A non-2xx code never reaches onSuccessResponse: 401 shows the invalid-user toast,
            // 404 the connection-not-OK toast, and any other code, e.g. 500, the unexpected-error
            // toast.
            if (response.code() == 401) {
                CustomToast.showShort(LinenAssistantApp.getContext(), R.string.CODE_LOGIN_INVALID_SYS_USER);
            } else if (response.code() == 404) {
                CustomToast.showShort(LinenAssistantApp.getContext(), R.string.CODE_TEST_CONNECTION_NOT_OK);
            } else {
                CustomToast.showShort(LinenAssistantApp.getContext(), R.string.CODE_UNEXPECTED);
            }
        }
    }

    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!ignoreGeneralErrorMessage) {
            ErrorCodes.showConnectionErrorsOnTaskFail(t);
        }
    }

    /**
     * The abstract method which should be implemented how to handle success response
     */
    public abstract void onSuccessResponse(T body);

}
