package abs.la.processors;

import abs.la.LinenAssistantApp;
import abs.la.activity.ChooseSyncActionActivity;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.db.CountTransactionDBManager;
import abs.la.db.DatabaseHelper;
import abs.la.db.OccupationLevelTransactionDBManager;
import abs.la.db.ProductSeqChangeTransactionDBManager;
import abs.la.db.ScanTransactionDBManager;

import android.app.Activity;

/**
 * The upload chain's bookkeeping: the number of pending (export status 0) transactions of each
 * kind is kept on the last customer, which the sync screen shows and which blocks a download
 * while counts or scans are pending.
 */
public final class UploadProcessorMethods {

	private static final int PENDING = CountTransaction.STATUS_NEW;

	private UploadProcessorMethods() {
	}

	/**
	 * Stores the number of pending count transactions.
	 *
	 * @param markPendingAsSent the pending ones are first marked as sent: a "BCM" laundry goes on
	 *                          past a refused upload and does not send it again
	 * @param allSent           none is pending any more
	 */
	public static void updateCountTransNumber(boolean markPendingAsSent, boolean allSent) {
		Customer customer = LinenAssistantApp.getLastCustomer();
		CountTransactionDBManager db = DatabaseHelper.getInstance().getCountTransactionDbManager();
		if (markPendingAsSent) {
			db.updateCountTransactionsStatus(db.getCountTransactionsForCustomer(customer, PENDING));
		}
		customer.setLastCountTransactionNo(allSent ? 0 : db.getCountTransactionNo(customer, PENDING));
		DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
	}

	/**
	 * Stores the number of pending scan transactions; the flags as in updateCountTransNumber.
	 */
	public static void updateScanTransNumber(boolean markPendingAsSent, boolean allSent) {
		Customer customer = LinenAssistantApp.getLastCustomer();
		ScanTransactionDBManager db = DatabaseHelper.getInstance().getScanTransactionDbManager();
		if (markPendingAsSent) {
			db.updateScanTransactionsStatus(db.getScanTransactionsForCustomer(customer, PENDING));
		}
		customer.setLastScanTransactionNo(allSent ? 0 : db.getScanTransactionNo(customer, PENDING));
		DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
	}

	/**
	 * The pending occupancy levels went up (or a "BCM" laundry goes on past them): they are marked
	 * as sent and the number left is stored.
	 */
	public static void updateOccLevelNumber() {
		Customer customer = LinenAssistantApp.getLastCustomer();
		OccupationLevelTransactionDBManager db = DatabaseHelper.getInstance().getOccupancyLevelDbManager();
		for (OccupationLevelTransaction transaction : db.getOccupancyLevelTransactionsForCustomer(customer, PENDING)) {
			transaction.setExportStatus(CountTransaction.STATUS_EXPORTED);
			db.update(transaction);
		}
		customer.setLastOccupLevelNo(db.getOccupationLevelTransactionNo(customer, PENDING));
		DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
	}

	/**
	 * As updateOccLevelNumber, for the product sequence changes.
	 */
	public static void updateProdSeqChangeNumber() {
		Customer customer = LinenAssistantApp.getLastCustomer();
		ProductSeqChangeTransactionDBManager db = DatabaseHelper.getInstance().getProductSeqChangeDbManager();
		for (ProductSeqChangeTransaction transaction : db.getProductChangeSeqTransactions(customer, PENDING)) {
			transaction.setExportStatus(CountTransaction.STATUS_EXPORTED);
			db.update(transaction);
		}
		customer.setLastProdSeqNo(db.getProductSeqChangeTransactionNo(customer, PENDING));
		DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
	}

	/**
	 * Redraws the counters when the upload runs from the sync screen.
	 */
	public static void refreshScansAndCountsNumber(Activity activity) {
		if (activity instanceof ChooseSyncActionActivity) {
			((ChooseSyncActionActivity) activity).refreshScansAndCountsNumber();
		}
	}
}
