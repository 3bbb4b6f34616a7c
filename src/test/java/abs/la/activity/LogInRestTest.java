/*
 * Drives the login screen down its REST path. logIn types the credentials and clicks the button,
 * and each test then waits for the asynchronous answer: either a started CustomersActivity or a
 * toast. The good-credentials case goes on to build CustomersActivity from the captured intent and
 * clicks its first row, checking which customer is handed to the sync screen. Stored results are
 * read through the DatabaseHelper singleton, which tearDown releases after each test.
 */
package abs.la.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import abs.la.R;
import abs.la.StandInServerRule;
import abs.la.dao.Customer;
import abs.la.db.DatabaseHelper;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in over REST against the server stand-in: the web user's customers are listed and open
 * the sync screen; a refusal is shown and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInRestTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @After
    public void tearDown() {
        // Releases the DatabaseHelper singleton so that the next test does not pick up this test's
        // helper.
        DatabaseHelper.getInstance().releaseHelper();
    }

    /** Also used by LogInSoapTest. */
    static LogInActivity logIn(String username, String password) {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editUserName)).setText(username);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        // The click only starts the login and its answer comes later, so every caller waits before
        // asserting anything.
        activity.findViewById(R.id.btnLogIn).performClick();
        return activity;
    }

    @Test
    public void goodCredentialsListTheWebUsersCustomers() throws Exception {
        LogInActivity activity = logIn("anna", "linen");
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        StandInServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent toCustomers = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomersActivity.class.getName(), toCustomers.getComponent().getClassName());
        // A good login writes the answer's data to the database: the PDA settings password, and
        // the typed user name as the lastusername property.
        assertEquals("1234", DatabaseHelper.getInstance().getWebUserDbManager().getPDASettingsPassword());
        assertEquals("anna", DatabaseHelper.getInstance().getLastUserPropertiesDbManager().getPropertyValue("lastusername"));

        // The activity is built from the captured intent, so it receives whatever extras the login
        // screen put into it.
        CustomersActivity customers = Robolectric.buildActivity(CustomersActivity.class, toCustomers).setup().get();
        ListView list = (ListView) customers.findViewById(R.id.listCustomers);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the first listed customer. Clicking it starts ChooseSyncActionActivity and
        // passes that Customer as the serializable extra named customer.
        list.performItemClick(null, 0, 0);
        Intent toSync = shadowOf(customers).getNextStartedActivity();
        assertEquals("abs.la.activity.ChooseSyncActionActivity", toSync.getComponent().getClassName());
        assertEquals("Hillside Care Home", ((Customer) toSync.getSerializableExtra("customer")).getCustomerName());
    }

    @Test
    public void aWrongPasswordShowsTheRefusalAndStays() throws Exception {
        LogInActivity activity = logIn("anna", "wrong");
        StandInServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.CODE_LOGIN_INVALID_SYS_USER), ShadowToast.getTextOfLatestToast());
        // This is null because the refusal started no activity, so the user stays on the login
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
