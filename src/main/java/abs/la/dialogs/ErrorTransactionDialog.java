/*
 * Shows an error message with a call button and a no button, and reports the choice to the host
 * activity through ErrorTransactionDialogListener. onCreateDialog reads the title, message and
 * call-button flag from the arguments. The dialog is created before onCreateView runs, so the
 * message and flag are already set when the view is built. Each button calls the host first and
 * then dismisses the dialog.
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

public class ErrorTransactionDialog extends DialogFragment {

	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String PARAM_MESSAGE = "PARAM_MESSAGE";
	public static final String PARAM_CALL_BUTTON_ACTIVE = "PARAM_CALL_BUTTON_ACTIVE";	
	
	protected Activity activity;
	
	protected String message;
	/**
	 * Stays true only when no arguments Bundle is given; with arguments, a missing
	 * PARAM_CALL_BUTTON_ACTIVE key reads as false and hides the call button.
	 */
	protected boolean callButtonActive = true;
	
	protected TextView txtMessage;
	protected Button btnCall;
	protected Button btnNo;
	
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
			callButtonActive = args.getBoolean(PARAM_CALL_BUTTON_ACTIVE);
		}
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme),
				R.layout.dialog_error_transaction, null);
		txtMessage = (TextView) view.findViewById(R.id.txtMessageYesNo);
		txtMessage.setText(message);
		
		btnCall = (Button) view.findViewById(R.id.btnY);
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ErrorTransactionDialogListener) activity).actionYes();
				dismiss();
			}
		});
		
		btnNo = (Button) view.findViewById(R.id.btnN);
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ErrorTransactionDialogListener) activity).actionNo();
				dismiss();
			}
		});
		
		if (!callButtonActive) {
			// GONE rather than INVISIBLE, so the hidden button takes no space and the no button is
			// laid out alone.
			btnCall.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	public interface ErrorTransactionDialogListener {
		void actionYes();
		
		void actionNo();
	}
}
