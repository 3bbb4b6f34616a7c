/*
 * Shows the last chosen customer's name and address and offers four allocation paths, each of
 * which opens the next screen and closes this one. onCreate builds the views and wires the
 * buttons. onStart then uses the customer field set in onCreate to load that customer's
 * replenishment schedules and decide whether the scheduled path is enabled. The three unscheduled
 * paths open the same department screen and differ only in the string put under
 * KEY_SELECTED_ALLOCATION_ACTION; the scheduled path opens the schedule list with no extra. The
 * back handler starts the previous screen explicitly, choosing it from application state.
 */
package abs.la.activity.reallocation;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.ChooseActionActivity;
import abs.la.activity.ChooseSyncActionActivity;
import abs.la.dao.Customer;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.db.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class SelectAllocationActionActivity extends Activity {
    private static final String TAG = SelectAllocationActionActivity.class.getName();

    // Action constants (for intent)
    public static final String KEY_SELECTED_ALLOCATION_ACTION = "action";
    /**
     * Values sent under KEY_SELECTED_ALLOCATION_ACTION; the scheduled-departments path sends none
     * of them.
     */
    public static final String ACTION_ALL_DEPARTMENTS = "AllDepartments";
    public static final String ACTION_ADD_EXTRA_EMERGENCY = "AddExtraEmergency";
    public static final String ACTION_RETURN = "Return";

    // User interface
    private TextView tvCustomerName;
    private TextView tvCustomerAddress;
    private Button btnScheduledDepartments;
    private Button btnAllDepartments;
    private Button btnAddExtraEmergency;
    private Button btnReturn;

    /**
     * Set in onCreate from the application's last customer and read again by the schedule query in
     * onStart.
     */
    private Customer customer;
    /**
     * Used only to decide whether the scheduled button is enabled; it is reloaded on every
     * onStart.
     */
    private List<ReplenishmentSchedule> replenishmentSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure anywhere in setup is logged instead of crashing the activity; the finally
        // block writes the start message whether setup succeeded or not.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_select_allocation);
            initializeComponents();
            registerEvents();

            this.customer = LinenAssistantApp.getLastCustomer();

            this.tvCustomerName.setText(this.customer.getCustomerName());
            this.tvCustomerAddress.setText(this.customer.getCustomerAddressString());

        } catch (Exception e) {
            LaLog.e(TAG, "Failed to start SelectAllocationActionActivity", e);
        } finally {
            LaLog.d(TAG, "Started SelectAllocationActionActivity", null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, not only on creation, so the button state reflects schedules
        // as they are when the screen becomes visible again.
        replenishmentSchedule = DatabaseHelper.getInstance().getReplenishmentScheduleDbManager()
                .getSchedulesForCustomer(this.customer, 1);

        // A null or empty result disables the scheduled path; schedules found later enable it
        // again.
        btnScheduledDepartments.setEnabled(!(this.replenishmentSchedule == null || this.replenishmentSchedule.isEmpty()));
    }

    /**
     * Must run before registerEvents, which dereferences these buttons; the casts assume each id
     * refers to the matching widget type.
     */
    private void initializeComponents() {
        tvCustomerName = (TextView) findViewById(R.id.customerName);
        tvCustomerAddress = (TextView) findViewById(R.id.customerAddress);
        btnScheduledDepartments = (Button) findViewById(R.id.scheduleddepartments_button);
        btnAllDepartments = (Button) findViewById(R.id.alldeprtments_button);
        btnAddExtraEmergency = (Button) findViewById(R.id.addextraemergency_button);
        btnReturn = (Button) findViewById(R.id.return_button);
    }

    private void registerEvents() {
        btnScheduledDepartments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduledDepartmentsAction();
            }
        });

        btnAllDepartments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allDepartmentsAction();
            }
        });

        btnAddExtraEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExtraEmergencyAction();
            }
        });

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnAction();
            }
        });
    }

    /**
     * finish() removes this screen, so the schedule screen's own back handler has to start it
     * again rather than return to it.
     */
    private void scheduledDepartmentsAction() {
        final Intent activitySelectAllocationSchedule = new Intent(this, SelectAllocationScheduleActionActivity.class);
        startActivity(activitySelectAllocationSchedule);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void allDepartmentsAction() {
        final Intent activitySelectDepartment = new Intent(this,
                SelectDestinationDepartmentAllocationNoScheduleActivity.class);
        // Same target as the emergency and return paths; only this extra value tells the three
        // apart.
        activitySelectDepartment.putExtra(KEY_SELECTED_ALLOCATION_ACTION, ACTION_ALL_DEPARTMENTS);
        startActivity(activitySelectDepartment);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void addExtraEmergencyAction() {
        final Intent activitySelectDepartment = new Intent(this,
                SelectDestinationDepartmentAllocationNoScheduleActivity.class);
        activitySelectDepartment.putExtra(KEY_SELECTED_ALLOCATION_ACTION, ACTION_ADD_EXTRA_EMERGENCY);
        startActivity(activitySelectDepartment);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void returnAction() {
        final Intent activitySelectDepartment = new Intent(this,
                SelectDestinationDepartmentAllocationNoScheduleActivity.class);
        activitySelectDepartment.putExtra(KEY_SELECTED_ALLOCATION_ACTION, ACTION_RETURN);
        startActivity(activitySelectDepartment);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * super.onBackPressed() already finishes this activity, so the explicit start below supplies
     * the screen the user lands on. A flag kept in LinenAssistantApp picks between the two
     * screens, and only the sync-action screen is given the last customer as its "customer" extra.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = null;

        if (LinenAssistantApp.isCameFromSelectSyncAction()) {
            intent = new Intent(this, ChooseSyncActionActivity.class);
            intent.putExtra("customer", LinenAssistantApp.getLastCustomer());
        } else {
            intent = new Intent(this, ChooseActionActivity.class);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

}
