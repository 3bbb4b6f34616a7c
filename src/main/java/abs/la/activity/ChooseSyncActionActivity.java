/*
 * Shows one customer's sync screen: counts of downloaded base data and of pending transactions,
 * with buttons to download data, upload transactions or start the customer's work flow. The
 * customer comes in as an intent extra and is stored as the app's last customer.
 * refreshScansAndCountsNumber re-reads it from the database on create, on resume and after each
 * upload, and those counts decide whether upload is enabled and whether download is refused.
 * Download and upload go to DownloadProcessor and UploadProcessor, which report back through the
 * Uploader methods. Dialog answers come back through the listener methods and lead into the same
 * upload, download or call paths.
 */
package abs.la.activity;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.inventory.SelectDepartmentActivity;
import abs.la.activity.laundryscanning.ReceiveFromLaundryActivity;
import abs.la.activity.laundryscanning.SendToLaundryActivity;
import abs.la.activity.reallocation.SelectAllocationActionActivity;
import abs.la.activity.stockcount.SelectCountScheduleActivity;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.ErrorTransactionDialog;
import abs.la.dialogs.QuestionConfirmCancelDialog;
import abs.la.dialogs.QuestionConfirmOrdersDialog;
import abs.la.dialogs.QuestionYesNoDialog;
import abs.la.dialogs.SimpleMessageDialog;
import abs.la.processors.DownloadProcessor;
import abs.la.processors.UploadProcessor;
import abs.la.processors.Uploader;
import abs.la.tasks.RetrieveInventoryDataAsyncTask;
import abs.la.tasks.requests.InventoryDataRequest;
import abs.la.tasks.results.InventoryDataResult;
import abs.la.util.CustomToast;
import abs.la.util.PermissionsUtil;
import abs.la.util.ProductsUtil;
import abs.la.util.Utils;
import abs.la.webservice.AsyncTaskManager;
import abs.la.webservice.OnAsyncTaskCompleteListener;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.Date;

/**
 * Implements the listener interfaces of several dialogs, the upload callbacks and the permission
 * callback, so dialogs and processors can call back into this screen; some of these callbacks
 * leave the screen unchanged.
 */
