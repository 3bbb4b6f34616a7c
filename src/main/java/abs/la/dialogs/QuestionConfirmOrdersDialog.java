/*
 * Asks whether orders should be confirmed now or later and reports the answer to the host through
 * QuestionConfirmOrderDialogListener. The title and message come from the arguments in
 * onCreateDialog, which runs before onCreateView puts the message in its text view. The yes button
 * calls actionNow and the no button calls actionLater, and each then dismisses the dialog.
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

public class QuestionConfirmOrdersDialog extends DialogFragment {

	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String PARAM_MESSAGE = "PARAM_MESSAGE";
	
	/**
	 * Captured in onCreate; both button handlers cast it to the listener interface.
	 */
	protected Activity activity;
	
	protected String message;
	
	protected TextView txtMessage;
	protected Button btnYes;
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
		}
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme),
				R.layout.dialog_question_confirm_orders, null);
		
		txtMessage = (TextView) view.findViewById(R.id.txtMessageYesNo);
		txtMessage.setText(message);
		
		btnYes = (Button) view.findViewById(R.id.btnY);
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((QuestionConfirmOrderDialogListener) activity).actionNow();
				dismiss();
			}
		});
		
		btnNo = (Button) view.findViewById(R.id.btnN);
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((QuestionConfirmOrderDialogListener) activity).actionLater();
				dismiss();
			}
		});
		
		return view;
	}

	/**
	 * The host must implement this interface. Each method is called once, when its button is
	 * tapped, just before the dialog dismisses itself.
	 */
	public interface QuestionConfirmOrderDialogListener {
		
		void actionNow();
		
		void actionLater();
	}
}
