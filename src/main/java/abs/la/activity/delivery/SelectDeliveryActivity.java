/*
 * Lets the user choose delivery notes to receive, then opens ScanReceivedProductsActivity with
 * them stored through LinenAssistantApp.setLastSelectedDeliveryNotes. Delivery dates and their
 * notes come from the packing note header database manager. On each resume, refreshData sets
 * visibility, then loads the dates and toggle, then builds the list, which depends on the dates
 * just loaded. Notes can be chosen by ticking rows and pressing start, or by tapping a row. A code
 * can also be typed or scanned into the text field, or arrive from the reader handler, the MBA5
 * scan callback or the scanner observer; each of these routes ends in searchForDeliveryNote.
 * Bluetooth and ORCA50 reader set-up in onStart and teardown in onStop happen only in
 * RL_SINGLE_DN_PER_SCAN mode.
 */
package abs.la.activity.delivery;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.StringTool2;
import abs.la.activity.BluetoothDeviceActivity;
import abs.la.activity.SettingsActivity.BarcodeReaderType;
import abs.la.activity.adapters.DeliveryNoteListAdapter;
import abs.la.dao.DeliveryNote;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.SimpleMessageDialog;
import abs.la.reading.rfid.InventoryModel;
import abs.la.reading.rfid.ReadingHandler;
import abs.la.util.CustomToast;
import abs.la.util.MultiStateToggleButton;
import abs.la.util.PermissionsUtil;
import abs.la.util.ToggleButton;
import abs.la.util.Utils;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravano.TDScannerHelper;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Inherits mBluetoothAdapter, mScanner, mBarcodeReaderMBA5, reconnectThreadMonitor, the commander
 * and the connecting callbacks overridden below from BluetoothDeviceActivity.
 */
public class SelectDeliveryActivity extends BluetoothDeviceActivity {

	public static final String TAG = SelectDeliveryActivity.class.getName();
	private Button btnStartScan;
	private MultiStateToggleButton toggleButton;
	private TextView txtDeliveryDate;
	private ListView deliveryNoteListView;
	private LinearLayout layoutDeliveryDate;
	private LinearLayout layoutScanDeliveryNote;
	private InventoryModel mModel;
	private View connectivityIndicator;
	private CheckBox chKDeliveryNotes;
	private DeliveryNoteListAdapter listAdapter;
	private EditText scanDeliveryNote;


	/**
	 * Filled by setUpToggleButton; fillDeliveryNoteList indexes it, so setUpToggleButton must run
	 * before it, as refreshData does.
	 */
	private List<Long> deliveryDates;
	/**
	 * Notes of deliveryDates.get(1) when two or more dates exist, otherwise of get(0).
	 */
	List<DeliveryNote> lastDateDeliveryNoteList;
	/**
	 * Assigned only when two or more dates exist; otherwise it keeps whatever it held before.
	 */
	List<DeliveryNote> secondLastDateDeliveryNoteList;
	/**
	 * Notes handed to the scanning screen; each path that starts scanning from here builds it as a
	 * new list.
	 */
	List<DeliveryNote> selectedDeliveryNoteList;
	/**
	 * The list shown and edited. It is the same object as one of the two date lists, so
	 * setSelected on its notes changes that list too.
	 */
	List<DeliveryNote> deliveryNoteList;

	private BluetoothDeviceActivity.ReconnectingThread reconnectingThread;
	private int receiveFromLaundrySetting;
	private int toggleButtonSelection = 1;//1-last Day,2-SecondLast Day


