/*
 * Fills one schedule row per ReplenishmentSchedule of the given list, reusing recycled row views.
 */
package abs.la.activity.adapters;

import abs.la.R;
import abs.la.dao.ReplenishmentSchedule;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the schedules of a day: the description, and the order deadline when the schedule has
 * one. The placeholder row of a day without schedules shows only its description.
 */
public class CountSchedulesAdapter extends BaseAdapter {

	/**
	 * May be null, which the adapter shows as an empty list.
	 */
	private List<ReplenishmentSchedule> replenishmentScheduleList;
	private final Context context;
	private final LayoutInflater inflater;

	public CountSchedulesAdapter(Context context, Activity act, List<ReplenishmentSchedule> replenishmentScheduleList) {
		this.context = context;
		this.replenishmentScheduleList = replenishmentScheduleList;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so after swapping the list.
	 */
	public void setReplenishmentScheduleList(List<ReplenishmentSchedule> replenishmentScheduleList) {
		this.replenishmentScheduleList = replenishmentScheduleList;
	}

	@Override
	public int getCount() {
		return replenishmentScheduleList != null ? replenishmentScheduleList.size() : 0;
	}

	@Override
	public ReplenishmentSchedule getItem(int position) {
		return replenishmentScheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; recycled rows are filled again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_schedule, parent, false);
		}
		ReplenishmentSchedule schedule = getItem(position);
		((TextView) convertView.findViewById(R.id.txtScheduleDescription)).setText(schedule.getDescription());
		TextView txtDeadline = convertView.findViewById(R.id.txtScheduleDeadline);
		// Both branches set the visibility, because a recycled row may still show the deadline of
		// another schedule. Placeholder rows and schedules without a deadline hide it, so the
		// description stands alone.
		if (!schedule.isNotRealReplenishment() && schedule.getOrderDeadline() != null) {
			txtDeadline.setText(context.getString(R.string.lblOrderDeadline, schedule.getOrderDeadline()));
			txtDeadline.setVisibility(View.VISIBLE);
		} else {
			txtDeadline.setVisibility(View.GONE);
		}
		return convertView;
	}
}
