/*
 * Fills one row per Date of the given list, reusing recycled row views and formatting each date as
 * it is drawn.
 */
package abs.la.activity.adapters;

import abs.la.R;
import abs.la.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the days of a day dialog, in the order of the given list: weekday (or "Today") and date.
 */
public class DaysAdapter extends BaseAdapter {

	/**
	 * Kept by reference; changes made to it by the caller show after notifyDataSetChanged.
	 */
	private final List<Date> days;
	private final Context context;
	private final LayoutInflater inflater;

	public DaysAdapter(Context context, Activity act, List<Date> days) {
		this.context = context;
		this.days = days;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Date getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_day, parent, false);
		}
		// The weekday is the full name in the device locale, "EEEE" giving for example "Monday"; a
		// date that Utils judges to be today shows the "Today" string instead.
		Date day = getItem(position);
		((TextView) convertView.findViewById(R.id.txtDayName)).setText(Utils.isDateToday(day.getTime())
				? context.getString(R.string.txtToday) : new SimpleDateFormat("EEEE", Locale.getDefault()).format(day));
		((TextView) convertView.findViewById(R.id.txtDayDate)).setText(Utils.getDayMonthAndYear(day));
		return convertView;
	}
}
