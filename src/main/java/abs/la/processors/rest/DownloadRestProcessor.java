package abs.la.processors.rest;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.ChooseSyncActionActivity;
import abs.la.dao.ConsPointProduct;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.DevicePreferences;
import abs.la.dao.LAResponse;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.UniqueItem;
import abs.la.dao.rest.LACustomerDeliveryDataRequestDTO;
import abs.la.dao.rest.LACustomerProductRequestDTO;
import abs.la.dao.rest.LACustomerReplSchRequestDTO;
import abs.la.dao.rest.LACustomerUIDataRequestDTO;
import abs.la.dao.rest.LADepartmentRequestDTO;
import abs.la.dao.rest.LAPlpdRequestDTO;
import abs.la.dialogs.ErrorTransactionDialog;
import abs.la.tasks.DatabaseUpdateAsyncTask;
import abs.la.tasks.requests.DatabaseUpdateRequest;
import abs.la.util.CustomToast;
import abs.la.webservice.AsyncTaskManager;
import abs.la.webservice.OnAsyncTaskCompleteListener;
import abs.la.webservices.rest.AbsRetrofitCallback;
import abs.la.webservices.rest.RetrofitClient;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.List;

import retrofit2.Call;

/**
 * Downloads the customer's data through the REST API and stores it in the database.
 */
public class DownloadRestProcessor {
    /**
     * The full class name is used as the log tag, so entries from this class show with their
     * package.
     */
    private static final String TAG = DownloadRestProcessor.class.getName();

    private Activity activity;

    private AsyncTaskManager taskManager;
    private Customer customer;

    /**
     * Each list stays null until its own download step succeeds. In single-read mode uniqueItems
     * and packingNoteHeaders are never set, so they reach the DatabaseUpdateRequest as null.
     */
    private List<UniqueItem> uniqueItems = null;
    private List<CustomerProduct> customerProducts = null;
    private List<ConsumptionPoint> consumptionPoints = null;
    private List<ConsPointProduct> consPointProducts = null;
    private List<ReplenishmentSchedule> replenishmentSchedules = null;
    private List<RepScheduleDist> repScheduleDept = null;
    private List<PackingNoteHeader> packingNoteHeaders = null;

    public DownloadRestProcessor(Activity activity, AsyncTaskManager taskManager, Customer customer) {
        this.activity = activity;
        this.taskManager = taskManager;
        this.customer = customer;
    }

    /**
     * Entry point for the whole download chain. Only the exact body "OK" starts
     * downloadProductData. Any other body shows the connectivity toast and no data is requested.
     */
    public void callTestWebServiceBeforeDownload() {
        Call<String> testWebService = RetrofitClient.getApiRestService().testConnection(LinenAssistantApp.getWSPath());

        enqueue(testWebService, null, new AbsRetrofitCallback<String>(this.activity, activity.getString(R.string.msgCheckDataConectivity)) {
            @Override
            public void onSuccessResponse(String response) {
                // If we received OK, means the webservice is up and running. Then we can continue
                // with the downloads.
                if (response.equals("OK")) {
                    LaLog.d(TAG, response, null);
                    // Start the download
                    downloadProductData();
                } else {
                    CustomToast.showLong(activity.getApplicationContext(), R.string.CODE_DEVICE_CONNECTIVITY);
                }
            }
        });
    }