	/**
	 * Flipped on each doWhileConnecting call, so the indicator blinks while a connection is being
	 * made.
	 */
	private boolean green = false;
	/**
	 * Select-all state kept apart from the checkbox. The checkbox listener flips it without
	 * reading isChecked, so refreshCheckAllState and the toggle listener must resync it.
	 */
	private boolean areAllChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_delivery);

		// Read only once here, so a changed setting needs the activity to be recreated.
		// RL_MANUALLY_SELECT_DN shows the date, toggle, start button and select-all. Any other
		// value shows the scan field instead.
		receiveFromLaundrySetting = LinenAssistantApp.getDevicePreferences().getReceiveFromLaundry();
		init();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setScanningActivityOpenedForBarcodeReader();
		// The MBA5 reader is started on every resume, whatever the receive mode, and stopped again
		// in onPause.
		if(LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() == BarcodeReaderType
				.objectToCode(BarcodeReaderType.MBA5)) {
			initMBA5BarcodeReader();
		}
		// Rebuilt on every resume, so on return from scanning the notes are reloaded and the
		// stored selection is reapplied.
		refreshData();
	}

	protected void init() {
		btnStartScan = (Button) findViewById(R.id.start_scan_button);
		toggleButton = (MultiStateToggleButton) findViewById(R.id.toggleButton);
		layoutDeliveryDate = (LinearLayout) findViewById(R.id.layoutShowDeliveryDate);
		layoutScanDeliveryNote = (LinearLayout) findViewById(R.id.layoutScanDeliveryNote);
		txtDeliveryDate = (TextView) findViewById(R.id.txtDeliveryDate);
		scanDeliveryNote = (EditText) findViewById(R.id.editScanDeliveryNote);
		connectivityIndicator = findViewById(R.id.conectivityIndicator);
		chKDeliveryNotes = (CheckBox) findViewById(R.id.chKDeliveryNotes);
		
	}

	protected void initListeners() {
		
		// Collects ticked notes from the shown date's list only; ticks on the other date's notes
		// are not included.
		btnStartScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				selectedDeliveryNoteList = new ArrayList<>();

				for (DeliveryNote note : deliveryNoteList) {
					if (note.isSelected()) {
						selectedDeliveryNoteList.add(note);
					}
				}

				// With nothing ticked a warning dialog is shown and no screen is opened.
				if (selectedDeliveryNoteList.isEmpty()) {
					showNoDeliveryNoteSelectedDialog();
					return;
				}
				LinenAssistantApp.setLastSelectedDeliveryNotes(selectedDeliveryNoteList);
				goToScanReceivedProductsActivity();
			}
		});
		
		// setChecked(false) runs the checkbox listener only if the box was ticked; with
		// areAllChecked true, that unticks every note of the new list. Then areAllChecked is
		// forced false either way.
		toggleButton.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
			
			@Override
			public void onValueChanged(int position) {
				toggleButtonSelection = position;
				refreshListViewData();
				chKDeliveryNotes.setChecked(false);
				areAllChecked = false;
			}
		});

		scanDeliveryNote.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Line-break parsing is done only for the INTEGRATED reader, or when no
				// preferences exist; other reader types deliver codes through their own callbacks.
				if(null != LinenAssistantApp.getDevicePreferences() &&
						LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() !=
								BarcodeReaderType.objectToCode(BarcodeReaderType.INTEGRATED)) {
					return;
				}
				// A scan ends with a line break. Example: "123\n456\n" loses its last char to
				// become "123\n456", and the split below keeps "123".
				if(scanDeliveryNote.getText().toString().contains("\n")||
						scanDeliveryNote.getText().toString().contains("\r\n")){
					String productCode = scanDeliveryNote.getText().toString();
					productCode=productCode.substring(0, productCode.length()-1);
					scanDeliveryNote.removeTextChangedListener(this); // prevent infinite loop

					String[] p =productCode.split("\n");
					productCode=(p.length>0) ? p[0]:productCode;
					scanDeliveryNote.setText(productCode);
					scanDeliveryNote.addTextChangedListener(this);
					// The listener is back on at this point, so the clearing setText("") below
					// passes through afterTextChanged again; empty text has no line break, so
					// nothing more happens.
					searchForDeliveryNote(scanDeliveryNote.getText().toString());
					// Cleared so that the next scan is not appended to this code.
					scanDeliveryNote.setText("");
				}
			}
		});
		
		// The key-up event is consumed without action, so one Enter press searches once: on
		// key-down, or on an IME action that has no event.
		scanDeliveryNote.setOnEditorActionListener((v, actionId, event) -> {
			if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
				return true;
			}
			searchForDeliveryNote(scanDeliveryNote.getText().toString());
			scanDeliveryNote.setText("");
			return true;
		});
		chKDeliveryNotes.setOnCheckedChangeListener(onCheckedChangeListener);
	}


	protected void refreshData() {
		setVisibility();
		setUpToggleButton();
		refreshListViewData();
	}

	/**
	 * Creates a new adapter and click listener on each call instead of updating the old adapter;
	 * the last flag tells the adapter whether single-note-per-scan mode is on.
	 */
	private void refreshListViewData() {

		fillDeliveryNoteList();
		deliveryNoteListView = (ListView) findViewById(R.id.listDeliveryNotes);
		listAdapter = new DeliveryNoteListAdapter(getApplicationContext(), this, deliveryNoteList, receiveFromLaundrySetting == DevicePreferences.RL_SINGLE_DN_PER_SCAN);
		deliveryNoteListView.setAdapter(listAdapter);
		
		deliveryNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With RL_SINGLE_DN_PER_SCAN, tapping a row opens scanning for that note alone.
				// Otherwise a tap does nothing here.
				if (receiveFromLaundrySetting == DevicePreferences.RL_SINGLE_DN_PER_SCAN) {

					selectedDeliveryNoteList = new ArrayList<>();

					selectedDeliveryNoteList.add((DeliveryNote) parent.getItemAtPosition(position));

					LinenAssistantApp.setLastSelectedDeliveryNotes(selectedDeliveryNoteList);

					goToScanReceivedProductsActivity();
				}
			}
			
		});


	}

	private void fillDeliveryNoteList() {

		// With two or more dates, selection 1 shows the notes of deliveryDates.get(1) and
		// selection 2 those of get(0). Later dates are not used. With no delivery date the list
		// is empty.
		if(deliveryDates.size() >1){
			lastDateDeliveryNoteList = DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().getDeliveryNoteList(deliveryDates.get(1));
			secondLastDateDeliveryNoteList = DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().getDeliveryNoteList(deliveryDates.get(0));
		}else{
			lastDateDeliveryNoteList = deliveryDates.isEmpty() ? new ArrayList<DeliveryNote>() : DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().getDeliveryNoteList(deliveryDates.get(0));
		}

		deliveryNoteList = toggleButtonSelection == 1
				? lastDateDeliveryNoteList : secondLastDateDeliveryNoteList;



		// The selection this screen stored before opening scanning is still in the app on return.
		// It is reapplied through contains, which uses DeliveryNote.equals, and then cleared so it
		// is applied only once.
		if(LinenAssistantApp.getLastSelectedDeliveryNotes() != null && !LinenAssistantApp.getLastSelectedDeliveryNotes().isEmpty()){
			selectedDeliveryNoteList = LinenAssistantApp.getLastSelectedDeliveryNotes();
			for (DeliveryNote note : deliveryNoteList) {
				if(selectedDeliveryNoteList.contains(note)) note.setSelected(true);
			}
			LinenAssistantApp.setLastSelectedDeliveryNotes(null);
		}
	}


	/**
	 * Manual mode shows date, toggle, start and select-all and hides the scan field; the other
	 * modes do the reverse. setUpToggleButton runs next in refreshData and resets the date and
	 * toggle visibility from the number of dates, whatever the mode.
	 */
	private void setVisibility() {
		layoutScanDeliveryNote.setVisibility(receiveFromLaundrySetting == DevicePreferences.RL_MANUALLY_SELECT_DN ? View.GONE : View.VISIBLE);
		layoutDeliveryDate.setVisibility(receiveFromLaundrySetting == DevicePreferences.RL_MANUALLY_SELECT_DN ? View.VISIBLE : View.GONE);
		toggleButton.setVisibility(receiveFromLaundrySetting == DevicePreferences.RL_MANUALLY_SELECT_DN ? View.VISIBLE : View.GONE);
		btnStartScan.setVisibility(receiveFromLaundrySetting == DevicePreferences.RL_MANUALLY_SELECT_DN ? View.VISIBLE : View.GONE);
		chKDeliveryNotes.setVisibility(receiveFromLaundrySetting == DevicePreferences.RL_MANUALLY_SELECT_DN ? View.VISIBLE : View.GONE);
		// The indicator starts visible only with multiread on, Bluetooth enabled and a reader type
		// that is neither INTEGRATED nor NONE; the connecting callbacks change it later.
		connectivityIndicator.setVisibility(LinenAssistantApp.getDevicePreferences().isMultiread() && mBluetoothAdapter.isEnabled() && LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN()!=BarcodeReaderType.objectToCode(BarcodeReaderType.INTEGRATED)  && LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN()!=BarcodeReaderType.objectToCode(BarcodeReaderType.NONE)
				? View.VISIBLE : View.GONE);
		
		// No Bluetooth-off warning is shown for the NONE, INTEGRATED, ORCA50 and MBA5 reader
		// types.
		if(!mBluetoothAdapter.isEnabled() && LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() !=BarcodeReaderType.objectToCode(BarcodeReaderType.NONE) && LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() !=BarcodeReaderType.objectToCode(BarcodeReaderType.INTEGRATED) && LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() !=BarcodeReaderType.objectToCode(BarcodeReaderType.ORCA50) 
				&&LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() !=BarcodeReaderType.objectToCode(BarcodeReaderType.MBA5)){
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.msgBluetooth), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Dates are compared as the longs Utils.fromDateToLong gives, and today-1 is taken as
	 * yesterday. Both views are hidden first, so each call shows exactly what the current dates
	 * allow.
	 */
	public void setUpToggleButton() {

		Long today = Utils.fromDateToLong(Utils.getSysDate());

		deliveryDates = DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().getDeliveryDates();

		toggleButton.setVisibility(View.GONE);
		layoutDeliveryDate.setVisibility(View.GONE);
		// No delivery date yet (e.g. just after install): neither the date nor the toggle is shown.
		if (deliveryDates.isEmpty())
			return;

		// A single date is shown as text, as "today" when it equals today's value; the toggle
		// stays hidden.
		if(deliveryDates.size() == 1){
			layoutDeliveryDate.setVisibility(View.VISIBLE);
			Long deliveryDate = deliveryDates.get(0);

			String formattedDate = deliveryDate.equals(today) ? getResources().getString(R.string.txtToday):
					Utils.getDayMonthAndYear(new Date(Utils.fromLongToDate(deliveryDate).getTime()));
			txtDeliveryDate.setText(formattedDate);
			return;
		}

		toggleButton.setVisibility(View.VISIBLE);


		Long lastDay = deliveryDates.get(0);
		Long secondLastDay = deliveryDates.get(1);


		// The first label, from get(0), is yesterday or a formatted date and is never checked
		// against today. The second, from get(1), is today, yesterday or a formatted date.
		CharSequence[] toggleButtonElements = {
				lastDay.equals(today-1L)?getResources().getString(R.string.txtYesterday):Utils.getDayMonthAndYear(new Date(Utils.fromLongToDate(lastDay).getTime())),
				secondLastDay.equals(today)?getResources().getString(R.string.txtToday):secondLastDay.equals(today-1L)?getResources().getString(R.string.txtYesterday):
						Utils.getDayMonthAndYear(new Date(Utils.fromLongToDate(secondLastDay).getTime()))
		};

		// The pair passed on follows toggleButtonSelection: with selection 1 the first element
		// gets false, with 2 the second one does.
		boolean[] initiallyDisabled = {false, true};
		boolean[] initiallyDisabledSecond = {true, false};

		toggleButton.enableMultipleChoice(false);
		toggleButton.setElements(toggleButtonElements, null, toggleButtonSelection==1 ? initiallyDisabled : initiallyDisabledSecond);

	}

	/**
	 * Also true for an empty list, since 0 ticked equals 0 total.
	 */
	private boolean areAllDeliveryNotesSelected() {

		int total = deliveryNoteList.size();

		int selectedCount = 0;

		for (DeliveryNote note : deliveryNoteList) {
			if (note.isSelected()) {
				selectedCount++;
			}
		}

		return selectedCount == total;
	}

	/**
	 * Used by select-all; the notes are changed in place, so only a redraw is needed.
	 */
	private void checkDeliveryNotes() {
		for (DeliveryNote note : deliveryNoteList) {
			note.setSelected(true);
		}
		setNewDataOnAdapter();
	}

	private void unCheckDeliveryNotes() {

		for (DeliveryNote note : deliveryNoteList) {
			note.setSelected(false);
		}
		setNewDataOnAdapter();
	}

	/**
	 * Posts the redraw to the UI thread, so it can be called from any thread.
	 */
	public void setNewDataOnAdapter() {

		runOnUiThread(new Runnable() {
			public void run() {
				listAdapter.notifyDataSetChanged();
			}
		});
	}


	/**
	 * Acts on areAllChecked rather than isChecked. Example: with the flag false, a click ticks
	 * every note and sets it true; the next click unticks them all and sets it false.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if (areAllChecked) {
				unCheckDeliveryNotes();
				areAllChecked = false;
			} else {
				checkDeliveryNotes();
				areAllChecked = true;
			}
		}
	};


	/**
	 * Shown when start is pressed with no note ticked.
	 */
	private void showNoDeliveryNoteSelectedDialog() {
		FragmentManager fm = getFragmentManager();
		SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog();
		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getString(R.string.titleWarning));
		args.putString("PARAM_MESSAGE", getString(R.string.msgNoDeliveryNoteSelected));
		simpleMessageDialog.setArguments(args);
		simpleMessageDialog.show(fm, "");
	}


	/**
	 * Given to InventoryModel in initBluetoothDevice. Only notifications starting with "BC:" are
	 * searched, and nothing is done when the reader type is NONE or INTEGRATED.
	 */
	private ReadingHandler<SelectDeliveryActivity> getScannerHandler() {
		return new ReadingHandler<SelectDeliveryActivity>(this) {
			@Override
			public void handleMessage(Message msg, SelectDeliveryActivity target) {

				// Handle the message as per the message type
				try {
					switch (msg.what) {
						case InventoryModel.MESSAGE_NOTIFICATION:
							String stringData = (String) msg.obj;

							if (stringData == null)
								break;
							if(null != LinenAssistantApp.getDevicePreferences() && (LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() == BarcodeReaderType
									.objectToCode(BarcodeReaderType.NONE)||
									LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() == BarcodeReaderType
											.objectToCode(BarcodeReaderType.INTEGRATED)) ){
								break;
							}
							if (stringData.startsWith("BC:")) {

								stringData = getBarCode(stringData);
								searchForDeliveryNote(stringData);
								LaLog.d(TAG, stringData, null);
							}

						default:
							break;
					}
				} catch (Exception e) {
					LaLog.e(TAG, e.getMessage(), e);
				}

			}
		};

	}


	/**
	 * Searches only the shown date's list. Example: "0042" parses to 42 and matches note number
	 * 42, while "42A" or a 19-digit code never matches.
	 */
	private void searchForDeliveryNote(String stringData) {
		for (DeliveryNote note : deliveryNoteList) {

			// Only a code of digits can match (any other code, empty too, gets the message below).
			// Only the first note with that number is opened, alone, as the selection.
			if (stringData != null && stringData.matches("\\d{1,18}") && Long.parseLong(stringData) == note.getNoteNumber()) {
				selectedDeliveryNoteList = new ArrayList<>();
				selectedDeliveryNoteList.add(note);
				LinenAssistantApp.setLastSelectedDeliveryNotes(selectedDeliveryNoteList);
				goToScanReceivedProductsActivity();
				return;
			}
		}
		// The dialog is posted to the UI thread because reader callbacks also call this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showNoDeliveryNoteForSelectedDateDialog();
			}
		});
	}

	/**
	 * No extras are sent; the selected notes reach the next screen through LinenAssistantApp.
	 */
	private void goToScanReceivedProductsActivity() {
		Intent scanReceivedProductsActivity = new Intent(SelectDeliveryActivity.this, ScanReceivedProductsActivity.class);
		startActivity(scanReceivedProductsActivity);
	}


	/**
	 * With a stored Bluetooth address, the device is set up directly, or through PermissionsUtil
	 * on API 31 and above, where onBluetoothPermissionGranted below runs the same set-up. Without
	 * an address only the ORCA50 type is started.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if(receiveFromLaundrySetting == DevicePreferences.RL_SINGLE_DN_PER_SCAN){
			if(null != LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress()  && !LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress().trim().equals("")){
				if (Build.VERSION.SDK_INT >= 31){
					PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_BLUETOOTH_CONNECT);
				}else{
					initBluetoothDevice();
				}
			}else {
				if(LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN()==BarcodeReaderType.objectToCode(BarcodeReaderType.ORCA50)){
					connectToOrcaScanReader();
					initScanner();
				}
			}
		}
	}

	/**
	 * Adds the commander's responders and a new InventoryModel whose handler passes barcodes to
	 * searchForDeliveryNote. The connection itself is opened only when isTSLBarcodeReaderDN holds
	 * and Bluetooth is on.
	 */
	private void initBluetoothDevice() {
		AsciiCommander currentCommander = getCommander();
		currentCommander.addResponder(new LoggerResponder());
		currentCommander.addSynchronousResponder();
		mModel = new InventoryModel();
		mModel.setCommander(getCommander());
		mModel.setHandler(getScannerHandler());
		mModel.setEnabled(true);

		if(isTSLBarcodeReaderDN()) {
			if (mBluetoothAdapter.isEnabled()){
				connectToTSLDevice();
				new BluetoothDeviceActivity.TSLAsyncTaskConnecting().execute();
			}
		}
	}

	/**
	 * Uses the same condition as onStart. For the remaining external reader types, the
	 * reconnecting thread is woken through reconnectThreadMonitor and joined before the device is
	 * disconnected, so it cannot reconnect afterwards.
	 */
	@Override
	public void onStop() {
		if(receiveFromLaundrySetting == DevicePreferences.RL_SINGLE_DN_PER_SCAN && null != LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress() && !LinenAssistantApp.getDevicePreferences().getBlueToothDeviceAddress().trim().equals("")){

			if (mModel != null) {
				mModel.setEnabled(false);
			}
			if(LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() !=BarcodeReaderType.objectToCode(BarcodeReaderType.INTEGRATED) 
					&& LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() !=BarcodeReaderType.objectToCode(BarcodeReaderType.NONE) 
					&& LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() !=BarcodeReaderType.objectToCode(BarcodeReaderType.ORCA50)
					&& LinenAssistantApp.getDevicePreferences().getBarcodeReaderTypeDN() !=BarcodeReaderType.objectToCode(BarcodeReaderType.MBA5)){
				LinenAssistantApp.setScanningActivityClosed(true);
				
				if (reconnectingThread != null) {
					reconnectingThread.setMustStop(true);
					synchronized (reconnectThreadMonitor) {
						reconnectThreadMonitor.notifyAll();
					}

					try {
						reconnectingThread.join();
					} catch (InterruptedException e) {
						// Ignore but log
						LaLog.e(TAG, e.getMessage(), e);
					}
					reconnectingThread = null;
				}
				
				// A connected device is disconnected now; one still connecting is left to a
				// DisconnectingThread.
				if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) {
					disconnectDeviceNew();
				} else if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTING) {
					new DisconnectingThread().start();
				}
				
			}

		}
		super.onStop();
	}

	@Override
	protected void doWhileConnecting() {
		runOnUiThread(new Runnable() {
			public void run() {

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

	/**
	 * Once connected, the indicator stays visible; the blinking from doWhileConnecting ends here.
	 */
	@Override
	protected void doAfterConnection() {
		runOnUiThread(new Runnable() {
			public void run() {
				connectivityIndicator.setVisibility(View.VISIBLE);
				alertOnDevice();
			}
		});
	}

	/**
	 * Shown when a typed or scanned code matches no note of the shown date.
	 */
	private void showNoDeliveryNoteForSelectedDateDialog() {
		FragmentManager fm = getFragmentManager();

		SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog();

		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getString(R.string.titleWarning));
		args.putString("PARAM_MESSAGE", getString(R.string.noDeliveryNote));
		simpleMessageDialog.setArguments(args);
		simpleMessageDialog.show(fm, "");
	}

	/**
	 * Syncs the box and areAllChecked with the rows while the listener is detached; with the
	 * listener attached, setChecked would tick or untick every note.
	 */
	public void refreshCheckAllState() {

		chKDeliveryNotes.setOnCheckedChangeListener(null);

		chKDeliveryNotes.setChecked(areAllDeliveryNotesSelected());
		areAllChecked = areAllDeliveryNotesSelected();

		chKDeliveryNotes.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void onBluetoothPermissionGranted() {
		initBluetoothDevice();
	}


	/**
	 * Any failure is only logged, which can leave mScanner unset; onPause checks it for null.
	 */
	private void initScanner(){
		try{
			mScanner = TDScannerHelper.getDefaultHelper();
			mScanner.registerObserver(scannerObserver);
			mScanner.setRunFlag(false);
		}catch(Exception e){
			LaLog.e(TAG, e.getMessage(), e);
		}
	}
	/**
	 * Runs in every mode, so the MBA5 reader started in onResume is always stopped here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mScanner != null)
			mScanner.setRunFlag(true);
		stopMBABarcodeReader();
	}

	/**
	 * Results arrive in barcodeScanCallback, which hands them to searchForDeliveryNote.
	 */
	@Override
	protected void scanBarcodeWithMBA() {
		if(mBarcodeReaderMBA5 != null){
			mBarcodeReaderMBA5.scan();
			mBarcodeReaderMBA5.setScanCallback(barcodeScanCallback);
		}
	}


	/**
	 * A length below 1 means nothing was read and a toast is shown; otherwise the first length
	 * bytes are decoded with the platform default charset.
	 */
	public Barcode2DWithSoft.ScanCallback barcodeScanCallback = new Barcode2DWithSoft.ScanCallback() {

		@Override
		public void onScanComplete(int i, int length, byte[] data) {

			if (length < 1) {
				CustomToast.showShort(SelectDeliveryActivity.this, R.string.txtMBABarcodeNotRead);
			}else{
				String result = new String(data, 0, length);
				searchForDeliveryNote(result);
			}
		}

	};

	/**
	 * Decodes the whole byte array with the charset StringTool2 picks for it; if decoding throws
	 * an IOException, the scan is dropped.
	 */
	Observer scannerObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			if(data instanceof byte[]){
				byte[] code = (byte[]) data;
				try {
					String result = new String(StringTool2.subBytes(code,0,code.length),StringTool2.charsetName(StringTool2.subBytes(code,0,code.length)));
					searchForDeliveryNote(result);
				}
				catch (IOException e){
				}				
			}
		}
	};

}
