/*
 * Asks the user to confirm or cancel a count and reports the choice to the host through
 * QuestionConfirmCancelDialogListener. The title and message come from the arguments in
 * onCreateDialog, which runs before onCreateView shows the message. Both buttons are relabelled in
 * code with the count texts, and each one calls the host and then dismisses the dialog.
 */
package abs.la.dialogs;

import abs.la.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class QuestionConfirmCancelDialog extends DialogFragment {

	/**
	 * The argument keys are private, so callers have to build the arguments Bundle with these same
	 * literal strings for the title and message to show.
	 */
	private static String PARAM_TITLE = "PARAM_TITLE";
	private static String PARAM_MESSAGE = "PARAM_MESSAGE";

	private Activity activity;
	
	private String message;
	
	private TextView txtMessage;
	private Button btnConfirm;
	private Button btnCancel;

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
			message = args.getString(PARAM_MESSAGE);
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme),
				R.layout.dialog_confirm_cancel, null);
		txtMessage = (TextView) view.findViewById(R.id.txtMessageYesNo);
		
		btnConfirm = (Button) view.findViewById(R.id.btnY);
		btnCancel = (Button) view.findViewById(R.id.btnN);
		
		// These labels replace whatever the shared confirm/cancel layout defines for the btnY and
		// btnN buttons.
		btnConfirm.setText(R.string.txtConfirmCount);
		btnCancel.setText(R.string.txtCancelCount);
		
		txtMessage.setText(message);
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QuestionConfirmCancelDialogListener) activity).actionConfirm();
				// The host is notified before the dialog is dismissed, so its callback runs while
				// the dialog is still showing.
				dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QuestionConfirmCancelDialogListener) activity).actionCancel();
				dismiss();
			}
		});
		
		return view;
	}
	
	public interface QuestionConfirmCancelDialogListener {
		void actionConfirm();
		void actionCancel();
	}
}