    /**
     * This method, along with the other downloadXXXData methods, download all data in a chain call.
     * The progress dialog shows the corresponding message and percentage.
     * If the ws call succeeds, downloadDepartmentData will be called.
     */
    private void downloadProductData() {
        // Chain order: products, departments, replenishment schedules, PLPD, then unique items
        // (multiread only), then delivery data (multiread with receive-from-laundry only), then
        // the database update. Each step is started only from the previous step's success branch.
        // Any error code or transport failure stops the chain and shows the error dialog, so
        // nothing is stored after a partial download.
        LaLog.d(TAG, "downloadProductData", null);
        LACustomerProductRequestDTO request = new LACustomerProductRequestDTO();
        String progressMessage;
        // The progress figures depend on the mode because multiread has more steps. Multiread
        // shows 5, 15, 30, 50, 70, 80 and 90 percent. Single-read shows 20, 40, 60, 80 and 90
        // percent.
        if (LinenAssistantApp.getDevicePreferences().isMultiread()) {
            progressMessage = "5% ";
        } else {
            progressMessage = "20% ";
        }

        // Fill request body
        request.setAppVersion(LinenAssistantApp.retrieveApplicationVersion(this.activity));
        request.setWebUserID(LinenAssistantApp.getLastLoggedInWebUser().getWebUserId());
        request.setCustomerID(customer.getCustomerId());

        Call<LAResponse> downloadProductDataCall = RetrofitClient.getApiRestService().customerRetrieveProductsDataLA(LinenAssistantApp.getWSPath(), request);

        enqueue(downloadProductDataCall, request, new AbsRetrofitCallback<LAResponse>(this.activity, progressMessage + activity.getResources().getString(R.string.loadingPROD), true) {
            @Override
            public void onSuccessResponse(LAResponse responseData) {
                // Handle the case of successful response
                if (responseData.getErrorCode().equals("OK")) {
                    // This is called before any list is read from responseData in every step.
                    // Reading the getters first would skip whatever it does to the response.
                    LAResponse.getPopulatedRestLAResponse(responseData);
                    customerProducts = responseData.getCustomerProducts();
                    downloadDepartmentData();
                } else {
                    // Service failed.
                    String errorMessage = activity.getResources().getString(R.string.msgDownloadProductsFailed) +
                            "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                    displayErrorMessageForTransaction(errorMessage);
                    LaLog.e(TAG, "Error in downloading the products", null);
                }
            }

            // super.onFailure runs first so the base callback handles the failed call before the
            // error dialog is shown.
            @Override
            public void onFailure(Call<LAResponse> call, Throwable t) {
                super.onFailure(call, t);
                String errorMessage = activity.getResources().getString(R.string.msgDownloadProductsFailed) +
                        "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                displayErrorMessageForTransaction(errorMessage);
                LaLog.e(TAG, t.getMessage(), t);
            }
        });
    }

    /**
     * Calls the WebService for downloading the DepartmentData.
     * If the ws call succeeds, the downloadReplenishmentScheduleData will be called.
     */
    private void downloadDepartmentData() {
        LaLog.d(TAG, "downloadDepartmentData", null);
        LADepartmentRequestDTO request = new LADepartmentRequestDTO();
        String progressMessage;
        if (LinenAssistantApp.getDevicePreferences().isMultiread()) {
            progressMessage = "15% ";
        } else {
            progressMessage = "40% ";
        }

        // Fill request body
        request.setCustomerID(customer.getCustomerId());

        Call<LAResponse> downloadDepartmentDataCall = RetrofitClient.getApiRestService().customerRetrieveDepartmentDataLA(LinenAssistantApp.getWSPath(), request);

        enqueue(downloadDepartmentDataCall, request, new AbsRetrofitCallback<LAResponse>(this.activity, progressMessage + activity.getResources().getString(R.string.loadingCP), true) {
            @Override
            public void onSuccessResponse(LAResponse responseData) {
                // Handle the case of successful response
                if (responseData.getErrorCode().equals("OK")) {
                    LAResponse.getPopulatedRestLAResponse(responseData);
                    // The department step fills consumptionPoints. The download is named by
                    // department but stored as consumption points.
                    consumptionPoints = responseData.getConsumptionPoints();
                    downloadReplenishmentScheduleData();
                } else {
                    // Service failed.
                    String errorMessage = activity.getResources().getString(R.string.msgDownloadDepartmentsFailed) +
                            "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                    displayErrorMessageForTransaction(errorMessage);
                    LaLog.e(TAG, "Error in downloading the department data ", null);
                }
            }

            @Override
            public void onFailure(Call<LAResponse> call, Throwable t) {
                super.onFailure(call, t);
                String errorMessage = activity.getResources().getString(R.string.msgDownloadDepartmentsFailed) +
                        "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                displayErrorMessageForTransaction(errorMessage);
                LaLog.e(TAG, t.getMessage(), t);
            }
        });
    }

