/*
 * Lists the current customer's departments (consumption points) for the replenishment schedule
 * passed in the intent, so that one can be picked for a stock count by tapping it, scanning its
 * code or filtering with the search box. On creation it deletes the customer's leftover
 * transactions in state 1 and consumption-point statuses of type 2. On every resume it reloads the
 * list and each department's progress status from the database, then synchronizes. A pick either
 * opens the product count screen directly or first asks for an occupation level. The dialog's OK
 * callback saves that level and then opens the department. The inherited consumptionPoints list,
 * newData and the adapter are shared between loading, filtering and picking.
 */
package abs.la.activity.stockcount;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.BluetoothDepartmentActivity;
import abs.la.activity.SettingsActivity;
import abs.la.activity.adapters.DepartmentsAdapter;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.OccupationLevelDialog;
import abs.la.util.Utils;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectDepartmentForStockCountActivity extends BluetoothDepartmentActivity implements OccupationLevelDialog.OccupationLevelDialogListener {
	private static final String TAG = SelectDepartmentForStockCountActivity.class.getName();
	/**
	 * The one list instance handed to the adapter; refreshData clears and refills it instead of
	 * replacing it, so the adapter keeps pointing at current data.
	 */
	private List<ConsumptionPoint> newData;
	private ListView listView;
	private DepartmentsAdapter consumptionPointsAdapter;
	private EditText scanEditText;
	private AutoCompleteTextView editSearch;
	/**
	 * Kept so that a later expand of the search item can remove the watcher it added before.
	 */
	private TextWatcher searchWatcher;
	/**
	 * Held so that the actionOk and actionNo callbacks can reach the dialog that is showing.
	 */
	private OccupationLevelDialog occupationLevelDialog;
	/**
	 * Its selected date drives the status lookup, the occupancy check and the date handed back on
	 * leaving, so every one of those needs this extra.
	 */
	private ReplenishmentSchedule replenishmentSchedule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_select_department_for_stock_count);
			// Read before refreshData or any click handler can use it.
			replenishmentSchedule = (ReplenishmentSchedule) getIntent().getSerializableExtra("replenishmentSchedule");
			listView = (ListView) findViewById(R.id.listDepartments);
			scanEditText = (EditText) findViewById(R.id.editScanDepartmentID);
			connectivityIndicator = findViewById(R.id.conectivityIndicator);
			View connectivityIndicatorBG = findViewById(R.id.conectivityIndicatorBG);
			// The list is only filled here if the superclass already loaded it; otherwise
			// refreshData creates the adapter on first resume.
			if (consumptionPoints != null && consumptionPoints.size() > 0)
				initDepartmentsListView();

			// getItemAtPosition reads through the adapter, so the position maps to the filtered
			// list when a search is active.
			listView.setOnItemClickListener((parent, view, position, id) -> openDepartmentActivity(position));

			scanEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (LinenAssistantApp.getDevicePreferences() != null) {
						// When preferences exist, any reader other than the integrated one returns
						// here, so only its keystroke input triggers a search; with no preferences
						// the check is skipped.
						if (LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != (SettingsActivity.BarcodeReaderType
								.objectToCode(SettingsActivity.BarcodeReaderType.INTEGRATED)))
							return;
					}
					// A scanned code ends with a line break; keep only the first line and search for it
					if (scanEditText.getText().toString().contains("\n")
							|| scanEditText.getText().toString().contains("\r\n")) {
						String text = scanEditText.getText().toString();
						// Drops the final character, then keeps the first line. Example:
						// "D12\nD13\n" becomes "D12\nD13", splits into two parts, and "D12" is
						// searched.
						String trimmedText = text.substring(0, text.length() - 1);
						// Detached around setText so that writing the trimmed text does not call
						// afterTextChanged again for this same change.
						scanEditText.removeTextChangedListener(this);
						String[] arrText = trimmedText.split("\n");
						if (arrText.length > 0)
							trimmedText = arrText[0];
						scanEditText.setText(trimmedText);
						scanEditText.addTextChangedListener(this);
						searchForDepartment(trimmedText);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
			scanEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// An editor action such as Enter searches the current text and then clears the
					// field; returning true consumes the event.
					searchForDepartment(scanEditText.getText().toString());
					scanEditText.setText(null);
					return true;
				}
			});
			// Runs once per creation, after the listeners are attached and before the first resume
			// loads the list.
			actionsAtDepartmentScreenOpen();
			// The scan field is shown only for the integrated reader. The connectivity indicator and
			// its background are shown only for the TSL1128.
			if (LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.INTEGRATED)) {
				scanEditText.setVisibility(View.GONE);
			}
			if (LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.TSL1128)) {
				connectivityIndicator.setVisibility(View.GONE);
				connectivityIndicatorBG.setVisibility(View.GONE);

			}
		} catch (Exception e) {
			// Any failure during setup is only logged, so the screen stays with whatever was set
			// up; the finally block logs the start either way.
			LaLog.e(TAG, "Failed to start SelectDepartmentForStockCountActivity", e);
		} finally {
			LaLog.d(TAG, "Started SelectDepartmentForStockCountActivity", null);

		}
	}

	private void openDepartmentActivity(int position) {
		ConsumptionPoint cp = (ConsumptionPoint) listView.getItemAtPosition(position);
		// The dialog is used only when the customer records occupancy, the schedule date is today,
		// and the department's progress status is neither 3 nor 4.
		if (LinenAssistantApp.getLastCustomer().isRecordOccupancyYN()
				&& Utils.isDateToday(replenishmentSchedule.getSelectedDate().getTime())
				&& cp.getProgressStatus() != 3L
				&& cp.getProgressStatus() != 4L) {
			try {
				OccupationLevelTransaction o = DatabaseHelper.getInstance().getOccupancyLevelDbManager().getOccupancyLevelTransactionForDepartment(
						LinenAssistantApp.getLastCustomer(), cp.getDepartmentId(), 0);
				// When there is no occupancy transaction in state 0, the one in state 1 is tried
				// instead; both may be absent, and then o stays null.
				if (o == null)
					o = DatabaseHelper.getInstance().getOccupancyLevelDbManager().getOccupancyLevelTransactionForDepartment(
							LinenAssistantApp.getLastCustomer(), cp.getDepartmentId(), 1);
				
				showOccupationDialog(cp, o);
			} catch (SQLException e) {
				LaLog.e(TAG, e.getMessage(), e);
			}

		} else {
			goToDepartment((ConsumptionPoint) listView.getItemAtPosition(position));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows status changes made on the count screen after returning
		// from it.
		refreshData();
		actionSynchronize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before leaving, the customer row stores the last scan transaction number in state 0;
		// super still runs, so the default back handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Customer c = LinenAssistantApp.getLastCustomer();
			c.setLastScanTransactionNo(DatabaseHelper.getInstance().getScanTransactionDbManager()
					.getScanTransactionNo(c, 0));
			DatabaseHelper.getInstance().getCustomerDbManager().update(c);
			
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every delete except the first has its own try, so one failing delete is logged and the later
	 * ones still run.
	 */
	private void actionsAtDepartmentScreenOpen() {
		DatabaseHelper.getInstance().getConsPointStatusDbManager().deleteConsPointStatus(LinenAssistantApp.getLastCustomer(),
				2);
		try {
			DatabaseHelper.getInstance().getCountTransactionDbManager().deleteCountTransactions(LinenAssistantApp.getLastCustomer(),
					1);
		} catch (SQLException e1) {
			LaLog.e(TAG, e1.getMessage(), e1);
		}
		try {
			DatabaseHelper.getInstance().getScanTransactionDbManager().deleteScanTransactions(LinenAssistantApp.getLastCustomer(),
					1);
		} catch (SQLException e1) {
			LaLog.e(TAG, e1.getMessage(), e1);
		}
		try {
			DatabaseHelper.getInstance().getProductSeqChangeDbManager()
					.deleteProductSeqChangeTransactions(LinenAssistantApp.getLastCustomer(), 1);
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		try {
			DatabaseHelper.getInstance().getOccupancyLevelDbManager().deleteOccupationLevelTransactions(
					LinenAssistantApp.getLastCustomer(), 1);
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	private void initDepartmentsListView() {
		consumptionPointsAdapter = new DepartmentsAdapter(getApplicationContext(), this, consumptionPoints);
		listView.setAdapter(consumptionPointsAdapter);
	}

	public void refreshData() {
		if (newData == null)
			newData = new ArrayList<>();
		else
			newData.clear();

		WebUser u = LinenAssistantApp.getLastLoggedInWebUser();
		Customer c = LinenAssistantApp.getLastCustomer();
		try {
			// If the user has any department assignments for this customer, only those departments
			// are loaded; with none, every department of the schedule is loaded.
			if (DatabaseHelper.getInstance().getWebUserDepartmentDbManager().countWebUserDepartments(u, c) > 0) {
				consumptionPoints = DatabaseHelper.getInstance()
						.getConsumptionPointDbManager().getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(
								replenishmentSchedule, c, u);
			} else {
				consumptionPoints = DatabaseHelper.getInstance()
						.getConsumptionPointDbManager().getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(
								replenishmentSchedule);
			}

			for (ConsumptionPoint cp : consumptionPoints) {

				// The status of type 2 is looked up at midnight of the selected date; a department
				// with no status row gets 0.
				ConsPointStatus cps = DatabaseHelper.getInstance().getConsPointStatusDbManager()
						.getConsPointStatusByDate(cp, 2, Utils.getDateAtMidnightTimestamp(
								replenishmentSchedule.getSelectedDate().getTime()));
				cp.setProgressStatus(cps != null ? cps.getStatus() : 0L);
			}
		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
			// On a database error the list is emptied, so the screen shows nothing rather than
			// stale rows.
			consumptionPoints = new ArrayList<>();
		}
		newData.addAll(consumptionPoints);
		// Creates the adapter on the first refresh when onCreate had no data to build it from.
		if (consumptionPointsAdapter == null) {
			consumptionPointsAdapter = new DepartmentsAdapter(getApplicationContext(), this, newData);
			listView = (ListView) findViewById(R.id.listDepartments);
			listView.setAdapter(consumptionPointsAdapter);
		}

		consumptionPointsAdapter.setConsumptionPointsList(newData);
		// The change notice is posted to the UI thread, so the refresh can be called from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				consumptionPointsAdapter.notifyDataSetChanged();
			}
		});

		// The Bluetooth toast appears only when an adapter exists but is disabled and the reader
		// type is none of NONE, INTEGRATED, ORCA50 or MBA5.
		if ((mBluetoothAdapter != null) && !mBluetoothAdapter.isEnabled()) {
			if ((LinenAssistantApp.getDevicePreferences().getBarcodeReaderType()) != (SettingsActivity.BarcodeReaderType
					.objectToCode(SettingsActivity.BarcodeReaderType.NONE))) {
				if ((LinenAssistantApp
						.getDevicePreferences().getBarcodeReaderType()) != (SettingsActivity.BarcodeReaderType
								.objectToCode(SettingsActivity.BarcodeReaderType.INTEGRATED))) {
					if ((LinenAssistantApp
							.getDevicePreferences().getBarcodeReaderType()) != (SettingsActivity.BarcodeReaderType
									.objectToCode(SettingsActivity.BarcodeReaderType.ORCA50))) {
						if ((LinenAssistantApp
								.getDevicePreferences().getBarcodeReaderType()) != (SettingsActivity.BarcodeReaderType
										.objectToCode(SettingsActivity.BarcodeReaderType.MBA5))) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgBluetooth), Toast.LENGTH_LONG)
									.show();
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Always true, so the menu is shown every time.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_departments_menu, menu);
		
		menu.findItem(R.id.action_seach).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing clears the text, and filtering with null gives back the full list;
				// then the keyboard is hidden.
				editSearch = (AutoCompleteTextView) item.getActionView().findViewById(R.id.actvSearch);
				editSearch.setText("");
				consumptionPointsAdapter.getFilter().filter(null);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				editSearch = (AutoCompleteTextView) item.getActionView().findViewById(R.id.actvSearch);
				// The watcher of an earlier expand is replaced, so each change filters once.
				editSearch.removeTextChangedListener(searchWatcher);
				searchWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence cs, int start, int before, int count) {
						// Each text change filters the adapter, and so also the positions used by
						// openDepartmentActivity.
						consumptionPointsAdapter.getFilter().filter(cs);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				editSearch.addTextChangedListener(searchWatcher);

				editSearch.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Forces the keyboard open, because the action view takes focus without a touch.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_upload) {
			// Upload is replaced by a warning while any count after the deadline exists; super
			// still runs in both cases.
			if (existsCountsAfterDeadline()) {
				showDeadlineWarningMessage(getString(R.string.msgDeadline));
			} else {
				askAndUpload();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void goToDepartment(ConsumptionPoint cp) {
		// mModel is disabled when set. The cleared customer products are reloaded by the next
		// screen for the new department.
		if (mModel != null)
			mModel.setEnabled(false);
		LinenAssistantApp.setLastSelectedConsumptionPoint(cp);
		LinenAssistantApp.setLastSelectedCustomerProducts(null);
		Intent intent;
		intent = new Intent(this, ProductsStockCountActivity.class);
		intent.putExtra("CP", cp);
		intent.putExtra("replenishmentSchedule", replenishmentSchedule);
		// Started for a result with request code 1, and onResume refreshes the list on return.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

	}

	private void showOccupationDialog(ConsumptionPoint cp, OccupationLevelTransaction o) {

		FragmentManager fm = getFragmentManager();
		occupationLevelDialog = new OccupationLevelDialog();

		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getResources().getString(R.string.txtEnterOccupationLevel));
		// Prefills the stored level cast to int, for example 87.5 becomes "87", or "100" when no
		// transaction was found.
		args.putString("PARAM_PERCENT", String.valueOf(o != null ? (int) o.getOccupationLevel() : 100));
		args.putSerializable("PARAM_CONSUMPTION_POINT", cp);
		occupationLevelDialog.setArguments(args);
		occupationLevelDialog.show(fm, "");

	}

	@Override
	public void onBackPressed() {
		// After the default handling, the schedule selection screen is started with the same date
		// and this screen finishes, so back always goes there.
		super.onBackPressed();
		Intent intent = new Intent(this, SelectCountScheduleActivity.class);
		intent.putExtra("date", replenishmentSchedule.getSelectedDate());
		this.startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void actionOk() {
		try {
			occupationLevelDialog.createOrUpdateOccupationLevel();
			goToDepartment(occupationLevelDialog.getSelectedConsumptionPoint());
		} catch (Exception e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void actionNo() {
		// Guarded because the callback may arrive when no dialog was ever created.
		if (occupationLevelDialog != null) 
			occupationLevelDialog.dismiss();
	}

	private boolean existsCountsAfterDeadline() {
		// Takes no customer or date, so whatever the manager checks decides whether upload is
		// blocked.
		return DatabaseHelper.getInstance().getCountTransactionDbManager().existsCountsAfterDeadline();
	}

	/**
	 * Exposes the schedule from the intent to other code that holds this activity.
	 */
	public ReplenishmentSchedule getReplenishmentSchedule() {
		return replenishmentSchedule;
	}

}
