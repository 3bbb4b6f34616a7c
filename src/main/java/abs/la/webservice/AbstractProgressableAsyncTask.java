package abs.la.webservice;

import abs.la.LaLog;
import abs.la.dao.LAResponse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;

/**
 * A background task with a progress dialog, run through {@link AsyncTaskManager}. The dialog
 * (made when the context is an Activity) exists once the constructor has run, so its message can
 * be set before execute; onStartProgress shows it and onStopProgress hides it. The
 * listener gets the result, or the exception performTaskInBackground threw, as it was thrown.
 *
 * @param <P> the task's input
 * @param <R> the task's result
 */
public abstract class AbstractProgressableAsyncTask<P, R> extends AsyncTask<P, String, R> {

    private static final String TAG = AbstractProgressableAsyncTask.class.getName();

    protected ProgressDialog progressDialog;

    protected Context requesterContext;

    protected String wsMethodName;

    private OnAsyncTaskCompleteListener<R> onTaskCompletionListener;

    private Exception failure;

    public AbstractProgressableAsyncTask(Context context) {
        this.requesterContext = context;
        if (context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
    }

    public AbstractProgressableAsyncTask(String wsMethodName, Context context) {
        this(context);
        this.wsMethodName = wsMethodName;
    }

    protected abstract R performTaskInBackground(P parameter) throws Exception;

    public void onStartProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void onStopProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                LaLog.e(TAG, "Error on onStopProgress" + ex.getMessage(), ex);
            }
        }
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setOnTaskCompletionListener(OnAsyncTaskCompleteListener<R> onTaskCompletionListener) {
        this.onTaskCompletionListener = onTaskCompletionListener;
    }

    /**
     * Changes the progress text; call it on the UI thread.
     */
    public void setMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * A SOAP Fault answered instead of a result: the answer carries the fault's reason as its error
     * code (UNEXPECTED when it has none), so the caller's refusal path shows it.
     */
    protected LAResponse handleSOAPFaultException(SoapFault fault) {
        LaLog.e(TAG, "SOAP fault " + fault.faultcode + ": " + fault.faultstring, fault);
        LAResponse response = new LAResponse();
        response.setErrorCode(fault.faultstring != null ? fault.faultstring : "UNEXPECTED");
        return response;
    }

    @Override
    protected void onPreExecute() {
        onStartProgress();
    }

    @SafeVarargs
    @Override
    protected final R doInBackground(P... params) {
        try {
            return performTaskInBackground(params.length > 0 ? params[0] : null);
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
            failure = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        onStopProgress();
        if (onTaskCompletionListener == null) {
            return;
        }
        if (failure != null) {
            onTaskCompletionListener.onTaskFailed(failure);
        } else {
            onTaskCompletionListener.onTaskCompleteSuccess(result);
        }
    }
}