    /**
     * Calls the WebService for downloading the ReplenishmentSchedules.
     * If the ws call succeeds, downloadPLPDData WS will be called.
     */
    private void downloadReplenishmentScheduleData() {
        LaLog.d(TAG, "downloadReplenishmentScheduleData", null);
        LACustomerReplSchRequestDTO request = new LACustomerReplSchRequestDTO();
        String progressMessage;
        if (LinenAssistantApp.getDevicePreferences().isMultiread()) {
            progressMessage = "30% ";
        } else {
            progressMessage = "60% ";
        }

        // Fill request
        request.setCustomerID(customer.getCustomerId());
        request.setWebUserID(LinenAssistantApp.getLastLoggedInWebUser().getWebUserId());

        Call<LAResponse> downloadReplenishmentScheduleDataCall = RetrofitClient.getApiRestService().customerRetrieveReplSchedDataLA(LinenAssistantApp.getWSPath(), request);

        enqueue(downloadReplenishmentScheduleDataCall, request, new AbsRetrofitCallback<LAResponse>(activity, progressMessage + activity.getResources().getString(R.string.loadingRS), true) {
            @Override
            public void onSuccessResponse(LAResponse responseData) {
                // Handle the case of successful response
                if (responseData.getErrorCode().equals("OK")) {
                    LAResponse.getPopulatedRestLAResponse(responseData);
                    replenishmentSchedules = responseData.getReplenishmentSchedules();
                    // One response carries two lists, the schedules and their department
                    // distribution, and both are kept for the database update.
                    repScheduleDept = responseData.getRepSchedDept();
                    downloadPLPDData();
                } else {
                    // Service failed.
                    String errorMessage = activity.getResources().getString(R.string.msgDownloadRSFailed) +
                            "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                    displayErrorMessageForTransaction(errorMessage);
                    LaLog.e(TAG, "Error in downloading the replenishment schedule data ", null);
                }
            }

            @Override
            public void onFailure(Call<LAResponse> call, Throwable t) {
                super.onFailure(call, t);
                String errorMessage = activity.getResources().getString(R.string.msgDownloadRSFailed) +
                        "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                displayErrorMessageForTransaction(errorMessage);
                LaLog.e(TAG, t.getMessage(), t);
            }
        });
    }

    /**
     * Calls the WebService for downloading the PLPD Data. Those are, data about the products on
     * the different consumption points.
     * If the WebService call succeeds, the following methods will be called, depending if the
     * collector is in MultiRead mode (downloadUIData) or if it is on SingleRead mode
     * (updateDatabaseAfterDownload).
     */
    private void downloadPLPDData() {
        LaLog.d(TAG, "downloadPLPDData", null);
        LAPlpdRequestDTO request = new LAPlpdRequestDTO();
        String progressMessage;
        if (LinenAssistantApp.getDevicePreferences().isMultiread()) {
            progressMessage = "50% ";
        } else {
            progressMessage = "80% ";
        }

        // Fill request Body
        request.setCustomerID(customer.getCustomerId());

        Call<LAResponse> downloadPLPDDataCall = RetrofitClient.getApiRestService().customerRetrievePLPDDataLA(LinenAssistantApp.getWSPath(), request);

        enqueue(downloadPLPDDataCall, request, new AbsRetrofitCallback<LAResponse>(this.activity, progressMessage + activity.getResources().getString(R.string.loadingCPP), true) {
            @Override
            public void onSuccessResponse(LAResponse responseData) {
                // Handle the case of successful response
                if (responseData.getErrorCode().equals("OK")) {
                    LAResponse.getPopulatedRestLAResponse(responseData);
                    consPointProducts = responseData.getConsPointProduct();
                    // The multiread preference is read again here rather than cached. The branch
                    // taken follows the preference value at the moment this response arrives.
                    if (LinenAssistantApp.getDevicePreferences().isMultiread()) {
                        downloadUIData();
                    } else {
                        updateDatabaseAfterDownload();
                    }
                } else {
                    // Service failed.
                    String errorMessage = activity.getResources().getString(R.string.msgDownloadPLPDFailed) +
                            "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                    displayErrorMessageForTransaction(errorMessage);
                    LaLog.e(TAG, "Error in downloading the PLPD data ", null);
                }
            }

            @Override
            public void onFailure(Call<LAResponse> call, Throwable t) {
                super.onFailure(call, t);
                String errorMessage = activity.getResources().getString(R.string.msgDownloadPLPDFailed) +
                        "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                displayErrorMessageForTransaction(errorMessage);
                LaLog.e(TAG, t.getMessage(), t);
            }
        });
    }

