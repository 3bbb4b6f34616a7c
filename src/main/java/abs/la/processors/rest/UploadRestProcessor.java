/*
 * Uploads one customer's new local transactions to a REST service as a chain of calls, each link
 * started from the previous link's callback: a connection test, a login, then counts, scans,
 * occupancy levels and product sequence changes. Each stage reads rows with STATUS_NEW, builds a
 * request DTO, sends it through enqueue, and on success either repeats itself while new rows
 * remain or moves to the next stage. On an error reply, a non-"BCM" laundry code stops the chain
 * with an error dialog, while "BCM" skips ahead when new rows remain. The activity must also
 * implement Uploader, since the chain ends in actionsAfterUpload.
 */
package abs.la.processors.rest;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.LAResponse;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.dao.ScanTransaction;
import abs.la.dao.rest.LALoginRequestDTO;
import abs.la.dao.rest.LAUploadCountsRequestDTO;
import abs.la.dao.rest.LAUploadOccLevelsRequestDTO;
import abs.la.dao.rest.LAUploadProductSeqChangesRequestDTO;
import abs.la.dao.rest.LAUploadScanRequestDTO;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.ErrorTransactionDialog;
import abs.la.processors.UploadProcessorMethods;
import abs.la.processors.Uploader;
import abs.la.util.CustomToast;
import abs.la.util.Utils;
import abs.la.webservice.WebServiceUtil;
import abs.la.webservices.rest.AbsRetrofitCallback;
import abs.la.webservices.rest.RetrofitClient;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.List;

import retrofit2.Call;

/**
 * Rest layer for upload logic. <br />
 */
public class UploadRestProcessor {

	/** class name for logging. */
	private static final String TAG = UploadRestProcessor.class.getName();

	/**
	 * Used as the Context for strings and dialogs, as the owner of every callback, and cast to
	 * Uploader when a message or the final step is needed.
	 */
	private Activity activity;

	/**
	 * Customer whose STATUS_NEW rows each stage reads, and whose remaining new rows are counted
	 * again after every reply.
	 */
	private Customer customer;

	/**
	 * Set to true after the first ORDER_ALREADY_SENT reply and never reset here, so later count
	 * batches handled by this instance do not set the message again.
	 */
	private boolean alreadySentMessageShown;

	/**
	 * Constructor for UploadRestProcessor.
	 *
	 * @param activity the activity.
	 * @param customer the customer.
	 */
	public UploadRestProcessor(Activity activity, Customer customer) {
		super();
		this.activity = activity;
		this.customer = customer;
	}

	/**
	 * Responsible for calling the test WS.
	 *
	 * @param confirmOrder - true if want to confirm orders.
	 */
	public void callTestWebServiceBeforeUpload(final boolean confirmOrder) {
		// Only builds the call; nothing goes over the network until enqueue runs below.
		Call<String> call = RetrofitClient.getApiRestService().testConnection(
				LinenAssistantApp.getWSPath());

		AbsRetrofitCallback<String> callback = new AbsRetrofitCallback<String>(
				activity, activity.getString(R.string.msgCheckDataConectivity)) {

			@Override
			public void onSuccessResponse(String response) {
				LaLog.d(TAG, response, null);

				// Only the exact body "OK" goes on to the login; any other body, null included,
				// ends the chain with a connectivity toast.
				if ("OK".equals(response)) {
					callLoginWebUserAndRetrieveData(confirmOrder);
				} else {
					CustomToast.showLong(activity.getApplicationContext(),
							R.string.CODE_DEVICE_CONNECTIVITY);
				}
			}
		};

		// The test has no request body, so null is passed; an override of enqueue must accept
		// that.
		enqueue(call, null, callback);
	}

