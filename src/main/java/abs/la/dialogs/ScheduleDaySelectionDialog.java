/*
 * Offers only the days that have an allocation schedule for the last customer, looked up by
 * weekday, and passes the picked date to the host activity. onCreateView reads the
 * ALLOCATEFUTUREDATES system setting to choose a 7- or 14-day window. It keeps a day only when the
 * schedule query for that day's weekday returns rows, then binds the kept days to a DaysAdapter. A
 * click casts the host to the allocation schedule action activity and passes the Date unchanged,
 * time of day included.
 */
package abs.la.dialogs;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.adapters.DaysAdapter;
import abs.la.activity.reallocation.SelectAllocationScheduleActionActivity;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleDaySelectionDialog extends DialogFragment
{
	private static final String TAG = "ScheduleDaySelectionDialog";
	
	/**
	 * Private, so this class is the only one that refers to the key under which onCreateDialog
	 * reads the title.
	 */
	private static String PARAM_TITLE = "PARAM_TITLE";

	private Activity activity;
	private List<Date> days;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		activity = getActivity();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Bundle params = getArguments();
		if(params != null)
		{
			String title = params.getString(PARAM_TITLE);
			dialog.setTitle(title);
		}

		return dialog;
	}
	
	@SuppressWarnings("ResourceType")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context contextThemeWrapper = new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme);
        View inflatedView = View.inflate(contextThemeWrapper, R.layout.dialog_day_selection, null);


		ListView listView = (ListView) inflatedView.findViewById(R.id.dayList);

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{	
				Date selectedDate = days.get(position);
				
				((SelectAllocationScheduleActionActivity) activity).setCurrentSelectedDate(selectedDate);
				
				dismiss();
			}
		});

		days = new ArrayList<>();
		
		// When this setting is false the window covers only today and the past six days.
		boolean isFutureDatesEnabled = LinenAssistantApp.getBooleanSystemSettingValue("ALLOCATEFUTUREDATES");
		
		Calendar today = Calendar.getInstance();
		// By calendar days, so a daylight-saving change neither skips nor repeats one. With future
		// dates on, 14 days are scanned, from today + 7 down to today − 6. Without it, today down
		// to today − 6.
		if (isFutureDatesEnabled) today.add(Calendar.DAY_OF_MONTH, 7);

		// keep only the days that have an allocation schedule for the last customer
		for (int i = 0; i < (isFutureDatesEnabled ? 14 : 7); i++)
		{
			try
			{
				Date tempDate = today.getTime();
				// A day is kept when its weekday has any schedule, so the 14-day window can list
				// the same weekday twice; for example, today + 7 and today both pass when today's
				// weekday has a schedule.
				if (DatabaseHelper.getInstance().getReplenishmentScheduleDbManager().getAllocationSchedulesForDay(
						Utils.getDayOfWeek(tempDate), 
						LinenAssistantApp.getLastCustomer()).size() != 0)
					days.add(tempDate);
			}
			catch (SQLException e) 
			{
				LaLog.e(TAG, e.getMessage(), e);
			}
			// Outside the try, so a failed query leaves that day out and the scan moves on.
			today.add(Calendar.DAY_OF_MONTH, -1);
				
		}
		
		
		// The adapter gets only the kept days, so click positions index into this filtered list
		// and not into the scanned window; the list can also be empty.
		DaysAdapter adapter = new DaysAdapter(activity.getApplicationContext(), activity, days);
		listView.setAdapter(adapter);

		// Notifies the adapter on the UI thread once the filtered list is in place.
		activity.runOnUiThread(() -> adapter.notifyDataSetChanged());

		return inflatedView;
	}
}
