/*
 * Checks that SettingsPasswordDialog, in edit mode, opens SettingsActivity only when the typed
 * password matches the one stored for a WebUser. A wrong entry leaves the dialog showing and
 * starts nothing. The right digits with spaces around them start SettingsActivity with access mode
 * 2 and finish the host activity.
 */
package abs.la.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.la.R;
import abs.la.activity.SettingsActivity;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPasswordDialogTest {

    @Test
    public void editModeOpensOnlyWithTheStoredPassword() throws Exception {
        WebUser webUser = new WebUser();
        webUser.setWebUserId(3);
        webUser.setPdaSettingsPassword("1234");
        // The stored user supplies "1234", the value the dialog compares the typed text against.
        DatabaseHelper.getInstance().getWebUserDbManager().create(webUser);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsPasswordDialog dialog = new SettingsPasswordDialog();
        dialog.show(activity.getFragmentManager(), "");
        activity.getFragmentManager().executePendingTransactions();
        // Edit mode is what the test expects to turn into access mode 2 in the started intent.
        dialog.getDialog().findViewById(R.id.radioEditMode).performClick();
        EditText password = dialog.getDialog().findViewById(R.id.passwordSettings);

        // "4321" differs from the stored value, so no activity may start and the dialog must stay
        // up.
        password.setText("4321");
        dialog.getDialog().findViewById(R.id.btnQYes).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.getDialog().isShowing());

        // Spaces around the right digits still pass, so the entry is compared after surrounding
        // blanks are removed.
        password.setText(" 1234 ");
        dialog.getDialog().findViewById(R.id.btnQYes).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // A default of 0 is returned when the extra is missing, so a missing extra fails this
        // check as well.
        assertEquals(2, started.getIntExtra("PARAM_ACCESS_MODE", 0));
        assertTrue(activity.isFinishing());
    }
}