	/**
	 * Call login web user and then the upload data.
	 *
	 * @param confirmOrder - true if want to confirm orders.
	 */
	public void callLoginWebUserAndRetrieveData(final boolean confirmOrder) {
		// The last login request is sent again as is, so the uploads run under the same user data
		// as that login.
		LALoginRequestDTO lastLoginRequestDTO = WebServiceUtil
				.getLastLogin(activity);

		Call<LAResponse> call = RetrofitClient.getApiRestService()
				.loginWebUserAndRetrieveData(LinenAssistantApp.getWSPath(),
						lastLoginRequestDTO);

		AbsRetrofitCallback<LAResponse> callback = new AbsRetrofitCallback<LAResponse>(
				activity, activity.getString(R.string.msgLogin)) {

			@Override
			public void onSuccessResponse(LAResponse response) {
				// The raw reply is normalized before validation and before its error code is read.
				response = LAResponse.getRestLAResponseForLogin(response);

				boolean responseOK = WebServiceUtil
						.performLoginValidationResponse(activity, response);
				// When validation returns false the chain stops here without a further step from
				// this class.
				if (responseOK) {
					LaLog.d(TAG, response.getErrorCode());

					// Only error code "OK" starts the uploads, passing confirmOrder on to the
					// counts stage.
					if ("OK".equals(response.getErrorCode())) {
						uploadCountsData(confirmOrder);
					} else {
						CustomToast.showLong(activity.getApplicationContext(),
								R.string.CODE_DEVICE_CONNECTIVITY);
					}
				}
			}
		};

		enqueue(call, lastLoginRequestDTO, callback);
	}

	/**
	 * Uploading the count data.
	 *
	 * @param orderConfirmed
	 *            - true if want to confirm orders.
	 */
	private void uploadCountsData(final boolean orderConfirmed) {
		LaLog.d(TAG, "uploadCountsData", null);
		// Counts come first in the chain; an empty or absent list skips straight to scans.
		final List<CountTransaction> countTransactions = DatabaseHelper.getInstance()
				.getCountTransactionDbManager()
				.getCountTransactionsForCustomer(this.customer, CountTransaction.STATUS_NEW);

		if (!Utils.isEmptyList(countTransactions)) {
			// Prepares the same list object that the DTO then carries.
			CountTransaction.populateRestCountTransaction(countTransactions);

			LAUploadCountsRequestDTO countsDTO = new LAUploadCountsRequestDTO();
			countsDTO.setMobileDeviceInfo(WebServiceUtil
					.getRestMobileDeviceInfo());
			// Assumes a logged-in web user exists, as the preceding login step provides.
			countsDTO.setWebUser(LinenAssistantApp.getLastLoggedInWebUser()
					.getWebUserId());
			countsDTO.setCountTransactions(countTransactions);
			countsDTO.setConfirmOrders(orderConfirmed);

			Call<LAResponse> call = RetrofitClient
					.getApiRestService()
					.uploadCountsLA(LinenAssistantApp.getWSPath(), countsDTO);

			AbsRetrofitCallback<LAResponse> callback = new AbsRetrofitCallback<LAResponse>(
					activity, activity.getString(R.string.uploadCT), true) {

				@Override
				public void onSuccessResponse(LAResponse responseData) {
					// Both "OK" and "ORDER_ALREADY_SENT" are treated as a successful upload, so
					// the rows are updated in both cases.
					if (responseData != null
							&& (responseData.getErrorCode().equals("OK") || responseData
									.getErrorCode().equals(
											"ORDER_ALREADY_SENT"))) {

						// The already-sent reply only adds a note for after the upload; it does
						// not stop the chain.
						if (responseData.getErrorCode().equals("ORDER_ALREADY_SENT")) {
							if (!alreadySentMessageShown) {
								((Uploader)activity).setMessageAfterUpload(activity
										.getResources().getString(
												R.string.msgOrderAlreadySentAndConfirmed));
								alreadySentMessageShown = true;
							}
						}

						// The sent rows get their delivery date and status written back, so the
						// query below sees only rows that are still new.
						CountTransaction.setOriginalDeliveryDate(countTransactions);
						DatabaseHelper
								.getInstance()
								.getCountTransactionDbManager()
								.updateCountTransactionsStatus(
										countTransactions);

						// A non-empty result re-runs this stage with the same flag; scans start
						// only after the query comes back empty.
						if (!Utils
								.isEmptyList(DatabaseHelper
										.getInstance()
										.getCountTransactionDbManager()
										.getCountTransactionsForCustomer(
												customer,
												CountTransaction.STATUS_NEW))) {
							uploadCountsData(orderConfirmed);
						} else {
							// Counts are done: the counter is updated and the screen totals
							// refreshed before scans begin.
							UploadProcessorMethods.updateCountTransNumber(false, true);

							UploadProcessorMethods.refreshScansAndCountsNumber(activity);
							uploadScansData();
						}
					} else {
						// Error reply: the next step depends on whether any new counts are still
						// stored.
						LaLog.e(
								TAG,
								"TASK FAILED IN uploadCountsData "
										+ (responseData != null ? responseData
												.toString()
												+ " "
												+ responseData
														.getErrorCode() : ""),
								null);
						// With no new counts left, only the counter is updated and the chain ends
						// here without uploading scans.
						if (DatabaseHelper.getInstance()
								.getCountTransactionDbManager()
								.getCountTransactionNo(
										customer,
										CountTransaction.STATUS_NEW) > 0) {
							// A laundry code other than "BCM" stops the chain with a dialog; "BCM"
							// records the failure (first argument true) and goes on to scans.
							if (!"BCM".equalsIgnoreCase(LinenAssistantApp
									.getLastLoggedInWebUser().getLaundryCode())) {
								String message = activity.getResources()
										.getString(
												R.string.msgNotAllCountsUploaded)
										+ "\n"
										+ activity.getResources()
												.getString(
														R.string.msgIfTheProblemPersists);

								displayErrorMessageForTransaction(message);

								UploadProcessorMethods.updateCountTransNumber(false, false);
								UploadProcessorMethods.refreshScansAndCountsNumber(activity);
							} else {
								UploadProcessorMethods.updateCountTransNumber(true, false);
								uploadScansData();
							}
						} else {
							UploadProcessorMethods.updateCountTransNumber(false, true);
						}
					}
				}

				@Override
				public void onFailure(Call<LAResponse> call, Throwable t) {
					// The base callback's handling runs first; afterwards the chain stops with an
					// error dialog.
					super.onFailure(call, t);

					String message = activity.getResources().getString(
							R.string.msgUploadCountsFailed)
							+ "\n"
							+ activity.getResources().getString(
									R.string.msgIfTheProblemPersists);

					displayErrorMessageForTransaction(message);

					LaLog.e(TAG, "", t);
				}
			};

			enqueue(call, countsDTO, callback);
		} else {
			// No new counts: scans start at once.
			uploadScansData();
		}
	}

