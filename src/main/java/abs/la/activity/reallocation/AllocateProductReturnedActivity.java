package abs.la.activity.reallocation;

/**
 * The quantity of one product returned from the destination on the chosen day: stored as
 * AllocateProductAddExtraActivity stores it, with transaction type 7.
 */
public class AllocateProductReturnedActivity extends AllocateProductAddExtraActivity {

	@Override
	protected int getTransactionType() {
		return 7;
	}
}
