/*
 * Shows the device preference switches and spinners on one settings tab, fills them from the
 * stored device preferences and hands the chosen values back to the hosting SettingsActivity.
 * onCreateView finds the views, fills the spinners and sets module-dependent visibility, loads the
 * stored values, enables or disables the controls by the activity's access mode, and only then
 * attaches the receive-from-laundry listener. Spinner positions, not labels, are what gets stored,
 * so the order of entries in each adapter is part of the stored data. Choosing one
 * receive-from-laundry option reaches into the device tab to default its delivery note barcode
 * reader.
 */
package abs.la.activity.adapters;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.SettingsActivity;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.webservice.AsyncTaskManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ActivityScreenPreferencesFragment extends Fragment{

	private static final String TAG = "SettingsActivity"; 
	private View rootView = null;
	private Switch switchRememberCredentials, switchProductSequence, switchShowNormStock, switchScanProductFmSize,
	               switchShowDeliveryQty;
	private Spinner spinnerOrderChoice, spinnerConfirmOrders, spinnerReceiveFromLaundry;
	private LinearLayout layoutReceiveFromLaundry;
	private Switch switchAutoSync;
	private TextView textShowStandardDeliveryQty;
	private AsyncTaskManager taskManager;
	private DevicePreferences devicePreferences; 
	
	/**
	 * Access mode codes read from SettingsActivity; the fragment starts in view mode until
	 * onCreateView replaces the value.
	 */
	public static final int ACCESS_MODE_VIEW = 1;
	public static final int ACCESS_MODE_EDIT = 2;
	private int accessMode = ACCESS_MODE_VIEW;
	
	private ArrayAdapter<String> spinnerOrderChoiceAdapter;
	private ArrayAdapter<String> spinnerConfirmOrdersAdapter;
	private ArrayAdapter<String> spinnerReceiveFromLaundryAdapter;
	
	/**
	 * Order matters here: views must be found and spinner adapters filled before mapObjectToView
	 * applies stored positions, and the access mode is applied after the values so the controls
	 * show the stored state either way.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This app-level copy is replaced by the database copy in mapObjectToView, which the item
        // listener later reads.
        devicePreferences = LinenAssistantApp.getDevicePreferences();
        
		rootView = inflater.inflate(R.layout.fragment_activity_settings_screen_4, container, false);

		// The cast requires the host to be a SettingsActivity; any other host throws
		// ClassCastException.
		accessMode = ((SettingsActivity) getActivity()).getAccessMode();
		
		initializePreferencesTasksTab();
		mapObjectToView();
		setAccessMode();
	
		initializeListener();
		return rootView;
	}

	/**
	 * The task manager is created once and kept across later resumes.
	 */
	public void onResume() {
		super.onResume();
		if (taskManager == null) {
			taskManager = new AsyncTaskManager();
		}
	}

	/**
	 * Any accessMode other than the two codes leaves the controls enabled or disabled as the
	 * layout defines them.
	 */
	private void setAccessMode() {
		
		/*
		 * 2 different access modes available:
		 * 1) View mode - the preference elements are read only
		 * 2) Edit mode - the preference elements can be changed
		 */
		
		if (accessMode == ACCESS_MODE_VIEW) {
			setDevicePreferencesButtonsEnable(false);
			
		} else if (accessMode == ACCESS_MODE_EDIT) {
			setDevicePreferencesButtonsEnable(true);
		}
	}
	
	/**
	 * Only the nine input controls are toggled; the delivery quantity label and the
	 * receive-from-laundry layout keep their state.
	 */
	private void setDevicePreferencesButtonsEnable(boolean b) {
		switchRememberCredentials.setEnabled(b);
		switchProductSequence.setEnabled(b);
		switchShowNormStock.setEnabled(b);
		switchScanProductFmSize.setEnabled(b);
		switchShowDeliveryQty.setEnabled(b);
		spinnerOrderChoice.setEnabled(b);
		spinnerConfirmOrders.setEnabled(b);
		spinnerReceiveFromLaundry.setEnabled(b);
		switchAutoSync.setEnabled(b);
	}

	/**
	 * Spinners are filled here, before mapObjectToView, so stored positions select existing
	 * entries.
	 */
	private void initializePreferencesTasksTab() {
		initViews();
		initSpinnerOrderChoice();
		initSpinnerConfirmOrder();
		setVisibilityOfReceiveFromLaundryLayout();
		setVisibilityOfExtendedDelivery();
		initSpinnerReceiveFromLaundry();
	}

	private void initViews() {
		switchProductSequence 		   = (Switch)rootView.findViewById(R.id.switchProductSequence);
		switchRememberCredentials      = (Switch)rootView.findViewById(R.id.switchRememberCredentials);
		switchShowNormStock			   = (Switch)rootView.findViewById(R.id.switchShowNormStockLevel);
		switchScanProductFmSize 	   = (Switch)rootView.findViewById(R.id.switchScanProdFMSize);
		switchShowDeliveryQty 		   = (Switch)rootView.findViewById(R.id.switchShowStandardDeliveryQty);
		textShowStandardDeliveryQty    = (TextView)rootView.findViewById(R.id.txtShowStandardDeliveryQty);
		spinnerOrderChoice 			   = (Spinner)rootView.findViewById(R.id.spinnerOrderChoice);
		spinnerConfirmOrders 		   = (Spinner)rootView.findViewById(R.id.spinnerConfirmOrders);
		spinnerReceiveFromLaundry      = (Spinner) rootView.findViewById(R.id.spinnerReceiveFromLaundry);
		layoutReceiveFromLaundry       = (LinearLayout) rootView.findViewById(R.id.layoutReceiveFromLaundry);
		switchAutoSync			       = (Switch)rootView.findViewById(R.id.switchAutoSync);
	}

	/**
	 * Entry order defines the stored codes 0 to 2, and the item listener compares the position
	 * with DevicePreferences.RL_SINGLE_DN_PER_SCAN, so the order must match that constant.
	 */
	private void initSpinnerReceiveFromLaundry() {
		spinnerReceiveFromLaundryAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item);
		spinnerReceiveFromLaundry.setAdapter(spinnerReceiveFromLaundryAdapter);

		spinnerReceiveFromLaundryAdapter.add(getResources().getString(R.string.spRL1));
		spinnerReceiveFromLaundryAdapter.add(getResources().getString(R.string.spRL2));
		spinnerReceiveFromLaundryAdapter.add(getResources().getString(R.string.spRL3));
	}
	
	private void initSpinnerConfirmOrder() {
		spinnerConfirmOrdersAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item);
		spinnerConfirmOrders.setAdapter(spinnerConfirmOrdersAdapter);

		spinnerConfirmOrdersAdapter.add(getResources().getString(R.string.spCO1));
		spinnerConfirmOrdersAdapter.add(getResources().getString(R.string.spCO2));
		spinnerConfirmOrdersAdapter.add(getResources().getString(R.string.spCO3));
	}

	/**
	 * Five entries, so the stored order choice is used directly as an index from 0 to 4.
	 */
	private void initSpinnerOrderChoice() {
		spinnerOrderChoiceAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item);
		spinnerOrderChoice.setAdapter(spinnerOrderChoiceAdapter);

		spinnerOrderChoiceAdapter.add(getResources().getString(R.string.orderChoiceDoNotShow1));
		spinnerOrderChoiceAdapter.add(getResources().getString(R.string.orderChoiceDoNotShow2));
		spinnerOrderChoiceAdapter.add(getResources().getString(R.string.orderChoiceShow1));
		spinnerOrderChoiceAdapter.add(getResources().getString(R.string.orderChoiceShow2));
		spinnerOrderChoiceAdapter.add(getResources().getString(R.string.orderChoiceShow3));
	}
	
	/**
	 * Visible by default; hidden only when a web user has logged in and lacks the
	 * SHIPMENTCHECKSCAN module, so with no logged-in user the layout stays visible.
	 */
	private void setVisibilityOfReceiveFromLaundryLayout() {
		layoutReceiveFromLaundry.setVisibility(View.VISIBLE);
		if (LinenAssistantApp.getLastLoggedInWebUser() != null &&
			!LinenAssistantApp.hasModule("SHIPMENTCHECKSCAN")) {
			layoutReceiveFromLaundry.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only ever makes the switch and its label visible; without a logged-in user or the module
	 * they keep the visibility from the layout.
	 */
	private void setVisibilityOfExtendedDelivery() {
		if (LinenAssistantApp.getLastLoggedInWebUser() != null &&
			LinenAssistantApp.hasModule("LASAEXTENDEDORDERING")) {
			switchShowDeliveryQty.setVisibility(View.VISIBLE);
			textShowStandardDeliveryQty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must be called while the view exists, since the fields are bound in onCreateView; spinner
	 * positions are passed as the stored codes.
	 */
	public void setValuesForActivity() {
		// values get set in the SettingsActivity
		((SettingsActivity) getActivity()).setRememberCredentials(switchRememberCredentials.isChecked());
		((SettingsActivity) getActivity()).setProductSequenceChangesAllowed(switchProductSequence.isChecked());
		((SettingsActivity) getActivity()).setShowNormStockLevel(switchShowNormStock.isChecked());
		((SettingsActivity) getActivity()).setScanProductFmSize(switchScanProductFmSize.isChecked());
		((SettingsActivity) getActivity()).setShowStandardDeliveryQty(switchShowDeliveryQty.isChecked());
		((SettingsActivity) getActivity()).setOrderChoice(spinnerOrderChoice.getSelectedItemPosition());
		((SettingsActivity) getActivity()).setConfirmOrders(spinnerConfirmOrders.getSelectedItemPosition());
		((SettingsActivity) getActivity()).setReceiveFromLaundry(spinnerReceiveFromLaundry.getSelectedItemPosition());
		((SettingsActivity) getActivity()).setAutoSync(switchAutoSync.isChecked());
	}

	/**
	 * Replaces the field with the database copy; when none is stored only remember credentials is
	 * checked and every other control keeps its layout default.
	 */
	private void mapObjectToView() {
		devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();

		if (devicePreferences != null) {
			switchRememberCredentials.setChecked(devicePreferences.isRememberCredentialsAllowed());
			switchProductSequence.setChecked(devicePreferences.isProductSequenceChangesAllowed());
			switchShowNormStock.setChecked(devicePreferences.isShowNormStockLevel());
			switchScanProductFmSize.setChecked(devicePreferences.isScanProductFmSize());
			switchShowDeliveryQty.setChecked(devicePreferences.isShowStandardDeliveryQty());
			spinnerOrderChoice.setSelection(devicePreferences.getOrderChoice());
			spinnerConfirmOrders.setSelection(devicePreferences.getConfirmOrders());
			spinnerReceiveFromLaundry.setSelection(devicePreferences.getReceiveFromLaundry());
			switchAutoSync.setChecked(devicePreferences.isAutoSync());
		} else {
			switchRememberCredentials.setChecked(true);
		}
	}
	
	/**
	 * Attached after the stored values are set in onCreateView.
	 */
	private void initializeListener() {
		spinnerReceiveFromLaundry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The delivery note barcode spinner is initialised on every selection, before the
				// position is checked.
				ActivityScreenDeviceFragment fragment = ((SettingsActivity) getActivity()).getDeviceFragment(); 
				// default the delivery note barcode reader to the integrated scanner when none is set
				fragment.initDeliveryNoteBarcodeTypeSpinner();
				// Example: with the single-delivery-note-per-scan position chosen and the device
				// tab's spinner position equal to the NONE code, or the stored reader being NONE,
				// the spinner moves to the INTEGRATED code minus one.
				if (position == DevicePreferences.RL_SINGLE_DN_PER_SCAN &&
					(fragment.getBarCodeDeviceTypeDeliveryNoteSpinner().getSelectedItemPosition() == SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.NONE) || 
					(devicePreferences != null && devicePreferences.getBarcodeReaderTypeDN() == SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.NONE)))) {
					
					fragment.getBarCodeDeviceTypeDeliveryNoteSpinner().setSelection
					(SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.INTEGRATED) - 1);
				} 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/**
	 * Lets the hosting activity or other tabs read the receive-from-laundry choice directly.
	 */
	public Spinner getSpinnerReceiveFromLaundry() {
		return spinnerReceiveFromLaundry;
	}

	
}