	/**
	 * Uploading the scan data.
	 */
	private void uploadScansData() {
		LaLog.d(TAG, "uploadScansData", null);
		// Scan rows are filtered with the count status constant STATUS_NEW.
		final List<ScanTransaction> scanTransactions = DatabaseHelper.getInstance()
				.getScanTransactionDbManager()
				.getScanTransactionsForCustomer(this.customer, CountTransaction.STATUS_NEW);
		if (!Utils.isEmptyList(scanTransactions)) {
			// The request carries the reduced list built from scanTransactions.
			List<ScanTransaction> reducedList = ScanTransaction
					.populateAndGetRestScanTransactions(scanTransactions);

			LAUploadScanRequestDTO scanRequestDTO = new LAUploadScanRequestDTO();
			scanRequestDTO.setMobileDeviceInfo(WebServiceUtil
					.getRestMobileDeviceInfo());
			scanRequestDTO.setScanTransactions(reducedList);

			Call<LAResponse> call = RetrofitClient.getApiRestService()
					.uploadScansLA(LinenAssistantApp.getWSPath(),
							scanRequestDTO);

			AbsRetrofitCallback<LAResponse> callback = new AbsRetrofitCallback<LAResponse>(
					activity, activity.getString(R.string.uploadST), true) {

				@Override
				public void onSuccessResponse(LAResponse responseData) {

					if (responseData != null
							&& responseData.getErrorCode().equals("OK")) {
						// The status update is applied to the full list read above, not to the
						// reduced list that was sent.
						DatabaseHelper
								.getInstance()
								.getScanTransactionDbManager()
								.updateScanTransactionsStatus(
										scanTransactions);

						if (!Utils
								.isEmptyList(DatabaseHelper
										.getInstance()
										.getScanTransactionDbManager()
										.getScanTransactionsForCustomer(
												customer,
												CountTransaction.STATUS_NEW))) {
							// Repeats while new scans remain, as the counts stage does.
							uploadScansData();
						} else {
							// Both the scan and the count counters are updated when scans finish.
							UploadProcessorMethods.updateScanTransNumber(false, true);
							UploadProcessorMethods.updateCountTransNumber(false, true);
							uploadOccData();
						}
					} else {
						LaLog.e(TAG,
								"Exception when uploadScansData",
										null);
						// With no new scans left, both counters are updated and the chain ends
						// without the occupancy stage.
						if (DatabaseHelper.getInstance()
								.getScanTransactionDbManager()
								.getScanTransactionNo(
										customer,
										CountTransaction.STATUS_NEW) > 0) {
							// Non-"BCM" stops with a dialog and refresh; "BCM" records both
							// counters as failed and goes on to occupancy levels.
							if (!"BCM".equalsIgnoreCase(LinenAssistantApp
									.getLastLoggedInWebUser().getLaundryCode())) {
								String message = activity
										.getResources()
										.getString(
												R.string.msgNotAllScansUploaded)
										+ "\n"
										+ activity
												.getResources()
												.getString(
														R.string.msgIfTheProblemPersists);

								displayErrorMessageForTransaction(message);

								UploadProcessorMethods.updateScanTransNumber(false, false);
								UploadProcessorMethods.updateCountTransNumber(false, false);
								UploadProcessorMethods.refreshScansAndCountsNumber(activity);
							} else {
								UploadProcessorMethods.updateScanTransNumber(true, false);
								UploadProcessorMethods.updateCountTransNumber(true, false);
								uploadOccData();
							}
						} else {
							UploadProcessorMethods.updateScanTransNumber(false, true);
							UploadProcessorMethods.updateCountTransNumber(false, true);
						}
					}
				}

				@Override
				public void onFailure(Call<LAResponse> call, Throwable t) {
					// The base handling runs first; the chain then stops with an error dialog.
					super.onFailure(call, t);

					String message = activity.getResources().getString(
							R.string.msgUploadScansFailed)
							+ "\n"
							+ activity.getResources().getString(
									R.string.msgIfTheProblemPersists);

					displayErrorMessageForTransaction(message);

					LaLog.e(TAG, t.getMessage(), t);
				}
			};

			enqueue(call, scanRequestDTO, callback);
		} else {
			uploadOccData();
		}
	}

