/*
 * Static helpers for a linen count flow. They record a consumption point's status when leaving a
 * product screen, turn zero-quantity products and scans into count transactions in the database,
 * and keep the on-screen product list in step with those scans. Every method works on the customer
 * returned by LinenAssistantApp.getLastCustomer() through the DatabaseHelper singleton's managers.
 * executeDbOperationInTransaction persists a scan and setProductQuantity updates the list for it,
 * and both increment an existing entry only when the scan came from another consumption point or
 * the count is for the selected date. Transaction type 2 reads the replenishment schedule's
 * selected date, so the schedule must be non-null for it.
 */
package abs.la.util;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.ScanTransaction;
import abs.la.db.DatabaseHelper;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ProductsUtil {

	/**
	 * Log tag passed to LaLog when a database error is caught and swallowed.
	 */
	private static final String TAG = ProductsUtil.class.getName();

	/**
	 * Finds this point's status row, then creates or updates it with newStatus and the current
	 * time. It then clears the cached product selection, optionally caches the status, and closes
	 * the activity.
	 */
	public static void returnToDepartmentSelection(
			final Activity returnActivity, final long newStatus,
			final int transactionType, final ConsumptionPoint consumptionPoint,
			ReplenishmentSchedule replenishmentSchedule, boolean updateLastConsPointStatus)
					throws SQLException {
		// For a transactionType other than 1 or 2 no lookup runs, so a new row is always created,
		// and it gets no selected date.
		ConsPointStatus status = null;

		if (transactionType == 1) {
			status = DatabaseHelper
					.getInstance()
					.getConsPointStatusDbManager()
					.getTodayConsPointStatus(consumptionPoint, transactionType);
		} else if (transactionType == 2) {
			status = DatabaseHelper
					.getInstance()
					.getConsPointStatusDbManager()
					.getConsPointStatusByDate(
							consumptionPoint,
							transactionType,
							Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime()));
		}

		// No row for today (type 1) or for the schedule's date (type 2), so one is built for the
		// current customer.
		if (status == null) {
			status = new ConsPointStatus();
			status.setCustomer(LinenAssistantApp.getLastCustomer());
			status.setConsPointId(consumptionPoint.getConsumptionPointId());
			status.setTransactionType(transactionType);
			status.setTransactionDate(System.currentTimeMillis());

			if (transactionType == 1) {
				status.setSelectedDate(System.currentTimeMillis());
			} else if (transactionType == 2) {
				status.setSelectedDate(Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime()));
			}
			status.setStatus(newStatus);

			DatabaseHelper.getInstance().getConsPointStatusDbManager()
			.create(status);
		} else {
			// An existing row keeps its customer, point and selected date; only the timestamp and
			// status change.
			status.setTransactionDate(System.currentTimeMillis());
			status.setStatus(newStatus);

			DatabaseHelper.getInstance().getConsPointStatusDbManager()
			.update(status);
		}
		LinenAssistantApp.setLastSelectedCustomerProducts(null);
		if (updateLastConsPointStatus) {
			LinenAssistantApp.setLastConsPointStatus(status);
		}
		// overridePendingTransition must follow finish directly for the slide-out animation to
		// apply to this exit.
		returnActivity.finish();
		returnActivity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
	}

	/**
	 * Creates count transactions for zero-quantity, uniquely coded products that were not scanned
	 * and whose ordering method is not 2, but only on a multiread device. If every product is
	 * zero, one type 8 count is added for the first product. With 3 products all at 0, zeroCount
	 * is 3, equal to the size, so products.get(0) gets type 8. An empty list also gives 0 == 0,
	 * and get(0) then throws IndexOutOfBoundsException, so callers must pass at least one product.
	 */
	public static void createQuantityZeroTransactions(List<CustomerProduct> products, int transactionType, ConsumptionPoint selectedConsumptionPoint, ReplenishmentSchedule selectedReplenishmentSchedule) throws SQLException {
		int zeroCount = 0;
		for (CustomerProduct product : products) {
			if (product.getQuantity() == 0) {
				++zeroCount;
				// The literal "Y" is compared first, so a null flag counts as not uniquely coded
				// rather than throwing.
				if ("Y".equalsIgnoreCase(product.isUniquelyCodedYN()) && LinenAssistantApp.getDevicePreferences().isMultiread() && !product.isScanned() && product.getOrderingMethod()!=2) {
					createCountTransactionAndUpdateCurrentCustomer(product, transactionType, selectedConsumptionPoint, selectedReplenishmentSchedule);
				}
			}
		}
		if (zeroCount == products.size()) {
			// all products have zero quantity, create a count of type 8
			// for the first product
			createCountTransactionAndUpdateCurrentCustomer(products.get(0), 8, selectedConsumptionPoint, selectedReplenishmentSchedule);
		}
	}

	/**
	 * Runs the duplicate check, the insert and the customer counter update in one database
	 * transaction, so they commit or roll back together. If a NEW count already exists for this
	 * customer, point, product and type, nothing is written, so repeated calls do not stack
	 * duplicates.
	 */
	private static void createCountTransactionAndUpdateCurrentCustomer(final CustomerProduct product, final int transactionType, final ConsumptionPoint selectedConsumptionPoint, final ReplenishmentSchedule selectedReplenishmentSchedule) throws SQLException {
		TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), 
				new Callable<Void>() {
			public Void call() throws Exception {
				CountTransaction countTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransactionWithStatus(LinenAssistantApp.getLastCustomer(), selectedConsumptionPoint, product, transactionType, CountTransaction.STATUS_NEW);
				if (countTransaction != null) {
					return null;
				}
				createCountTransaction(product, (short) transactionType, selectedConsumptionPoint, selectedReplenishmentSchedule);
				updateCurrentCustomer();
				return null;
			}
		});
	}

	/**
	 * Builds a count with no scanned quantity and export status NEW. For types 2 and 8 it sets the
	 * requested delivery date to the selected date at midnight and the overrule quantity to "-",
	 * so the schedule must be non-null for those types.
	 */
	private static void createCountTransaction(CustomerProduct product, short transactionType, ConsumptionPoint selectedConsumptionPoint, ReplenishmentSchedule selectedReplenishmentSchedule) {
		CountTransaction transaction = new CountTransaction();
		transaction.setCustomer(LinenAssistantApp.getLastCustomer());
		transaction.setConsumptionPoint(selectedConsumptionPoint);
		transaction.setCustomerProductId(product.getCustomerProductId());
		transaction.setTransactionType(transactionType);
		transaction.setTransactionTimestamp(System.currentTimeMillis());
		if(transactionType == 2 || transactionType == 8){
			transaction.setRequestedDelDate(Utils.getDateAtMidnightTimestamp(selectedReplenishmentSchedule.getSelectedDate().getTime()));
			transaction.setOverruleStandardDelQty("-");
		}
		transaction.setExportStatus(CountTransaction.STATUS_NEW);
		DatabaseHelper.getInstance().getCountTransactionDbManager()
		.create(transaction);
	}

	/**
	 * Bumps the customer's last count transaction number by one in memory and in the database. Its
	 * only caller runs it after inserting a count.
	 */
	private static void updateCurrentCustomer() {
		Customer customer = LinenAssistantApp.getLastCustomer();
		customer.setLastCountTransactionNo(customer.getLastCountTransactionNo() + 1);
		DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
	}

	/**
	 * Returns false as soon as any product is flagged "Y". Null flags are ignored, and an empty
	 * list yields true.
	 */
	public static boolean areOnlyCounts(List<CustomerProduct> products) {
		boolean areOnlyCounts = true;
		for (CustomerProduct product : products) {
			if (product.isUniquelyCodedYN() != null && product.isUniquelyCodedYN().equalsIgnoreCase("Y")) {
				areOnlyCounts = false;
				break;
			}
		}
		return areOnlyCounts;
	}

	/**
	 * Same scan as areOnlyCounts but looking for "N"; a product with a null flag blocks neither,
	 * so an empty or all-null list makes both methods true.
	 */
	public static boolean areOnlyScans(List<CustomerProduct> products) {
		boolean areOnlyScans = true;
		for (CustomerProduct product : products) {
			if (product.isUniquelyCodedYN() != null && product.isUniquelyCodedYN().equalsIgnoreCase("N")) {
				areOnlyScans = false;
				break;
			}
		} 
		return areOnlyScans;
	}

	/**
	 * In one database transaction, this records the scan against the selected point and finds the
	 * matching count (by selected date for type 2, by type otherwise). It lowers the count at the
	 * point the item was scanned from if that differs, then creates or increments the count here.
	 * An SQLException is only logged, so the caller cannot tell the write failed.
	 */
	public static void executeDbOperationInTransaction(final ScanTransaction scanTransaction, final int transactionType, final ConsumptionPoint selectedConsumptionPoint, final ReplenishmentSchedule selectedReplenishmentSchedule) {
		try {
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), 
					new Callable<Void>() {
				public Void call() throws Exception {
					// Captured before updateScanTransaction, which is handed the selected point,
					// so the comparisons below use the point the item was originally scanned at.
					long scanConsumptionPointId = scanTransaction.getConsumptionPoint().getConsumptionPointId();

					DatabaseHelper.getInstance().getScanTransactionDbManager()
					.updateScanTransaction(scanTransaction, LinenAssistantApp.getLastCustomer(), selectedConsumptionPoint, System.currentTimeMillis());

					// Only the id is filled in; the count lookups below use this stub to identify
					// the product.
					CustomerProduct customerProduct = new CustomerProduct();
					customerProduct.setCustomerProductId(scanTransaction.getCustomerProductId());
					CountTransaction countTransaction;
					if(transactionType == 2){
						countTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransactionForStockCount(LinenAssistantApp.getLastCustomer(), selectedConsumptionPoint, Utils.getDateAtMidnightTimestamp(selectedReplenishmentSchedule.getSelectedDate().getTime()), customerProduct, 2);
					} else{
						countTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransaction(LinenAssistantApp.getLastCustomer(), selectedConsumptionPoint, customerProduct, transactionType);
					}
					// The item moved from another point, so one is taken off that point's count if
					// one exists.
					if(scanConsumptionPointId != selectedConsumptionPoint.getConsumptionPointId()){
						ConsumptionPoint scannedConsumptionPoint = DatabaseHelper.getInstance().getConsumptionPointDbManager().queryForId(scanConsumptionPointId);
						CountTransaction scannedProductCountTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransaction(LinenAssistantApp.getLastCustomer(), scannedConsumptionPoint, customerProduct, transactionType);

						if(scannedProductCountTransaction != null){
							DatabaseHelper.getInstance().getCountTransactionDbManager().decreaseScannedCountTransaction(scannedProductCountTransaction, System.currentTimeMillis());
						}
					}
					// A type 1 scan at the same point with a null schedule finds
					// isCountForSelectedDate false, so an existing count is left unchanged.
					if(countTransaction == null){
						//add a new count transaction with quantity 1
						createCountTransaction(scanTransaction, transactionType, selectedConsumptionPoint, selectedReplenishmentSchedule);

					} else if(scanConsumptionPointId != selectedConsumptionPoint.getConsumptionPointId() || isCountForSelectedDate(selectedReplenishmentSchedule, countTransaction)){
						//increment the scanned quantity from the added count transaction with 1
						DatabaseHelper
						.getInstance()
						.getCountTransactionDbManager()
						.increaseScannedCountTransaction(countTransaction, System.currentTimeMillis());
					}
					return null;
				}
			});
		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
		}

	}

	/**
	 * Inserts a count with scanned quantity 1. Type 2 looks up the product at the point, where
	 * ordering method 1 gets overrule "-", and sets the date, schedule and status NEW. Type 1 is
	 * stored as already EXPORTED, and any other type gets no export status. For type 2 the product
	 * lookup must find a row, since its result is dereferenced.
	 */
	public static void createCountTransaction(ScanTransaction scanTransaction, int transactionType, ConsumptionPoint selectedConsumptionPoint, ReplenishmentSchedule selectedReplenishmentSchedule) {
		CountTransaction countTransaction = new CountTransaction();
		countTransaction.setCustomer(LinenAssistantApp.getLastCustomer());
		countTransaction.setConsumptionPoint(selectedConsumptionPoint);
		countTransaction.setCustomerProductId(scanTransaction.getCustomerProductId());
		countTransaction.setScannedQuantity(1);
		countTransaction.setTransactionTimestamp(System.currentTimeMillis());
		countTransaction.setTransactionType((short)transactionType);
		if(transactionType == 2){
			CustomerProduct customerProduct = DatabaseHelper.getInstance().getCustomerProductDbManager().getCustomerProductForConsumptionPoint(scanTransaction.getCustomerProductId(), selectedConsumptionPoint.getConsumptionPointId());
			if(customerProduct.getOrderingMethod()==1){
				countTransaction.setOverruleStandardDelQty("-");
			}
			countTransaction.setRequestedDelDate(Utils.getDateAtMidnightTimestamp(selectedReplenishmentSchedule.getSelectedDate().getTime()));
			countTransaction.setReplenishmentSchedule(selectedReplenishmentSchedule);
			countTransaction.setExportStatus(CountTransaction.STATUS_NEW);
		} else if(transactionType == 1){
			countTransaction.setExportStatus(CountTransaction.STATUS_EXPORTED);
		}
		DatabaseHelper.getInstance().getCountTransactionDbManager().create(countTransaction);

	}

	/**
	 * Set id code product's quantity. If it exists then increment already
	 * present quantity by 1.
	 */
	public static void setProductQuantity(ScanTransaction scanTransaction,
			List<CustomerProduct> customerProducts, Long scanConsumptionPointId,
			ConsumptionPoint selectedConsumptionPoint, ReplenishmentSchedule selectedReplenishmentSchedule) {

		// Applies the same rules as executeDbOperationInTransaction to the in-memory list. It
		// finds the product by id and stops if isProductCounted says scans should not show it,
		// then adds an unlisted product with quantity 1 or increments a listed one.
		CustomerProduct existingProduct = null;
		boolean found = false;
		for (CustomerProduct product : customerProducts) {
			if (product.getCustomerProductId() == scanTransaction
					.getCustomerProductId()) {
				found = true;
				existingProduct = product;
				// Returning from inside the loop leaves the list untouched for products that are
				// handled by counting, not scanning.
				if (isProductCounted(scanTransaction, existingProduct))
					// if the product is already counted, do not add it to the screen
					return;
				break;
			}
		}

		// For types other than 2 this stays null, so isCountForSelectedDate is false and a listed
		// product is incremented only when scanned at another point.
		CountTransaction countTransaction = null;
		if(scanTransaction.getTransactionType() == 2) {
			try {
				// When the product is not listed, a blank CustomerProduct is passed; the result
				// only matters in the listed-product branch below.
				countTransaction = DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransactionForStockCount(LinenAssistantApp.getLastCustomer(), selectedConsumptionPoint, Utils.getDateAtMidnightTimestamp(selectedReplenishmentSchedule.getSelectedDate().getTime()), existingProduct != null ? existingProduct : new CustomerProduct(), 2);
			} catch (SQLException e) {
				LaLog.e(TAG, "", e);
			}
		}
		// If the scanned product is not in the list yet, add it. Else increment
		// it with 1.
		if (!found) {
			// If the id is not in the database, queryForId returns null and the scan is dropped
			// from the screen.
			CustomerProduct newProduct = DatabaseHelper.getInstance().getCustomerProductDbManager().queryForId(scanTransaction.getCustomerProductId());
			if (newProduct != null) {
				if (isProductCounted(scanTransaction, newProduct))
					// if the product is already counted,do not add it to the screen
					return;
				customerProducts.add(newProduct);
				newProduct.setScanned(true);
				newProduct.setCurrentlyScanned(true);
				newProduct.setQuantity(1);
				newProduct.setAdded(true);
			}
		} else if(scanConsumptionPointId != selectedConsumptionPoint.getConsumptionPointId() || isCountForSelectedDate(selectedReplenishmentSchedule, countTransaction)){
			// scanConsumptionPointId is a Long unboxed for the comparison above, so it must be
			// non-null whenever the product is already listed.
			existingProduct.setQuantity(existingProduct.getQuantity() + 1);
			existingProduct.setScanned(true);
			existingProduct.setCurrentlyScanned(true);
		}
	}

	/**
	 * @return true if the count transaction's requested delivery date equals
	 *         the selected replenishment date
	 */
	private static boolean isCountForSelectedDate(
			ReplenishmentSchedule selectedReplenishmentSchedule,
			CountTransaction countTransaction) {
		// Exact equality, so the stored requested date must already be midnight-normalized like
		// the right-hand side; false if either argument is null.
		return selectedReplenishmentSchedule != null && countTransaction != null && countTransaction.getRequestedDelDate() == Utils.getDateAtMidnightTimestamp(
				selectedReplenishmentSchedule.getSelectedDate().getTime());
	}

	private static boolean isProductCounted(ScanTransaction scanTransaction,
			CustomerProduct existingProduct) {
		// True for products flagged "N" for unique coding, and for type 1 scans of products whose
		// on-site inventory flag is "N". Null flags give false because the literal is compared
		// first.
		return "N".equalsIgnoreCase(existingProduct.isUniquelyCodedYN()) || ("N".equalsIgnoreCase(existingProduct.isOnSiteInventory()) && scanTransaction.getTransactionType() == 1);
	}

	/**
	 * Builds an unsaved scan for the current customer; nothing is written to the database here.
	 */
	public static ScanTransaction getScanTransaction(int transactionType,
			long customerProductId, String idCode,
			ConsumptionPoint consumptionPoint, long scanTimestamp) {
		ScanTransaction scanTransaction = new ScanTransaction();
		scanTransaction.setIdCode(idCode);
		scanTransaction.setConsumptionPoint(consumptionPoint);
		scanTransaction.setCustomer(LinenAssistantApp.getLastCustomer());
		scanTransaction.setTransactionType((short) transactionType);
		scanTransaction.setScanTimestamp(scanTimestamp);
		scanTransaction.setCustomerProductId(customerProductId);
		return scanTransaction;
	}

	/**
	 * If a dummy product (customer product id < 0) is already present, increase
	 * the quantity with 1. Else load the dummy product with customer product id
	 * equal to the negative customer id and add it to the list.
	 */
	public static CustomerProduct createDummyProduct(
			List<CustomerProduct> products, BaseAdapter adapter) {

		// Any negative id counts as the dummy product. Customer 42 would be matched by id -42,
		// which is also the id loaded from the database when none is listed.
		CustomerProduct dummyProduct = null;
		for (CustomerProduct customerProduct : products) {
			if (customerProduct.getCustomerProductId() < 0
					|| customerProduct.getCustomerProductId() == -LinenAssistantApp
					.getLastCustomer().getCustomerId()) {
				dummyProduct = customerProduct;
				break;
			}
		}

		// load the dummy customer product with customer product id -customer id
		if (dummyProduct == null) {
			dummyProduct = DatabaseHelper.getInstance()
					.getCustomerProductDbManager().queryForId(
							-LinenAssistantApp.getLastCustomer()
							.getCustomerId());
			// No dummy row exists for this customer, so null is returned and the list is
			// unchanged.
			if (dummyProduct == null) {
				return null;
			}

			dummyProduct.setQuantity(1);
			dummyProduct.setCurrentlyScanned(true);
			dummyProduct.setScanned(true);
			products.add(dummyProduct);
			adapter.notifyDataSetChanged();
		} else {
			// customer Product already in the list, increment the quantity with
			// 1
			dummyProduct.setQuantity(dummyProduct.getQuantity() + 1);
		}
		// A new dummy triggers notifyDataSetChanged; an existing one only has its quantity raised,
		// so the caller must refresh the adapter in that case.
		return dummyProduct;
	}

	/**
	 * Reads the last scan transaction number from the database (passing 0 as the second argument)
	 * and saves it on the cached customer.
	 */
	public static void updateCustomerWithScanTransactionNumber() {
		int lastScanTransactionNo = DatabaseHelper.getInstance()
				.getScanTransactionDbManager()
				.getScanTransactionNo(LinenAssistantApp.getLastCustomer(), 0);
		LinenAssistantApp.getLastCustomer().setLastScanTransactionNo(
				lastScanTransactionNo);

		DatabaseHelper.getInstance().getCustomerDbManager()
		.update(LinenAssistantApp.getLastCustomer());
	}

	/**
	 * Unlike updateCurrentCustomer, which adds one, this re-reads the count number from the
	 * database, so the stored value matches what is persisted.
	 */
	private static void updateCustomerWithCountTransactionNumber() {
		int lastCountTransactionNo = DatabaseHelper.getInstance()
				.getCountTransactionDbManager()
				.getCountTransactionNo(LinenAssistantApp.getLastCustomer(), 0);

		LinenAssistantApp.getLastCustomer().setLastCountTransactionNo(
				lastCountTransactionNo);

		DatabaseHelper.getInstance().getCustomerDbManager()
		.update(LinenAssistantApp.getLastCustomer());
	}

	/**
	 * Count number first, then scan number; each step writes the customer row, so two updates are
	 * issued.
	 */
	public static void updateCustomerWithCountAndScanTransactionNumbers() {
		updateCustomerWithCountTransactionNumber();
		updateCustomerWithScanTransactionNumber();
	}
}
