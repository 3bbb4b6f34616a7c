/*
 * Lets the user pick one of the last seven calendar days from a list and passes the pick to the
 * host activity. onCreateView builds the day list, binds it to a DaysAdapter and wires item clicks
 * that read the same list by position. The clicked date's time goes through
 * Utils.getDateAtMidnightTimestamp before the activity receives it. The click casts the host to
 * the destination-department selection activity, so only that activity can show this dialog. The
 * title comes from the arguments in onCreateDialog.
 */
package abs.la.dialogs;

import abs.la.R;
import abs.la.activity.adapters.DaysAdapter;
import abs.la.activity.reallocation.SelectDestinationDepartmentAllocationNoScheduleActivity;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleDayNoReplenishmentSelectionDialog extends DialogFragment
{
	private static final String TAG = "ScheduleDayNoReplenishmentSelectionDialog";
	
	public static final String PARAM_TITLE = "PARAM_TITLE"; 

	private Activity activity;
	private List<Date> days; 
	private DaysAdapter dayAdapter;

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
				// The list is built newest first, so position 0 is today and position 6 is six
				// days back; it is filled below, before any click can arrive.
				Date selectedDate = days.get(position);
				
				((SelectDestinationDepartmentAllocationNoScheduleActivity) activity).setCurrentSelectedDate(
						Utils.getDateAtMidnightTimestamp(selectedDate.getTime()));
				
				dismiss();
			}
		});

		days = new ArrayList<Date>();
		
		// Holds the current time of day, so every listed Date carries that time; only the click
		// handler passes it through the midnight helper.
		Calendar today = Calendar.getInstance();
		
		// list today and the six days before it, a calendar day at a time, so a daylight-saving
		// change neither skips nor repeats a day
		for(int i = 0; i < 7; i++)
		{
			// getTime returns a new Date each time, so stepping the calendar back afterwards does
			// not change entries already added.
			days.add(today.getTime());
			
			today.add(Calendar.DAY_OF_MONTH, -1);
		}

		dayAdapter = new DaysAdapter(activity.getApplicationContext(), activity, days);
		listView.setAdapter(dayAdapter);

		// Posts the change notification to the UI thread after the adapter has been given the full
		// list.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dayAdapter.notifyDataSetChanged();
			}
		});

		return inflatedView;
	}
}
