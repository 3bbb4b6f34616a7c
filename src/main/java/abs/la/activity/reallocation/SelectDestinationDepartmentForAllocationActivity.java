/*
 * Gives the base department screen the points of one replenishment schedule, with or without the
 * user's department restrictions, and opens the plain allocation products screen with that
 * schedule. The day is read from the schedule on each call, not kept in a field, and cannot be
 * changed here.
 */
package abs.la.activity.reallocation;

import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.WebUser;
import abs.la.db.ConsumptionPointDBManager;
import abs.la.db.DatabaseHelper;
import abs.la.util.Utils;

import android.content.Intent;
import android.view.View;

import java.sql.SQLException;
import java.util.List;

/**
 * Source and destination points of an allocation schedule, for the day chosen on
 * SelectAllocationScheduleActionActivity ("replenishmentSchedule" with its selected day and date).
 * Statuses are those of type 3 on that day.
 */
public class SelectDestinationDepartmentForAllocationActivity extends SelectAllocationDepartmentBaseActivity {

	private ReplenishmentSchedule replenishmentSchedule;

	@Override
	protected void getDataFromIntent() {
		// Every later callback reads the schedule, so it is stored before the base calls
		// refreshCalendar.
		replenishmentSchedule = (ReplenishmentSchedule) getIntent().getSerializableExtra("replenishmentSchedule");
		// The day was chosen on the schedule screen.
		imgCalendar.setVisibility(View.GONE);
	}

	@Override
	protected long getSelectedDate() {
		// Cut to midnight so it equals the requestedDate that the products screen stores for the
		// same schedule day.
		return Utils.getDateAtMidnightTimestamp(replenishmentSchedule.getSelectedDate().getTime());
	}

	@Override
	protected int getStatusTransactionType() {
		return 3;
	}

	@Override
	protected List<ConsumptionPoint> getSourcePoints(Customer customer, WebUser webUser, boolean restricted) throws SQLException {
		ConsumptionPointDBManager manager = DatabaseHelper.getInstance().getConsumptionPointDbManager();
		// Without restrictions the schedule alone picks the points; the customer and the user
		// matter only when restrictions apply.
		return restricted
				? manager.getConsumptionPointsForCustomerAllocationScheduleWithRestrictions(replenishmentSchedule, customer, webUser)
				: manager.getConsumptionPointsForCustomerAllocationScheduleNoRestrictions(replenishmentSchedule);
	}

	@Override
	protected List<ConsumptionPoint> getDestinationPoints(Customer customer, WebUser webUser, boolean restricted,
			ConsumptionPoint source) throws SQLException {
		ConsumptionPointDBManager manager = DatabaseHelper.getInstance().getConsumptionPointDbManager();
		return restricted
				? manager.getConsumptionPointsDestinationForCustomerAllocationScheduleWithRestrictions(replenishmentSchedule,
						customer, webUser, source)
				: manager.getConsumptionPointsDestinationForCustomerAllocationScheduleNoRestrictions(replenishmentSchedule, source);
	}

	@Override
	protected Intent getProductsIntent() {
		Intent intent = new Intent(this, ProductsAllocationActivity.class);
		// No requestedDate extra is sent: the products screen takes the day from the schedule's
		// selected date.
		intent.putExtra("replenishmentSchedule", replenishmentSchedule);
		return intent;
	}

	@Override
	protected Class<?> getParentScreen() {
		return SelectAllocationScheduleActionActivity.class;
	}
}
