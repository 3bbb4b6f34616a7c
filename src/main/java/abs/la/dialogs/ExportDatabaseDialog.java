/*
 * Asks for a password and starts a database export in the hosting SettingsActivity. The export
 * button first goes through PermissionsUtil's storage-permission check, and the granted result
 * comes back through onRequestPermissionsResult and the onPermissionGranted callback. Only
 * exportDatabase checks the password and hands it to the host. The message argument is read in
 * onCreateDialog, which runs before onCreateView, so initData can show it.
 */
package abs.la.dialogs;

import abs.la.R;
import abs.la.activity.SettingsActivity;
import abs.la.util.PermissionsUtil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class ExportDatabaseDialog extends DialogFragment implements PermissionsUtil.PermissionListener {

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_MESSAGE = "PARAM_MESSAGE";

    protected String message;

    private View view;
    private TextView txtExport;
    private EditText etPassword;
    private Button btnExport;
    private Button btnCancel;

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme),
                R.layout.dialog_export_database, null);

        initComponents(view);
        // Must follow initComponents, because the listeners are set on the button fields that
        // initComponents looks up.
        initListeners();

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            dialog.setTitle(args.getString(PARAM_TITLE));
            message = args.getString(PARAM_MESSAGE);
        }

        return dialog;
    }

    private void initComponents(View view) {
        txtExport = view.findViewById(R.id.txtExport);

        etPassword = view.findViewById(R.id.etPassword);
        btnExport = view.findViewById(R.id.btnExport);
        btnCancel = view.findViewById(R.id.btnCancel);

        initData();
    }

    private void initData() {
        txtExport.setText(message);
    }

    private void initListeners() {
        // The export does not run directly on tap; it runs through PermissionsUtil, which is given
        // this dialog as the PermissionListener to call back.
        btnExport.setOnClickListener(view -> PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_STORAGE));

        btnCancel.setOnClickListener(view -> dismiss());
    }

    /**
     * Reached only through onPermissionGranted, so it runs after the storage permission check
     * passes.
     */
    private void exportDatabase() {
        String password = etPassword.getText().toString();

        // An empty password keeps the dialog open and shows the error on the field; any non-empty
        // text, even spaces, is passed to the host, and then the dialog is dismissed.
        if(!password.isEmpty()) {
            ((SettingsActivity) activity).startExportingDatabase(password);
            dismiss();
        } else {
            etPassword.setError(getResources().getString(R.string.msgEnterPassword));
        }
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permissionsUtil) {
        exportDatabase();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to PermissionsUtil with the same REQUEST_STORAGE code the export
        // button used, so the result is matched to that request.
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_STORAGE);
    }
}
