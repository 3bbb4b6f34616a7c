/*
 * Gives the base department screen the customer's source and destination points, chosen with or
 * without the user's department restrictions, and a day that the user can change. The "action"
 * extra picks both the status transaction type (6 for add extra, 7 for return, otherwise 3) and
 * the products screen that is opened. The selected day goes to that screen as "requestedDate".
 */
package abs.la.activity.reallocation;

import abs.la.R;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.WebUser;
import abs.la.db.ConsumptionPointDBManager;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.ScheduleDayNoReplenishmentSelectionDialog;
import abs.la.util.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.sql.SQLException;
import java.util.List;

/**
 * Source and destination points of the customer for an allocation without a schedule, an add
 * extra (emergency) or a return, as SelectAllocationActionActivity's "action" extra says. The day
 * is today unless the user picks another through ScheduleDayNoReplenishmentSelectionDialog; it is
 * kept at midnight, because the add extra and return lists match it exactly.
 */
public class SelectDestinationDepartmentAllocationNoScheduleActivity extends SelectAllocationDepartmentBaseActivity {

	private String action;
	private long currentSelectedDate;

	@Override
	protected void getDataFromIntent() {
		// Called from the base onCreate before refreshCalendar, so the day has to be set here for
		// the first display.
		action = getIntent().getStringExtra(SelectAllocationActionActivity.KEY_SELECTED_ALLOCATION_ACTION);
		currentSelectedDate = Utils.getDateAtMidnightTimestamp(System.currentTimeMillis());
		// The day, the date and the icon all open the same picker.
		View.OnClickListener calendarClick = v -> actionClickOnCalendar();
		txtDay.setOnClickListener(calendarClick);
		txtDate.setOnClickListener(calendarClick);
		imgCalendar.setOnClickListener(calendarClick);
	}

	private void actionClickOnCalendar() {
		ScheduleDayNoReplenishmentSelectionDialog days = new ScheduleDayNoReplenishmentSelectionDialog();
		Bundle arguments = new Bundle();
		arguments.putString(ScheduleDayNoReplenishmentSelectionDialog.PARAM_TITLE, getString(R.string.titleSelectDate));
		days.setArguments(arguments);
		// The dialog reports its choice back through setCurrentSelectedDate.
		days.show(getFragmentManager(), "");
	}

	/**
	 * Called by ScheduleDayNoReplenishmentSelectionDialog with the chosen day at midnight.
	 */
	public void setCurrentSelectedDate(long midnightMillis) {
		// Both refreshes are needed: the header shows the new day, and the destination statuses
		// are read again for it.
		currentSelectedDate = midnightMillis;
		refreshCalendar();
		refreshData();
	}

	@Override
	protected long getSelectedDate() {
		return currentSelectedDate;
	}

	@Override
	protected int getStatusTransactionType() {
		// Any other action, including a missing extra, falls back to type 3, the plain allocation.
		if (SelectAllocationActionActivity.ACTION_ADD_EXTRA_EMERGENCY.equals(action)) {
			return 6;
		} else if (SelectAllocationActionActivity.ACTION_RETURN.equals(action)) {
			return 7;
		}
		return 3;
	}

	@Override
	protected List<ConsumptionPoint> getSourcePoints(Customer customer, WebUser webUser, boolean restricted) throws SQLException {
		ConsumptionPointDBManager manager = DatabaseHelper.getInstance().getConsumptionPointDbManager();
		// restricted is true when the user has any departments assigned for this customer, as the
		// base works it out.
		return restricted
				? manager.getConsumptionPointsForCustomerAllocationNoScheduleWithRestrictions(customer, webUser)
				: manager.getConsumptionPointsForCustomerAllocationNoScheduleNoRestrictions(customer);
	}

	@Override
	protected List<ConsumptionPoint> getDestinationPoints(Customer customer, WebUser webUser, boolean restricted,
			ConsumptionPoint source) throws SQLException {
		ConsumptionPointDBManager manager = DatabaseHelper.getInstance().getConsumptionPointDbManager();
		return restricted
				? manager.getConsumptionPointsDestinationForCustomerAllocationNoScheduleWithRestrictions(customer, webUser, source)
				: manager.getConsumptionPointsDestinationForCustomerAllocationNoScheduleNoRestrictions(customer, source);
	}

	@Override
	protected Intent getProductsIntent() {
		Intent intent;
		if (SelectAllocationActionActivity.ACTION_ADD_EXTRA_EMERGENCY.equals(action)) {
			intent = new Intent(this, ProductsAllocationAddExtraActivity.class);
		} else if (SelectAllocationActionActivity.ACTION_RETURN.equals(action)) {
			intent = new Intent(this, ProductsAllocationReturnActivity.class);
		} else {
			intent = new Intent(this, ProductsAllocationActivity.class);
		}
		// The day is sent for every action; AllocateProductStockedActivity uses it when no
		// schedule is passed.
		intent.putExtra("requestedDate", currentSelectedDate);
		return intent;
	}

	@Override
	protected Class<?> getParentScreen() {
		return SelectAllocationActionActivity.class;
	}
}
