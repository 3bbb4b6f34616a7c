/*
 * Edits the quantity of one product moved from a source to a destination consumption point on a
 * requested day. onCreate takes the product by position from the shared list, reads both points
 * and the day from the intent, then looks up the matching not-yet-uploaded count transaction of
 * getTransactionType and prefills the field with it. Saving via the button or the keyboard action
 * writes or deletes that row, adjusts the product's running total by the difference, and closes
 * the screen. getTransactionType is the single source of the type, used for the title, the lookup
 * and the save.
 */
package abs.la.activity.reallocation;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.db.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.SQLException;

/**
 * The extra (emergency) quantity of one product brought from the source to the destination on
 * the chosen day: a count transaction of type 6 whose requestedDelDate is the "requestedDate"
 * extra unchanged, as the list matches it exactly. The field edits the row not yet uploaded;
 * the product of the shared list keeps the day's total.
 */
public class AllocateProductAddExtraActivity extends Activity {
	private static final String TAG = AllocateProductAddExtraActivity.class.getName();

	private EditText editQuantity;
	private CustomerProduct product;
	private ConsumptionPoint destinationConsumptionPoint;
	private ConsumptionPoint sourceConsumptionPoint;
	private long requestedDate;
	private CountTransaction countTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_allocate_product_extra_return);
			// The title follows the type, so an override of getTransactionType changes it too.
			setTitle(getTransactionType() == 6 ? R.string.btnAddExtraEmergency : R.string.btnReturn);
			editQuantity = (EditText) findViewById(R.id.editQuantity);
			Button btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(v -> actionSave());
			// Any editor action saves and closes the screen.
			editQuantity.setOnEditorActionListener((v, actionId, event) -> {
				actionSave();
				return true;
			});

			product = LinenAssistantApp.getLastSelectedCustomerProducts().get(getIntent().getIntExtra("position", 0));
			destinationConsumptionPoint = (ConsumptionPoint) getIntent().getSerializableExtra("selectedDestConsumptionPoint");
			sourceConsumptionPoint = (ConsumptionPoint) getIntent().getSerializableExtra("selectedSourceConsumptionPoint");
			// Without the extra, the current time is used, which the list's exact date match would
			// not find again.
			requestedDate = getIntent().getLongExtra("requestedDate", System.currentTimeMillis());
			((TextView) findViewById(R.id.productName)).setText(product.getProductDescription());
			((TextView) findViewById(R.id.sizeDesc)).setText(product.getSizeDescription());

			// Only a row still marked new is matched. Once uploaded, a row is not edited here, and
			// saving creates a new one.
			countTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager().queryBuilder().where()
					.eq(CountTransaction.COLUMN_NAME_CUSTOMER, LinenAssistantApp.getLastCustomer())
					.and().eq(CountTransaction.COLUMN_NAME_CONSUMPTIONPOINT, destinationConsumptionPoint)
					.and().eq("fromConsPointId", sourceConsumptionPoint.getConsumptionPointId())
					.and().eq(CountTransaction.COLUMN_NAME_CUSTOMERPRODUCT, product.getCustomerProductId())
					.and().eq(CountTransaction.COLUMN_NAME_REQUESTED_DELIVERY_DATE, requestedDate)
					.and().eq(CountTransaction.COLUMN_NAME_TRANSACTIONTYPE, (short) getTransactionType())
					.and().eq(CountTransaction.COLUMN_NAME_EXPORT_STATUS, CountTransaction.STATUS_NEW).queryForFirst();
			if (countTransaction != null) {
				// The field shows this row's own quantity, not the product's total for the day.
				editQuantity.setText(String.valueOf(countTransaction.getEnteredQuantity()));
			}
		} catch (Exception e) {
			LaLog.e(TAG, "Failed to start " + getClass().getSimpleName(), e);
		}
	}

	/** 6 add extra, 7 returned. */
	protected int getTransactionType() {
		return 6;
	}

	private void actionSave() {
		saveCurrentRecord();
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	private void saveCurrentRecord() {
		final Customer customer = LinenAssistantApp.getLastCustomer();
		String text = editQuantity.getText().toString().trim();
		// The row's old quantity is kept so that the product total changes only by the difference.
		long previous = countTransaction != null ? countTransaction.getEnteredQuantity() : 0;
		try {
			if (text.isEmpty()) {
				// Clearing the field deletes the row and takes its quantity off the total. With no
				// row, nothing changes.
				if (countTransaction != null) {
					DatabaseHelper.getInstance().getCountTransactionDbManager().deleteCountTransaction(countTransaction, customer);
					product.setQuantity(product.getQuantity() - previous);
				}
				return;
			}
			long quantity = Long.parseLong(text);
			// Example: total 10, the row held 4, and 6 is typed, so the total becomes 10 - 4 + 6 =
			// 12.
			product.setQuantity(product.getQuantity() - previous + quantity);
			if (countTransaction == null) {
				countTransaction = new CountTransaction();
			}
			// All key fields are set on every save, so the row matches the lookup in onCreate the
			// next time the screen opens.
			countTransaction.setCustomer(customer);
			countTransaction.setConsumptionPoint(destinationConsumptionPoint);
			countTransaction.setFromConsPointId(sourceConsumptionPoint.getConsumptionPointId());
			countTransaction.setCustomerProductId(product.getCustomerProductId());
			countTransaction.setEnteredQuantity(quantity);
			countTransaction.setRequestedDelDate(requestedDate);
			countTransaction.setTransactionType((short) getTransactionType());
			countTransaction.setTransactionTimestamp(System.currentTimeMillis());
			DatabaseHelper.getInstance().getCountTransactionDbManager().saveCountTransaction(countTransaction, customer);
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving the typed quantity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
