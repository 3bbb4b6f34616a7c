/*
 * Checks under Robolectric that the running application object is LinenAssistantApp and that a
 * newly created LogInActivity shows the user name field, the password field and the log-in button.
 */
package abs.la.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import abs.la.LinenAssistantApp;
import abs.la.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    @Test
    public void appStartsOnTheLogInScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LinenAssistantApp);
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before the views are looked up.
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.editUserName));
        assertNotNull(activity.findViewById(R.id.editPassword));
        assertNotNull(activity.findViewById(R.id.btnLogIn));
    }
}