	/**
	 * Uploading the occupancy level data.
	 */
	private void uploadOccData() {
		LaLog.d(TAG, "uploadOccData", null);

		// Catches only exceptions thrown while building and sending this stage; the callbacks run
		// later, outside this try.
		try {
			final List<OccupationLevelTransaction> list = DatabaseHelper
					.getInstance().getOccupancyLevelDbManager()
					.getOccupancyLevelTransactionsForCustomer(this.customer, CountTransaction.STATUS_NEW);
			if (!Utils.isEmptyList(list)) {
				LAUploadOccLevelsRequestDTO uploadDto = new LAUploadOccLevelsRequestDTO();
				
				OccupationLevelTransaction.populateRestOccLevelTransactions(list);
				
				uploadDto.setMobileDeviceInfo(WebServiceUtil
						.getRestMobileDeviceInfo());
				uploadDto.setOlTransactions(list);

				Call<LAResponse> call = RetrofitClient
						.getApiRestService()
						.uploadOccLevelsLA(LinenAssistantApp.getWSPath(),
								uploadDto);

				AbsRetrofitCallback<LAResponse> callback = new AbsRetrofitCallback<LAResponse>(
						activity, activity.getString(R.string.uploadOT), true) {

					@Override
					public void onSuccessResponse(LAResponse responseData) {
						if (responseData != null
								&& responseData.getErrorCode().equals("OK")) {
							// Unlike counts and scans, no status update or re-query happens here;
							// one reply finishes the stage before product sequences.
							UploadProcessorMethods.updateOccLevelNumber();
							uploadProdSeqData();
						} else {
							LaLog.e(TAG,
									"Exception when uploadOccData",
											null);
							// With no new occupancy rows left, the counter is updated and the
							// chain ends without product sequences.
							if (DatabaseHelper.getInstance()
									.getOccupancyLevelDbManager()
									.getOccupationLevelTransactionNo(
											customer,
											CountTransaction.STATUS_NEW) > 0) {
								// Non-"BCM" stops with a dialog and refresh; "BCM" updates the
								// counter and continues to product sequences.
								if (!"BCM".equalsIgnoreCase(LinenAssistantApp
										.getLastLoggedInWebUser()
										.getLaundryCode())) {
									String message = activity
											.getResources()
											.getString(
													R.string.msgNotAllOccUploaded)
											+ "\n"
											+ activity
													.getResources()
													.getString(
															R.string.msgIfTheProblemPersists);

									displayErrorMessageForTransaction(message);

									UploadProcessorMethods.refreshScansAndCountsNumber(activity);
								} else {
									UploadProcessorMethods.updateOccLevelNumber();
									uploadProdSeqData();
								}
							} else {
								UploadProcessorMethods.updateOccLevelNumber();
							}
						}
					}

					@Override
					public void onFailure(Call<LAResponse> call, Throwable t) {
						// The base handling runs first; the chain then stops with an error dialog.
						super.onFailure(call, t);

						String message = activity.getResources().getString(
								R.string.msgUploadOccFailed)
								+ "\n"
								+ activity.getResources().getString(
										R.string.msgIfTheProblemPersists);

						displayErrorMessageForTransaction(message);

						LaLog.e(TAG, t.getMessage(), t);
					}
				};

				enqueue(call, uploadDto, callback);
			} else {
				uploadProdSeqData();
			}

		} catch (Exception e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Uploading the product sequence change data.
	 */
	private void uploadProdSeqData() {
		LaLog.d(TAG, "uploadProdSeqData", null);

		// As in the occupancy stage, only exceptions raised before the call is sent are caught
		// here.
		try {
			final List<ProductSeqChangeTransaction> list = DatabaseHelper
					.getInstance().getProductSeqChangeDbManager()
					.getProductChangeSeqTransactions(this.customer, CountTransaction.STATUS_NEW);
			if (!Utils.isEmptyList(list)) {				
				LAUploadProductSeqChangesRequestDTO uploadProductSeqDto = new LAUploadProductSeqChangesRequestDTO();
				uploadProductSeqDto.setMobileDeviceInfo(WebServiceUtil
						.getRestMobileDeviceInfo());
				ProductSeqChangeTransaction.populateRestProductSeqChangeTransactions(list);
				uploadProductSeqDto.setPscTransactions(list);

				Call<LAResponse> call = RetrofitClient
						.getApiRestService()
						.uploadProdSeqChgsLA(LinenAssistantApp.getWSPath(),
								uploadProductSeqDto);

				AbsRetrofitCallback<LAResponse> callback = new AbsRetrofitCallback<LAResponse>(
						activity, activity.getString(R.string.uploadPT), true) {

					@Override
					public void onSuccessResponse(LAResponse responseData) {
						if (responseData != null
								&& responseData.getErrorCode().equals("OK")) {
							// Last stage: on "OK" the counter is updated and the activity runs its
							// after-upload actions.
							UploadProcessorMethods.updateProdSeqChangeNumber();
							((Uploader) activity).actionsAfterUpload();
						} else {
							// Unlike the other stages, an error reply with no new rows left still
							// ends in actionsAfterUpload.
							if (DatabaseHelper.getInstance()
									.getProductSeqChangeDbManager()
									.getProductSeqChangeTransactionNo(
											customer,
											CountTransaction.STATUS_NEW) > 0) {
								LaLog.e(
										TAG,
										"Exception when uploading sequence transactions ",
										null);
								// Non-"BCM" shows a dialog and refreshes without calling
								// actionsAfterUpload; "BCM" finishes as on success.
								if (!"BCM"
										.equalsIgnoreCase(LinenAssistantApp
												.getLastLoggedInWebUser()
												.getLaundryCode())) {
									String message = activity
											.getResources()
											.getString(
													R.string.msgNotAllProdSeqUploaded)
											+ "\n"
											+ activity
													.getResources()
													.getString(
															R.string.msgIfTheProblemPersists);

									displayErrorMessageForTransaction(message);

									UploadProcessorMethods.refreshScansAndCountsNumber(activity);
								} else {
									UploadProcessorMethods.updateProdSeqChangeNumber();
									((Uploader) activity).actionsAfterUpload();
								}
							} else {
								UploadProcessorMethods.updateProdSeqChangeNumber();
								((Uploader) activity).actionsAfterUpload();
							}
						}
					}

					@Override
					public void onFailure(Call<LAResponse> call, Throwable t) {
						// The base handling runs first; actionsAfterUpload is not called after a
						// failure.
						super.onFailure(call, t);

						String message = activity.getResources().getString(
								R.string.msgUploadProdSeqFailed)
								+ "\n"
								+ activity.getResources().getString(
										R.string.msgIfTheProblemPersists);

						displayErrorMessageForTransaction(message);

						LaLog.e(TAG, t.getMessage(), t);
					}
				};

				enqueue(call, uploadProductSeqDto, callback);
			} else {
				((Uploader) this.activity).actionsAfterUpload();
			}

		} catch (Exception e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Sends one call of the chain; its callback handles the answer. In SOAP mode UploadProcessor
	 * overrides it to run the SOAP operation of the same request instead.
	 *
	 * @param request
	 *            the call's request body, null for the connection test.
	 */
	protected <T> void enqueue(Call<T> call, Object request, AbsRetrofitCallback<T> callback) {
		// Retrofit runs the callback on its callback executor, which on Android is the main thread
		// by default, so the callbacks above may touch the UI and start the next stage directly.
		call.enqueue(callback);
	}

	/**
	 * Display the not sent transactions error message.
	 * 
	 * @param message
	 *            the message to be displayed.
	 */
	private void displayErrorMessageForTransaction(String message) {
		FragmentManager fm = this.activity.getFragmentManager();

		// Builds the same dialog for every stage, with the message and call-button state passed as
		// arguments.
		ErrorTransactionDialog dialogFragment = new ErrorTransactionDialog();

		// The extra newline keeps a blank line between the stage message and the phone line added
		// below.
		message += "\n";
		Bundle bundle = new Bundle();
		bundle.putString("PARAM_TITLE",
				this.activity.getString(R.string.titleError));

		String csPhone = LinenAssistantApp.getLastLoggedInWebUser()
				.getCustServicePhone();
		// A phone string must be longer than one character to count, so "5" gives no call button
		// and no phone line.
		if (csPhone != null && csPhone.length() > 1) {
			bundle.putBoolean("PARAM_CALL_BUTTON_ACTIVE",
					true);
			// Adds the localized phone label and number, e.g. a label, a space, the number, then
			// two newlines.
			message += "\n"
					+ this.activity.getResources().getString(
							R.string.lblPhoneNo)
					+ " "
					+ LinenAssistantApp.getLastLoggedInWebUser()
							.getCustServicePhone() + "\n\n";
		} else {
			bundle.putBoolean("PARAM_CALL_BUTTON_ACTIVE",
					false);
		}

		bundle.putString("PARAM_MESSAGE", message);

		dialogFragment.setArguments(bundle);
		// An empty tag is used, so the fragment cannot later be found by a named tag.
		dialogFragment.show(fm, "");
	}
}
