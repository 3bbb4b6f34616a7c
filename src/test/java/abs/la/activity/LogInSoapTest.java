/*
 * Runs the login flow of LogInRestTest, reusing its logIn helper, after soapMode has switched the
 * device preferences to SOAP before each test. A good login must reach CustomersActivity, remember
 * web user 7 as the last logged-in user, store two customer rows and keep a given piece of the
 * answer out of the device log. A server method that throws must end in the unexpected-error toast
 * with the user still on the login screen.
 */
package abs.la.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.StandInServerRule;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;

import android.content.Intent;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in over SOAP, the default web service mode, against the server stand-in; a SOAP Fault
 * reaches the refusal path.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInSoapTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Reads the preferences, clears the REST flag and hands the object back through
     * setDevicePreferences, so the login click in each test goes over SOAP.
     */
    @Before
    public void soapMode() {
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();
        preferences.setRestWebService(false);
        LinenAssistantApp.setDevicePreferences(preferences);
    }

    @After
    public void tearDown() {
        // Releases the database singleton, as in LogInRestTest, so that tests do not share a
        // helper.
        DatabaseHelper.getInstance().releaseHelper();
    }

    @Test
    public void goodCredentialsStoreTheLoginAndListTheCustomers() throws Exception {
        LogInActivity activity = LogInRestTest.logIn("anna", "linen");
        StandInServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent toCustomers = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomersActivity.class.getName(), toCustomers.getComponent().getClassName());
        // LinenAssistantApp keeps the web user taken from the answer, here id 7.
        assertEquals(7L, LinenAssistantApp.getLastLoggedInWebUser().getWebUserId());
        assertEquals(2, DatabaseHelper.getInstance().getWebUserCustomerDbManager().queryForAll().size());
        // the answer, with the web user's account data, is not written to the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // item.msg is also the failure message, so a failing run prints the log entry that
            // leaked the text.
            assertFalse(item.msg, item.msg.contains("7946 0000"));
        }
    }

    @Test
    public void aSoapFaultShowsTheErrorAndStays() throws Exception {
        // Replaces the server's handler for the login method with one that throws, so the call
        // fails on the server side and the app has to take its error path.
        server.server.addMethod("loginWebUserAndRetrieveData", call -> {
            throw new IOException("database down");
        });
        LogInActivity activity = LogInRestTest.logIn("anna", "linen");
        StandInServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        // CODE_UNEXPECTED, not the invalid-user text of the REST test, is the message expected
        // when the server call fails.
        assertEquals(activity.getString(R.string.CODE_UNEXPECTED), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
