/*
 * Lets the user enter an occupation percentage for one consumption point and saves it. The
 * arguments carry the title, the starting percent text and the ConsumptionPoint; the point must be
 * present, because onCreateView and the save methods all use it. The OK and No buttons only notify
 * the host through OccupationLevelDialogListener and dismiss the dialog. Saving happens in
 * createOrUpdateOccupationLevel, which the host has to call itself while the view still exists,
 * since that method reads the entered text from etPercent. It creates or updates the occupation
 * level transaction, and it writes the new occupancy both to the stored consumption point and to
 * the in-memory one.
 */
package abs.la.dialogs;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.db.DatabaseHelper;
import abs.la.util.InputFilterMinMax;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class OccupationLevelDialog extends DialogFragment {

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_PERCENT = "PARAM_PERCENT";
    public static final String PARAM_CONSUMPTION_POINT = "PARAM_CONSUMPTION_POINT";

    protected Activity activity;

    protected Button btnYes;
    protected Button btnNo;

    protected EditText etPercent;
    protected TextView txtDepartmentName;

    /**
     * The initial text for the input field; what is saved is whatever etPercent holds when the
     * save runs.
     */
    protected String percentValue;
    private ConsumptionPoint selectedConsumptionPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            dialog.setTitle(args.getString(PARAM_TITLE));
            percentValue = args.getString(PARAM_PERCENT);
            selectedConsumptionPoint = (ConsumptionPoint) args.getSerializable(PARAM_CONSUMPTION_POINT);
        }

        // When the device preferences report no physical keyboard, the soft keyboard is kept open
        // so the percent can be typed right away.
        if (!LinenAssistantApp.getDevicePreferences().isPhysicalKeyboard()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme),
                R.layout.dialog_occupation_level, null);

        txtDepartmentName = (TextView) view.findViewById(R.id.txtDepartmentName);
        txtDepartmentName.setText(selectedConsumptionPoint.getDepartmentName());

        etPercent = (EditText) view.findViewById(R.id.etPercentOccupation);
        etPercent.setText(percentValue);

        // Both filters apply: the text is limited to three characters, and the min/max filter gets
        // the range 0 to 999.
        InputFilterMinMax filterMinMax = new InputFilterMinMax(getActivity(), String.valueOf(0), String.valueOf(999));
        etPercent.setFilters(new InputFilter[]{filterMinMax, new InputFilter.LengthFilter(3)});

        btnYes = (Button) view.findViewById(R.id.btnY);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OccupationLevelDialogListener) activity).actionOk();
                dismiss();
            }
        });

        btnNo = (Button) view.findViewById(R.id.btnN);
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OccupationLevelDialogListener) activity).actionNo();
                dismiss();
            }
        });
        return view;
    }

    /**
     * Lets the host learn which point the dialog was opened for, for example from within its
     * actionOk callback.
     */
    public ConsumptionPoint getSelectedConsumptionPoint() {
        return selectedConsumptionPoint;
    }

    /**
     * Example: with no transaction found for the last customer and this department, entering "85"
     * creates one with level 85.0, raises the customer's last occupation level number by one, and
     * sets the occupancy of both the stored and the selected point to 85. With a transaction
     * found, only its level and timestamp change, and the counter stays as it is. Empty or
     * non-numeric text makes the parse calls throw, and so does this method.
     */
    public void createOrUpdateOccupationLevel() throws Exception {
        OccupationLevelTransaction occupationLevelTransaction = DatabaseHelper.getInstance().
                getOccupancyLevelDbManager().getOccupancyLevelTransactionForDepartment(LinenAssistantApp.getLastCustomer(), selectedConsumptionPoint.getDepartmentId(), 0);
        if (occupationLevelTransaction == null) {
            createOccupationLevel();
            //updateSequenceNumber
            Customer customer = LinenAssistantApp.getLastCustomer();
            // The customer's counter goes up only when a new transaction is created, and the
            // customer is saved straight away so the new value is kept.
            customer.setLastOccupLevelNo(customer.getLastOccupLevelNo() + 1);
            DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
        } else {
            updateOccupationLevel(occupationLevelTransaction);
        }
        //update occupancy rate
        ConsumptionPoint storedConsumptionPoint = DatabaseHelper.getInstance().getConsumptionPointDbManager().queryForId(selectedConsumptionPoint.getConsumptionPointId());
        storedConsumptionPoint.setOccupancy(Integer.parseInt(etPercent.getText().toString()));
        //Set new occupancy rate to selectedConsumptionPoint too
        selectedConsumptionPoint.setOccupancy(Integer.parseInt(etPercent.getText().toString()));
        DatabaseHelper.getInstance().getConsumptionPointDbManager().update(storedConsumptionPoint);
    }

    /**
     * Builds a fresh transaction for the last customer and this department with export status 0,
     * the entered level and the current time.
     */
    private void createOccupationLevel() {
        String percentValue = etPercent.getText().toString();
        OccupationLevelTransaction occupationLevelTransaction = new OccupationLevelTransaction();
        occupationLevelTransaction.setCustomer(LinenAssistantApp.getLastCustomer());
        occupationLevelTransaction.setDepartmentId(selectedConsumptionPoint.getDepartmentId());
        occupationLevelTransaction.setExportStatus(0);
        occupationLevelTransaction.setOccupationLevel(Double.parseDouble(percentValue));
        occupationLevelTransaction.setTransactionTimestamp(System.currentTimeMillis());
        DatabaseHelper.getInstance().getOccupancyLevelDbManager().create(occupationLevelTransaction);
    }

    /**
     * Changes only the level and the timestamp; the customer, department and export status of the
     * existing row are left as they are.
     */
    private void updateOccupationLevel(OccupationLevelTransaction occupationLevelTransaction) {
        occupationLevelTransaction.setOccupationLevel(Double.parseDouble(etPercent.getText().toString()));
        occupationLevelTransaction.setTransactionTimestamp(System.currentTimeMillis());
        DatabaseHelper.getInstance().getOccupancyLevelDbManager().update(occupationLevelTransaction);
    }

    public interface OccupationLevelDialogListener {
        void actionOk();

        void actionNo();
    }
}