    /**
     * Called after downloadPLPDData when the collector is on MultiRead mode. It calls the
     * corresponding WS in order to download all data related to the Unique Items.
     * If the WS call succeeds, the downloadDeliveryData method will be called when the device
     * receives from laundry and the customer allows it; otherwise updateDatabaseAfterDownload.
     */
    private void downloadUIData() {
        LaLog.d(TAG, "downloadUIData", null);
        LACustomerUIDataRequestDTO request = new LACustomerUIDataRequestDTO();

        // Fill the request body
        request.setAppVersion(LinenAssistantApp.retrieveApplicationVersion(activity));
        request.setWebUserID(LinenAssistantApp.getLastLoggedInWebUser().getWebUserId());
        request.setCustomerID(customer.getCustomerId());
        // The stock-rotation flag comes from LinenAssistantApp.getLastCustomer(), not from the
        // customer field this processor was built with.
        request.setDownloadStockRotation(LinenAssistantApp.getLastCustomer().isLastDownloadWithDaysYN());

        Call<LAResponse> downloadUIDataCall = RetrofitClient.getApiRestService().customerRetrieveUIDataLA(LinenAssistantApp.getWSPath(), request);

        enqueue(downloadUIDataCall, request, new AbsRetrofitCallback<LAResponse>(this.activity, "70% " + activity.getString(R.string.loadingUI), true) {
            @Override
            public void onSuccessResponse(LAResponse responseData) {
                // Handle the case of successful response
                if (responseData.getErrorCode().equals("OK")) {
                    LAResponse.getPopulatedRestLAResponse(responseData);
                    uniqueItems = responseData.getUniqueItems();
                    // Delivery data is fetched only when both the device setting is non-zero and
                    // the customer allows receiving from laundry. If either is off, the chain goes
                    // straight to the database update.
                    if (LinenAssistantApp.getDevicePreferences().getReceiveFromLaundry() != DevicePreferences.RL_DO_NOT_RECEIVE_DN &&
                            customer.isReceiveFromLaundryYN()) {
                        downloadDeliveryData();
                    } else {
                        updateDatabaseAfterDownload();
                    }
                } else {
                    // Service failed.
                    String errorMessage = activity.getResources().getString(R.string.msgDownloadUIFailed) +
                            "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                    displayErrorMessageForTransaction(errorMessage);
                    LaLog.e(TAG, "Error in downloading the unique item data ", null);
                }
            }

            @Override
            public void onFailure(Call<LAResponse> call, Throwable t) {
                super.onFailure(call, t);
                String errorMessage = activity.getResources().getString(R.string.msgDownloadUIFailed) +
                        "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                displayErrorMessageForTransaction(errorMessage);
                LaLog.e(TAG, t.getMessage(), t);
            }
        });
    }

    /**
     * Called after downloadUIData when the device receives from laundry and the customer has
     * receive from laundry enabled. It calls the corresponding WS in order to download the
     * Delivery Data.
     * If the WS call succeeds, the updateDatabaseAfterDownload method will be called.
     */
    private void downloadDeliveryData() {
        // The log text is the web service name rather than the method name.
        LaLog.d(TAG, "customerRetrieveDeliveryDataLA", null);
        LACustomerDeliveryDataRequestDTO request = new LACustomerDeliveryDataRequestDTO();

        // Complete request Body
        request.setCustomerID(customer.getCustomerId());

        Call<LAResponse> downloadDeliveryDataCall = RetrofitClient.getApiRestService().customerRetrieveDeliveryDataLA(LinenAssistantApp.getWSPath(), request);

        enqueue(downloadDeliveryDataCall, request, new AbsRetrofitCallback<LAResponse>(this.activity, "80% " + activity.getString(R.string.loadingDD), true) {
            @Override
            public void onSuccessResponse(LAResponse responseData) {
                if (responseData.getErrorCode().equals("OK")) {
                    LAResponse.getPopulatedRestLAResponse(responseData);
                    packingNoteHeaders = responseData.getPackingNoteHeaders();
                    updateDatabaseAfterDownload();
                } else {
                    // Service failed.
                    String errorMessage = activity.getResources().getString(R.string.msgDownloadDeliveryDataFailed) +
                            "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                    displayErrorMessageForTransaction(errorMessage);
                    LaLog.e(TAG, "Error in downloading the delivery data ", null);
                }
            }

            @Override
            public void onFailure(Call<LAResponse> call, Throwable t) {
                super.onFailure(call, t);
                String errorMessage = activity.getResources().getString(R.string.msgDownloadDeliveryDataFailed) +
                        "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                displayErrorMessageForTransaction(errorMessage);
                LaLog.e(TAG, t.getMessage(), t);
            }
        });
    }

