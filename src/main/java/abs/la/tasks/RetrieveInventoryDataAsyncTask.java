/*
 * Loads a customer's inventory data from the local database in the background and reports progress
 * as a percentage in the progress dialog's message. performTaskInBackground records the customer
 * and stores the loaded InventoryDataResult in LinenAssistantApp, then returns a fresh, empty
 * result object. retrieveDataFromTheDatabase also fills the shared UIContainer with identifier
 * codes. Progress lives in the percent field, which only incrementPercent changes, on the UI
 * thread, so the Context given to the constructor must be an Activity.
 */
package abs.la.tasks;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.Customer;
import abs.la.dao.UniqueItem;
import abs.la.db.DatabaseHelper;
import abs.la.reading.UIContainer;
import abs.la.reading.UIProductInfoHolder;
import abs.la.tasks.requests.InventoryDataRequest;
import abs.la.tasks.results.InventoryDataResult;
import abs.la.webservice.AbstractProgressableAsyncTask;

import android.app.Activity;
import android.content.Context;

import java.sql.SQLException;
import java.util.List;

public class RetrieveInventoryDataAsyncTask extends AbstractProgressableAsyncTask<InventoryDataRequest, InventoryDataResult> {

    private static final String TAG = "RetrieveInventoryDataAsyncTask";

    private final Context context;

    private final String loadingMessage;

    private int percent = 0;

    public RetrieveInventoryDataAsyncTask(Context context, String loadingMessage) {
        super(context);
        this.context = context;
        this.loadingMessage = loadingMessage;
    }

    @Override
    protected InventoryDataResult performTaskInBackground(InventoryDataRequest inventoryDataRequest) throws Exception {
        // The customer is recorded before the queries run, so it stays set even when retrieval
        // throws an SQLException.
        LinenAssistantApp.setLastCustomer(inventoryDataRequest.getCustomer());
        LinenAssistantApp.setLastInventoryDataResult(retrieveDataFromTheDatabase(inventoryDataRequest.getCustomer()));
        return new InventoryDataResult();
    }

    @Override
    public void onStartProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onStopProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LaLog.e(TAG, "Error on onStopProgress" + e.getMessage() +
                        (progressDialog.getContext() != null ? progressDialog.getContext().toString() : "Context NULL"), e);
            }
        }
    }

    /**
     * This method will retrieve all the data from the database, based in a requested {@link Customer}.
     *
     * @param customer {@link Customer} to be used on the filters
     * @return {@link InventoryDataResult} containing all the retrieved data
     */
    private InventoryDataResult retrieveDataFromTheDatabase(Customer customer) throws SQLException {
        InventoryDataResult result = new InventoryDataResult();
        try {
            // The fixed steps 1, 2, 2, 5 and 10 add up to 20 percent, which leaves 80 percent to
            // share among the unique items below.
            incrementPercent(1);
            result.setCustomerProducts(DatabaseHelper.getInstance().getCustomerProductDbManager().queryForEq("customer_id", customer));
            incrementPercent(2);
            result.setConsumptionPoints(DatabaseHelper.getInstance().getConsumptionPointDbManager().queryForEq("customer_id", customer));
            incrementPercent(2);

            List<UniqueItem> items = DatabaseHelper.getInstance().getUniqueItemDbManager().getUniqueItemsForCustomerBuffered(customer);
            incrementPercent(5);

            result.setConsPointProducts(DatabaseHelper.getInstance().getConsPointProductDbManager().queryForEq("customer_id", customer));
            incrementPercent(10);

            // The shared container is emptied first, so codes loaded for an earlier customer do
            // not remain next to this customer's codes.
            UIContainer.getInstance().clearContainer();
            int size = items.size();
            if (size > 0) {
                // This is integer division: 3 items give 26 each, for 98 in total. More than 80
                // items give 0 each, so the message stays at 20 percent until the final step.
                int increment = 80 / size;
                for (UniqueItem ui : items) {
                    String idCodes = ui.getIdCodeAndDays();
                    String[] codes = idCodes.split(",");
                    //idCodeAndDays are stored in this format CODE1;day,CODE2;day1,CODE3;day2
                    for (String code : codes) {
                        String[] codeWithDays = code.split(";");
                        // A code with exactly one ';' carries a day count, parsed with
                        // Integer.valueOf. A non-numeric day count throws NumberFormatException,
                        // which the SQLException handler does not catch. A bare code, or one with
                        // extra ';' parts, gets null days.
                        if (codeWithDays.length == 2) {
                            UIContainer.getInstance().addUI(codeWithDays[0], new UIProductInfoHolder(ui.getCustomerProductId(), Integer.valueOf(codeWithDays[1])));
                        } else {
                            UIContainer.getInstance().addUI(codeWithDays[0], new UIProductInfoHolder(ui.getCustomerProductId(), null));
                        }
                    }
                    incrementPercent(increment);
                }
            }
            // Adds whatever is left to reach 100, computed from percent as it stands when this
            // line runs; the runnable's clamp keeps the value at no more than 100.
            incrementPercent(100 - percent);
        } catch (SQLException e) {
            LaLog.e(TAG, e.getMessage(), e);
            throw e;
        }
        return result;
    }

    private void incrementPercent(final int increment) {
        // The cast throws ClassCastException if the task was built with a Context that is not an
        // Activity. Each update is posted to the UI thread, so percent is written only there.
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            public void run() {
                percent = percent + increment;
                if (percent > 100) {
                    percent = 100;
                }
                setMessage(percent + "% " + loadingMessage);
                try {
                    // Pauses the UI thread for 10 ms after each message update.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    LaLog.d(TAG, e.getMessage(), e);
                }
            }
        });
    }

}