public class ChooseSyncActionActivity extends Activity implements ErrorTransactionDialog.ErrorTransactionDialogListener,
		QuestionConfirmOrdersDialog.QuestionConfirmOrderDialogListener, QuestionYesNoDialog.QuestionYesNoRememberDialogListener, Uploader,
		QuestionConfirmCancelDialog.QuestionConfirmCancelDialogListener, PermissionsUtil.PermissionListener {

	private static final String TAG = "ChooseSyncActionActivity";

	/**
	 * Replaced by a fresh database row on every refreshScansAndCountsNumber call; if no row
	 * matches the id, the field becomes null and that refresh stops early.
	 */
	private Customer customer;
	/**
	 * Created lazily in onResume and kept across resumes. onResume always runs before a button can
	 * be tapped, so the start task and both processors find it set.
	 */
	private AsyncTaskManager taskManager;

	private Button startButton;
	private Button downloadDataBtn;
	private Button uploadDataBtn;

	private TextView tvDownloadedProducts;
	private TextView tvDownloadedIDCodes;
	private TextView tvUploadedScansNo;

	private TextView tvDownloadedDep;
	private TextView tvDownloadedProdDep;
	private TextView tvLastDownloadDate;
	private TextView tvLastUploadedDate;
	private TextView tvDownloadedReplenishmentSchedule;
	private TextView tvUploadedCountsNo;
	private TextView tvUploadedOccNo;
	private TextView tvUploadedProdSeqNo;

	private TextView customerName;
	private TextView customerAddress;

	private long startTime;

	/**
	 * Filled through setMessageAfterUpload and shown once by showMessageAfterUpload, which clears
	 * it so a later upload does not show the same text again.
	 */
	private String messageAfterUpload = null;

	private TextView tvDeliveryNotes, tvDeliveredIDCodes, tvNoDeliveryNotes, tvNoDeliveredIDCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every setup step runs inside this try, so a failure is logged instead of thrown and the
		// screen opens with whatever views were set up before it.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_choose_sync_action);

			Intent intent = getIntent();
			// Stored as the app's last customer because the visibility checks below and the
			// delivery-note check read it from the app state, not from this field.
			customer = (Customer) intent.getSerializableExtra("customer");
			LinenAssistantApp.setLastCustomer(customer);

			startButton = (Button) findViewById(R.id.start_inventory_button);

			customerName = (TextView) findViewById(R.id.customerName);
			customerAddress = (TextView) findViewById(R.id.customerAddress);

			downloadDataBtn = (Button) findViewById(R.id.base_data_download_button);
			uploadDataBtn = (Button) findViewById(R.id.transactions_upload_button);

			tvDownloadedProducts = (TextView) findViewById(R.id.tvDownloadedProducts);
			tvDownloadedDep = (TextView) findViewById(R.id.tvDownloadedDep);
			tvDownloadedProdDep = (TextView) findViewById(R.id.tvDownloadedProdDep);
			tvDownloadedIDCodes = (TextView) findViewById(R.id.tvNoDownloadedIDCodes);
			tvDeliveryNotes = (TextView) findViewById(R.id.tvDeliveryNotes);
			tvDeliveredIDCodes = (TextView) findViewById(R.id.tvDeliveredIDCodes);
			tvNoDeliveryNotes = (TextView) findViewById(R.id.tvNoDeliveryNotes);
			tvNoDeliveredIDCodes = (TextView) findViewById(R.id.tvNoDeliveredIDCodes);

			tvDownloadedReplenishmentSchedule = (TextView) findViewById(R.id.tvReplenishmentSchedules);
			TextView tvDownloadedIDCodesLabel = (TextView) findViewById(R.id.tvDownloadedIDCodes);
			TextView tcScans = (TextView) findViewById(R.id.tcScans);
			TextView tcOcc = (TextView) findViewById(R.id.tcOcc);
			TextView tcProdSeq = (TextView) findViewById(R.id.tcProdSeq);

			tvUploadedScansNo = (TextView) findViewById(R.id.tvNoScans);

			tvUploadedCountsNo = (TextView) findViewById(R.id.tvNoCounts);
			tvUploadedOccNo = (TextView) findViewById(R.id.tvNoOcc);
			tvUploadedProdSeqNo = (TextView) findViewById(R.id.tvNoProdSeq);

			tvLastDownloadDate = (TextView) findViewById(R.id.lsdDate);
			tvLastUploadedDate = (TextView) findViewById(R.id.lsuDate);

			customer = LinenAssistantApp.getLastCustomer();

			// Views for ID codes and scans apply only to multiread devices, so they are hidden
			// otherwise.
			if (!(LinenAssistantApp.getDevicePreferences().isMultiread())) {
				this.tvDownloadedIDCodes.setVisibility(View.GONE);
				this.tvUploadedScansNo.setVisibility(View.GONE);
				tvDownloadedIDCodesLabel.setVisibility(View.GONE);
				tcScans.setVisibility(View.GONE);
			}

			if (!(LinenAssistantApp.getDevicePreferences().isProductSequenceChangesAllowed())) {
				tcProdSeq.setVisibility(View.GONE);
				tvUploadedProdSeqNo.setVisibility(View.GONE);
			}

			if (!LinenAssistantApp.getLastCustomer().isRecordOccupancyYN()) {
				tcOcc.setVisibility(View.GONE);
				tvUploadedOccNo.setVisibility(View.GONE);
			}

			// This call can only make the delivery-note views visible; it never hides them.
			setVisibilityOfDeliveryNotesInfo();

			mapObjectsToView();
			addListenersOnComponents();

			refreshScansAndCountsNumber();

			// getLastDownloadDate also enables the start button only when a download timestamp
			// exists, so this call settles the start button's initial state.
			Date lsd = getLastDownloadDate();
			if (lsd != null) {
				tvLastDownloadDate.setText(Utils.formatDateUsingDeviceSettings(this, lsd, true));
			} else {
				tvLastDownloadDate.setText(getResources().getString(R.string.nothingDownloadedYet));
			}

			Date lsu = getLastUploadedDate();
			if (lsu != null) {
				tvLastUploadedDate.setText(Utils.formatDateUsingDeviceSettings(this, lsu, true));
			} else {
				tvLastUploadedDate.setText(getResources().getString(R.string.nothingUploadedYet));
			}

			// Keeps the display on while this screen is shown, so it stays on during downloads and
			// uploads.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		} catch (Exception e) {
			LaLog.e(TAG, "Failed to start ChooseSyncActionActivity", e);
		} finally {
			LaLog.d(TAG, "Started ChooseSyncActionActivity", null);
		}
	}

	/**
	 * All five conditions must hold: a logged-in web user, the SHIPMENTCHECKSCAN module, a
	 * customer set to receive from laundry, a receive-from-laundry preference other than
	 * RL_DO_NOT_RECEIVE_DN, and a multiread device.
	 */
	private void setVisibilityOfDeliveryNotesInfo() {
		if(null != LinenAssistantApp.getLastLoggedInWebUser() && LinenAssistantApp.hasModule("SHIPMENTCHECKSCAN")
				&& LinenAssistantApp.getLastCustomer().isReceiveFromLaundryYN()
				&& LinenAssistantApp.getDevicePreferences().getReceiveFromLaundry() != DevicePreferences.RL_DO_NOT_RECEIVE_DN
				&& LinenAssistantApp.getDevicePreferences().isMultiread()){
			tvDeliveryNotes.setVisibility(View.VISIBLE);
			tvDeliveredIDCodes.setVisibility(View.VISIBLE);

			tvNoDeliveryNotes.setVisibility(View.VISIBLE);
			tvNoDeliveredIDCodes.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Layout heights are known only once the window has been laid out, so each time focus is
	 * gained both vertical dividers are stretched to the full height of their containing layouts.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			View vertView = findViewById(R.id.dividerV);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayout1);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vertView.getLayoutParams();
			params.height = layout.getHeight();
			vertView.setLayoutParams(params);

			View vertView2 = findViewById(R.id.dividerV2);
			RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vertView2.getLayoutParams();
			params2.height = layout2.getHeight();
			vertView2.setLayoutParams(params2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (taskManager == null) {
			taskManager = new AsyncTaskManager();
		}

		// Runs on each resume so the counts include transactions recorded on screens opened from
		// here.
		refreshScansAndCountsNumber();
	}

	/**
	 * Returns to the customer list with the logged-in web user, clearing the activities above it,
	 * and slides out to the right.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, CustomersActivity.class);
		intent.putExtra("webUser", LinenAssistantApp.getLastLoggedInWebUser());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * Each isJust check requires exactly one of the five customer flags, so at most one branch
	 * sets the label; with no flag or several flags the layout's own label stays.
	 */
	private void mapObjectsToView() {
		customerName.setText(customer.getCustomerName());
		customerAddress.setText(customer.getCustomerAddressString());
		if (isJustInventory(customer)) {
			startButton.setText(getResources().getString(R.string.btnStartInventory));
		}
		if (isJustReallocation(customer)) {
			startButton.setText(getResources().getString(R.string.btnStartAllocation));
		}
		if (isJustStockCount(customer)) {
			startButton.setText(getResources().getString(R.string.btnStartSockCount));
		}
		if (isJustReceiveFromLaundry(customer)) {
			startButton.setText(getResources().getString(R.string.btnStartReceiveFromLaundry));
		}
		if (isJustSendToLaundry(customer)) {
			startButton.setText(getResources().getString(R.string.btnStartSendToLaundry));
		}
	}

	private void addListenersOnComponents() {
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start another task while this one runs; every
				// exit path below re-enables it.
				startButton.setEnabled(false);
				// Multiread devices need data downloaded today; a timestamp of 0 means nothing has
				// been downloaded and also blocks the start.
				if (LinenAssistantApp.getDevicePreferences().isMultiread()
						&& (customer.getTimestampLastDownload() == 0 || !Utils.isDateToday(customer.getTimestampLastDownload()))) {
					CustomToast.showLong(ChooseSyncActionActivity.this, getResources().getString(R.string.msgPleaseDonwloadFreshDataFirst));
					startButton.setEnabled(true);
					return;
				}

				RetrieveInventoryDataAsyncTask task = new RetrieveInventoryDataAsyncTask(ChooseSyncActionActivity.this, getResources().getString(
						R.string.loadingBtnInventory));
				InventoryDataRequest request = new InventoryDataRequest(customer, ChooseSyncActionActivity.this);
				// On success the customer is recorded as the last prepared customer before moving
				// on; on failure the error is only logged and the user stays here.
				taskManager.executeTask(task, request, getResources().getString(R.string.loadingBtnInventory),
						new OnAsyncTaskCompleteListener<InventoryDataResult>() {
							@Override
							public void onTaskCompleteSuccess(InventoryDataResult result) {
								startButton.setEnabled(true);
								LaLog.d("INVENTORY - CHOOSE ACTION ACTIVITY", "SUCCESS", null);
								LinenAssistantApp.setLastPreparedCustomer(customer);
								startNextActivity();
							}

							@Override
							public void onTaskFailed(Exception e) {
								startButton.setEnabled(true);
								LaLog.e("INVENTORY - CHOOSE ACTION ACTIVITY", e.getMessage(), e);
							}

						});
			}
		});

		downloadDataBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionDownload();
			}

		});

		uploadDataBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If counts exist past the deadline, a confirm or cancel warning comes first;
				// confirming reaches actionConfirm, which runs the normal upload path, and
				// cancelling does nothing.
				if (existsCountsAfterDeadline()) {
					showDeadlineWarningMessage(getString(R.string.msgDeadline));
				} else {
					actionUpload();
				}
			}
		});
	}

	private void actionUpload() {

		// Confirm-orders option 2 asks only when the count query returns rows. If the query
		// throws, the size stays 0 and the upload goes ahead without asking. Option 0 uploads with
		// the orders confirmed and every other value uploads them unconfirmed.
		int confirmOrdersOption = LinenAssistantApp.getDevicePreferences().getConfirmOrders();

		if (confirmOrdersOption == DevicePreferences.CONFIRM_ORDER_ASK_UPON_EXPORT) {
			int countOrdersSize = 0;
			try {
				countOrdersSize = DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransactionsForCustomer(customer, CountTransaction.STATUS_NEW, 2)
						.size();
			} catch (SQLException e) {
				LaLog.e(TAG, "", e);
			}
			if (countOrdersSize > 0) {
				askAutomaticallyConfirmOrder();
			} else {
				// The option is 2 on this branch, so the orders are never confirmed here.
				actionUpload(LinenAssistantApp.getDevicePreferences().getConfirmOrders() == DevicePreferences.CONFIRM_ORDER_IMMEDIATELY);
			}

		} else {
			actionUpload(LinenAssistantApp.getDevicePreferences().getConfirmOrders() == DevicePreferences.CONFIRM_ORDER_IMMEDIATELY);
		}

	}

	/**
	 * The dialog answers through actionNow, which uploads with orders confirmed, or through
	 * actionLater, which uploads them unconfirmed.
	 */
	private void askAutomaticallyConfirmOrder() {
		FragmentManager fm = getFragmentManager();
		QuestionConfirmOrdersDialog questionConfirmOrdersDialog = new QuestionConfirmOrdersDialog();
		String message = getString(R.string.msqAutomaticallyConfirmOrder);

		Bundle extras = new Bundle();
		extras.putString("PARAM_TITLE", getString(R.string.titleQuestion));
		extras.putString("PARAM_MESSAGE", message);
		questionConfirmOrdersDialog.setArguments(extras);
		questionConfirmOrdersDialog.show(fm, "");
	}

	/**
	 * Routes by the customer's single enabled flow. Inventory, reallocation and stock count finish
	 * this screen. The two laundry flows keep it on the back stack, so going back returns here. A
	 * customer with no single flow goes to ChooseActionActivity without the came-from flag being
	 * set.
	 */
	private void startNextActivity() {
		Intent intent = new Intent(ChooseSyncActionActivity.this, ChooseActionActivity.class);
		if (isJustInventory(customer)) {
			LinenAssistantApp.setCameFromSelectSyncAction(true);
			startActivity(new Intent(ChooseSyncActionActivity.this, SelectDepartmentActivity.class));
			finish();
		} else if (isJustReallocation(customer)) {
			LinenAssistantApp.setCameFromSelectSyncAction(true);
			startActivity(new Intent(ChooseSyncActionActivity.this, SelectAllocationActionActivity.class));
			finish();
		} else if (isJustStockCount(customer)) {
			LinenAssistantApp.setCameFromSelectSyncAction(true);
			startActivity(new Intent(ChooseSyncActionActivity.this, SelectCountScheduleActivity.class));
			finish();
		} else if (isJustSendToLaundry(customer)) {
			LinenAssistantApp.setCameFromSelectSyncAction(true);
			startActivity(new Intent(ChooseSyncActionActivity.this, SendToLaundryActivity.class));
		} else if (isJustReceiveFromLaundry(customer)) {
			LinenAssistantApp.setCameFromSelectSyncAction(true);
			startActivity(new Intent(ChooseSyncActionActivity.this, ReceiveFromLaundryActivity.class));
		} else {
			startActivity(intent);
			finish();
		}

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Download is refused while count or scan transactions are pending; for example 0 counts plus
	 * 3 scans sums to 3 and shows the upload-first toast. Occupancy and product-sequence counts
	 * are not in this sum, so they do not block a download.
	 */
	private void actionDownload() {
		startTime = System.currentTimeMillis();
		if (customer.getLastCountTransactionNo() + customer.getLastScanTransactionNo() > 0) {
			CustomToast.showLong(this, getResources().getString(R.string.msgUploadTransactionsFirst));
		} else {

			// The stock-rotation choice applies only to inventory customers on multiread devices;
			// every other case downloads directly.
			if (customer.isInventoryYN() && LinenAssistantApp.getDevicePreferences().isMultiread()) {

				// Stock-rotation preference 0 asks every time, and both dialog answers start the
				// download. Any other value stores the choice on the last customer, where the
				// dialog stores it and the download reads it (true only for 2), and persists it
				// before downloading.
				if (LinenAssistantApp.getDevicePreferences().getDownloadStockRotationInfo() == DevicePreferences.DOWN_STOCK_ROTATION_ASK) {
					showStockRotationInfoDialog();
				} else {
					boolean value = LinenAssistantApp.getDevicePreferences().getDownloadStockRotationInfo() == DevicePreferences.DOWN_STOCK_ROTATION_ALWAYS;
					LinenAssistantApp.getLastCustomer().setLastDownloadWithDaysYN(value);
					DatabaseHelper.getInstance().getCustomerDbManager().update(LinenAssistantApp.getLastCustomer());
					callDownloadAction();
				}
			} else {
				callDownloadAction();
			}

		}
	}

	/**
	 * A new processor is built for each download, and it tests the web service before downloading.
	 */
	private void callDownloadAction() {
		DownloadProcessor downloadProcessor = new DownloadProcessor(this, taskManager, customer);
		downloadProcessor.callTestWebServiceBeforeDownload();
	}

	/**
	 * A new processor is built for each upload, and confirmOrders decides whether the uploaded
	 * orders are sent confirmed.
	 */
	private void actionUpload(boolean confirmOrders) {
		UploadProcessor uploadProcessor = new UploadProcessor(this, taskManager, customer);
		uploadProcessor.callTestWebServiceBeforeUpload(confirmOrders);
	}

	/**
	 * Called back by the upload side. It refreshes the counts and the upload date, then shows any
	 * pending message. On non-multiread devices with automatic download and upload, it also starts
	 * a download right away. The download date label is left as it was.
	 */
	@Override
	public void actionsAfterUpload() {
		try {
			LinenAssistantApp.doActionsAfterUpload();
			refreshScansAndCountsNumber();

			Date lsu = getLastUploadedDate();
			if (lsu != null) {
				tvLastUploadedDate.setText(Utils.formatDateUsingDeviceSettings(this, lsu, true));
			} else {
				tvLastUploadedDate.setText(getResources().getString(R.string.nothingUploadedYet));
			}
			showMessageAfterUpload();

			if (!(LinenAssistantApp.getDevicePreferences().isMultiread()) && LinenAssistantApp.getDevicePreferences().isAutoDownloadUpload()) {
				callDownloadAction();
			}

		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
		}
	}

	/**
	 * A null message means the upload side set nothing to show, so no dialog opens.
	 */
	private void showMessageAfterUpload() {
		if (messageAfterUpload == null) {
			return;
		}

		FragmentManager fm = getFragmentManager();
		SimpleMessageDialog messageDialog = new SimpleMessageDialog();
		Bundle extras = new Bundle();
		extras.putString("PARAM_TITLE", getString(R.string.titleInfo));
		extras.putString("PARAM_MESSAGE", messageAfterUpload);
		messageDialog.setArguments(extras);
		messageDialog.show(fm, "");
		messageAfterUpload = null;
	}

	/**
	 * A timestamp of 0 means no upload yet; callers then show the "nothing uploaded" text.
	 */
	private Date getLastUploadedDate() {
		if (customer.getTimestampLastUpload() == 0) {
			return null;
		}

		return new Date(customer.getTimestampLastUpload());
	}

	@Override
	public void setMessageAfterUpload(String messageAfterUpload) {
		this.messageAfterUpload = messageAfterUpload;
	}

	/**
	 * Public so it can be called from outside this screen. It reloads the customer by id, so the
	 * field holds a new object after each call and every label is read from that object.
	 */
	public void refreshScansAndCountsNumber() {
		customer = DatabaseHelper.getInstance().getCustomerDbManager().queryForId(customer.getCustomerId());

		if (customer == null) {
			return;
		}

		ProductsUtil.updateCustomerWithCountAndScanTransactionNumbers();

		long downloadedIDCodesNo = customer.getLastRetrievedNoIDCodes();
		long downloadedPDPLNo = customer.getLastRetrievedNoPLPD();
		long noDepartments = customer.getLastRetrievedNoOfDepartments();
		long noProducts = customer.getLastRetrievedNoOfProducts();
		long replenishmentSchedulesNo = customer.getReplSchedCount();
		long noLastDeliveryNotes = customer.getLastDeliveryNotesNo();
		long noLastDeliveredIDCodes = customer.getLastDeliveredIDCodesNo();

		long noScans = customer.getLastScanTransactionNo();
		long noCounts = customer.getLastCountTransactionNo();
		long noOccLevels = customer.getLastOccupLevelNo();
		long noProdSeq = customer.getLastProdSeqNo();

		tvDownloadedProducts.setText(String.valueOf(noProducts));
		tvDownloadedDep.setText(String.valueOf(noDepartments));
		tvDownloadedProdDep.setText(String.valueOf(downloadedPDPLNo));
		tvDownloadedIDCodes.setText(String.valueOf(downloadedIDCodesNo));
		tvDownloadedReplenishmentSchedule.setText(String.valueOf(replenishmentSchedulesNo));
		tvNoDeliveryNotes.setText(String.valueOf(noLastDeliveryNotes));
		tvNoDeliveredIDCodes.setText(String.valueOf(noLastDeliveredIDCodes));

		tvUploadedScansNo.setText(String.valueOf(noScans));
		tvUploadedCountsNo.setText(String.valueOf(noCounts));

		tvUploadedOccNo.setText(String.valueOf(noOccLevels));
		tvUploadedProdSeqNo.setText(String.valueOf(noProdSeq));

		// Upload is enabled when any of the four pending counts is above zero; for example one
		// occupancy level and no scans or counts still enables it.
		boolean enable = noScans > 0 || noCounts > 0 || noOccLevels > 0 || noProdSeq > 0;
		uploadDataBtn.setEnabled(enable);

	}

	/**
	 * Besides returning the date, this sets the start button: disabled when the timestamp is 0 and
	 * enabled otherwise.
	 */
	private Date getLastDownloadDate() {
		if (customer.getTimestampLastDownload() == 0) {
			startButton.setEnabled(false);
			return null;
		}

		startButton.setEnabled(true);
		return new Date(customer.getTimestampLastDownload());
	}

	/**
	 * Each isJust check is true only when its own flag is set and the other four are clear, so at
	 * most one of them is true for a customer.
	 */
	private boolean isJustInventory(Customer customer) {
		return customer.isInventoryYN() && !customer.isReallocationYN() && !customer.isStockCountYN() && !customer.isSendToLaundryYN()
				&& !customer.isReceiveFromLaundryYN();
	}

	private boolean isJustStockCount(Customer customer) {
		return !customer.isInventoryYN() && !customer.isReallocationYN() && customer.isStockCountYN() && !customer.isSendToLaundryYN()
				&& !customer.isReceiveFromLaundryYN();
	}

	private boolean isJustReallocation(Customer customer) {
		return !customer.isInventoryYN() && customer.isReallocationYN() && !customer.isStockCountYN() && !customer.isSendToLaundryYN()
				&& !customer.isReceiveFromLaundryYN();
	}

	private boolean isJustSendToLaundry(Customer customer) {
		return !customer.isInventoryYN() && !customer.isReallocationYN() && !customer.isStockCountYN() && customer.isSendToLaundryYN()
				&& !customer.isReceiveFromLaundryYN();
	}

	private boolean isJustReceiveFromLaundry(Customer customer) {
		return !customer.isInventoryYN() && !customer.isReallocationYN() && !customer.isStockCountYN() && !customer.isSendToLaundryYN()
				&& customer.isReceiveFromLaundryYN();
	}

	@Override
	public void actionSynchronize() {
	}

	@Override
	public void actionYes() {
		// Asks for the phone permission; once it is granted, onPermissionGranted places the
		// customer-service call.
		PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_PHONE);
	}

	/**
	 * Dials the logged-in web user's customer-service number with ACTION_CALL only when the SIM is
	 * ready; if no TelephonyManager is available the state counts as unknown and the missing-SIM
	 * toast is shown.
	 */
	private void callCustomerService() {
		String webUserCustServicePhoneNo = LinenAssistantApp.getLastLoggedInWebUser().getCustServicePhone();
		String uri = "tel:" + webUserCustServicePhoneNo;
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		int simState = tm != null ? tm.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
		if (simState != TelephonyManager.SIM_STATE_READY) {
			CustomToast.showLong(this, getResources().getString(R.string.msgMissingSim));
		} else {
			startActivity(intent);
		}
	}

	@Override
	public void actionNo() {
		return;
	}

	@Override
	public void actionNow() {
		actionUpload(true);
	}

	@Override
	public void actionLater() {
		actionUpload(false);
	}

	/**
	 * The answer comes back through actionRememberYes or actionRememberNo, and both start the
	 * download.
	 */
	private void showStockRotationInfoDialog() {
		FragmentManager fm = getFragmentManager();
		QuestionYesNoDialog questionYesNoDialog = new QuestionYesNoDialog();
		String message = getString(R.string.msgStockRotationDownloadCheck);

		Bundle extras = new Bundle();
		extras.putString("PARAM_TITLE", getString(R.string.titleQuestion));
		extras.putString("PARAM_MESSAGE", message);
		extras.putBoolean("PARAM_SHOW", true);
		questionYesNoDialog.setArguments(extras);
		questionYesNoDialog.show(fm, "");
	}

	@Override
	public void actionRememberYes() {
		callDownloadAction();
	}

	@Override
	public void actionRememberNo() {
		callDownloadAction();
	}

	/**
	 * Public counterpart of the date setup in onCreate; it refreshes both date labels and, through
	 * getLastDownloadDate, the start button's enabled state.
	 */
	public void updateLastSyncDate() {
		Date lsd = getLastDownloadDate();
		if (lsd != null) {
			tvLastDownloadDate.setText(Utils.formatDateUsingDeviceSettings(this, lsd, true));
		} else {
			tvLastDownloadDate.setText(getResources().getString(R.string.nothingDownloadedYet));
		}

		Date lsu = getLastUploadedDate();
		if (lsu != null) {
			tvLastUploadedDate.setText(Utils.formatDateUsingDeviceSettings(this, lsu, true));
		} else {
			tvLastUploadedDate.setText(getResources().getString(R.string.nothingUploadedYet));
		}
	}

	private boolean existsCountsAfterDeadline() {
		// Asks the count transaction manager whether any counts exist past the deadline; the
		// upload button's click handler reads this before uploading.
		return DatabaseHelper.getInstance().getCountTransactionDbManager().existsCountsAfterDeadline();
	}

	private void showDeadlineWarningMessage(String message) {
		FragmentManager fm = getFragmentManager();
		QuestionConfirmCancelDialog questionConfirmCancelDialog = new QuestionConfirmCancelDialog();

		Bundle extras = new Bundle();
		extras.putString("PARAM_TITLE", getString(R.string.titleWarning));
		extras.putString("PARAM_MESSAGE", message);
		questionConfirmCancelDialog.setArguments(extras);
		questionConfirmCancelDialog.show(fm, "");
	}

	@Override
	public void actionConfirm() {
		actionUpload();
	}

	@Override
	public void onPermissionGranted(PermissionsUtil requester) {
		callCustomerService();
	}

	@Override
	public void actionCancel() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes the result to PermissionsUtil, which leads to onPermissionGranted and the
		// customer-service call when the phone permission was granted.
		PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_PHONE);
	}

}
