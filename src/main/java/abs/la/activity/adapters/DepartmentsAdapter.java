/*
 * Shows consumption points in a filterable list. setConsumptionPointsList and the Filter both
 * produce shownPoints through matching, which filters the full list by the current search text.
 * The last published search text is remembered, so a later new list is filtered the same way. Rows
 * read only shownPoints, and getItemId returns the consumption point's id rather than the row
 * position.
 */
package abs.la.activity.adapters;

import abs.la.R;
import abs.la.dao.ConsumptionPoint;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists consumption points with their progress status. The caller's list is kept by reference;
 * the rows shown are a filtered copy of it (department or point name containing the search text,
 * any case), so getItem returns the filtered item.
 */
public class DepartmentsAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * The unfiltered list; every search is run against it.
	 */
	private List<ConsumptionPoint> consumptionPoints;
	/**
	 * The rows currently displayed; always a fresh list built by matching, never the caller's
	 * list.
	 */
	private List<ConsumptionPoint> shownPoints;
	/**
	 * The last search text published by the filter; null before any search, which shows every
	 * point.
	 */
	private CharSequence searchText;

	public DepartmentsAdapter(Context context, Activity act, List<ConsumptionPoint> consumptionPoints) {
		this.context = context;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setConsumptionPointsList(consumptionPoints);
	}

	/** The current search stays applied to the new list. */
	public void setConsumptionPointsList(List<ConsumptionPoint> consumptionPoints) {
		this.consumptionPoints = consumptionPoints;
		// The list is filtered at once, so the adapter is consistent even before any notify.
		shownPoints = matching(consumptionPoints, searchText);
	}

	private static List<ConsumptionPoint> matching(List<ConsumptionPoint> points, CharSequence text) {
		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();
		// The search text is trimmed and lowercased with Locale.ROOT; null or blank text keeps
		// every point. For example, "  Ward " becomes "ward" and matches the department "WARD 3".
		String search = text == null ? "" : text.toString().trim().toLowerCase(Locale.ROOT);
		// The loop walks a copy, so it runs over a fixed set of elements.
		for (ConsumptionPoint point : new ArrayList<ConsumptionPoint>(points)) {
			if (search.isEmpty() || contains(point.getDepartmentName(), search) || contains(point.getConsPointName(), search)) {
				result.add(point);
			}
		}
		return result;
	}

	private static boolean contains(String name, String search) {
		// A null name never matches.
		return name != null && name.toLowerCase(Locale.ROOT).contains(search);
	}

	@Override
	public int getCount() {
		return shownPoints.size();
	}

	@Override
	public ConsumptionPoint getItem(int position) {
		return shownPoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Gives the consumption point's id, so a clicked row's id identifies the point even while
		// a filter is shown.
		return getItem(position).getConsumptionPointId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_department, parent, false);
		}
		ConsumptionPoint point = getItem(position);
		((TextView) convertView.findViewById(R.id.txtDepartmentName)).setText(point.getDepartmentName());
		((TextView) convertView.findViewById(R.id.txtConsPointName)).setText(point.getConsPointName());
		TextView txtStatus = convertView.findViewById(R.id.txtStatus);
		// 0 nothing yet, 1 started, 2 done, 3 and 4 ordered through another channel.
		int progress = (int) point.getProgressStatus();
		if (progress == 1) {
			txtStatus.setText(R.string.txtStatusStarted);
			txtStatus.setTextColor(ContextCompat.getColor(context, R.color.textColorBlue));
		} else if (progress == 2) {
			txtStatus.setText(R.string.txtStatusDone);
			txtStatus.setTextColor(ContextCompat.getColor(context, R.color.textColorGreen));
		} else if (progress == 3 || progress == 4) {
			txtStatus.setText(R.string.txtStatusOrdered);
			txtStatus.setTextColor(ContextCompat.getColor(context, R.color.textColorRed));
		} else {
			// Any other status, 0 included, clears the text; the colour is left as it was, but no
			// text shows.
			txtStatus.setText("");
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Android runs performFiltering on a worker thread and publishResults on the UI
				// thread, so shownPoints is replaced only on the UI thread.
				List<ConsumptionPoint> found = matching(consumptionPoints, constraint);
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The constraint is kept so that setConsumptionPointsList applies the same search
				// to a new list.
				searchText = constraint;
				shownPoints = (List<ConsumptionPoint>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
