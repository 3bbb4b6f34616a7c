/*
 * Shows a list of dates and hands the tapped one to a hosting SelectCountScheduleActivity. The
 * list holds today plus each of the next six days on which the last customer has a replenishment
 * schedule. onCreateView runs the schedule queries, fills the days list and binds it through
 * DaysAdapter, and the click listener indexes that same list by row position. Cancelling the
 * dialog tells the host to re-enable its change button.
 */
package abs.la.dialogs;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.adapters.DaysAdapter;
import abs.la.activity.stockcount.SelectCountScheduleActivity;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DaySelectionDialog extends DialogFragment {

	public static final String PARAM_TITLE = "PARAM_TITLE";

	private static final String TAG = "DaySelectionDialog";
	
	/**
	 * Set in onCreate; later callbacks use it both as the context for views and as the host to
	 * call back.
	 */
	private Activity activity;

	private ListView dayList;
	
	/**
	 * Filled in onCreateView before the adapter is built, so adapter rows and click positions line
	 * up one to one.
	 */
	private List<Date> days;
	
	private DaysAdapter dayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			dialog.setTitle(args.getString(PARAM_TITLE));
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume; the fixed select-date title applies only when no PARAM_TITLE was
		// given to onCreateDialog.
		if (getArguments() == null || getArguments().getString(PARAM_TITLE) == null)
			getDialog().setTitle(activity.getResources().getString(R.string.titleSelectDate));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme),
				R.layout.dialog_day_selection, null);
		
		dayList = (ListView) view.findViewById(R.id.dayList);
		dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Date selectedDate = days.get(position);
				// Only a SelectCountScheduleActivity host receives the date; with any other host a
				// tap does nothing and the dialog stays open.
				if (activity instanceof SelectCountScheduleActivity) {
					((SelectCountScheduleActivity) activity).setCurrentSelectedDate(selectedDate);
					dismiss();
				}
			}
		});
		
		// today is always offered; the next six days only if they have a replenishment schedule
		days = new ArrayList<Date>();
		Calendar now = Calendar.getInstance();
		// getTime returns a new Date on each call, so the later now.add calls don't change dates
		// already in the list; every entry keeps the current time of day.
		days.add(now.getTime());
		for (int i = 0; i < 6; i++) {
			// one calendar day, so a daylight-saving change neither skips nor repeats a day
			now.add(Calendar.DAY_OF_MONTH, 1);
			try {
				// Example: if today is Monday and schedules exist only for Wednesday, the list
				// ends up as today and the coming Wednesday.
				List<?> schedules = DatabaseHelper.getInstance().
						getReplenishmentScheduleDbManager().getReplenishmentSchedulesForDay(Utils.getDayOfWeek(now.getTime()), LinenAssistantApp.getLastCustomer());
				if (schedules.size() != 0) {
					days.add(now.getTime());
				}
			} catch (SQLException e) {
				// A failed query is logged and that day is left out, and the loop goes on to the
				// next day.
				LaLog.e(TAG, e.getMessage(), e);
			}
		}
		dayAdapter = new DaysAdapter(activity.getApplicationContext(), activity, days);
		dayList.setAdapter(dayAdapter);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dayAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if(activity instanceof SelectCountScheduleActivity) {
			((SelectCountScheduleActivity) activity).activateChangeButton();
		}
	}
	
}
