/*
 * Lists the last customer's allocation schedules for one weekday and lets the user pick one to
 * continue to department selection. currentSelectedDate is the shared state: onCreate seeds it
 * with the nearest recent day that has schedules, and both refreshCalendar and refreshData read
 * it, so both run again whenever setCurrentSelectedDate changes it. Tapping the day, the date or
 * the calendar icon opens a day-selection dialog. Tapping a real schedule first checks that it has
 * consumption points for the current user before passing it on; the placeholder row shown for an
 * empty day does nothing.
 */
package abs.la.activity.reallocation;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.adapters.CountSchedulesAdapter;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.ScheduleDaySelectionDialog;
import abs.la.util.CustomToast;
import abs.la.util.Utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectAllocationScheduleActionActivity extends Activity {

    private static final String TAG = SelectAllocationScheduleActionActivity.class.getName();

    /**
     * Both use the default locale: "E" gives the short weekday name and "dd MMM" gives a two-digit
     * day and short month, so in an English locale the header reads like Wed over 05 Mar.
     */
    private SimpleDateFormat formatterDay = new SimpleDateFormat("E");
    private SimpleDateFormat formatterDate = new SimpleDateFormat("dd MMM");

    // User interface
    private TextView txtDay;
    private TextView txtDate;
    private ImageView imgCalendar;
    private ListView listAllocationSchedules;
    private CountSchedulesAdapter replSchedAdapter;
    private List<ReplenishmentSchedule> replenishmentSchedules;
    /**
     * Keeps the time of day from the moment it was computed; queries use only its weekday, and the
     * full date is handed on with the chosen schedule.
     */
    private Date currentSelectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_select_allocation_schedule);
            initializeComponents();
            registerEvents();

            // Must be set before the two refresh calls, which both read it.
            this.currentSelectedDate = getFirstNonEmptyDate();

            refreshCalendar();
            refreshData();

        } catch (Exception e) {
            LaLog.e(TAG, "Failed to start SelectAllocationScheduleActionActivity", e);

        } finally {
            LaLog.d(TAG, "Started SelectAllocationScheduleActionActivity", null);
        }
    }

    private void initializeComponents() {
        txtDay = (TextView) findViewById(R.id.txtDay);
        txtDate = (TextView) findViewById(R.id.txtDate);
        imgCalendar = (ImageView) findViewById(R.id.calendarIcon);
        listAllocationSchedules = (ListView) findViewById(R.id.listAllocateSchedules);
    }

    private void refreshCalendar() {
        txtDay.setText(formatterDay.format(this.currentSelectedDate));
        txtDate.setText(formatterDate.format(this.currentSelectedDate));
    }

    private void registerEvents() {
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClickOnCalendar();
            }
        });

        txtDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClickOnCalendar();
            }
        });

        imgCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClickOnCalendar();
            }
        });

        listAllocationSchedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionClickOnListItem(position);
            }
        });
    }

    private void refreshData() {
        try {
            // Load all replenishment schedules
            this.replenishmentSchedules = DatabaseHelper.getInstance().getReplenishmentScheduleDbManager()
                    .getAllocationSchedulesForDay(Utils.getDayOfWeek(this.currentSelectedDate),
                            LinenAssistantApp.getLastCustomer());

            // An empty day gets one placeholder row flagged as not a real replenishment, so the
            // list shows a message instead of being blank; actionClickOnListItem ignores taps on
            // it. A null result would throw here and fall into the catch below.
            if (this.replenishmentSchedules.size() == 0) {
                ReplenishmentSchedule noStockSchedule = new ReplenishmentSchedule();
                noStockSchedule.setNotRealReplenishment(true);
                noStockSchedule.setDescription(getResources().getString(R.string.titleNoStockCountRequired));
                this.replenishmentSchedules.add(noStockSchedule);
            }

        } catch (Exception e) {
            LaLog.e("SelectAllocationScheduleActionActivity", e.getMessage(), e);
            // After a failure the list is empty and has no placeholder row.
            this.replenishmentSchedules = new ArrayList<ReplenishmentSchedule>();
        }

        // A new adapter is built on every refresh and replaces the previous one on the list view.
        replSchedAdapter = new CountSchedulesAdapter(getApplicationContext(), this,
                this.replenishmentSchedules);
        listAllocationSchedules = (ListView) findViewById(R.id.listAllocateSchedules);
        listAllocationSchedules.setAdapter(replSchedAdapter);
        replSchedAdapter.setReplenishmentScheduleList(replenishmentSchedules);

        // When refreshData is already on the UI thread, runOnUiThread runs the block immediately
        // rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                replSchedAdapter.notifyDataSetChanged();
            }
        });
    }

    private void actionClickOnListItem(int position) {
        ReplenishmentSchedule replenishmentSchedule = replSchedAdapter.getItem(position);

        // Taps on the placeholder row fall through, and nothing happens.
        if (!replenishmentSchedule.isNotRealReplenishment()) {
            final WebUser lastLoggedInWebUser = LinenAssistantApp.getLastLoggedInWebUser();
            final Customer lastCustomer = LinenAssistantApp.getLastCustomer();

            List<ConsumptionPoint> consumptionPoints = null;

            try {
                // Check if user has consumption point restrictions
                if (DatabaseHelper.getInstance()
                        .getWebUserDepartmentDbManager()
                        .countWebUserDepartments(lastLoggedInWebUser,
                                lastCustomer) > 0) {
                    consumptionPoints = DatabaseHelper
                            .getInstance()
                            .getConsumptionPointDbManager()
                            .getConsumptionPointsForCustomerAllocationScheduleWithRestrictions(replenishmentSchedule,
                                    lastCustomer, lastLoggedInWebUser);
                } else {
                    // User has no consumption point restrictions, gather all
                    consumptionPoints = DatabaseHelper.getInstance().getConsumptionPointDbManager()
                            .getConsumptionPointsForCustomerAllocationScheduleNoRestrictions(replenishmentSchedule);
                }
            } catch (SQLException e) {
                LaLog.e(TAG, e.getMessage(), e);
                // A query failure is treated like having no consumption points, so the user sees
                // the toast below instead of an error.
                consumptionPoints = new ArrayList<ConsumptionPoint>();
            }

            if (consumptionPoints == null || consumptionPoints.isEmpty()) {
                CustomToast.showLong(this, getResources()
                        .getString(R.string.msgNoConsumptionPointsForSchedule));
                return;
            } else {
                final Intent destinationDepartmentIntent = new Intent(this,
                        SelectDestinationDepartmentForAllocationActivity.class);
                // The schedule object carries the chosen weekday and date to the next screen. Both
                // come from currentSelectedDate, which may be a past day picked by
                // getFirstNonEmptyDate.
                replenishmentSchedule.setSelectedDayForReplenishment(Utils
                        .getDayOfWeek(currentSelectedDate));
                replenishmentSchedule.setSelectedDate(currentSelectedDate);
                destinationDepartmentIntent.putExtra("replenishmentSchedule", replenishmentSchedule);
                startActivity(destinationDepartmentIntent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }

    }

    /**
     * No result is read here; the selected date changes only through setCurrentSelectedDate.
     */
    private void actionClickOnCalendar() {
        final FragmentManager fm = getFragmentManager();
        final ScheduleDaySelectionDialog days = new ScheduleDaySelectionDialog();
        final Bundle arguments = new Bundle();
        arguments.putString("PARAM_TITLE", getString(R.string.titleSelectDate));
        days.setArguments(arguments);
        days.show(fm, "");
    }

    /**
     * Updates the header before reloading the list for the new weekday; as a public method it is
     * the way for code outside this class to change the day.
     */
    public void setCurrentSelectedDate(Date date) {
        this.currentSelectedDate = date;
        refreshCalendar();
        refreshData();
    }

    /**
     * Walks back from now over at most 7 days, today plus the six before, and returns the first
     * day that has schedules. It keeps the current time of day. If only Monday has schedules and
     * today is Wednesday, it returns Monday, two days back. It returns today when no weekday has
     * schedules.
     */
    private final Date getFirstNonEmptyDate() {
        long currentTime = System.currentTimeMillis();

        // Each pass checks one weekday, from i = 0 for today to i = 6 for six days back.
        for (int i = 0; i < 7; i++) {
            try {
                int totalSchedulesForDate = DatabaseHelper.getInstance().getReplenishmentScheduleDbManager()
                        .getAllocationSchedulesForDay(Utils.getDayOfWeek(new Date(currentTime)),
                                LinenAssistantApp.getLastCustomer()).size();
                if (totalSchedulesForDate != 0) {
                    return new Date(currentTime);
                } else {
                    // The product is 86,400,000 ms, which fits in an int, so it does not overflow
                    // before it is subtracted from the long.
                    currentTime -= 1000 * 3600 * 24; // subtract a day
                }
            } catch (SQLException e) {
                LaLog.e(TAG, e.getMessage(), e);
            }
        }

        // Reached when every pass found nothing or failed; it returns a fresh Date, not the
        // stepped-back time.
        return new Date();
    }

    @Override
    public void onBackPressed() {
        // The previous screen finished itself when it opened this one, so it is started again
        // explicitly here.
        super.onBackPressed();
        Intent intent = new Intent(this, SelectAllocationActionActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
