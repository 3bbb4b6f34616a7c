/*
 * Android screen that lists the stock-count replenishment schedules for the last customer on a
 * chosen day, and starts a count either from a tapped schedule or from a scanned department code.
 * onCreate reads an optional "date" extra, binds the views, loads the schedules through
 * refreshData, then wires the listeners. A new date coming back through setCurrentSelectedDate
 * reloads the list. A tapped real schedule leads to SelectDepartmentForStockCountActivity; a
 * scanned code goes to the inherited searchForDepartment, and goToDepartment opens
 * ProductsStockCountActivity. currentSelectedDate drives every query, and refreshData also refills
 * the inherited consumptionPoints with their progress status for that date.
 */
package abs.la.activity.stockcount;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.BluetoothDepartmentActivity;
import abs.la.activity.ChooseActionActivity;
import abs.la.activity.ChooseSyncActionActivity;
import abs.la.activity.SettingsActivity;
import abs.la.activity.adapters.CountSchedulesAdapter;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.DaySelectionDialog;
import abs.la.util.CustomToast;
import abs.la.util.Utils;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectCountScheduleActivity extends BluetoothDepartmentActivity {
	/**
	 * Schedules for the weekday of currentSelectedDate. After a successful load the list is never
	 * empty, because refreshData adds a placeholder entry when the query finds none.
	 */
	private List<ReplenishmentSchedule> replenishmentSchedules;
	private CountSchedulesAdapter countSchedAdapter;
	private ListView listCountSchedules;
	/**
	 * Starts from the optional "date" intent extra and falls back to the current time in
	 * mapObjectToView. Every schedule and status query is keyed from it.
	 */
	private Date currentSelectedDate;
	private TextView txtDay;
	private Button btnChangeDate;
	private EditText scanEditText;
	private View connectivityIndicatorBG;

	private static final String TAG = "SelectCountScheduleActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_select_count_schedule);
			currentSelectedDate = (Date) getIntent().getSerializableExtra("date");
			initialize();
			mapObjectToView();
			// The order matters: refreshData assigns listCountSchedules with findViewById, and
			// both the list setup and addListenersOnComponents need that field to be non-null.
			refreshData();
			// Replaces the adapter that refreshData just set with a new one over the same list.
			initReplenishmentSchedulesListView();
			addListenersOnComponents();

			// Only the integrated reader uses the scan field and only the TSL1128 shows the
			// connectivity indicator; other types hide them.
			if(LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.INTEGRATED)) {
				scanEditText.setVisibility(View.GONE);
			}
			if(LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.TSL1128)) {
				connectivityIndicator.setVisibility(View.GONE);
				connectivityIndicatorBG.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			// Any exception during setup is only logged, and the activity stays open with whatever
			// was set up before it.
			LaLog.e(TAG, "Failed to start SelectCountScheduleActivity", e);
		}
	}

	private void initialize(){
		txtDay=(TextView)findViewById(R.id.txtDay);
		btnChangeDate=(Button)findViewById(R.id.btnChangeDay);
		scanEditText = findViewById(R.id.editScanDepartmentID);
		// connectivityIndicator is inherited from the parent activity; only the background view is
		// a field of this class.
		connectivityIndicator = findViewById(R.id.conectivityIndicator);
		connectivityIndicatorBG = findViewById(R.id.conectivityIndicatorBG);
	}

	private void addListenersOnComponents(){
		btnChangeDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so the dialog cannot be opened twice; activateChangeButton or
				// setCurrentSelectedDate enables it again.
				btnChangeDate.setEnabled(false);

				FragmentManager manager = getFragmentManager();
				DaySelectionDialog daySelectDialog = new DaySelectionDialog();
				Bundle args = new Bundle();
				args.putString("PARAM_TITLE", getString(R.string.titleSelectDate));
				daySelectDialog.setArguments(args);
				daySelectDialog.show(manager, "");
			}
		});

		listCountSchedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ReplenishmentSchedule replenishmentSchedule = countSchedAdapter.getItem(position);

				//If Not real replenishment, don't go to next action please
				if(! replenishmentSchedule.isNotRealReplenishment()) {
					// Stamps the weekday and exact date onto the schedule, which the next activity
					// receives as a serialized extra.
					replenishmentSchedule.setSelectedDayForReplenishment(Utils.getDayOfWeek(currentSelectedDate));
					replenishmentSchedule.setSelectedDate(currentSelectedDate);

					boolean departmentsAvailable = hasDepartmentsAvailable(replenishmentSchedule);

					if (!departmentsAvailable) {
						CustomToast.showLong(SelectCountScheduleActivity.this, getResources().getString(R.string.lblNoDepartmentsAvailable));
					} else {
						//Call next activity
						Intent intent = new Intent(SelectCountScheduleActivity.this, SelectDepartmentForStockCountActivity.class);
						intent.putExtra("replenishmentSchedule", replenishmentSchedule);
						startActivity(intent);
						SelectCountScheduleActivity.this.finish();
						SelectCountScheduleActivity.this.overridePendingTransition(
								R.anim.slide_in_left, R.anim.slide_out_left);
					}
				}
			}
		});

		scanEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Ignores text changes unless the reader type is integrated. When device
				// preferences are null, processing continues.
				if(LinenAssistantApp.getDevicePreferences() != null && LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() !=
						SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.INTEGRATED)) {
					return;
				}
				// The scanner ends each code with a line break. A "\r\n" also contains "\n", so
				// the first check alone decides this.
				if(scanEditText.getText().toString().contains("\n") || scanEditText.getText().toString().contains("\r\n")) {
					// The listener is removed while the field is rewritten; otherwise setText
					// would call afterTextChanged again from inside itself.
					scanEditText.removeTextChangedListener(this);
					String text = getIdCodeFromScanEditText();
					scanEditText.setText(text);
					scanEditText.addTextChangedListener(this);

					searchForDepartment(text);
				}
			}
		});

		// When the keyboard action key is used, the whole field text is searched, and the field is
		// then cleared for the next scan.
		scanEditText.setOnEditorActionListener((v, actionId, event) -> {
			searchForDepartment(scanEditText.getText().toString());
			scanEditText.setText(null);
			return true;
		});
	}

	private String getIdCodeFromScanEditText() {
		String textToSend = scanEditText.getText().toString();
		// Only called after a newline was found, so the text has at least one character. It drops
		// the last character and keeps what comes before the first remaining newline, e.g.
		// "AB12\nCD\n" becomes "AB12\nCD", then "AB12".
		textToSend = textToSend.substring(0, textToSend.length()-1);
		String textToSendSplit[];
		textToSendSplit = textToSend.split("\n");
		if(textToSendSplit.length > 0) {
			textToSend = textToSendSplit[0];
		}
		return textToSend;
	}

	private boolean hasDepartmentsAvailable(ReplenishmentSchedule replenishmentSchedule) {
		//First step is get consumption points for this replenishment
		boolean departmentsAvailable = true;
		List<ConsumptionPoint> departments = null;

		try {
			//First try to get selected departments by logged in web user
			long countSelectedDepartments = DatabaseHelper.getInstance().getWebUserDepartmentDbManager().countWebUserDepartments(LinenAssistantApp.getLastLoggedInWebUser(), LinenAssistantApp.getLastCustomer());
			// When the web user has any department assignments for this customer, only those
			// departments count; otherwise all departments of the schedule count.
			if (countSelectedDepartments > 0) {
				departments = DatabaseHelper.getInstance().getConsumptionPointDbManager().getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(replenishmentSchedule, LinenAssistantApp.getLastCustomer(), LinenAssistantApp.getLastLoggedInWebUser());
			} else {
				departments = DatabaseHelper.getInstance().getConsumptionPointDbManager().getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(replenishmentSchedule);
			}

			// An empty result blocks navigation, and the list click shows a toast instead.
			if(departments.size()==0) {
				LaLog.d(TAG, "There are no departments for selected date!", null);
				departmentsAvailable = false;
			} else {
				departmentsAvailable = true;
			}
		}catch (Exception e) {
			LaLog.e(TAG, e.getMessage(), e);
		}

		return departmentsAvailable;
	}

	private void mapObjectToView() {
		// Defaults to now when no date came with the intent.
		if(currentSelectedDate == null) {
			currentSelectedDate = new Date(System.currentTimeMillis());
		}

		txtDay.setText(Utils.getDayMonthAndYear(currentSelectedDate));
	}

	private void initReplenishmentSchedulesListView() {
		// Call Replenishment Scheduler Adapter
		countSchedAdapter = new CountSchedulesAdapter(this, SelectCountScheduleActivity.this, replenishmentSchedules);
		listCountSchedules.setAdapter(countSchedAdapter);
	}

	/**
	 * Public so the date dialog can re-enable the button when it closes without a choice.
	 */
	public void activateChangeButton() {
		btnChangeDate.setEnabled(true);
	}

	/**
	 * Called with the newly picked day: it enables the button, shows the date and reloads
	 * schedules and statuses for that weekday.
	 */
	public void setCurrentSelectedDate(Date day){
		btnChangeDate.setEnabled(true);
		currentSelectedDate = day;
		txtDay.setText(Utils.getDayMonthAndYear(day));
		refreshData();
	}

	private void refreshData() {
		try {
			// Schedules are looked up by weekday, so two dates on the same weekday give the same
			// list; only the status lookup uses the exact date.
			replenishmentSchedules = DatabaseHelper.getInstance().getReplenishmentScheduleDbManager().getReplenishmentSchedulesForDay(Utils.getDayOfWeek(currentSelectedDate), LinenAssistantApp.getLastCustomer());
			//If there is no any schedules, show this day dummy schedule
			if(replenishmentSchedules.size() == 0) {
				ReplenishmentSchedule otherSchedule = new ReplenishmentSchedule();
				otherSchedule.setNotRealReplenishment(true);
				otherSchedule.setDescription(getResources().getString(R.string.titleNoStockCountRequired));
				replenishmentSchedules.add(otherSchedule);
			}

		} catch (Exception e) {
			LaLog.e(TAG, e.getMessage(), e);
			// On failure the list is left empty with no placeholder.
			replenishmentSchedules = new ArrayList<>();
		}

		countSchedAdapter = new CountSchedulesAdapter(this, SelectCountScheduleActivity.this, replenishmentSchedules);
		// The ListView is looked up again on every refresh, which is where listCountSchedules
		// first gets its value.
		listCountSchedules = (ListView) findViewById(R.id.listCountSchedules);
		listCountSchedules.setAdapter(countSchedAdapter);
		countSchedAdapter.setReplenishmentScheduleList(replenishmentSchedules);

		// Runs on the calling thread before the adapter is notified, so the statuses are in place
		// when the rows redraw.
		getConsumptionPoints();
		runOnUiThread(() -> countSchedAdapter.notifyDataSetChanged());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent;
		// The previous menu is chosen by a flag held in the application object; the sync menu also
		// receives the last customer.
		if (LinenAssistantApp.isCameFromSelectSyncAction()) {
			intent = new Intent(SelectCountScheduleActivity.this, ChooseSyncActionActivity.class);
			intent.putExtra("customer", LinenAssistantApp.getLastCustomer());
		} else {
			intent = new Intent(SelectCountScheduleActivity.this, ChooseActionActivity.class);
		}

		startActivity(intent);
		SelectCountScheduleActivity.this.finish();
		SelectCountScheduleActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	public Date getCurrentSelectedDate() {
		return currentSelectedDate;
	}

	/**
	 * Get Consumption Points
	 */
	private void getConsumptionPoints() {
		WebUser user = LinenAssistantApp.getLastLoggedInWebUser();
		Customer currentCustomer = LinenAssistantApp.getLastCustomer();

		try {
			//First try to get selected departments by logged in web user
			long countSelectedDepartments = DatabaseHelper.getInstance().getWebUserDepartmentDbManager().countWebUserDepartments(user, currentCustomer);

			//First step is get consumption points for this replenishment
			List<Long> replenishmentScheduleIds = new ArrayList<>();
			// Collects the ids of every loaded schedule, including the placeholder if one was
			// added.
			for (ReplenishmentSchedule schedule : replenishmentSchedules) {
				replenishmentScheduleIds.add(schedule.getReplenishmentScheduleId());
			}
			if (countSelectedDepartments > 0) {
				// The same restriction rule as hasDepartmentsAvailable, but over all of the day's
				// schedules and their weekday.
				consumptionPoints = DatabaseHelper.getInstance().getConsumptionPointDbManager().getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(replenishmentScheduleIds, currentCustomer, user, Utils.getDayOfWeek(currentSelectedDate));
			} else {
				consumptionPoints = DatabaseHelper.getInstance().getConsumptionPointDbManager().getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(replenishmentScheduleIds, Utils.getDayOfWeek(currentSelectedDate));
			}

			for (ConsumptionPoint cp : consumptionPoints) {
				// Looks up each point's status for the selected date normalized to midnight; a
				// point with no stored status gets progress 0.
				ConsPointStatus status = DatabaseHelper.getInstance().getConsPointStatusDbManager().getConsPointStatusByDate(cp, 2, Utils.getDateAtMidnightTimestamp(currentSelectedDate.getTime()));
				cp.setProgressStatus(status != null ? status.getStatus() : 0L);
			}
		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
			consumptionPoints = new ArrayList<>();
		}
	}

	/**
	 * Opens the department whose code was scanned
	 */
	@Override
	protected void goToDepartment(ConsumptionPoint consumptionPoint) {
		if (mModel != null) {
			// Disabled before leaving this screen.
			mModel.setEnabled(false);
		}

		LinenAssistantApp.setLastSelectedConsumptionPoint(consumptionPoint);
		// Clears the last selected customer products held by the application object, while the
		// scanned point becomes the last selected one.
		LinenAssistantApp.setLastSelectedCustomerProducts(null);

		Intent intent = new Intent(this, ProductsStockCountActivity.class);
		intent.putExtra("CP", consumptionPoint);

		// The schedule is found from the consumption point's id and gets the same weekday and date
		// stamping as the list-tap path.
		ReplenishmentSchedule schedule = DatabaseHelper.getInstance().getRepScheduleDistDbManager().getReplenishmentScheduleByConsumptionPointID(consumptionPoint.getConsumptionPointId());
		schedule.setSelectedDayForReplenishment(Utils.getDayOfWeek(getCurrentSelectedDate()));
		schedule.setSelectedDate(getCurrentSelectedDate());
		intent.putExtra("replenishmentSchedule", schedule);
		// Started with request code 1 and, unlike the list-tap path, this activity is not
		// finished.
		startActivityForResult(intent, 1);
		overridePendingTransition(
				R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
