/*
 * Runs the connection tab of the settings screen. It shows the stored host, port, custom path and
 * connection switches, and lets them be edited only when the hosting SettingsActivity reports edit
 * mode. It hands the current values back when the activity calls setValuesForActivity.
 * onCreateView looks up the views, applies the access mode, fills the views from the stored device
 * preferences, and only then attaches listeners. The custom-URL switch toggles the connection
 * layout and either clears host and port or fills them from the "RFL" entry of
 * BrandedCustomerSettingsEnum, and the custom-path switch controls whether the path field can be
 * edited.
 */
package abs.la.activity.adapters;

import abs.la.R;
import abs.la.activity.SettingsActivity;
import abs.la.customize.BrandedCustomerSettingsEnum;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.util.IPHostTextWatcher;
import abs.la.util.InputFilterMinMax;
import abs.la.webservice.AsyncTaskManager;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ActivityScreenConnectionFragment extends Fragment {

	public static final int ACCESS_MODE_VIEW = 1;
	public static final int ACCESS_MODE_EDIT = 2;

	// connection
	private EditText editHostIP;
	private EditText editPort;
	private EditText editCustomPath;
	private Switch switchCustomWebPath;
	private Switch switchSecureConnection;
	private RelativeLayout layoutConnection;
	private Switch switchWsType;
	private Switch switchCustomURL;
	private TextView txtCustomURL;
	private View rootView = null;
	private AsyncTaskManager taskManager;
	private int accessMode = ACCESS_MODE_VIEW;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_activity_settings_screen_1, container, false);
		initializeConnectionTab();
		accessMode = ((SettingsActivity) getActivity()).getAccessMode();
		setAccessMode();
		// Runs after setAccessMode because it narrows the path field, which edit mode enables
		// unconditionally.
		mapObjectToView();
		// Listeners are attached last so the setChecked calls made while loading do not fire them;
		// otherwise a stored custom-URL flag would overwrite the loaded host and port.
		addListenersOnComponents();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Created on the first resume only and kept across later ones.
		if (taskManager == null) {
			taskManager = new AsyncTaskManager();
		}
	}

	private void initializeConnectionTab() {
		// connection tab
		editHostIP = (EditText) rootView.findViewById(R.id.editHostIP);
		editPort = (EditText) rootView.findViewById(R.id.editPort);
		layoutConnection = (RelativeLayout) rootView.findViewById(R.id.layoutConnection);
		// The port accepts 0 to 65535, and the length filter caps input at five characters, the
		// digit count of 65535.
		editPort.setFilters(new InputFilter[]{new InputFilterMinMax(getActivity(), String.valueOf(0), String.valueOf(65535)), new InputFilter.LengthFilter(5)});
		switchCustomWebPath = (Switch) rootView.findViewById(R.id.switchCustomWebPath);

		txtCustomURL = (TextView) rootView.findViewById(R.id.txtCustomURL);
		switchCustomURL = (Switch) rootView.findViewById(R.id.switchCustomURL);

		switchSecureConnection = (Switch) rootView.findViewById(R.id.switchSecureConnection);
		switchWsType = (Switch) rootView.findViewById(R.id.switchWsType);
		editCustomPath = (EditText) rootView.findViewById(R.id.editCustomPath);
	}

	private void addListenersOnComponents() {
		// The watcher receives both the host field and the secure-connection switch.
		editHostIP.addTextChangedListener(new IPHostTextWatcher(editHostIP, switchSecureConnection));
		switchCustomWebPath.setOnCheckedChangeListener((compoundButton, value) -> {
			// The path field is editable only when the switch is on and the mode is edit; with the
			// switch on in view mode it stays disabled.
			editCustomPath.setEnabled(switchCustomWebPath.isChecked() && accessMode == ACCESS_MODE_EDIT);
			if (!switchCustomWebPath.isChecked()) {
				// Unchecking clears the typed path, so a stale path is not handed to the activity.
				editCustomPath.setText(null);
			}
		});

		switchCustomURL.setOnCheckedChangeListener((compoundButton, value) -> {
			setLayoutConnectionVisibility(switchCustomURL.isChecked());
			// The switch's new value chooses between clearing the fields and filling in the
			// branded details.
			setBrandedCustomerConnectionDetails(value);
		});
	}

	private void setAccessMode() {
		// Only the two known modes change the controls; any other value leaves them as the layout
		// set them.
		if (accessMode == ACCESS_MODE_VIEW) {
			editHostIP.setEnabled(false);
			editPort.setEnabled(false);
			switchCustomWebPath.setEnabled(false);
			switchSecureConnection.setEnabled(false);
			switchWsType.setEnabled(false);
			editCustomPath.setEnabled(false);
			switchCustomURL.setEnabled(false);
		} else if (accessMode == ACCESS_MODE_EDIT) {
			editHostIP.setEnabled(true);
			editPort.setEnabled(true);
			switchCustomWebPath.setEnabled(true);
			switchSecureConnection.setEnabled(true);
			switchWsType.setEnabled(true);
			editCustomPath.setEnabled(true);
			switchCustomURL.setEnabled(true);
		}
	}

	private void mapObjectToView() {
		// connection tab
		DevicePreferences devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
		if (devicePreferences != null) {
			editHostIP.setText(devicePreferences.getHostIP());
			// The stored int port is shown as decimal text, so 8080 becomes "8080".
			editPort.setText(Integer.toString(devicePreferences.getPortNumber()));
			switchCustomWebPath.setChecked(devicePreferences.isCustomWebPath());
			switchSecureConnection.setChecked(devicePreferences.isSecureConnection());
			switchWsType.setChecked(devicePreferences.isRestWebService());
			editCustomPath.setText(devicePreferences.getCustomPath());
			switchCustomURL.setChecked(devicePreferences.isCustomURL());
		}
		editCustomPath.setEnabled(switchCustomWebPath.isChecked() && accessMode == ACCESS_MODE_EDIT);
		// The custom-URL label and switch are made visible regardless of the stored flag.
		setCustomURLVisibility();
		setLayoutConnectionVisibility(switchCustomURL.isChecked());
	}

	private void setCustomURLVisibility() {
		txtCustomURL.setVisibility(View.VISIBLE);
		switchCustomURL.setVisibility(View.VISIBLE);
	}

	private void setLayoutConnectionVisibility(boolean isVisible) {
		// GONE also removes the layout's space, unlike INVISIBLE.
		layoutConnection.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private void setBrandedCustomerConnectionDetails(boolean value) {
		DevicePreferences devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
		// Nothing changes when no preferences are stored.
		if (devicePreferences != null) {
			// Checked clears host and port for manual entry; unchecked fills host, port and the
			// secure flag from the "RFL" entry.
			if (value) {
				editHostIP.setText("");
				editPort.setText("");
			} else {
				editHostIP.setText(BrandedCustomerSettingsEnum.getUrl("RFL"));
				editPort.setText(String.valueOf(BrandedCustomerSettingsEnum.getPort("RFL")));
				switchSecureConnection.setChecked(BrandedCustomerSettingsEnum.isSecured("RFL"));
			}
		}
	}

	/**
	 * Text fields are passed as strings, or null when they have no text, and switches as booleans;
	 * nothing is persisted here.
	 */
	public void setValuesForActivity() {
		((SettingsActivity) getActivity()).setTxtHost(editHostIP.getText() != null ? editHostIP.getText().toString() : null);
		((SettingsActivity) getActivity()).setTxtPort(editPort.getText() != null ? editPort.getText().toString() : null);
		((SettingsActivity) getActivity()).setCustomPath(switchCustomWebPath.isChecked());
		((SettingsActivity) getActivity()).setSecure(switchSecureConnection.isChecked());
		((SettingsActivity) getActivity()).setRestWebService(switchWsType.isChecked());
		((SettingsActivity) getActivity()).setTxtCustomPath(editCustomPath.getText() != null ? editCustomPath.getText().toString() : null);
		((SettingsActivity) getActivity()).setCustomURL(switchCustomURL.isChecked());
	}
}
