/*
 * Lists the products that can be added as extras to a destination consumption point from a source
 * point, and opens AllocateProductAddExtraActivity for a tapped row. The source point, destination
 * point and requested date arrive as intent extras. The list comes from the database only when the
 * app-wide cached product list is empty, and it is cached before each tap so the same list is
 * shown when the detail screen closes. Back always records status 2 under transaction type 6 for
 * the destination point and the day of the requested date, then clears the cache and closes the
 * screen, with no completeness check.
 */
package abs.la.activity.reallocation;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.adapters.ProductsAllocationAddExtraAdapter;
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
import java.util.List;

public class ProductsAllocationAddExtraActivity extends Activity {
	private static final String TAG = "ProductsAllocationAddExtraActivity";
	private ListView listView;
	private TextView txtDepartmentName;
	private TextView txtConsumptionPointName;
	private ProductsAllocationAddExtraAdapter productsAdapter;
	private ConsumptionPoint currentConsumptionPoint;
	private ConsumptionPoint sourceConsumptionPoint;

	/**
	 * The list last loaded or taken from the cache; it is put back in the cache before a detail
	 * screen opens.
	 */
	private List<CustomerProduct> products;
	/**
	 * The adapter's own list, refilled from products on every refresh.
	 */
	private ArrayList<CustomerProduct> newData;
	/**
	 * Epoch milliseconds, used both by the query and for the midnight date of the status row.
	 */
	private long requestedDeliveryDate;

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
			// Also called from onResume, so on first start it runs twice. The second pass reuses
			// the list cached by the first.
			refreshData();
			// Reached only when the earlier steps throw nothing. The flag keeps the display on
			// while this screen is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			LaLog.e(TAG, "Failed to start ProductsAllocationAddExtraActivity", e);
		} finally {
			LaLog.d(TAG, "Started ProductsAllocationAddExtraActivity", null);
		}
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		sourceConsumptionPoint = (ConsumptionPoint) intent.getSerializableExtra("selectedSourceConsumptionPoint");
		currentConsumptionPoint = (ConsumptionPoint) intent.getSerializableExtra("selectedDestConsumptionPoint");
		// A missing extra defaults to the current time.
		requestedDeliveryDate = intent.getLongExtra("requestedDate", System.currentTimeMillis());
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
		// Runs again when the detail screen closes, showing the cached list.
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
				// One query covers every case here; it takes the raw requested date and no day of
				// week.
				products = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForAddExtra(
						sourceConsumptionPoint, currentConsumptionPoint, requestedDeliveryDate);
				// Stored so later refreshes reuse this list instead of querying again.
				LinenAssistantApp.setLastSelectedCustomerProducts(products);
			} else {
				products = LinenAssistantApp.getLastSelectedCustomerProducts();
			}
			// With the cache already set (also in a recreated screen), the cached list is shown.
			// newData is a separate copy, so clearing it leaves products intact.
			this.newData.addAll(products);
			// The adapter receives both the application context and this activity. It is rebuilt
			// on every refresh so the click listener reads the current one.
			productsAdapter = new ProductsAllocationAddExtraAdapter(getApplicationContext(), this, this.newData);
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

	/**
	 * Every row opens the same detail screen, whatever its standard delivery quantity.
	 */
	private void selectProductForAllocation(CustomerProduct customerProduct, int pos) {
		Intent intent = new Intent(this, AllocateProductAddExtraActivity.class);
		intent.putExtra("customerProduct", customerProduct);
		intent.putExtra("selectedDestConsumptionPoint", currentConsumptionPoint);
		intent.putExtra("selectedSourceConsumptionPoint", sourceConsumptionPoint);
		intent.putExtra("requestedDate", requestedDeliveryDate);
		intent.putExtra("position", pos);
		// The cache is filled before leaving so that onResume shows this list on return.
		LinenAssistantApp.setLastSelectedCustomerProducts(products);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	private void returnToDepartmentSelection(long status) {
		try {
			ConsPointStatus consPointStatus;
			// Looks for an existing status row by destination point, transaction type 6 and the
			// midnight of the requested date.
			consPointStatus = DatabaseHelper.getInstance().getConsPointStatusDbManager()
					.getConsPointStatusByDate(currentConsumptionPoint, 6,
							Utils.getDateAtMidnightTimestamp(requestedDeliveryDate));

			// A new row uses the same type 6 and midnight date as the lookup, so the next exit
			// updates it rather than adding another.
			if (consPointStatus == null) {
				consPointStatus = new ConsPointStatus();
				consPointStatus.setCustomer(LinenAssistantApp.getLastCustomer());
				consPointStatus.setConsPointId(currentConsumptionPoint.getConsumptionPointId());
				consPointStatus.setTransactionType(6L);
				consPointStatus.setTransactionDate(System.currentTimeMillis());
				consPointStatus.setSelectedDate(Utils.getDateAtMidnightTimestamp(requestedDeliveryDate));
				consPointStatus.setStatus(status);
				DatabaseHelper.getInstance().getConsPointStatusDbManager().create(consPointStatus);
			} else {
				// An existing row only gets a new transaction time and status.
				consPointStatus.setTransactionDate(System.currentTimeMillis());
				consPointStatus.setStatus(status);
				DatabaseHelper.getInstance().getConsPointStatusDbManager().update(consPointStatus);
			}

			// Reached only after the row was saved; an SQLException leaves the screen open and the
			// cache set.
			LinenAssistantApp.setLastSelectedCustomerProducts(null);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onBackPressed() {
		// Always writes status 2.
		returnToDepartmentSelection(2L);
	}

}