    /**
     * Sends one call of the chain; its callback handles the answer. In SOAP mode DownloadProcessor
     * overrides it to run the SOAP operation of the same request instead.
     *
     * @param request the call's request body, null for the connection test
     */
    protected <T> void enqueue(Call<T> call, Object request, AbsRetrofitCallback<T> callback) {
        call.enqueue(callback);
    }

    /**
     * This method is called when all of the downloads ended correctly. Then it will be in charge of:
     * Use the background threading and an asynctask in order to store all downloaded data in the
     * database.
     */
    private void updateDatabaseAfterDownload() {
        // Calls the asynctask for storing the downloaded data. The data to be stored is hold in a DatabaseUpdateRequest object.
        DatabaseUpdateRequest request = new DatabaseUpdateRequest();
        // Every list is passed as it is, including those still null because their step was skipped
        // for the current mode.
        request.setConsPointProducts(consPointProducts);
        request.setConsumptionPoints(consumptionPoints);
        request.setCustomerProducts(customerProducts);
        request.setUniqueItems(uniqueItems);
        request.setReplenishmentSchedules(replenishmentSchedules);
        request.setRepScheduleDept(repScheduleDept);
        request.setPackingNoteHeaders(packingNoteHeaders);
        request.setCustomer(customer);

        // Create Asynctask and its listener.
        final DatabaseUpdateAsyncTask task = new DatabaseUpdateAsyncTask(activity);
        // The success path casts activity to ChooseSyncActionActivity. This processor must
        // therefore be built with that activity, or the cast throws once the data is stored.
        OnAsyncTaskCompleteListener<String> listener = new OnAsyncTaskCompleteListener<String>() {
            @Override
            public void onTaskCompleteSuccess(String result) {
                // The last prepared customer is updated only after the database task reports
                // success, never after a failed download or store.
                LinenAssistantApp.setLastPreparedCustomer(customer);
                // Refresh the scans and counts number and the last sync date
                ((ChooseSyncActionActivity) activity).refreshScansAndCountsNumber();
                ((ChooseSyncActionActivity) activity).updateLastSyncDate();
            }

            @Override
            public void onTaskFailed(Exception e) {
                // A failure while storing uses the same dialog as the download failures, with its
                // own message.
                String errorMessage = activity.getResources().getString(R.string.msgStoreInDatabaseFailed) +
                        "\n" + activity.getResources().getString(R.string.msgIfTheProblemPersists);
                displayErrorMessageForTransaction(errorMessage);
                LaLog.e(TAG, e.getMessage(), e);
            }
        };

        // Execute the task.
        try {
            // This is the final progress step, shown at 90 percent in both modes.
            taskManager.executeTask(task, request, "90% " + activity.getResources().getString(R.string.loadingSDB), listener);
        } catch (Exception e) {
            // An exception thrown while starting the task is only logged. No error dialog is shown
            // and the listener is not called from here.
            LaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Method to show the user the message of the error in download or syncing, with the customer
     * service phone number of the last logged in web user if one is specified.
     *
     * @param errorMessage a message to be displayed to the user.
     **/
    private void displayErrorMessageForTransaction(String errorMessage) {
        // The dialog is built with the platform FragmentManager from the activity, so it needs an
        // activity that can still show fragments when the callback runs.
        FragmentManager fm = activity.getFragmentManager();
        ErrorTransactionDialog errorDialog = new ErrorTransactionDialog();

        // The trailing newline separates the error text from the phone line added below.
        String message = errorMessage + "\n";

        Bundle args = new Bundle();
        args.putString("PARAM_TITLE", activity.getString(R.string.titleError));

        // Add the customer service phone if needed
        String customerServicePhone = LinenAssistantApp.getLastLoggedInWebUser().getCustServicePhone();
        // A phone value of zero or one character is treated as absent. The call button is disabled
        // and no phone line is added.
        if (customerServicePhone != null && customerServicePhone.length() > 1) {
            args.putBoolean("PARAM_CALL_BUTTON_ACTIVE", true);
            // The number is read again from the last logged-in web user. It is not taken from
            // customerServicePhone.
            message += "\n" +
                    activity.getResources().getString(R.string.lblPhoneNo) + " " +
                    LinenAssistantApp.getLastLoggedInWebUser().getCustServicePhone() +
                    "\n\n";
        } else {
            args.putBoolean("PARAM_CALL_BUTTON_ACTIVE", false);
        }

        args.putString("PARAM_MESSAGE", message);
        errorDialog.setArguments(args);

        // The dialog is shown with an empty tag.
        errorDialog.show(fm, "");
    }


}
