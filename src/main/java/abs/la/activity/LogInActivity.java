/*
 * Runs the login screen: the button reads the typed credentials, and logIn sends them either
 * through the Retrofit REST service or through a ksoap2 request, depending on the stored device
 * preference. Both network paths run asynchronously and end in onLoginResponse. That method
 * validates the reply through WebServiceUtil and only then opens CustomersActivity. A
 * settings-saved flag in the launching intent makes onCreate show a confirmation toast. The
 * options menu guards the settings behind a password dialog.
 */
package abs.la.activity;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.LAResponse;
import abs.la.dialogs.SettingsPasswordDialog;
import abs.la.util.ABSCripto;
import abs.la.util.CustomToast;
import abs.la.webservice.AsyncTaskManager;
import abs.la.webservice.OnAsyncTaskCompleteListener;
import abs.la.webservice.WebServiceUtil;
import abs.la.webservices.DownloadLoginDataWebService;
import abs.la.webservices.ErrorCodes;
import abs.la.webservices.rest.AbsRetrofitCallback;
import abs.la.webservices.rest.RetrofitClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;

/**
 * The launcher: log in with user name and password; its menu opens the settings.
 */
public class LogInActivity extends Activity {

    /**
     * Tag under which the login paths log exceptions thrown while building or starting a request.
     */
    private static final String TAG = LogInActivity.class.getName();

    private EditText editUserName;
    private EditText editPassword;
    private Button btnLogIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        editUserName = (EditText) findViewById(R.id.editUserName);
        editPassword = (EditText) findViewById(R.id.editPassword);
        btnLogIn = (Button) findViewById(R.id.btnLogIn);
        btnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });

        // The flag defaults to false, so an ordinary launch shows no toast; only an intent
        // carrying SettingsActivity's saved extra as true does.
        if (getIntent().getBooleanExtra(SettingsActivity.MSG_SAVED_SUCCESSFULLY, false)) {
            CustomToast.showLong(this, R.string.msgSettingsSaved);
        }
    }

    /**
     * Logs in with the typed user name and password, through REST or SOAP as the settings say.
     */
    private void logIn() {
        // Only the user name is trimmed; spaces in the password are sent exactly as typed.
        String username = editUserName.getText().toString().trim();
        String password = editPassword.getText().toString();
        if (LinenAssistantApp.getDevicePreferences().isRestWebService()) {
            logInRest(username, password);
        } else {
            logInSoap(username, password);
        }
    }

    private void logInRest(String username, String password) {
        try {
            // On this path the password goes through ABSCripto.encryptPassword before the request
            // is built; the SOAP path hands the typed password to createRequest.
            Call<LAResponse> call = RetrofitClient.getApiRestService().loginWebUserAndRetrieveData(LinenAssistantApp.getWSPath(),
                    WebServiceUtil.getLoginRequest(this, username, ABSCripto.encryptPassword(password)));
            // The call is enqueued and answered asynchronously. A null body is passed on as null
            // rather than converted, so the validation step decides how to treat it.
            call.enqueue(new AbsRetrofitCallback<LAResponse>(this, getString(R.string.msgLogin)) {
                @Override
                public void onSuccessResponse(LAResponse response) {
                    onLoginResponse(response != null ? LAResponse.getRestLAResponseForLogin(response) : null);
                }
            });
        } catch (Exception e) {
            // An exception while building or enqueuing the call is only logged here, and the
            // screen stays as it is.
            LaLog.e(TAG, e.getMessage(), e);
        }
    }

    private void logInSoap(String username, String password) {
        DownloadLoginDataWebService loginWs = new DownloadLoginDataWebService(this);
        try {
            SoapObject request = loginWs.createRequest(WebServiceUtil.getDeviceIdParam(this), username, password);
            // The task shows the login message while it runs; a result goes to the shared
            // onLoginResponse, and a failure is reported as a connection error through ErrorCodes.
            new AsyncTaskManager().executeTask(loginWs, request, getString(R.string.msgLogin), new OnAsyncTaskCompleteListener<LAResponse>() {
                @Override
                public void onTaskCompleteSuccess(LAResponse response) {
                    onLoginResponse(response);
                }

                @Override
                public void onTaskFailed(Exception e) {
                    ErrorCodes.showConnectionErrorsOnTaskFail(e);
                }
            });
        } catch (Exception e) {
            // As on the REST path, an exception while creating or starting the request is only
            // logged.
            LaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Stores an accepted login and lists the web user's customers; a refusal is shown as its
     * message and the screen stays.
     */
    private void onLoginResponse(LAResponse response) {
        // The "webUser" extra is read from LinenAssistantApp after validation. This screen is not
        // finished, so going back from the customers list returns here.
        if (WebServiceUtil.performLoginValidationResponse(this, response)) {
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.putExtra("webUser", LinenAssistantApp.getLastLoggedInWebUser());
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_log_in_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item does not open SettingsActivity directly. It shows the password dialog
        // with the settings title passed in the "PARAM_TITLE" argument and an empty fragment tag.
        if (item.getItemId() == R.id.menuSettings) {
            SettingsPasswordDialog dialog = new SettingsPasswordDialog();
            Bundle args = new Bundle();
            args.putString("PARAM_TITLE", getString(R.string.settings));
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "");
            return true;
        }
        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
