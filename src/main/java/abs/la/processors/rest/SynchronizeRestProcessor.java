/*
 * Sends one asynchronous REST request for the counts entered elsewhere and, on an "OK" answer with
 * counts, passes them to CountTransaction for storage and then asks the screen to redraw. The
 * request carries the last customer, the last logged-in web user, the screen's schedule and its
 * selected day.
 */
package abs.la.processors.rest;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.BluetoothDepartmentActivity;
import abs.la.activity.stockcount.SelectDepartmentForStockCountActivity;
import abs.la.dao.CountTransaction;
import abs.la.dao.LAResponse;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.rest.LAOtherOrdersRequestDTO;
import abs.la.util.Utils;
import abs.la.webservices.rest.AbsRetrofitCallback;
import abs.la.webservices.rest.RetrofitClient;

import retrofit2.Call;

/**
 * Auto-sync of the stock count department screen: fetches the counts (orders) of the customer,
 * schedule and selected day that were entered elsewhere (other devices, the web portal), stores
 * those not yet here as already exported, with their department statuses, and redraws the list.
 * Failures are only logged.
 */
public class SynchronizeRestProcessor {

    private static final String TAG = SynchronizeRestProcessor.class.getName();

    private SynchronizeRestProcessor() {
    }

    /**
     * The activity must be a SelectDepartmentForStockCountActivity; any other
     * BluetoothDepartmentActivity fails this cast with a ClassCastException before a request is
     * built.
     */
    public static void downloadOtherInternetOrders(BluetoothDepartmentActivity activity) {
        final SelectDepartmentForStockCountActivity screen = (SelectDepartmentForStockCountActivity) activity;
        ReplenishmentSchedule schedule = screen.getReplenishmentSchedule();
        // Final so the callback can read it; the same value sent in the request is handed to the
        // save step.
        final long selectedDate = Utils.fromDateToLong(schedule.getSelectedDate());

        LAOtherOrdersRequestDTO request = new LAOtherOrdersRequestDTO();
        request.setCustomerID(LinenAssistantApp.getLastCustomer().getCustomerId());
        request.setWebUserID(LinenAssistantApp.getLastLoggedInWebUser().getWebUserId());
        request.setReplenishmentScheduleID(schedule.getReplenishmentScheduleId());
        request.setSelectedDate(selectedDate);

        Call<LAResponse> call = RetrofitClient.getApiRestService().customerRetrieveOtherOrdersLA(LinenAssistantApp.getWSPath(), request);
        call.enqueue(new AbsRetrofitCallback<LAResponse>(activity, activity.getString(R.string.msgSynchronizingOrders), true) {
            @Override
            public void onSuccessResponse(LAResponse response) {
                // Counts are stored only for an "OK" error code; a null response or any other code
                // is logged, with "null" in the message when there is no response.
                if (response != null && "OK".equals(response.getErrorCode())) {
                    // refreshData runs only when counts came back, so an answer with no counts
                    // leaves the list as it is.
                    if (!Utils.isEmptyList(response.getCountTransactions())) {
                        CountTransaction.filterAndSaveOtherCountTransaction(response.getCountTransactions(), selectedDate);
                        screen.refreshData();
                    }
                } else {
                    LaLog.e(TAG, "Other orders not downloaded: " + response, null);
                }
            }

            @Override
            public void onFailure(Call<LAResponse> call, Throwable t) {
                // The base callback's failure handling runs first, then the error is logged.
                super.onFailure(call, t);
                LaLog.e(TAG, t.getMessage(), t);
            }
        });
    }
}
