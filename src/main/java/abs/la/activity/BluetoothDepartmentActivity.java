/*
 * Base screen that turns a scanned code into a department (consumption point) and runs the upload
 * flow for the last prepared customer. Reads arrive from one of three sources, chosen by the
 * barcode reader type in the device preferences: messages from the Bluetooth RFID commander
 * through the InventoryModel handler, the scanner helper's observer, or the MBA5 scan callback.
 * Every source ends in searchForDepartment, which hands a match to goToDepartment. The lifecycle
 * pairs set-up and teardown: onStart connects, onResume makes the task manager and starts the MBA5
 * reader, onPause halts the scanners, and onStop stops the reconnect thread and disconnects. The
 * upload path runs from askAndUpload or the dialog callbacks into UploadProcessor, which reports
 * back through the Uploader methods here.
 */
package abs.la.activity;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.StringTool2;
import abs.la.activity.SettingsActivity.BarcodeReaderType;
import abs.la.activity.stockcount.SelectDepartmentForStockCountActivity;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.ErrorTransactionDialog;
import abs.la.dialogs.QuestionConfirmCancelDialog;
import abs.la.dialogs.QuestionConfirmOrdersDialog;
import abs.la.dialogs.SimpleMessageDialog;
import abs.la.processors.UploadProcessor;
import abs.la.processors.Uploader;
import abs.la.processors.rest.SynchronizeRestProcessor;
import abs.la.reading.rfid.InventoryModel;
import abs.la.reading.rfid.ReadingHandler;
import abs.la.util.CustomToast;
import abs.la.util.PermissionsUtil;
import abs.la.webservice.AsyncTaskManager;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dravano.TDScannerHelper;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BluetoothDepartmentActivity extends BluetoothDeviceActivity implements Uploader, QuestionConfirmOrdersDialog.QuestionConfirmOrderDialogListener,
		ErrorTransactionDialog.ErrorTransactionDialogListener, QuestionConfirmCancelDialog.QuestionConfirmCancelDialogListener, PermissionsUtil.PermissionListener {
	/**
	 * Filled by the uploader through setMessageAfterUpload and shown once by
	 * showMessageAfterUpload, which then resets it to null so the same text is not shown after a
	 * later upload.
	 */
	private String messageAfterUpload = null;

	public BluetoothDepartmentActivity() {
    }

	public static final String TAG = BluetoothDepartmentActivity.class.getName();
	/**
	 * Flipped on every doWhileConnecting call so the connectivity indicator blinks while a
	 * connection is being made.
	 */
	protected boolean green = false;
	/**
	 * Recreated on every onResume and handed to each UploadProcessor, so it is null until the
	 * first resume.
	 */
	protected AsyncTaskManager taskManager;
	protected View connectivityIndicator;
	protected InventoryModel mModel;
	/**
	 * Searched by searchForDepartment for every scan; the loop does not check for null, so it must
	 * be set before any read can arrive.
	 */
	protected List<ConsumptionPoint> consumptionPoints;
	/**
	 * Stopped, woken and joined in onStop before the device is disconnected.
	 */
	protected ReconnectingThread reconnectingThread;
	/**
	 * Result code that onActivityResult treats as a request to upload.
	 */
	public static final int AUTOSYNC = 1;

	@Override
	public void onStart() {
		super.onStart();

		// The Bluetooth path needs a non-blank device address and a reader type that is neither
		// ORCA50 nor MBA5. For example, an address with a TSL reader goes here, ORCA50 goes to the
		// else branch whatever the address, and MBA5 starts nothing here because onResume sets it
		// up.
		if(LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress() != null && !LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress().trim().equals("") && ((LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != BarcodeReaderType.objectToCode(BarcodeReaderType.ORCA50)) && LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != BarcodeReaderType.objectToCode(BarcodeReaderType.MBA5))) {
			// From Android 12 (API 31) Bluetooth connect is a runtime permission, so
			// initialisation waits for the grant; onBluetoothPermissionGranted then runs
			// initBluetoothDevice.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
				PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_BLUETOOTH_CONNECT);
			}
			else {
				initBluetoothDevice();
			}


		}else if(LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() == BarcodeReaderType.objectToCode(BarcodeReaderType.ORCA50)) {
			connectToOrcaScanReader();
			initScanner();
		}
	}
	/**
	 * Wires a logger and a synchronous responder to the commander and builds the InventoryModel
	 * with the scanner handler, so reads come back as messages to getScannerHandler. It then
	 * connects a TSL reader only when the adapter is on and waits for the link on a background
	 * task.
	 */
	private void initBluetoothDevice(){
		// Get the RFID commander and attach a logger
		// This allows you to see all commands and responses sent to the RFID module
		AsciiCommander commander = getCommander();

		commander.addResponder(new LoggerResponder());

		//In simple situations, a synchronous send and wait for reply can be useful
		commander.addSynchronousResponder();

		mModel = new InventoryModel();
		mModel.setCommander(getCommander());

		mModel.setHandler(getScannerHandler());
		// Enabled here and disabled again in onStop.
		mModel.setEnabled(true);

		// If we have a bluetooth adapter then see if there is a paired barcode scanner
		if (isTSLBarcodeReader() && mBluetoothAdapter.isEnabled()) {
			connectToTSLDevice();
			// Now wait for a bluetooth scanner connection
			TSLAsyncTaskConnecting taskConnect = new TSLAsyncTaskConnecting();
			taskConnect.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		setScanningActivityOpenedForBarcodeReader();

		taskManager = new AsyncTaskManager();
		// The MBA5 reader is started on every resume and stopped in onPause by
		// stopMBABarcodeReader, so it is active only while the screen is in front.
		if(LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() == BarcodeReaderType.objectToCode(BarcodeReaderType.MBA5)) {
			initMBA5BarcodeReader();
		}
	}

	@Override
	public void onStop() {
		// Same test as in onStart, so teardown runs only for the path that onStart set up.
		if(LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress() != null && !LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress().trim().equals("") && ((LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != BarcodeReaderType.objectToCode(BarcodeReaderType.ORCA50)) && LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != BarcodeReaderType.objectToCode(BarcodeReaderType.MBA5))) {
			if (mModel != null) {
				mModel.setEnabled(false);
			}
			// INTEGRATED and NONE reader types skip the reconnect thread and the disconnect.
			if(LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != (BarcodeReaderType.objectToCode(BarcodeReaderType.INTEGRATED)) && LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != (BarcodeReaderType.objectToCode(BarcodeReaderType.NONE))) {
				LinenAssistantApp.setScanningActivityClosed(true);
				if (reconnectingThread != null) {
					// The stop flag is set first, then the monitor is notified so a thread waiting
					// on it wakes and sees the flag. The join then waits for it to exit before the
					// commander is disconnected.
					reconnectingThread.setMustStop(true);
					synchronized (reconnectThreadMonitor) {
						reconnectThreadMonitor.notifyAll();
					}
					try {
						reconnectingThread.join();
					} catch (InterruptedException e) {
						LaLog.e(getClass().getName(), e.getMessage(), e);
					}
					reconnectingThread = null;
				}

				// A connected commander is disconnected at once and one still connecting is handed
				// to a separate DisconnectingThread; any other state needs nothing.
				if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) {
					disconnectDeviceNew();
				} else if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTING) {
					new DisconnectingThread().start();
				}
			}
		}
		super.onStop();

	}

	/**
	 * Only MESSAGE_NOTIFICATION messages carrying a string that starts with "BC:" reach the
	 * department search, using the code returned by getBarCode. Any exception is logged, so one
	 * bad message does not break later ones.
	 */
	protected ReadingHandler<BluetoothDepartmentActivity> getScannerHandler() {
		return new ReadingHandler<BluetoothDepartmentActivity>(this) {

			@Override
			public void handleMessage(Message msg, BluetoothDepartmentActivity activity) {

				try {
					// 2: a barcode was read by the device
					if (msg.what == InventoryModel.MESSAGE_NOTIFICATION) {
						String inventory = (String) msg.obj;

						if (inventory == null) {
							return;
						}
						// With the INTEGRATED or NONE reader type, reads from the device are
						// ignored.
						if(LinenAssistantApp.getDevicePreferences() != null && (LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() == (BarcodeReaderType.objectToCode(BarcodeReaderType.INTEGRATED)) || LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() == (BarcodeReaderType.objectToCode(BarcodeReaderType.NONE)))) {
							return;
						}
						if (inventory.startsWith("BC:")) {
							String edpNumber = getBarCode(inventory);
							searchForDepartment(edpNumber);
							LaLog.d(getClass().getName(), edpNumber, null);
						}
					}
				} catch (Exception e) {
					LaLog.e(getClass().getName(), e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * Linear search over consumptionPoints; the first point whose scan ID equals the code exactly,
	 * case included, is opened. For example, "D12" matches a point with scan ID "D12" but not
	 * "d12". With no match, a toast is posted on the UI thread because callers can run off it;
	 * null or empty codes are dropped.
	 */
	protected void searchForDepartment(String scanCode){
		if(scanCode == null || scanCode.isEmpty()){
			return;
		}
		boolean done = false;
		for (ConsumptionPoint consumptionPoint : consumptionPoints) {
			if(scanCode.equals(consumptionPoint.getScanIDCode())){
				done = true;
				goToDepartment(consumptionPoint);
				break;
			}
		}
		if(!done){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CustomToast.showShort(BluetoothDepartmentActivity.this, getResources().getString(R.string.noScanCodeDepartment));
				}
			});
		}
	}

	/**
	 * Empty here, so a match has no effect unless a subclass overrides it.
	 */
	protected void goToDepartment(ConsumptionPoint consumptionPoint){

	}



	/**
	 * Only byte arrays are handled; they are decoded with the charset that StringTool2 picks for
	 * the whole array and then searched like any other scan.
	 */
	Observer scannerObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof byte[]) { // receive decoding data
				byte[] bytes = (byte[]) data;
				try {
					String info = new String(StringTool2.subBytes(bytes, 0, bytes.length),
							StringTool2.charsetName(StringTool2.subBytes(bytes, 0, bytes.length)));
					searchForDepartment(info);
				}
				catch (IOException e){

				}
			}
		}
	};

	/**
	 * Gets the default scanner helper, registers the observer and sets its run flag to false;
	 * onPause sets the flag to true again.
	 */
	protected void initScanner() {
		try {
			mScanner = TDScannerHelper.getDefaultHelper();

			mScanner.registerObserver(scannerObserver);
			mScanner.setRunFlag(false);
		}catch(Exception e){
		}


	}
	@Override
	protected void onPause() {
		super.onPause();
		// Null when initScanner never ran or failed before assignment.
		if(mScanner != null){
			mScanner.setRunFlag(true);
		}
		stopMBABarcodeReader();
	}

	@Override
	protected void doWhileConnecting() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// green true means this call shows the indicator and the next hides it. Starting
				// from false, the calls go invisible, visible, invisible, and so on.
				if (green) {
					connectivityIndicator.setVisibility(View.VISIBLE);
					green = false;
				} else {
					connectivityIndicator.setVisibility(View.INVISIBLE);
					green = true;
				}
			}
		});
	}

	@Override
	protected void doAfterConnection(){
		// Ends the blinking by leaving the indicator visible, then signals the device.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				connectivityIndicator.setVisibility(View.VISIBLE);
				alertOnDevice();
			}
		});
	}

	@Override
	protected void doAfterDisconnect() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void askAndUpload() {
		
		// With confirmOrders 2, the question is asked only if the query returns at least one
		// transaction. If the query fails, the count stays 0 and the upload goes ahead. Otherwise
		// the orders are confirmed only when confirmOrders is 0.
		if (LinenAssistantApp.getDevicePreferences().getConfirmOrders() == DevicePreferences.CONFIRM_ORDER_ASK_UPON_EXPORT) {
			int countConfirmed = 0;
			try {
				countConfirmed = DatabaseHelper
						.getInstance()
						.getCountTransactionDbManager()
						.getCountTransactionsForCustomer(LinenAssistantApp.getLastPreparedCustomer(), CountTransaction.STATUS_NEW, 2)
						.size();
			} catch (SQLException e) {
				LaLog.e(getClass().getName(), "", e);
			}
			if (countConfirmed > 0) {
				askAutomaticallyConfirmOrder();
			} else {
				actionUpload(LinenAssistantApp.getDevicePreferences().getConfirmOrders() == DevicePreferences.CONFIRM_ORDER_IMMEDIATELY);
			}
		} else {
			actionUpload(LinenAssistantApp.getDevicePreferences().getConfirmOrders() == DevicePreferences.CONFIRM_ORDER_IMMEDIATELY);
		}
	}

	/**
	 * Passes this activity as the Uploader, so UploadProcessor reports back through
	 * setMessageAfterUpload and actionsAfterUpload. The web service is tested before the upload
	 * starts.
	 */
	private void actionUpload(boolean confirmOrders) {
		UploadProcessor proc = new UploadProcessor(this, taskManager, LinenAssistantApp.getLastPreparedCustomer());
		proc.callTestWebServiceBeforeUpload(confirmOrders);
	}

	@Override
	public void actionYes() {
		// The call is not made here; it happens only once onPermissionGranted receives
		// REQUEST_PHONE.
		PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_PHONE);
	}

	/**
	 * Dials the web user's customer service number as a tel: URI, but only when the SIM is ready.
	 * If there is no telephony manager, the state stays unknown and the missing-SIM toast is shown
	 * instead.
	 */
	private void callCustomerService() {
		String url = LinenAssistantApp.getLastLoggedInWebUser().getCustServicePhone();
		url = "tel:" + url;
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));

		TelephonyManager telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		int simState = TelephonyManager.SIM_STATE_UNKNOWN;
		if (telMgr != null) {
			simState = telMgr.getSimState();
		}

		switch (simState) {
		case TelephonyManager.SIM_STATE_READY:
			// do phone call
			startActivity(intent);
			break;
		default:
			CustomToast.showLong(this, getResources().getString(R.string.msgMissingSim));
			break;
		}

	}

	private void showMessageAfterUpload() {
		// Nothing to show unless the uploader set a message.
		if (messageAfterUpload == null)
			return;
		FragmentManager fm = getFragmentManager();
		SimpleMessageDialog dialog = new SimpleMessageDialog();
		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getString(R.string.titleInfo));
		args.putString("PARAM_MESSAGE", messageAfterUpload);
		dialog.setArguments(args);
		dialog.show(fm, "");

		messageAfterUpload = null;
	}

	@Override
	public void setMessageAfterUpload(String message) {
		messageAfterUpload = message;
	}

	/**
	 * The user's answer comes back as actionNow or actionLater.
	 */
	private void askAutomaticallyConfirmOrder() {
		FragmentManager fm = getFragmentManager();
		QuestionConfirmOrdersDialog dialog = new QuestionConfirmOrdersDialog();
		String question = getString(R.string.msqAutomaticallyConfirmOrder);

		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getString(R.string.titleQuestion));
		args.putString("PARAM_MESSAGE", question);
		dialog.setArguments(args);
		dialog.show(fm, "");
	}

	@Override
	public void actionNow() {
		// "Now" uploads with the orders confirmed, "later" without.
		actionUpload(true);
	}

	@Override
	public void actionLater() {
		actionUpload(false);
	}	
	
	@Override
	public void actionsAfterUpload() {
		try {
			// App-level post-upload work runs before the message is shown. If it throws, the
			// message is not shown and stays stored for the next upload.
			LinenAssistantApp.doActionsAfterUpload();
			showMessageAfterUpload();
		} catch (SQLException e) {
			LaLog.e(getClass().getName(), "", e);
		}
	}



	/**
	 * Confirming the warning goes to actionConfirm, which restarts askAndUpload; cancelling does
	 * nothing.
	 */
	public void showDeadlineWarningMessage(String message) {
		FragmentManager fm = getFragmentManager();
		QuestionConfirmCancelDialog dialog = new QuestionConfirmCancelDialog();
		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getString(R.string.titleWarning));
		args.putString("PARAM_MESSAGE", message);
		dialog.setArguments(args);
		dialog.show(fm, "");
	}

	@Override
	public void actionConfirm() {
		askAndUpload();
	}

	@Override
	public void actionNo() {
	}

	@Override
	public void actionCancel() {
		
	}

	@Override
	protected void scanBarcodeWithMBA() {
		// Does nothing when the MBA5 reader was not created; otherwise the callback is set again
		// on every scan request.
		if (mBarcodeReaderMBA5 != null) {
			mBarcodeReaderMBA5.scan();
			mBarcodeReaderMBA5.setScanCallback(barcodeScanCallback);
		}
	}

	/**
	 * A length below 1 means nothing was read and shows a toast. Otherwise the first length bytes
	 * are decoded with the platform default charset and searched.
	 */
	public Barcode2DWithSoft.ScanCallback barcodeScanCallback = new Barcode2DWithSoft.ScanCallback() {
		@Override
		public void onScanComplete(int i, int length, byte[] bytes) {

			if (length < 1) {
				CustomToast.showLong(BluetoothDepartmentActivity.this, R.string.txtMBABarcodeNotRead);
			} else {
                String barCode = new String(bytes, 0, length);
				searchForDepartment(barCode);
			}
		}
	};

	@Override
	public void onPermissionGranted(PermissionsUtil permissionsUtil) {
		// The phone permission leads to a call here; the Bluetooth ones go to the base.
		if(permissionsUtil == PermissionsUtil.REQUEST_PHONE){
			callCustomerService();
		}
		// The base class is called for every permission, including phone, so its own handling
		// still runs.
		super.onPermissionGranted(permissionsUtil);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The result is offered for the phone, camera, location and Bluetooth requests in turn.
		PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_PHONE);
		PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_CAMERA);
		PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_LOCATION);
		PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_BLUETOOTH_CONNECT);
		PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_BLUETOOTH_SCAN);
	}

	/**
	 * Runs the Bluetooth set-up that onStart put off on API 31 and above.
	 */
	@Override
	public void onBluetoothPermissionGranted() {
		initBluetoothDevice();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent){
		// Any child result equal to AUTOSYNC (1) starts an upload, but only with the REST web
		// service; the request code is not checked.
		if(resultCode == AUTOSYNC) {
			if (LinenAssistantApp.getDevicePreferences().isRestWebService()) {
				actionUpload(LinenAssistantApp.getDevicePreferences().getConfirmOrders() == DevicePreferences.CONFIRM_ORDER_IMMEDIATELY);
			}
		}
		super.onActivityResult(requestCode, resultCode, dataIntent);
	}

	@Override
	public void actionSynchronize() {
		// Only the stock count department screen with auto-sync enabled downloads the other
		// internet orders.
		if(this instanceof SelectDepartmentForStockCountActivity && LinenAssistantApp.getDevicePreferences().isAutoSync()) {
			SynchronizeRestProcessor.downloadOtherInternetOrders(this);
		}
	}
}
