/*
 * Builds the device tab in a fixed order: onCreateView reads the access mode from the hosting
 * SettingsActivity, finds the views, loads the stored preferences into them, then enables or
 * disables them. The Bluetooth spinner is filled first without any paired devices. In edit mode it
 * is filled again once the connect permission is granted. blueToothDevices and the spinner's
 * adapter are rebuilt together, so a spinner position always indexes the matching BlueToothDevice.
 * SettingsActivity calls initDeliveryNoteBarcodeTypeSpinner and setValuesForActivity from outside,
 * so both return early until the views exist.
 */
package abs.la.activity.adapters;

import abs.la.LaLog;
import abs.la.R;
import abs.la.activity.SettingsActivity;
import abs.la.activity.SettingsActivity.BarcodeReaderType;
import abs.la.activity.SettingsActivity.UHFTagReaderType;
import abs.la.dao.BlueToothDevice;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.util.PermissionsUtil;
import abs.la.webservice.AsyncTaskManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings tab for the readers and device options. It loads the stored values into its views and
 * hands them back through setValuesForActivity, so a save keeps what this tab shows unchanged.
 * Spinner positions are the codes of the SettingsActivity enums: the UHF list is codes 0 to 5,
 * the barcode list codes 0 to 6, and the delivery-note list (no NONE) codes 1 to 6.
 */
public class ActivityScreenDeviceFragment extends Fragment implements PermissionsUtil.PermissionListener {

	/**
	 * Log entries of this tab appear under the "SettingsActivity" tag.
	 */
	private static final String TAG = "SettingsActivity";
	/**
	 * These values are compared with SettingsActivity.getAccessMode(): view disables every input
	 * and edit enables them.
	 */
	public static final int ACCESS_MODE_VIEW = 1;
	public static final int ACCESS_MODE_EDIT = 2;

	private Spinner spinnerUhfReaderType, spinnerBarcodeReaderType, spinnerBarcodeReaderTypeDN,
	                spinnerBluetoothDevice, spinnerDownloadStockRotation;
	private LinearLayout layoutBarcodeReaderTypeDN;
	private SeekBar seekBarAntennaPower;
	private TextView txtAntennaPowerValue;
	private Switch switchSoundNotification, switchMultiread, switchAutoDownloadUpload, switchPhysicalKeyboard,
	               switchStockCountScan;
	/**
	 * Stays null until onCreateView; the public entry points and the permission callback check it
	 * before touching any view.
	 */
	private View rootView = null;
	/**
	 * Created on the first onResume and kept on later resumes.
	 */
	private AsyncTaskManager taskManager;
	/**
	 * Holds view until onCreateView reads the real mode from the activity.
	 */
	private int accessMode = ACCESS_MODE_VIEW;

