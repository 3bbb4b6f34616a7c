/*
 * Replaces one customer's locally stored data with a freshly downloaded set inside a single
 * database transaction. performTaskInBackground copies the request's lists into fields, then runs
 * dbOperationsAfterDownload in the transaction. That method attaches the customer to each record,
 * deletes the customer's existing rows, and inserts the new ones. Storing then re-queries the
 * stored rows, relinks the consumption point products to them and rebuilds the in-memory
 * UIContainer. Finally it updates the customer's counters and publishes the customer and an
 * InventoryDataResult through LinenAssistantApp. Any exception inside the transaction rolls back
 * the database writes and is rethrown to the caller.
 */
package abs.la.tasks;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.PackingNoteItem;
import abs.la.dao.PackingNoteLine;
import abs.la.dao.RepScheduleDay;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.UniqueItem;
import abs.la.db.DatabaseHelper;
import abs.la.reading.UIContainer;
import abs.la.reading.UIProductInfoHolder;
import abs.la.tasks.requests.DatabaseUpdateRequest;
import abs.la.tasks.results.InventoryDataResult;
import abs.la.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseUpdateAsyncTask extends AbstractProgressableAsyncTask<DatabaseUpdateRequest, String> {

    private static final String TAG = "DatabaseUpdateAsyncTask";

    /**
     * These fields carry the request's data into the transaction callback; several are replaced
     * during storing by the rows re-queried from the database.
     */
    private List<UniqueItem> uniqueItems = null;

    private List<CustomerProduct> customerProducts = null;

    private List<ConsumptionPoint> consumptionPoints = null;

    private List<ConsPointProduct> consPointProducts = null;

    private List<ReplenishmentSchedule> replenishmentSchedules = null;

    private List<RepScheduleDist> repScheduleDepartment = null;

    private List<PackingNoteHeader> packingNoteHeaders = null;

    /**
     * Must be non-null: the raw delete, the placeholder product and the counter updates all call
     * methods on it. Every downloaded record is attached to it, and every delete filters on it.
     */
    private Customer customer = null;

    public DatabaseUpdateAsyncTask(Context ctx) {
        super(ctx);
    }

    /**
     * All lists except uniqueItems and packingNoteHeaders must be non-null. They are iterated
     * without checks here and while storing.
     */
    @Override
    protected String performTaskInBackground(DatabaseUpdateRequest request) throws Exception {
        uniqueItems = request.getUniqueItems();
        customerProducts = request.getCustomerProducts();
        consumptionPoints = request.getConsumptionPoints();
        consPointProducts = request.getConsPointProducts();
        replenishmentSchedules = request.getReplenishmentSchedules();
        repScheduleDepartment = request.getRepScheduleDept();
        packingNoteHeaders = request.getPackingNoteHeaders();
        customer = request.getCustomer();
        try {
            // Everything done in dbOperationsAfterDownload commits together, or none of it does
            // when the callable throws.
            TransactionManager.callInTransaction(
                    DatabaseHelper.getInstance().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            dbOperationsAfterDownload();
                            return null;
                        }
                    }
            );
        } catch (SQLException e) {
            // Rethrown after the rollback, so the caller's listener gets onTaskFailed.
            LaLog.e(TAG, e.getMessage(), e);
            throw e;
        }
        // The result carries no data; success or failure is what the caller acts on.
        return "";
    }

    @Override
    public void onStartProgress() {
        if (progressDialog != null)
            progressDialog.show();
    }

    @Override
    public void onStopProgress() {
        if (progressDialog != null) {
            try {
                // Exceptions from dismiss are logged rather than propagated, so a dialog that can
                // no longer be dismissed does not break the end of the task.
                progressDialog.dismiss();
            } catch (Exception e) {
                LaLog.e(TAG, "Error on onStopProgress" + e.getMessage()
                        + (progressDialog.getContext() != null ? progressDialog.getContext().toString() : "Context NULL")
                        , e);
            }
        }

    }

    /**
     * The order is fixed: records get their customer first, the old rows are cleared next, and
     * storing comes last, so the new rows replace the customer's old ones instead of adding to
     * them.
     */
    private void dbOperationsAfterDownload() throws SQLException {
        prepareObjectsBeforeStore();

        clearRecordsAfterDownloadData();

        storeDataAfterDownload();
    }

    /**
     * Each table is cleared in its own try block; a failed delete is logged and rethrown, which
     * rolls the whole update back. Rows are selected by customer_id only.
     */
    private void clearRecordsAfterDownloadData() throws SQLException {
        try {
            List<UniqueItem> uniqueItemsToDelete = DatabaseHelper.getInstance().getUniqueItemDbManager().
                    getUniqueItemsForCustomerBuffered(customer);
            DatabaseHelper.getInstance().getUniqueItemDbManager().delete(uniqueItemsToDelete);
        } catch (SQLException e) {
            LaLog.e(TAG, "Failed to delete unique items for customer "+
                    (customer!=null?customer.getCustomerId():null)+" with exception message: "+e.getMessage(), e);
            throw e;
        }

        try {
            List<ConsumptionPoint> consumptionPointsToDelete = DatabaseHelper.getInstance().getConsumptionPointDbManager()
                    .queryForEq("customer_id", customer);
            DatabaseHelper.getInstance().getConsumptionPointDbManager().delete(consumptionPointsToDelete);
        } catch (SQLException e) {
            LaLog.e(TAG, "Failed to delete consumption points for customer "+
                    (customer!=null?customer.getCustomerId():null)+" with exception message: "+e.getMessage(), e);
            throw e;
        }

        try {
            List<CustomerProduct> customerProductsToDelete = DatabaseHelper.getInstance().getCustomerProductDbManager().
                    queryForEq("customer_id", customer);
            DatabaseHelper.getInstance().getCustomerProductDbManager().delete(customerProductsToDelete);
        } catch (SQLException e) {
            LaLog.e(TAG, "Failed to delete customer products for customer "+
                    (customer!=null?customer.getCustomerId():null)+" with exception message: "+e.getMessage(), e);
            throw e;
        }

        try {
            List<ConsPointProduct> consPointProductsToDelete = DatabaseHelper.getInstance().
                    getConsPointProductDbManager().queryForEq("customer_id", customer);
            DatabaseHelper.getInstance().getConsPointProductDbManager().delete(consPointProductsToDelete);
        } catch (SQLException e) {
            LaLog.e(TAG, "Failed to delete consumption point products for customer "+
                    (customer!=null?customer.getCustomerId():null)+" with exception message: "+e.getMessage(), e);
            throw e;
        }

        try {
            List<RepScheduleDist> replenishmentScheduleDepartments = DatabaseHelper.getInstance().
                    getRepScheduleDistDbManager().queryForEq("customer_id", customer);
            DatabaseHelper.getInstance().getRepScheduleDistDbManager().
                    delete(replenishmentScheduleDepartments);
        } catch (SQLException e) {
            LaLog.e(TAG, "Failed to delete replenishment schedule department for customer "+
                    (customer!=null?customer.getCustomerId():null)+" with exception message: "+e.getMessage(), e);
            throw e;
        }

        try {
            // The schedules' days go with them, else each download adds them again.
            DatabaseHelper.getInstance().getRepScheduleDayDbManager().executeRaw(
                    "delete from repscheduleday where replenishmentschedule_id in (select replenishmentschedule_id"
                    + " from replenishmentschedule where customer_id = ?)", String.valueOf(customer.getCustomerId()));
            // The days were deleted by raw SQL first, using the schedules that still exist at that
            // point; running this query before it would leave nothing for the subquery to find.
            List<ReplenishmentSchedule> replenishmentSchedulesToDelete = DatabaseHelper.getInstance().
                    getReplenishmentScheduleDbManager().queryForEq("customer_id", customer);
            DatabaseHelper.getInstance().getReplenishmentScheduleDbManager().
                    delete(replenishmentSchedulesToDelete);
        } catch (SQLException e) {
            LaLog.e(TAG, "Failed to delete replenishment schedules for customer "+
                    (customer!=null?customer.getCustomerId():null)+" with exception message: "+e.getMessage(), e);
            throw e;
        }
        LaLog.d(TAG, "Tables cleared for writing data", null);
    }

    private void storeDataAfterDownload() throws SQLException {
        if (uniqueItems != null) {
            DatabaseHelper.getInstance().getUniqueItemDbManager().createListOfRecordsInBatch(uniqueItems);
        }
        DatabaseHelper.getInstance().getCustomerProductDbManager().createListOfRecordsInBatch(customerProducts);

        // A placeholder product is added for each customer. Its id is the negated customer id, so
        // customer 42 gets -42. It has -1 ids, "???" codes, a localized unknown-product
        // description and sequence 999999, which separate it from the downloaded products.
        CustomerProduct customerProduct = new CustomerProduct();
        customerProduct.setCustomerProductId(-customer.getCustomerId());
        customerProduct.setCustomer(customer);
        customerProduct.setProductId(-1L);
        customerProduct.setSizeId(-1L);
        customerProduct.setFinishingMethodId(-1L);
        customerProduct.setProductCode("???");
        customerProduct.setSizeCode("???");
        customerProduct.setFinMethodCode("???");
        customerProduct.setProductDescription(requesterContext.getResources().getString(abs.la.R.string.unknownProduct));
        customerProduct.setFinMethodDescription("-");
        customerProduct.setSizeDescription("-");
        customerProduct.setTypeOfMerchandise(1L);
        customerProduct.setSizeSequenceNr(999999L);
        customerProduct.setUniquelyCodedYN("Y");
        customerProduct.setOnSiteInventory("Y");

        DatabaseHelper.getInstance().getCustomerProductDbManager().create(customerProduct);
        // This re-query is made after the placeholder is created, so the list now includes it. Its
        // size becomes lastRetrievedNoOfProducts, and the list goes into the published result.
        customerProducts = DatabaseHelper.getInstance().getCustomerProductDbManager().getProductsForCustomer(customer);

        try {
            DatabaseHelper.getInstance().getConsumptionPointDbManager().createListOfRecordsInBatch(consumptionPoints);
            // A failure that reaches here is rethrown and rolls the update back.
            consumptionPoints = DatabaseHelper.getInstance().getConsumptionPointDbManager().getConsumptionPointsForCustomer(customer);
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
            throw e;
        }

        //Fix of consumption point and products ids!
        for (ConsPointProduct consPointProduct : consPointProducts) {
            for (ConsumptionPoint consumptionPoint : consumptionPoints) {
                if (consumptionPoint.getConsumptionPointId() == (consPointProduct.getConsPoint().getConsumptionPointId())) {
                    consPointProduct.setConsPoint(consumptionPoint);
                    break;
                }
            }
            for (CustomerProduct storedProduct : customerProducts) {
                if (storedProduct.getCustomerProductId() == (consPointProduct.getCustomerProduct().getCustomerProductId())) {
                    consPointProduct.setCustomerProduct(storedProduct);
                    break;
                }
            }
        }

        DatabaseHelper.getInstance().getConsPointProductDbManager().createListOfRecordsInBatch(consPointProducts);
        // The stored rows replace the request list; their count becomes lastRetrievedNoPLPD.
        consPointProducts = DatabaseHelper.getInstance().getConsPointProductDbManager().getConsPointProductsForCustomer(customer);

        // Unlike the other reads, a failure here is only logged, and the department count stays 0
        // without rolling anything back.
        int numberOfConsumptionPoints = 0;
        try {
            numberOfConsumptionPoints = DatabaseHelper.getInstance().getConsumptionPointDbManager().
                    getConsumptionPointsForCustomer(customer).size();
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
        }


        // The container is rebuilt from scratch out of idCodeAndDays, which holds comma-separated
        // entries of either "code;days" or just "code". For example, "A1;3,B2" adds A1 with 3 days
        // and B2 with null days. An entry split into any other count than two parts also gets null
        // days. A non-numeric days value makes Integer.valueOf throw and aborts the transaction.
        // The container lives in memory, so a rollback does not undo it.
        UIContainer.getInstance().clearContainer();
        if (uniqueItems != null) {
            for (UniqueItem uniqueItem : uniqueItems) {
                String idCode = uniqueItem.getIdCodeAndDays();
                String[] idCodeAndNrOfDays = idCode.split(",");
                for (String idCodeAndNrOfDay : idCodeAndNrOfDays) {
                    String[] uiAndNrOfDays = idCodeAndNrOfDay.split(";");
                    if (uiAndNrOfDays.length == 2) {
                        UIContainer.getInstance().addUI(
                                uiAndNrOfDays[0],
                                new UIProductInfoHolder(uniqueItem.getCustomerProductId(),
                                        Integer.valueOf(uiAndNrOfDays[1])));
                    } else {
                        UIContainer.getInstance().addUI(
                                uiAndNrOfDays[0],
                                new UIProductInfoHolder(uniqueItem.getCustomerProductId(),
                                        null));
                    }
                }
            }
        }

        DatabaseHelper.getInstance().getReplenishmentScheduleDbManager().createListOfRecordsInBatch(replenishmentSchedules);
        DatabaseHelper.getInstance().getRepScheduleDistDbManager().createListOfRecordsInBatch(repScheduleDepartment);

        List<RepScheduleDay> repSchedDays = new ArrayList<>();
        // Days are collected from the schedules stored just above and inserted after them.
        for (ReplenishmentSchedule replenishmentSchedule : replenishmentSchedules) {
            repSchedDays.addAll(replenishmentSchedule.getRepScheduleDays());
        }
        DatabaseHelper.getInstance().getRepScheduleDayDbManager().createListOfRecordsInBatch(repSchedDays);

        List<PackingNoteHeader> existingPackingNoteHeadersList = null;
        try {
            // Old packing notes are purged first. Then all stored headers are read, not only this
            // customer's, so the comparison below is made against every stored header.
            DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().deleteOldPackingNotes();
            existingPackingNoteHeadersList = DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().queryForAll();
        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
            throw e;
        }

        // skip packing notes that are already stored
        if (packingNoteHeaders != null && existingPackingNoteHeadersList != null && existingPackingNoteHeadersList.size() > 0) {
            // removeAll matches headers through their equals method. A header already stored is
            // skipped together with its lines and items, so only new packing notes are written.
            packingNoteHeaders.removeAll(existingPackingNoteHeadersList);
        }

        if (packingNoteHeaders != null && packingNoteHeaders.size() > 0) {
            // Headers are inserted before their lines and items, which are flattened from every
            // remaining header into one batch per table.
            DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().createListOfRecordsInBatch(packingNoteHeaders);
            List<PackingNoteLine> packingNoteLineList = new ArrayList<PackingNoteLine>();
            for (PackingNoteHeader packingNoteHeader : packingNoteHeaders) {
                packingNoteLineList.addAll(packingNoteHeader.getPackingNoteLines());
            }
            DatabaseHelper.getInstance().getPackingNoteLineDBManager().createListOfRecordsInBatch(packingNoteLineList);
            List<PackingNoteItem> packingNoteItemList = new ArrayList<PackingNoteItem>();
            for (PackingNoteHeader packingNoteHeader : packingNoteHeaders) {
                packingNoteItemList.addAll(packingNoteHeader.getPackingNoteItems());
            }
            DatabaseHelper.getInstance().getPackingNoteItemDBManager().createListOfRecordsInBatch(packingNoteItemList);
        }

        // The counters come from the rebuilt container, the stored lists and the department count
        // above. The packing note and delivered item counts are queried from the tables, so they
        // include notes stored by earlier downloads.
        customer.setLastRetrievedNoIDCodes(UIContainer.getInstance().getUINumber());
        customer.setLastRetrievedNoOfDepartments(numberOfConsumptionPoints);
        customer.setLastRetrievedNoOfProducts(customerProducts.size());
        customer.setLastRetrievedNoPLPD(consPointProducts.size());
        customer.setReplSchedCount(replenishmentSchedules.size());
        customer.setLastDeliveryNotesNo(
                DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().getNumberOfPackingNotesForCustomer(customer)
        );

        customer.setLastDeliveredIDCodesNo(
                DatabaseHelper.getInstance().getPackingNoteItemDBManager().getNumberOfPackingNoteItemsForCustomer(
                        customer.getCustomerId()
                )
        );
        customer.setTimestampLastDownload(System.currentTimeMillis());
        DatabaseHelper.getInstance().getCustomerDbManager().update(customer);


        //update now the downloaded customer
        customer = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(customer.getCustomerId());
        LinenAssistantApp.setLastCustomer(customer);

        // The published result bundles the stored schedules, departments, days, consumption points
        // and products. Unique items and packing notes are not part of it.
        InventoryDataResult inventoryDataResult = new InventoryDataResult();
        inventoryDataResult.setConsPointProducts(consPointProducts);
        inventoryDataResult.setConsumptionPoints(consumptionPoints);
        inventoryDataResult.setCustomerProducts(customerProducts);
        inventoryDataResult.setReplenishmentSchedules(replenishmentSchedules);
        inventoryDataResult.setRepScheduleDepartments(repScheduleDepartment);
        inventoryDataResult.setRepScheduleDay(repSchedDays);
        LinenAssistantApp.setLastInventoryDataResult(inventoryDataResult);
    }

    /**
     * Each downloaded record is given the customer, so its customer_id matches the filter used by
     * the deletes and the per-customer queries that follow. uniqueItems is the only list checked
     * for null here.
     */
    private void prepareObjectsBeforeStore() {
        if (uniqueItems != null) {
            for (UniqueItem uniqueItem : uniqueItems) {
                uniqueItem.setCustomer(customer);
            }
        }

        for (CustomerProduct customerProduct : customerProducts) {
            customerProduct.setCustomer(customer);
        }

        for (ConsumptionPoint consumptionPoint : consumptionPoints) {
            consumptionPoint.setCustomer(customer);
        }

        for (ConsPointProduct consPointProduct : consPointProducts) {
            consPointProduct.setCustomer(customer);
        }

        for (ReplenishmentSchedule replenishmentSchedule : replenishmentSchedules) {
            replenishmentSchedule.setCustomer(customer);
        }

        for (RepScheduleDist replScheduleByDepartment : repScheduleDepartment) {
            replScheduleByDepartment.setCustomer(customer);
        }
    }

}
