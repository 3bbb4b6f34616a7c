package abs.la.activity.laundryscanning;

import abs.la.R;

import android.os.Bundle;

/**
 * Receives linen from the laundry without delivery notes: its tags are stored as transactions of
 * type 4. Opened from ChooseActionActivity or ChooseSyncActionActivity, which stay below it.
 */
public class ReceiveFromLaundryActivity extends LaundryScanningActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.btnReceiveFromLaundry);
	}

	@Override
	public int getCurrentTransactionType() {
		return 4;
	}
}