	/**
	 * The stored delivery-note reader, handed back while its spinner is hidden.
	 */
	private int storedBarcodeReaderTypeDN = BarcodeReaderType.objectToCode(BarcodeReaderType.NONE);
	/**
	 * Starts as the stored address, then is replaced by the address selected on screen before each
	 * refill. Null or blank means no device.
	 */
	private String storedBlueToothDeviceAddress;
	/**
	 * Kept in step with spinnerBluetoothDeviceAdapter, entry for entry; index 0 is always the
	 * "none" entry, whose address is null.
	 */
	private final List<BlueToothDevice> blueToothDevices = new ArrayList<BlueToothDevice>();
	/**
	 * Holds only display names; the matching addresses live in blueToothDevices at the same
	 * positions.
	 */
	private ArrayAdapter<String> spinnerBluetoothDeviceAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_activity_settings_screen_2, container, false);
		// The cast requires the fragment to be hosted by SettingsActivity; under any other
		// activity it throws ClassCastException.
		accessMode = ((SettingsActivity) getActivity()).getAccessMode();

		// Order matters: mapObjectToView needs the views found by initViews, and setAccessMode
		// then enables or disables views that are already filled.
		initViews();
		mapObjectToView();
		setAccessMode();
		// The listener is attached after the stored values are loaded.
		seekBarAntennaPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label follows the bar as it moves; mapObjectToView sets its starting text.
				txtAntennaPowerValue.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		// In edit mode the paired devices are listed once the Bluetooth permission is there.
		if (accessMode == ACCESS_MODE_EDIT)
			PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_BLUETOOTH_CONNECT);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (taskManager == null) {
			taskManager = new AsyncTaskManager();
		}
	}

	private void initViews() {
		spinnerUhfReaderType         = (Spinner) rootView.findViewById(R.id.spinnerUhfReaderType);
		spinnerBarcodeReaderType     = (Spinner) rootView.findViewById(R.id.spinnerBarcodeReaderType);
		layoutBarcodeReaderTypeDN    = (LinearLayout) rootView.findViewById(R.id.layoutBarcodeReaderTypeDN);
		spinnerBarcodeReaderTypeDN   = (Spinner) rootView.findViewById(R.id.spinnerBarcodeReaderTypeDN);
		spinnerBluetoothDevice       = (Spinner) rootView.findViewById(R.id.spinnerBluetoothDevice);
		seekBarAntennaPower          = (SeekBar) rootView.findViewById(R.id.seekBarAntennaPower);
		txtAntennaPowerValue         = (TextView) rootView.findViewById(R.id.txtAntennaPowerValue);
		switchSoundNotification      = (Switch) rootView.findViewById(R.id.switchSoundNotification);
		switchMultiread              = (Switch) rootView.findViewById(R.id.switchMultiread);
		switchAutoDownloadUpload     = (Switch) rootView.findViewById(R.id.switchAutoDownloadUpload);
		spinnerDownloadStockRotation = (Spinner) rootView.findViewById(R.id.spinnerDownloadStockRotation);
		switchPhysicalKeyboard       = (Switch) rootView.findViewById(R.id.switchPhysicalKeyboard);
		switchStockCountScan         = (Switch) rootView.findViewById(R.id.switchStockCountScan);

		// Built empty here; fillBluetoothDevices puts in its entries.
		spinnerBluetoothDeviceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
		spinnerBluetoothDevice.setAdapter(spinnerBluetoothDeviceAdapter);
	}

	private void mapObjectToView() {
		// Null when no preferences are stored, which the branch below handles.
		DevicePreferences devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
		// Without stored preferences the values are the SettingsActivity defaults.
		int antennaPower = ((SettingsActivity) getActivity()).getAntennaPower();
		// With the default receive mode the delivery-note reader stays hidden, and
		// storedBarcodeReaderTypeDN keeps its NONE code for saving.
		int receiveFromLaundry = DevicePreferences.RL_DO_NOT_RECEIVE_DN;
		if (devicePreferences != null) {
			// Stored codes are used directly as spinner positions; for example, barcode code 4
			// selects the fifth entry.
			spinnerUhfReaderType.setSelection(devicePreferences.getUhfTagReaderType());
			spinnerBarcodeReaderType.setSelection(devicePreferences.getBarcodeReaderType());
			storedBarcodeReaderTypeDN = devicePreferences.getBarcodeReaderTypeDN();
			// The delivery-note list has no NONE entry, so positions are codes minus one: stored
			// code 3 selects position 2. Code 0 leaves the spinner at its first entry, and the
			// value handed back while the row is hidden stays 0.
			if (storedBarcodeReaderTypeDN > 0)
				spinnerBarcodeReaderTypeDN.setSelection(storedBarcodeReaderTypeDN - 1);
			storedBlueToothDeviceAddress = devicePreferences.getBlueToothDeviceAddress();
			antennaPower = devicePreferences.getAntennaPower();
			switchSoundNotification.setChecked(devicePreferences.isSoundNotification());
			switchMultiread.setChecked(devicePreferences.isMultiread());
			switchAutoDownloadUpload.setChecked(devicePreferences.isAutoDownloadUpload());
			spinnerDownloadStockRotation.setSelection(devicePreferences.getDownloadStockRotationInfo());
			switchPhysicalKeyboard.setChecked(devicePreferences.isPhysicalKeyboard());
			switchStockCountScan.setChecked(devicePreferences.isStockCountScan());
			receiveFromLaundry = devicePreferences.getReceiveFromLaundry();
		}
		seekBarAntennaPower.setProgress(antennaPower);
		txtAntennaPowerValue.setText(String.valueOf(antennaPower));
		setDeliveryNoteBarcodeTypeVisible(receiveFromLaundry == DevicePreferences.RL_SINGLE_DN_PER_SCAN);
		// The first fill has no paired devices, so the spinner holds "none" plus the stored
		// address, if there is one, and the stored choice is selectable even without the Bluetooth
		// permission.
		fillBluetoothDevices(new ArrayList<BluetoothDevice>());
	}

	/**
	 * The first entry is "none" with no address. The stored address stays selectable even when
	 * the device is not paired now, so a save does not drop it.
	 */
	private void fillBluetoothDevices(List<BluetoothDevice> bondedDevices) {
		// The list is rebuilt from scratch each time, so entries from an earlier fill never pile
		// up.
		blueToothDevices.clear();
		blueToothDevices.add(new BlueToothDevice(getString(R.string.txtNone), null));
		int selected = 0;
		for (BluetoothDevice device : bondedDevices) {
			// A paired device without a name is listed under its address.
			String name = device.getName() != null ? device.getName() : device.getAddress();
			blueToothDevices.add(new BlueToothDevice(name, device.getAddress()));
			// The entry whose address equals the remembered one becomes the selection; if several
			// match, the last one wins.
			if (device.getAddress().equals(storedBlueToothDeviceAddress))
				selected = blueToothDevices.size() - 1;
		}
		// A remembered address that is not among the paired devices is appended as an entry named
		// by its address and selected. A null or blank address leaves "none" selected.
		if (selected == 0 && storedBlueToothDeviceAddress != null && !storedBlueToothDeviceAddress.trim().equals("")) {
			blueToothDevices.add(new BlueToothDevice(storedBlueToothDeviceAddress, storedBlueToothDeviceAddress));
			selected = blueToothDevices.size() - 1;
		}
		// The adapter is refilled in the same order as blueToothDevices, so positions keep
		// matching.
		spinnerBluetoothDeviceAdapter.clear();
		for (BlueToothDevice device : blueToothDevices)
			spinnerBluetoothDeviceAdapter.add(device.getName());
		spinnerBluetoothDevice.setSelection(selected);
	}

	@Override
	public void onPermissionGranted(PermissionsUtil permissionsUtil) {
		// Does nothing when the views have not been created.
		if (rootView == null)
			return;
		// The choice shown now is kept when the list is refilled.
		BlueToothDevice current = blueToothDevices.get(spinnerBluetoothDevice.getSelectedItemPosition());
		storedBlueToothDeviceAddress = current.getAddress();
		List<BluetoothDevice> bondedDevices = new ArrayList<BluetoothDevice>();
		// getBondedDevices may throw SecurityException without the connect permission. It is
		// logged, and the refill then works as with no paired devices, keeping "none" and the
		// remembered address.
		try {
			BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
			if (adapter != null)
				bondedDevices.addAll(adapter.getBondedDevices());
		} catch (SecurityException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		fillBluetoothDevices(bondedDevices);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The result is handed to PermissionsUtil with this fragment as listener for the Bluetooth
		// connect request.
		PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_BLUETOOTH_CONNECT);
	}

	/**
	 * Only 1 and 2 are handled, like the other tabs.
	 */
	private void setAccessMode() {
		// Any other mode value leaves the views enabled as inflated.
		if (accessMode == ACCESS_MODE_VIEW) {
			setDeviceButtonsEnable(false);
		} else if (accessMode == ACCESS_MODE_EDIT) {
			setDeviceButtonsEnable(true);
		}
	}

	private void setDeviceButtonsEnable(boolean b) {
		spinnerUhfReaderType.setEnabled(b);
		spinnerBarcodeReaderType.setEnabled(b);
		// The delivery-note spinner follows the mode even while its row is hidden.
		spinnerBarcodeReaderTypeDN.setEnabled(b);
		spinnerBluetoothDevice.setEnabled(b);
		seekBarAntennaPower.setEnabled(b);
		switchSoundNotification.setEnabled(b);
		switchMultiread.setEnabled(b);
		switchAutoDownloadUpload.setEnabled(b);
		spinnerDownloadStockRotation.setEnabled(b);
		switchPhysicalKeyboard.setEnabled(b);
		switchStockCountScan.setEnabled(b);
	}

	private void setDeliveryNoteBarcodeTypeVisible(boolean visible) {
		// GONE, not INVISIBLE, so the hidden row takes no space in the layout.
		layoutBarcodeReaderTypeDN.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The delivery-note reader is shown only when receive-from-laundry scans one delivery note
	 * per scan (RL_SINGLE_DN_PER_SCAN).
	 */
	public void initDeliveryNoteBarcodeTypeSpinner() {
		if (rootView == null)
			return;
		// The receive-from-laundry spinner's position is compared directly with
		// RL_SINGLE_DN_PER_SCAN, so its positions must equal the RL codes.
		Spinner spinnerReceiveFromLaundry = ((SettingsActivity) getActivity()).getPreferencesFragment().getSpinnerReceiveFromLaundry();
		setDeliveryNoteBarcodeTypeVisible(spinnerReceiveFromLaundry.getSelectedItemPosition() == DevicePreferences.RL_SINGLE_DN_PER_SCAN);
	}

	/**
	 * Returns null before onCreateView has run.
	 */
	public Spinner getBarCodeDeviceTypeDeliveryNoteSpinner() {
		return spinnerBarcodeReaderTypeDN;
	}

	/**
	 * Does nothing before the views exist, as SettingsActivity calls it through the adapter at any
	 * time.
	 */
	public void setValuesForActivity() {
		if (rootView == null)
			return;
		SettingsActivity activity = (SettingsActivity) getActivity();
		activity.setUhfTagReaderType(UHFTagReaderType.codeToObject(spinnerUhfReaderType.getSelectedItemPosition()));
		activity.setBarcodeReaderType(BarcodeReaderType.codeToObject(spinnerBarcodeReaderType.getSelectedItemPosition()));
		// While the row is visible the code is position plus one, so position 2 saves code 3;
		// while it is hidden the stored code is handed back unchanged.
		activity.setBarcodeReaderTypeDN(BarcodeReaderType.codeToObject(layoutBarcodeReaderTypeDN.getVisibility() == View.VISIBLE
				? spinnerBarcodeReaderTypeDN.getSelectedItemPosition() + 1 : storedBarcodeReaderTypeDN));
		// The selected position indexes blueToothDevices, so choosing "none" hands over an entry
		// with a null address.
		activity.setBlueToothDevice(blueToothDevices.get(spinnerBluetoothDevice.getSelectedItemPosition()));
		activity.setAntennaPower(seekBarAntennaPower.getProgress());
		activity.setSoundNotification(switchSoundNotification.isChecked());
		activity.setMultiread(switchMultiread.isChecked());
		activity.setAutoDownloadUpload(switchAutoDownloadUpload.isChecked());
		// The stock-rotation position is passed on as the stored value itself.
		activity.setDownloadStockRotationInfo(spinnerDownloadStockRotation.getSelectedItemPosition());
		activity.setPhysicalKeyboard(switchPhysicalKeyboard.isChecked());
		activity.setStockCountScan(switchStockCountScan.isChecked());
	}
}
