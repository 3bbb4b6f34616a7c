/*
 * Checks that QuestionYesNoDialog, shown with its remember-choice option, passes a yes answer to
 * its host and stores it. A customer with id 7 is saved and set as the app's last customer before
 * the dialog opens. After the clicks, the test reads that customer's flag and the device
 * preferences back from the database.
 */
package abs.la.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.Customer;
import abs.la.db.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionYesNoDialogTest {

    public static class HostActivity extends Activity implements QuestionYesNoDialog.QuestionYesNoRememberDialogListener {
        String answer = "";

        @Override
        public void actionRememberYes() {
            answer += "yes";
        }

        @Override
        public void actionRememberNo() {
            answer += "no";
        }
    }

    @Test
    public void rememberedYesIsStoredForTheCustomerAndTheDevice() throws Exception {
        // The id 7 is the key read back below with queryForId(7L).
        Customer customer = new Customer(7);
        DatabaseHelper.getInstance().getCustomerDbManager().create(customer);
        // The dialog is expected to write the remembered answer to this customer, the same row
        // created just above.
        LinenAssistantApp.setLastCustomer(customer);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        QuestionYesNoDialog dialog = new QuestionYesNoDialog();
        Bundle args = new Bundle();
        args.putBoolean(QuestionYesNoDialog.PARAM_SHOW_REMEMBER_CHOICE, true);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "");
        activity.getFragmentManager().executePendingTransactions();

        // The remember option is clicked before yes, so the yes answer is the one expected to be
        // stored.
        dialog.getDialog().findViewById(R.id.txtRememberChoice).performClick();
        dialog.getDialog().findViewById(R.id.btnY).performClick();

        // A single "yes" also shows the no callback never ran.
        assertEquals("yes", activity.answer);
        assertTrue(DatabaseHelper.getInstance().getCustomerDbManager().queryForId(7L).isLastDownloadWithDaysYN());
        // ALWAYS download the stock rotation info, kept over a restart
        assertEquals(2, DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences().getDownloadStockRotationInfo());
    }
}
