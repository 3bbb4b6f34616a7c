package abs.la.activity.laundryscanning;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.BluetoothInventoryAndCountActivity;
import abs.la.activity.adapters.ProductsAllocationAddExtraAdapter;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.ScanTransaction;
import abs.la.db.CountTransactionDBManager;
import abs.la.db.CustomerProductDBManager;
import abs.la.db.DatabaseHelper;
import abs.la.db.ScanTransactionDBManager;
import abs.la.reading.UIContainer;
import abs.la.util.CustomToast;
import abs.la.util.ProductsUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Base of the screens that take linen to the laundry (type 5) or back from it (type 4) by reading
 * its tags in multiread mode; BluetoothInventoryAndCountActivity drives the reader. Each tag of a
 * known product is stored once as a scan transaction of the screen's type, and the scanned quantity
 * of the product's count transaction of that type grows by one; both wait for upload. The list
 * shows those count transactions of the customer.
 */
public abstract class LaundryScanningActivity extends BluetoothInventoryAndCountActivity {

	private static final String TAG = LaundryScanningActivity.class.getName();

	protected ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laundry_scanning);
		listView = (ListView) findViewById(R.id.listProducts);
		connectivityIndicator = findViewById(R.id.conectivityIndicator);
		txtWorkingIndicator = findViewById(R.id.workingIndicator);
		txtnoOfProductsScanned = findViewById(R.id.noOfProductsScanned);
		layoutMBA5 = findViewById(R.id.layoutMBA5);
		txtMBA5Status = findViewById(R.id.txtMBA5Status);
		if (isMBAReaderInUse()) {
			layoutMBA5.setVisibility(View.VISIBLE);
		}
		initEmbiVentoryButtonLayout();
	}

	@Override
	protected void refreshData() {
		try {
			CustomerProductDBManager products = DatabaseHelper.getInstance().getCustomerProductDbManager();
			long customerId = LinenAssistantApp.getLastCustomer().getCustomerId();
			listView.setAdapter(new ProductsAllocationAddExtraAdapter(this, this, getCurrentTransactionType() == 5
					? products.getProductsSentToLaundry(customerId) : products.getProductsReceivedFromLaundry(customerId)));
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * On the worker thread: a tag whose product is known is stored, then the list is redrawn.
	 */
	@Override
	protected void findAndRefreshProductCount(String epc) {
		Long productId = UIContainer.getInstance().getProduct(epc);
		if (productId != null && storeScan(epc, productId)) {
			runOnUiThread(this::refreshData);
		}
	}

	/**
	 * Stores the tag as a scan of this screen's type and adds one to the scanned quantity of the
	 * product's count transaction of that type not uploaded yet, creating it (customer count number
	 * +1) when there is none. A tag already stored and not uploaded stays as it is; one uploaded
	 * before is scanned anew. True when stored.
	 */
	protected boolean storeScan(final String epc, final long productId) {
		try {
			boolean stored = TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Boolean>() {
				public Boolean call() throws Exception {
					short type = (short) getCurrentTransactionType();
					Customer customer = LinenAssistantApp.getLastCustomer();
					ScanTransactionDBManager scans = DatabaseHelper.getInstance().getScanTransactionDbManager();
					CountTransactionDBManager counts = DatabaseHelper.getInstance().getCountTransactionDbManager();
					long now = System.currentTimeMillis();
					ScanTransaction scan = scans.getScanTransaction(epc, type);
					if (scan == null) {
						scan = ProductsUtil.getScanTransaction(type, productId, epc, null, now);
						scan.setDays(UIContainer.getInstance().getNrOfDays(epc));
						scans.create(scan);
					} else if (scan.getExportStatus() == CountTransaction.STATUS_NEW) {
						return false;
					} else {
						scans.updateScanTransaction(scan, customer, null, now);
					}
					CountTransaction count = counts.queryBuilder().where().eq(CountTransaction.COLUMN_NAME_CUSTOMER, customer)
							.and().eq(CountTransaction.COLUMN_NAME_CUSTOMERPRODUCT, productId)
							.and().eq(CountTransaction.COLUMN_NAME_TRANSACTIONTYPE, type)
							.and().eq(CountTransaction.COLUMN_NAME_EXPORT_STATUS, CountTransaction.STATUS_NEW).queryForFirst();
					if (count != null) {
						counts.increaseScannedCountTransaction(count, now);
						return true;
					}
					count = new CountTransaction();
					count.setCustomer(customer);
					count.setCustomerProductId(productId);
					count.setScannedQuantity(1);
					count.setTransactionType(type);
					count.setTransactionTimestamp(now);
					count.setExportStatus(CountTransaction.STATUS_NEW);
					counts.saveCountTransaction(count, customer);
					return true;
				}
			});
			if (stored) {
				ProductsUtil.updateCustomerWithScanTransactionNumber();
			}
			return stored;
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Read tags still waiting to be stored keep the screen open.
	 */
	@Override
	public void onBackPressed() {
		if (!scannedUIs.isEmpty()) {
			CustomToast.showShort(this, R.string.msgReadingOrProcessingInProgress);
			return;
		}
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
