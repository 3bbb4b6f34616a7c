/*
 * Shows a warning dialog that explains how to grant a named permission. The name comes from the
 * PARAM_PERMISSION_NAME argument and is formatted into the heading and into the fourth-step text.
 * The OK button only dismisses the dialog.
 */
package abs.la.dialogs;

import abs.la.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class PermissionDialog extends DialogFragment {

    public static final String PARAM_PERMISSION_NAME = "PARAM_PERMISSION_NAME";

    private Activity activity;
    private String permissionName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is fixed to the warning text and does not depend on any argument.
        dialog.setTitle(getResources().getString(R.string.titleWarning));

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, permissionName stays null and is formatted into both strings as
            // null.
            permissionName = args.getString(PARAM_PERMISSION_NAME);
        }

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme),
                R.layout.dialog_permission, null);

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtPoint4 = view.findViewById(R.id.txtPoint4);
        Button btnOk = view.findViewById(R.id.btnOk);

        txtTitle.setText(getString(R.string.msgLaPermission, permissionName));
        // Html.fromHtml turns markup in the formatted step-four string into styled text, so that
        // one line can show formatting.
        txtPoint4.setText(Html.fromHtml(getString(R.string.msgPermissionStep4, permissionName)));

        btnOk.setOnClickListener(v -> dismiss());

        return view;
    }

}
