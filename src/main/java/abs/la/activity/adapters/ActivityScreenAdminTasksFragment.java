/*
 * Runs the admin tab of the settings screen. onCreateView inflates the layout, reads the view or
 * edit access mode from the hosting SettingsActivity, wires the buttons, loads the stored debug
 * flag and then enables or disables the controls by that mode. The erase and database-export
 * buttons only open dialogs, with the title and message passed as arguments. The heap-dump button
 * goes through a storage permission check first, and the export itself runs from
 * onPermissionGranted. The debug switch stays local until the activity calls setValuesForActivity.
 */
package abs.la.activity.adapters;

import abs.la.R;
import abs.la.activity.SettingsActivity;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.ExportDatabaseDialog;
import abs.la.dialogs.QuestionYesNoDialog;
import abs.la.dialogs.SimpleMessageDialog;
import abs.la.util.PermissionsUtil;
import abs.la.util.Utils;
import abs.la.webservice.AsyncTaskManager;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ActivityScreenAdminTasksFragment extends Fragment implements PermissionsUtil.PermissionListener {

	private static final String TAG = "SettingsActivity";
	private static final int OPTION_EMPTY_DB = 1;
	public static final int ACCESS_MODE_VIEW = 1;
	public static final int ACCESS_MODE_EDIT = 2;

	private Button btnEmptyDB;
	private Button btnExportDB;
	private Button btnExportHD;
	private Switch switchDebugMode;
	private View rootView = null;
	private DevicePreferences devicePreferences;
	private AsyncTaskManager taskManager;
	private int accessMode = ACCESS_MODE_VIEW;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_activity_settings_screen_3, container, false);
		// The host must be a SettingsActivity, or this cast fails.
		accessMode = ((SettingsActivity) getActivity()).getAccessMode();
		// Runs before the other steps because listeners, mapping and access mode all dereference
		// the view fields it fills.
		initializeAdminTasksTab();
		addListenersOnComponents();
		mapObjectToView();
		setAccessMode();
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

	/**
	 * Only the two known modes change the controls; any other value leaves each one as the layout
	 * set it.
	 */
	private void setAccessMode() {
		if (accessMode == ACCESS_MODE_VIEW) {
			switchDebugMode.setEnabled(false);
			btnEmptyDB.setEnabled(false);
			btnExportDB.setEnabled(false);
			btnExportHD.setEnabled(false);
		} else if (accessMode == ACCESS_MODE_EDIT) {
			switchDebugMode.setEnabled(true);
			btnEmptyDB.setEnabled(true);
			btnExportDB.setEnabled(true);
			btnExportHD.setEnabled(true);
		}
	}

	private void initializeAdminTasksTab() {
		switchDebugMode = (Switch) rootView.findViewById(R.id.switchDebugMode);
		btnEmptyDB = (Button) rootView.findViewById(R.id.btnEmptyDB);
		btnExportDB = (Button) rootView.findViewById(R.id.btnExportDB);
		btnExportHD = (Button) rootView.findViewById(R.id.btnExportHD);
	}

	private void addListenersOnComponents() {
		btnEmptyDB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askEraseDataFromDatabase();
			}
		});

		btnExportDB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				String msg = getResources().getString(R.string.txtInsertPassForDB);

				ExportDatabaseDialog md = new ExportDatabaseDialog();
				Bundle args = new Bundle();
				args.putString("PARAM_TITLE", getString(R.string.titleInfo));
				args.putString("PARAM_MESSAGE", msg);
				md.setArguments(args);
				md.show(fm, "");
			}
		});
		// The click only asks PermissionsUtil to check storage access; the dump is written from
		// onPermissionGranted.
		btnExportHD.setOnClickListener(view -> PermissionsUtil.checkPermissionAndDoAction(ActivityScreenAdminTasksFragment.this, PermissionsUtil.REQUEST_STORAGE));
	}

	private void exportHeapDump() {
		// The helper writes the dump and returns the file name, which is used only to build the
		// path shown to the user.
		String fileName = Utils.exportHeapDumpToFile(rootView.getContext());
		exportHeapDumpToFile(fileName);
	}

	/**
	 * The activity calls this to copy the switch state into itself; toggling the switch alone
	 * stores nothing.
	 */
	public void setValuesForActivity() {
		((SettingsActivity) getActivity()).setDebugMode(switchDebugMode.isChecked());
	}

	private void mapObjectToView() {
		devicePreferences = DatabaseHelper.getInstance().getDevicePreferencesDbManager().getDevicePreferences();
		// With no stored preferences the switch keeps its layout default.
		if (devicePreferences != null) {
			switchDebugMode.setChecked(devicePreferences.isDebugMode());
		}
	}

	private void askEraseDataFromDatabase() {
		// Uses the activity's platform fragment manager, while the export dialog uses this
		// fragment's manager.
		android.app.FragmentManager fm = getActivity().getFragmentManager();
		QuestionYesNoDialog md = new QuestionYesNoDialog();
		int countTransactionCount = DatabaseHelper.getInstance().getCountTransactionDbManager().getAllNotExportedTransactionsNo();
		int scanTransactionCount = DatabaseHelper.getInstance().getScanTransactionDbManager().getAllNotExportedTransactionsNo();
		String msg = getString(R.string.msgEraseDB);
		// Unexported count and scan transactions are summed; for example, 0 counts and 3 scans
		// give 3, so the warning gains the extra paragraph.
		if ((countTransactionCount + scanTransactionCount) > 0) {
			msg = getString(R.string.msgEraseDB) + "\n\n" + getString(R.string.msgEraseDBScansAndCounts);
		}
		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getString(R.string.titleWarning));
		args.putString("PARAM_MESSAGE", msg);
		md.setArguments(args);
		md.show(fm, "");
	}

	private void exportHeapDumpToFile(String fileName) {
		try {
			String msg;
			// The path is rebuilt from the external storage root, the Downloads directory and the
			// returned name; with root "/storage/emulated/0" and name "dump1" it ends in
			// "/storage/emulated/0/Download/dump1".
			msg = getString(R.string.msgHeapDumpSaved) + " \n\n" + " PATH: \n\n" + Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
			showHeapDumpMessageDialog(msg);
		} catch (Exception e) {
			// Any exception while building the message shows the not-saved message instead.
			showHeapDumpMessageDialog(getString(R.string.msgDatabaseNotSaved));
		}
	}

	private void showHeapDumpMessageDialog(String msg) {
		android.app.FragmentManager fm = getActivity().getFragmentManager();
		SimpleMessageDialog md = new SimpleMessageDialog();
		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getString(R.string.titleInfo));
		args.putString("PARAM_MESSAGE", msg);
		md.setArguments(args);
		md.show(fm, "");
	}


	@Override
	public void onPermissionGranted(PermissionsUtil permissionsUtil) {
		exportHeapDump();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes the result on with this fragment as the listener and the storage request code.
		PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults,
				this, PermissionsUtil.REQUEST_STORAGE);
	}

}
