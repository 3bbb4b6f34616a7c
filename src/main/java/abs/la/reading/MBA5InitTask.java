/*
 * Initialises a UHF UART RFID reader off the UI thread, optionally wrapping the call in a spinner
 * dialog. onPreExecute builds and shows the dialog, doInBackground returns the reader's init()
 * result, and onPostExecute closes the dialog and reports a failure. progressDialog is shared by
 * the first and last of these and is only set when showProgressDialog is true.
 */
package abs.la.reading;

import abs.la.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rscja.deviceapi.RFIDWithUHFUART;

import java.lang.ref.WeakReference;

public class MBA5InitTask extends AsyncTask<String, Integer, Boolean>{

    private WeakReference<Context> weakContext;
    private RFIDWithUHFUART mMBA5Reader;
    private boolean showProgressDialog;
    private ProgressDialog progressDialog;

    public MBA5InitTask(WeakReference<Context> weakContext, RFIDWithUHFUART mMBA5Reader, boolean showProgressDialog) {
        this.weakContext = weakContext;
        this.mMBA5Reader = mMBA5Reader;
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Runs on the worker thread; the boolean from init() is the result that onPostExecute
        // receives.
        return mMBA5Reader.init();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // progressDialog exists only when onPreExecute created it, so cancelling it and the failure
        // toast are both tied to showProgressDialog. Without the dialog, a failed init shows
        // nothing.
        if(showProgressDialog) {
            progressDialog.cancel();

            if (!result)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.initProblemMBA5), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgressDialog) {
            progressDialog = new ProgressDialog(weakContext.get());

            // prepare for a progress bar dialog
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(weakContext.get().getApplicationContext().getString(R.string.initMBA5));
            // Touches outside the dialog don't close it, so it stays up until onPostExecute
            // cancels it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}
