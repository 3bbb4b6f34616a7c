/*
 * Lists the returned products for a destination consumption point and source point, and opens
 * AllocateProductReturnedActivity for a tapped row. The points and the requested date arrive as
 * intent extras. The list is read from the database whenever the app-wide cache is empty. The
 * cache is filled only when a row is tapped, so the same list is shown after the detail screen
 * closes. Back records status 2 under transaction type 7 for the destination point and the day of
 * the requested date, then clears the cache and closes the screen.
 */
package abs.la.activity.reallocation;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.adapters.ProductsAllocationReturnAdapter;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CustomerProduct;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductsAllocationReturnActivity extends Activity {
	private static final String TAG = "ProductsAllocationReturnActivity";
	private ListView listView;
	private TextView txtDepartmentName;
	private TextView txtConsumptionPointName;
	private ProductsAllocationReturnAdapter productsAdapter;
	private ConsumptionPoint currentConsumptionPoint;
	private ConsumptionPoint sourceConsumptionPoint;

	/**
	 * The list last loaded or taken from the cache; it is cached only when a row is tapped.
	 */
	private List<CustomerProduct> products;
	/**
	 * The adapter's own list, refilled from products on every refresh.
	 */
	private ArrayList<CustomerProduct> newData;
	/**
	 * Epoch milliseconds, used both by the query and for the midnight date of the status row.
	 */
	private long requestedDeliveryDateTimestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception here is logged and the remaining steps are skipped; the debug line in
		// finally is written either way.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_products_allocation);
			initComponents();
			addListenersOnComponents();
			getDataFromIntent();

			txtDepartmentName.setText(currentConsumptionPoint.getDepartmentName());
			txtConsumptionPointName.setText(currentConsumptionPoint.getConsPointName());
			// Also called from onResume, so on first start the list is built twice.
			refreshData();
			// Reached only when the earlier steps throw nothing. The flag keeps the display on
			// while this screen is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			LaLog.e(TAG, "Failed to start ProductsAllocationReturnActivity", e);
		} finally {
			LaLog.d(TAG, "Started ProductsAllocationReturnActivity", null);
		}
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		sourceConsumptionPoint = (ConsumptionPoint) intent.getSerializableExtra("selectedSourceConsumptionPoint");
		currentConsumptionPoint = (ConsumptionPoint) intent.getSerializableExtra("selectedDestConsumptionPoint");
		// A missing extra defaults to the current time.
		requestedDeliveryDateTimestamp = intent.getLongExtra("requestedDate", new Date().getTime());
	}

	private void addListenersOnComponents() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long arg3) {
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
		// Runs again when the detail screen closes.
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
				// The loaded list is not stored in the cache here. Each refresh therefore queries
				// again, including both passes on first start, until a tap caches it.
				products = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForReturned(
						sourceConsumptionPoint, currentConsumptionPoint, requestedDeliveryDateTimestamp);
			} else {
				products = LinenAssistantApp.getLastSelectedCustomerProducts();
			}
			// With the cache set (also in a recreated screen), the cached list is shown. newData
			// is a separate copy, so clearing it leaves products intact.
			this.newData.addAll(products);
			// The adapter receives both the application context and this activity. It is rebuilt
			// on every refresh so the click listener reads the current one.
			productsAdapter = new ProductsAllocationReturnAdapter(getApplicationContext(), this, this.newData);
			listView = (ListView) findViewById(R.id.listProducts);
			listView.setAdapter(productsAdapter);
			productsAdapter.setCustomerProductsList(this.newData);

			// On the main thread, where onCreate and onResume run, the notify executes
			// immediately.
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
		Intent intent = new Intent(this, AllocateProductReturnedActivity.class);
		intent.putExtra("customerProduct", customerProduct);
		intent.putExtra("selectedDestConsumptionPoint", currentConsumptionPoint);
		intent.putExtra("selectedSourceConsumptionPoint", sourceConsumptionPoint);
		intent.putExtra("requestedDate", requestedDeliveryDateTimestamp);
		intent.putExtra("position", pos);
		// This is the only place this screen fills the cache, which makes onResume show the same
		// list on return.
		LinenAssistantApp.setLastSelectedCustomerProducts(products);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	private void returnToDepartmentSelection(long status) {
		try {
			ConsPointStatus consPointStatus;
			// Looks for an existing status row by destination point, transaction type 7 and the
			// midnight of the requested date.
			consPointStatus = DatabaseHelper.getInstance().getConsPointStatusDbManager()
					.getConsPointStatusByDate(currentConsumptionPoint, 7,
							Utils.getDateAtMidnightTimestamp(requestedDeliveryDateTimestamp));

			// A new row uses the same type 7 and midnight date as the lookup, so the next exit
			// updates it rather than adding another.
			if (consPointStatus == null) {
				consPointStatus = new ConsPointStatus();
				consPointStatus.setCustomer(LinenAssistantApp.getLastCustomer());
				consPointStatus.setConsPointId(currentConsumptionPoint.getConsumptionPointId());
				consPointStatus.setTransactionType(7L);
				consPointStatus.setTransactionDate(System.currentTimeMillis());
				consPointStatus.setSelectedDate(Utils.getDateAtMidnightTimestamp(requestedDeliveryDateTimestamp));
				consPointStatus.setStatus(status);
				DatabaseHelper.getInstance().getConsPointStatusDbManager().create(consPointStatus);
			} else {
				// An existing row only gets a new transaction time and status.
				consPointStatus.setTransactionDate(System.currentTimeMillis());
				consPointStatus.setStatus(status);
				DatabaseHelper.getInstance().getConsPointStatusDbManager().update(consPointStatus);
			}

			// Reached only after the row was saved; an SQLException leaves the screen open and the
			// cache as it was.
			LinenAssistantApp.setLastSelectedCustomerProducts(null);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onBackPressed() {
		// Always writes status 2, with no completeness check.
		returnToDepartmentSelection(2L);
	}

}
