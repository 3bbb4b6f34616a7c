/*
 * Edits the allocation of one product from the shared customer-product list, picked by the
 * "position" extra, for the source and destination points and the day passed in. onCreate reads
 * the extras and fills the fields, and subclasses add their part through showParLevel. Save and
 * the keyboard action on the stocked field write and close; Back only closes. saveCurrentRecord
 * looks up the type-3 transaction by its key, updates the shared product, and then creates,
 * updates or deletes the row, so the list screen sees the change without reloading.
 */
package abs.la.activity.reallocation;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Allocation of one product without a PAR level: the quantity stocked at the destination. It is
 * stored as one count transaction of type 3 per destination, source, schedule (none without a
 * schedule), day at midnight and product: enteredQuantity is the stocked quantity and normStockQty
 * the counted one. The product of the list shared with ProductsAllocationActivity is updated in
 * place; an emptied field deletes the row.
 */
public class AllocateProductStockedActivity extends Activity {
	private static final String TAG = AllocateProductStockedActivity.class.getName();

	/**
	 * Filled only by subclasses that make layoutParLevel visible.
	 */
	protected TextView txtParLevel;
	/**
	 * The counted quantity, written to normStockQty; the PAR level subclass fills it and derives
	 * the stocked quantity from it.
	 */
	protected EditText editCounted;
	protected EditText editStocked;
	/**
	 * An entry of the shared list: saveCurrentRecord changes it in place, which is how the list
	 * screen gets the new values.
	 */
	protected CustomerProduct product;
	private ConsumptionPoint destinationConsumptionPoint;
	private ConsumptionPoint sourceConsumptionPoint;
	private ReplenishmentSchedule replenishmentSchedule;
	/**
	 * Part of the transaction key, so it must match the day that the list screens store.
	 */
	private long requestedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_allocate_product);
			txtParLevel = (TextView) findViewById(R.id.txtParLevel);
			editCounted = (EditText) findViewById(R.id.editCounted);
			editStocked = (EditText) findViewById(R.id.editStocked);
			Button btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(v -> actionSave());
			// The keyboard action on the stocked field saves and closes like the button; returning
			// true consumes the event.
			editStocked.setOnEditorActionListener((v, actionId, event) -> {
				actionSave();
				return true;
			});

			// Position 0 is used when the extra is missing; the list must already have been loaded
			// by the calling screen.
			product = LinenAssistantApp.getLastSelectedCustomerProducts().get(getIntent().getIntExtra("position", 0));
			destinationConsumptionPoint = (ConsumptionPoint) getIntent().getSerializableExtra("selectedDestConsumptionPoint");
			sourceConsumptionPoint = (ConsumptionPoint) getIntent().getSerializableExtra("selectedSourceConsumptionPoint");
			replenishmentSchedule = (ReplenishmentSchedule) getIntent().getSerializableExtra("replenishmentSchedule");
			// A schedule's selected day takes precedence over the extra, which defaults to now;
			// both are cut to midnight, e.g. 14:30 on a day becomes 00:00 of that day, so lookups
			// match rows saved earlier that day.
			requestedDate = Utils.getDateAtMidnightTimestamp(replenishmentSchedule != null
					? replenishmentSchedule.getSelectedDate().getTime()
					: getIntent().getLongExtra("requestedDate", System.currentTimeMillis()));

			((TextView) findViewById(R.id.productName)).setText(product.getProductDescription());
			((TextView) findViewById(R.id.sizeDesc)).setText(product.getSizeDescription());
			findViewById(R.id.layoutParLevel).setVisibility(View.GONE);
			// A stocked quantity of 0 is shown only once the product was counted, so an untouched
			// product opens with an empty field.
			if (product.isCounted() || product.getQuantity() != 0) {
				editStocked.setText(String.valueOf(product.getQuantity()));
			}
			// Hook for subclasses, called after the stocked field has been filled from the
			// product.
			showParLevel();
		} catch (Exception e) {
			LaLog.e(TAG, "Failed to start " + getClass().getSimpleName(), e);
		}
	}

	/**
	 * The PAR level screen shows the PAR level and the counted quantity.
	 */
	protected void showParLevel() {
	}

	/**
	 * Writes before finish, so the list screen that resumes next sees the updated product.
	 */
	protected void actionSave() {
		saveCurrentRecord();
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * Returns -1 for an empty field so that it can be told apart from an entered 0; e.g. "" gives
	 * -1 and " 12 " gives 12.
	 */
	private static long readQuantity(EditText edit) {
		String text = edit.getText().toString().trim();
		return text.isEmpty() ? -1 : Long.parseLong(text);
	}

	private void saveCurrentRecord() {
		final Customer customer = LinenAssistantApp.getLastCustomer();
		long stocked = readQuantity(editStocked);
		long counted = readQuantity(editCounted);
		try {
			// The row key: customer, destination, source id, product, day and type 3; the schedule
			// is added below only when one is present.
			Where<CountTransaction, Long> where = DatabaseHelper.getInstance().getCountTransactionDbManager().queryBuilder().where()
					.eq(CountTransaction.COLUMN_NAME_CUSTOMER, customer)
					.and().eq(CountTransaction.COLUMN_NAME_CONSUMPTIONPOINT, destinationConsumptionPoint)
					.and().eq("fromConsPointId", sourceConsumptionPoint.getConsumptionPointId())
					.and().eq(CountTransaction.COLUMN_NAME_CUSTOMERPRODUCT, product.getCustomerProductId())
					.and().eq(CountTransaction.COLUMN_NAME_REQUESTED_DELIVERY_DATE, requestedDate)
					.and().eq(CountTransaction.COLUMN_NAME_TRANSACTIONTYPE, (short) 3);
			if (replenishmentSchedule != null) {
				where.and().eq(CountTransaction.COLUMN_NAME_REPLENISHMENTSCHEDULE, replenishmentSchedule);
			}
			// The first match is the row that gets updated or deleted.
			CountTransaction countTransaction = where.queryForFirst();

			// Both fields empty: the allocation of this product is cleared.
			if (stocked < 0 && counted < 0) {
				// An exported row is kept, but the product is reset anyway.
				if (countTransaction != null && countTransaction.getExportStatus() != CountTransaction.STATUS_EXPORTED) {
					DatabaseHelper.getInstance().getCountTransactionDbManager().deleteCountTransaction(countTransaction, customer);
				}
				product.setQuantity(0);
				product.setNormStockQty(0);
				product.setCounted(false);
				return;
			}
			// A single empty field counts as 0: e.g. stocked 5 with counted empty stores
			// enteredQuantity 5 and normStockQty 0.
			product.setQuantity(Math.max(stocked, 0));
			product.setNormStockQty((int) Math.max(counted, 0));
			product.setCounted(true);

			if (countTransaction == null) {
				countTransaction = new CountTransaction();
			}
			countTransaction.setCustomer(customer);
			countTransaction.setConsumptionPoint(destinationConsumptionPoint);
			countTransaction.setFromConsPointId(sourceConsumptionPoint.getConsumptionPointId());
			// Null without a schedule, which matches the query key used above.
			countTransaction.setReplenishmentSchedule(replenishmentSchedule);
			countTransaction.setCustomerProductId(product.getCustomerProductId());
			countTransaction.setEnteredQuantity(product.getQuantity());
			countTransaction.setNormStockQty(product.getNormStockQty());
			countTransaction.setStandardDelivQty(product.getStandardDeliveryQty());
			countTransaction.setRequestedDelDate(requestedDate);
			countTransaction.setTransactionType((short) 3);
			// Refreshed on every save, so it records the last edit.
			countTransaction.setTransactionTimestamp(System.currentTimeMillis());
			DatabaseHelper.getInstance().getCountTransactionDbManager().saveCountTransaction(countTransaction, customer);
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without saving, so whatever is in the fields is dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
