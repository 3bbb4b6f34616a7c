/*
 * Lists the customer products that can be allocated from a source consumption point to a
 * destination point, and opens a per-product allocation screen when a row is tapped. The points,
 * an optional replenishment schedule and the requested date arrive as intent extras. The product
 * list is loaded from the database only when the app-wide cached list is empty; otherwise the
 * cached list is reused, so the same list object is shown again after the per-product screen
 * closes. Leaving with Back writes a status row for the destination point and date, first asking a
 * Yes/No/Cancel question when some products are still unallocated, and clears the cache so the
 * next visit reloads.
 */
package abs.la.activity.reallocation;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.adapters.ProductsAllocationAdapter;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CustomerProduct;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.QuestionYesNoCancelDialog;
import abs.la.util.Utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the dialog listener so that the answer to the question decides which status value is
 * written on exit.
 */
public class ProductsAllocationActivity extends Activity
		implements QuestionYesNoCancelDialog.QuestionYesNoCancelDialogListener {
	private static final String TAG = ProductsAllocationActivity.class.getName();
	private ListView listView;
	private TextView txtDepartmentName;
	private TextView txtConsumptionPointName;
	private ProductsAllocationAdapter productsAdapter;
	/**
	 * The destination point, read from the "selectedDestConsumptionPoint" extra; the source point
	 * below comes from "selectedSourceConsumptionPoint".
	 */
	private ConsumptionPoint currentConsumptionPoint;
	private ConsumptionPoint sourceConsumptionPoint;

	/**
	 * The list last loaded or taken from the cache. isCompleted checks this list, and it is put
	 * back in the cache before a detail screen opens.
	 */
	private List<CustomerProduct> products;
	/**
	 * The adapter's own list, refilled from products on every refresh.
	 */
	private ArrayList<CustomerProduct> newData;
	/**
	 * Null when the caller sent no schedule. That choice decides which query runs and which date
	 * the status row is keyed by.
	 */
	private ReplenishmentSchedule replenishmentSchedule;
	/**
	 * Epoch milliseconds, used whenever there is no schedule.
	 */
	private long requestedDeliveryDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception here is logged and the remaining steps are skipped, for example when a
		// missing destination extra makes the setText calls fail. The debug line in finally is
		// written either way.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_products_allocation);
			setTitle(getResources().getString(R.string.title_select_product_for_allocation));
			initComponents();
			addListenersOnComponents();
			// Must run before the setText calls and refreshData, which read the points it sets.
			getDataFromIntent();

			txtDepartmentName.setText(currentConsumptionPoint.getDepartmentName());
			txtConsumptionPointName.setText(currentConsumptionPoint.getConsPointName());
			// refreshData also runs from onResume, so on first start it runs twice. The second
			// pass finds the cache filled by the first and reuses it.
			refreshData();
		} catch (Exception e) {
			LaLog.e(TAG, "Failed to start ProductsAllocationActivity", e);
		} finally {
			LaLog.d(TAG, "Started ProductsAllocationActivity", null);
		}
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		sourceConsumptionPoint = (ConsumptionPoint) intent.getSerializableExtra("selectedSourceConsumptionPoint");
		currentConsumptionPoint = (ConsumptionPoint) intent.getSerializableExtra("selectedDestConsumptionPoint");
		replenishmentSchedule = (ReplenishmentSchedule) intent.getSerializableExtra("replenishmentSchedule");
		// A missing extra defaults to the current time, so the no-schedule query then works on
		// today.
		requestedDeliveryDate = intent.getLongExtra("requestedDate", System.currentTimeMillis());
	}

	private void addListenersOnComponents() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long arg3) {
				// The position indexes the adapter's list, newData, which holds the same objects
				// as products.
				CustomerProduct customerProduct = productsAdapter.getItem(pos);
				selectProductForAllocation(customerProduct, pos);
			}
		});
	}

	private void initComponents() {
		listView = (ListView) findViewById(R.id.listProducts);
		txtDepartmentName = (TextView) findViewById(R.id.departmentName);
		txtConsumptionPointName = (TextView) findViewById(R.id.consumptionPointName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again when a detail screen closes, showing the cached list.
		refreshData();
	}

	private void refreshData() {
		if (this.newData == null) {
			this.newData = new ArrayList<>();
		} else {
			this.newData.clear();
		}
		if (products == null) {
			products = new ArrayList<>();
		}
		try {
			// Only load from the database when no product list is cached in the app
			if (LinenAssistantApp.getLastSelectedCustomerProducts() == null) {
				// With a schedule, both the day and the date come from it. Without one, the day of
				// week is derived from requestedDeliveryDate and the raw milliseconds are passed
				// as the date.
				if (replenishmentSchedule != null) {
					products = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForAllocation(
							sourceConsumptionPoint, currentConsumptionPoint, replenishmentSchedule,
							replenishmentSchedule.getSelectedDayForReplenishment(),
							replenishmentSchedule.getSelectedDate().getTime());
				} else {
					products = DatabaseHelper.getInstance().getCustomerProductDbManager()
							.getProductsForAllocationNoSchedule(sourceConsumptionPoint, currentConsumptionPoint,
									Utils.getDayOfWeek(new Date(requestedDeliveryDate)), requestedDeliveryDate);
				}
				// Stored so the next refresh, including the one from onResume, reuses this list
				// instead of querying again.
				LinenAssistantApp.setLastSelectedCustomerProducts(products);
			} else {
				products = LinenAssistantApp.getLastSelectedCustomerProducts();
			}
			// When the cache was already set (also in a recreated screen), the cached list is
			// shown. newData is a separate list, so clearing it on the next refresh never empties
			// products.
			this.newData.addAll(products);
			// The adapter and list view are rebuilt on every refresh, so the click listener's
			// productsAdapter.getItem always reads the latest adapter.
			productsAdapter = new ProductsAllocationAdapter(this, this.newData);
			listView = (ListView) findViewById(R.id.listProducts);
			listView.setAdapter(productsAdapter);
			productsAdapter.setCustomerProductsList(this.newData);

			// refreshData is called from onCreate and onResume on the main thread, where
			// runOnUiThread runs the notify at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					productsAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	private void selectProductForAllocation(CustomerProduct customerProduct, int pos) {
		Intent intent;
		// Example: a standard delivery quantity of 12 opens the PAR level screen, while 0 opens
		// the stocked screen.
		if (customerProduct.getStandardDeliveryQty() != 0) {
			intent = new Intent(this, AllocateProductPARLevelActivity.class);
		} else {
			intent = new Intent(this, AllocateProductStockedActivity.class);
		}
		// Every extra this screen read is forwarded under the same key, together with the product
		// and its row position.
		intent.putExtra("customerProduct", customerProduct);
		intent.putExtra("selectedDestConsumptionPoint", currentConsumptionPoint);
		intent.putExtra("selectedSourceConsumptionPoint", sourceConsumptionPoint);
		intent.putExtra("replenishmentSchedule", replenishmentSchedule);
		intent.putExtra("requestedDate", requestedDeliveryDate);
		intent.putExtra("position", pos);
		// Caching the list before leaving makes onResume show this same list on return rather than
		// querying.
		LinenAssistantApp.setLastSelectedCustomerProducts(products);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Looks up the status row by destination point, transaction type 3 and the midnight of the
	 * date, then updates it or creates it. The date comes from the schedule when one is present,
	 * otherwise from requestedDeliveryDate, the same rule refreshData uses.
	 */
	private void returnToDepartmentSelection(long status) {
		try {
			ConsPointStatus consPointStatus;
			if (replenishmentSchedule != null) {
				consPointStatus = DatabaseHelper.getInstance().getConsPointStatusDbManager()
						.getConsPointStatusByDate(currentConsumptionPoint, 3,
								Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime()));
			} else {
				consPointStatus = DatabaseHelper.getInstance().getConsPointStatusDbManager()
						.getConsPointStatusByDate(currentConsumptionPoint, 3,
								Utils.getDateAtMidnightTimestamp(requestedDeliveryDate));
			}
			// When no row exists yet, a new one is built with the same type 3 and midnight date
			// used in the lookup, so the next exit finds and updates it.
			if (consPointStatus == null) {
				consPointStatus = new ConsPointStatus();
				consPointStatus.setCustomer(LinenAssistantApp.getLastCustomer());
				consPointStatus.setConsPointId(currentConsumptionPoint.getConsumptionPointId());
				consPointStatus.setTransactionType(3L);
				consPointStatus.setTransactionDate(System.currentTimeMillis());
				if (replenishmentSchedule != null) {
					consPointStatus.setSelectedDate(
							Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime()));
				} else {
					consPointStatus.setSelectedDate(Utils.getDateAtMidnightTimestamp(requestedDeliveryDate));
				}
				consPointStatus.setStatus(status);
				DatabaseHelper.getInstance().getConsPointStatusDbManager().create(consPointStatus);
			} else {
				// An existing row only gets a new transaction time and status.
				consPointStatus.setTransactionDate(System.currentTimeMillis());
				consPointStatus.setStatus(status);
				DatabaseHelper.getInstance().getConsPointStatusDbManager().update(consPointStatus);
			}

			// Reached only when no SQLException occurred; on failure the screen stays open and the
			// cache is kept. Clearing the cache makes the next visit reload from the database.
			LinenAssistantApp.setLastSelectedCustomerProducts(null);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * The answers arrive through actionYesQYNC, actionNoQYNC and actionCancelQYNC below.
	 */
	private void askMarkDepartmentAsDone() {
		FragmentManager fm = getFragmentManager();
		QuestionYesNoCancelDialog questionDialog = new QuestionYesNoCancelDialog();
		String message = getString(R.string.msgNotAllProductsAreAllocated) + "\n"
				+ getString(R.string.msgMarkDepartmentAllocationDone);
		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getString(R.string.titleWarning));
		args.putString("PARAM_MESSAGE", message);
		questionDialog.setArguments(args);
		questionDialog.show(fm, "");
	}

	/**
	 * Returns false as soon as a product has quantity 0 and is not counted. Example: quantity 0
	 * with counted false gives false, but quantity 0 with counted true, or quantity 5, passes. An
	 * empty list gives true, and an exception inside the loop is logged and also gives true.
	 */
	private boolean isCompleted() {
		try {
			for (CustomerProduct product : products) {
				if (product.getQuantity() == 0 && !product.isCounted()) {
					return false;
				}
			}
		} catch (Exception e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// A complete list writes status 2 straight away; otherwise the user is asked first.
		if (isCompleted()) {
			returnToDepartmentSelection(2L);
		} else {
			askMarkDepartmentAsDone();
		}
	}

	@Override
	public void actionNoQYNC() {
		// Answering No writes status 1.
		returnToDepartmentSelection(1L);
	}

	/**
	 * Cancel writes nothing, keeps the cache and leaves the screen open.
	 */
	@Override
	public void actionCancelQYNC() {
	}

	@Override
	public void actionYesQYNC() {
		// Answering Yes writes the same status 2 as a complete list.
		returnToDepartmentSelection(2L);
	}

}
