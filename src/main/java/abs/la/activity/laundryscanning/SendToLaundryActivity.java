package abs.la.activity.laundryscanning;

import abs.la.R;

import android.os.Bundle;

/**
 * Sends linen to the laundry: its tags are stored as transactions of type 5. Opened from
 * ChooseActionActivity or ChooseSyncActionActivity, which stay below it.
 */
public class SendToLaundryActivity extends LaundryScanningActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.btnSendToLaundry);
	}

	@Override
	public int getCurrentTransactionType() {
		return 5;
	}
}
