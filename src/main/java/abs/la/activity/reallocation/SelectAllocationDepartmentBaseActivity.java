package abs.la.activity.reallocation;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.adapters.DepartmentsAdapter;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The two allocation department screens: the first tap picks the source point, the second the
 * destination, which opens the products screen of the allocation. This screen stays on the stack
 * below it and shows the destinations' statuses again when the user returns. Back from the
 * destination list goes back to the source list. Destinations without products are not offered.
 */
public abstract class SelectAllocationDepartmentBaseActivity extends Activity {
	private static final String TAG = SelectAllocationDepartmentBaseActivity.class.getName();

	private SimpleDateFormat formatterDay = new SimpleDateFormat("E");
	private SimpleDateFormat formatterDate = new SimpleDateFormat("dd MMM");

	protected TextView txtDay;
	protected TextView txtDate;
	protected ImageView imgCalendar;
	private TextView txtSourceDepartment;
	private ListView listView;
	private DepartmentsAdapter consumptionPointsAdapter;
	private final List<ConsumptionPoint> newData = new ArrayList<>();
	/** Null while the source is being chosen. */
	protected ConsumptionPoint sourceConsumptionPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_select_destination_department);
			txtDay = (TextView) findViewById(R.id.txtDay);
			txtDate = (TextView) findViewById(R.id.txtDate);
			imgCalendar = (ImageView) findViewById(R.id.calendarIcon);
			txtSourceDepartment = (TextView) findViewById(R.id.txtSourceDepartment);
			listView = (ListView) findViewById(R.id.listDepartments);
			consumptionPointsAdapter = new DepartmentsAdapter(getApplicationContext(), this, newData);
			listView.setAdapter(consumptionPointsAdapter);
			listView.setOnItemClickListener((parent, view, position, id) -> actionClickOnListItem(position));
			getDataFromIntent();
			refreshCalendar();
		} catch (Exception e) {
			LaLog.e(TAG, "Failed to start " + getClass().getSimpleName(), e);
		} finally {
			LaLog.d(TAG, "Started " + getClass().getSimpleName(), null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Statuses written by the products screen show when returning.
		refreshData();
	}

	protected void refreshCalendar() {
		Date date = new Date(getSelectedDate());
		txtDay.setText(formatterDay.format(date));
		txtDate.setText(formatterDate.format(date));
	}

	protected void refreshData() {
		newData.clear();
		WebUser webUser = LinenAssistantApp.getLastLoggedInWebUser();
		Customer customer = LinenAssistantApp.getLastCustomer();
		try {
			boolean restricted = DatabaseHelper.getInstance().getWebUserDepartmentDbManager()
					.countWebUserDepartments(webUser, customer) > 0;
			if (sourceConsumptionPoint == null) {
				newData.addAll(getSourcePoints(customer, webUser, restricted));
			} else {
				for (ConsumptionPoint cp : getDestinationPoints(customer, webUser, restricted, sourceConsumptionPoint)) {
					if (DatabaseHelper.getInstance().getConsPointProductDbManager().queryBuilder().where()
							.eq("consumptionpoint_id", cp.getConsumptionPointId()).countOf() == 0) {
						continue;
					}
					ConsPointStatus cps = DatabaseHelper.getInstance().getConsPointStatusDbManager()
							.getConsPointStatusByDate(cp, getStatusTransactionType(), getSelectedDate());
					cp.setProgressStatus(cps != null ? cps.getStatus() : 0L);
					newData.add(cp);
				}
			}
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		txtSourceDepartment.setText(sourceConsumptionPoint == null ? getString(R.string.lblSelectSourceDepartment)
				: getString(R.string.lblSelectDestinationDepartment, sourceConsumptionPoint.getDepartmentName()));
		consumptionPointsAdapter.setConsumptionPointsList(newData);
		consumptionPointsAdapter.notifyDataSetChanged();
	}

	private void actionClickOnListItem(int position) {
		ConsumptionPoint cp = consumptionPointsAdapter.getItem(position);
		if (sourceConsumptionPoint == null) {
			sourceConsumptionPoint = cp;
			refreshData();
			return;
		}
		// The products screen loads its list afresh.
		LinenAssistantApp.setLastSelectedCustomerProducts(null);
		Intent intent = getProductsIntent();
		intent.putExtra("selectedSourceConsumptionPoint", sourceConsumptionPoint);
		intent.putExtra("selectedDestConsumptionPoint", cp);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onBackPressed() {
		if (sourceConsumptionPoint != null) {
			sourceConsumptionPoint = null;
			refreshData();
			return;
		}
		startActivity(new Intent(this, getParentScreen()));
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	protected abstract void getDataFromIntent();

	/** The chosen day at midnight, as the statuses and the products screens store it. */
	protected abstract long getSelectedDate();

	protected abstract int getStatusTransactionType();

	protected abstract List<ConsumptionPoint> getSourcePoints(Customer customer, WebUser webUser, boolean restricted)
			throws SQLException;

	protected abstract List<ConsumptionPoint> getDestinationPoints(Customer customer, WebUser webUser, boolean restricted,
			ConsumptionPoint source) throws SQLException;

	/** The products screen with its own extras; the base adds the source and destination. */
	protected abstract Intent getProductsIntent();

	protected abstract Class<?> getParentScreen();
}
