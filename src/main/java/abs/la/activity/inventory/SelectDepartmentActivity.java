/*
 * Shows the last selected customer's departments (consumption points) as a list and opens the
 * products screen for the one tapped or scanned. On creation it first deletes the customer's
 * status and transaction rows for argument 1, then loads the points through refreshData, which
 * runs again on every resume and gives each point today's progress status. Scans typed into the
 * scan field by the integrated reader go to the inherited searchForDepartment. The
 * consumptionPoints list, connectivityIndicator, mBluetoothAdapter and mModel come from the parent
 * class. Going back saves the last scan number and returns to one of two chooser screens.
 */
package abs.la.activity.inventory;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.BluetoothDepartmentActivity;
import abs.la.activity.ChooseActionActivity;
import abs.la.activity.ChooseSyncActionActivity;
import abs.la.activity.SettingsActivity;
import abs.la.activity.adapters.DepartmentsAdapter;
import abs.la.dao.ConsPointStatus;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.WebUser;
import abs.la.db.DatabaseHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectDepartmentActivity extends BluetoothDepartmentActivity {
    private final static String TAG = SelectDepartmentActivity.class.getName();
    private AutoCompleteTextView editSearch;
    private ListView listView;
    private EditText scanEditText;
    private View connectivityIndicatorBG;

    /**
     * Created either by initDepartmentsListView or later by refreshData; the search menu listeners
     * filter through it and expect it to be set.
     */
    private DepartmentsAdapter consumptionPointsAdapter;
    /**
     * Kept between refreshes: it is cleared and refilled rather than replaced, so the adapter
     * keeps pointing at the same list object.
     */
    List<ConsumptionPoint> newData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_select_department);
            listView = (ListView) findViewById(R.id.listDepartments);
            scanEditText = (EditText) findViewById(R.id.editScanDepartmentID);
            connectivityIndicator = findViewById(R.id.conectivityIndicator);
            connectivityIndicatorBG = findViewById(R.id.conectivityIndicatorBG);
            // An adapter is bound here only if the parent already holds points; otherwise
            // refreshData creates one further down.
            if (consumptionPoints != null && consumptionPoints.size() > 0) {
                initDepartmentsListView();
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    goToDepartment((ConsumptionPoint) listView.getItemAtPosition(position));
                }
            });
            scanEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Scan-field handling applies only to the integrated reader, so any other
                    // reader type returns here. If the device preferences are null the check is
                    // skipped and handling continues.
                    if(LinenAssistantApp.getDevicePreferences()!=null&&LinenAssistantApp.getDevicePreferences().getBarcodeReaderType()!= SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.INTEGRATED)){
                        return;
                    }
                    if (scanEditText.getText().toString().contains("\n")||scanEditText.getText().toString().contains("\r\n")) {
                        String originalString = scanEditText.getText().toString();
                        String returnString;
                        // A newline means the scan is complete, so the last character is dropped;
                        // e.g. ABC followed by a newline becomes ABC.
                        returnString = originalString.substring(0, originalString.length() - 1);
                        // The watcher is detached while setText runs, since setText would fire
                        // afterTextChanged again and re-enter this method.
                        scanEditText.removeTextChangedListener(this);
                    /*
                    Keep only the first line of a multi-line barcode
                     */
                        String parts[]=returnString.split("\n");
                        // E.g. A1 and B2, each followed by a newline, become A1, newline, B2 after
                        // the trim, and the split keeps A1. split returns at least one element, so
                        // this branch also runs for empty text.
                        if(parts.length>0){
                            returnString=parts[0];
                        }
                        scanEditText.setText(returnString);
                        scanEditText.addTextChangedListener(this);
                        // The trimmed first line is read back from the field and searched.
                        searchForDepartment(scanEditText.getText().toString());
                    }
                }

            });
            scanEditText.setOnEditorActionListener((v, actionId, event) -> {
                // Soft-keyboard actions come with a null event, while hardware Enter fires on both
                // key down and key up; only the non-up call searches, so one press searches once.
                // The field is then cleared for the next scan, and returning true consumes the
                // action.
                if(event==null||event.getAction()!= KeyEvent.ACTION_UP) {
                    searchForDepartment(scanEditText.getText().toString());
                    scanEditText.setText("");
                }
                return true;
            });
            // Cleanup runs before refreshData, so the statuses read there already reflect the
            // deletions.
            actionsAtDepartmentScreenOpen();
            refreshData();
            // Integrated reader: scan input field is used
            if(LinenAssistantApp.getDevicePreferences().getBarcodeReaderType()!=SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.INTEGRATED)){
                scanEditText.setVisibility(View.GONE);

            }
            // TSL1128 reader: connectivity indicator is shown
            if (LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.TSL1128)) {
                connectivityIndicator.setVisibility(View.GONE);
                connectivityIndicatorBG.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any setup failure is logged and swallowed, which leaves the screen partly set up;
            // the finally block still logs the start message.
            LaLog.e(TAG, "Failed to start SelectDepartmentActivity", e);
        }finally {
            LaLog.d(TAG,"Started SelectDepartmentActivity",null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the points on every return, e.g. when ProductsActivity finishes, so progress
        // statuses stay current; on first launch this is the second load after onCreate.
        refreshData();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Customer customer=LinenAssistantApp.getLastCustomer();
                // Saves the customer's last scan transaction number (looked up with 0) before the
                // base class handles the key; a failure is only logged and the back handling still
                // goes ahead.
                customer.setLastScanTransactionNo(DatabaseHelper.getInstance().getScanTransactionDbManager().getScanTransactionNo(customer,0));
                DatabaseHelper.getInstance().getCustomerDbManager().update(customer);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } catch (Exception e) {
                LaLog.d(TAG,"",e);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void actionsAtDepartmentScreenOpen() {
        // Deletes status rows for the last customer with argument 1; this call sits outside the
        // try blocks below, so its exceptions reach onCreate's catch.
        DatabaseHelper.getInstance().getConsPointStatusDbManager().deleteConsPointStatus(LinenAssistantApp.getLastCustomer(),1);
        /*
        Clean up
         */
        try {
            // Each delete has its own try, so one failing SQL call does not stop the remaining
            // cleanups.
            DatabaseHelper.getInstance().getCountTransactionDbManager().deleteCountTransactions(LinenAssistantApp.getLastCustomer(), 1);
        } catch (SQLException e) {
            LaLog.e(TAG,"",e);
        }
        try {
            DatabaseHelper.getInstance().getScanTransactionDbManager().deleteScanTransactions(LinenAssistantApp.getLastCustomer(), 1);
        } catch (SQLException e) {
            LaLog.e(TAG,"",e);
        }
        try {
            DatabaseHelper.getInstance().getProductSeqChangeDbManager().deleteProductSeqChangeTransactions(LinenAssistantApp.getLastCustomer(), 1);
        } catch (SQLException e) {
            LaLog.e(TAG,"",e);
        }
        try {
            DatabaseHelper.getInstance().getOccupancyLevelDbManager().deleteOccupationLevelTransactions(LinenAssistantApp.getLastCustomer(), 1);
        } catch (SQLException e) {
            LaLog.e(TAG,"",e);
        }
    }

    private void initDepartmentsListView() {
        // Wraps the parent's consumptionPoints list directly; refreshData later swaps in newData
        // through setConsumptionPointsList.
        consumptionPointsAdapter = new DepartmentsAdapter(getApplicationContext(), this, consumptionPoints);
        listView.setAdapter(consumptionPointsAdapter);
    }

    private void refreshData() {
        if (newData == null) {
            newData = new ArrayList<ConsumptionPoint>();
        } else {
            newData.clear();
        }
        WebUser webUser = LinenAssistantApp.getLastLoggedInWebUser();
        Customer customer = LinenAssistantApp.getLastCustomer();
        try {
            // A user with department rows for this customer sees only those departments; a user
            // with none sees all of the customer's points.
            if (DatabaseHelper.getInstance().getWebUserDepartmentDbManager().countWebUserDepartments(webUser, customer) > 0) {
                consumptionPoints = DatabaseHelper.getInstance().getConsumptionPointDbManager().getConsumptionPointsForCustomerWithWebUserRestrictions(webUser, customer);
            } else {
                consumptionPoints = DatabaseHelper.getInstance().getConsumptionPointDbManager().getConsumptionPointsForCustomerNoRestrictions(customer);
            }
            for (ConsumptionPoint consumptionPoint : consumptionPoints) {
                ConsPointStatus consPointStatus = DatabaseHelper.getInstance().getConsPointStatusDbManager().getTodayConsPointStatus(consumptionPoint,1);
                // Progress falls back to 0 when the point has no status for today with argument 1.
                consumptionPoint.setProgressStatus(consPointStatus != null ? consPointStatus.getStatus() : 0L);
            }
        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
            // On a database error the list becomes empty rather than null, so the addAll below
            // still works and the screen shows no departments.
            consumptionPoints = new ArrayList<ConsumptionPoint>();
        }
        newData.addAll(consumptionPoints);
        if (consumptionPointsAdapter == null) {
            consumptionPointsAdapter = new DepartmentsAdapter(getApplicationContext(), this, newData);
            // The list view is looked up again before binding, in case onCreate did not bind an
            // adapter.
            listView = (ListView) findViewById(R.id.listDepartments);
            listView.setAdapter(consumptionPointsAdapter);
        }
        consumptionPointsAdapter.setConsumptionPointsList(newData);
        // runOnUiThread runs the refresh at once when already on the UI thread, as in the
        // lifecycle callers, and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                consumptionPointsAdapter.notifyDataSetChanged();
            }
        });

        // Warns when Bluetooth is off and the configured reader is none of NONE, INTEGRATED,
        // ORCA50 or MBA5; any other type, e.g. TSL1128, shows the toast.
        if (!mBluetoothAdapter.isEnabled() &&
                LinenAssistantApp.getDevicePreferences().getBarcodeReaderType() != SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.NONE)
                &&LinenAssistantApp.getDevicePreferences().getBarcodeReaderType()!=SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.INTEGRATED)
                &&LinenAssistantApp.getDevicePreferences().getBarcodeReaderType()!=SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.ORCA50)
                &&LinenAssistantApp.getDevicePreferences().getBarcodeReaderType()!=SettingsActivity.BarcodeReaderType.objectToCode(SettingsActivity.BarcodeReaderType.MBA5)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgBluetooth), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_departments_menu, menu);

        // The search action filters the list as the user types; collapsing it clears the text and
        // filters with null to bring back the full list.
        menu.findItem(R.id.action_seach).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                editSearch = (AutoCompleteTextView) item.getActionView().findViewById(R.id.actvSearch);
                editSearch.setText("");
                consumptionPointsAdapter.getFilter().filter(null);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that onMenuItemActionExpand forced open.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                editSearch = (AutoCompleteTextView) item.getActionView().findViewById(R.id.actvSearch);
                editSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filters on every keystroke with the current text.
                        consumptionPointsAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                editSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open so the user can type into the search field at
                // once.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_upload) {
            // Upload is replaced by a deadline warning while any count exists after the deadline;
            // otherwise askAndUpload handles it.
            if (existsCountsAfterDeadline() == true) {
                String msgDeadline = getString(R.string.msgDeadline);
                showDeadlineWarningMessage(msgDeadline);
            } else {
                askAndUpload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void goToDepartment(ConsumptionPoint consumptionPoint) {

        if (mModel != null) {
            // Disables the parent's mModel so it stays off while the products screen is open.
            mModel.setEnabled(false);
        }
        LinenAssistantApp.setLastSelectedConsumptionPoint(consumptionPoint);
        // Clears the cached customer products so the products screen loads them again for the
        // newly selected point.
        LinenAssistantApp.setLastSelectedCustomerProducts(null);
        Intent intent = new Intent(this, ProductsActivity.class);
        intent.putExtra("CP", consumptionPoint);
        // Request code 1; when the products screen returns, onResume reloads the list.
        startActivityForResult(intent,1);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // super runs first, then a chooser screen starts: the sync chooser, given the last
        // prepared customer, if the app flag is set, or else the action chooser. finish closes
        // this screen.
        super.onBackPressed();
        Intent intent = null;
        if (LinenAssistantApp.isCameFromSelectSyncAction() == true) {
            intent = new Intent(this, ChooseSyncActionActivity.class);
            intent.putExtra("customer", LinenAssistantApp.getLastPreparedCustomer());
        } else {
            intent = new Intent(this, ChooseActionActivity.class);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    private boolean existsCountsAfterDeadline() {
        return DatabaseHelper.getInstance().getCountTransactionDbManager().existsCountsAfterDeadline();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without calling super, so the menu is always shown as inflated.
        return true;
    }
}
