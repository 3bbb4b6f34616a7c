/*
 * Checks that a click on the cancel button of QuestionYesNoCancelDialog reaches the hosting
 * activity through its listener interface and removes the dialog fragment. A Robolectric-built
 * HostActivity records every callback in one string, so the assertions see which callbacks ran and
 * how many times.
 */
package abs.la.dialogs;

import static org.junit.Assert.assertEquals;

import abs.la.R;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionYesNoCancelDialogTest {

    public static class HostActivity extends Activity implements QuestionYesNoCancelDialog.QuestionYesNoCancelDialogListener {
        /**
         * Starts empty and each callback appends its word, so a final value of "cancel" means one
         * cancel call and no yes or no call.
         */
        String answer = "";

        @Override
        public void actionYesQYNC() {
            answer += "yes";
        }

        @Override
        public void actionNoQYNC() {
            answer += "no";
        }

        @Override
        public void actionCancelQYNC() {
            answer += "cancel";
        }
    }

    @Test
    public void theAnswerReachesTheHostAndClosesTheDialog() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        QuestionYesNoCancelDialog dialog = new QuestionYesNoCancelDialog();
        Bundle args = new Bundle();
        args.putString(QuestionYesNoCancelDialog.PARAM_MESSAGE, "Save?");
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "");
        // Commits the show transaction at once, so getDialog() returns the dialog before the click
        // below.
        activity.getFragmentManager().executePendingTransactions();

        dialog.getDialog().findViewById(R.id.btnC).performClick();
        // Runs any transaction the click queued, so the fragment count read afterwards reflects
        // the dialog's removal.
        activity.getFragmentManager().executePendingTransactions();

        assertEquals("cancel", activity.answer);
        assertEquals(0, activity.getFragmentManager().getFragments().size());
    }
}
