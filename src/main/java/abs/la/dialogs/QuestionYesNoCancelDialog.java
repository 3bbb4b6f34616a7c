/*
 * Shows a three-button question dialog and reports which button was pressed to the host activity.
 * The title and message come from the fragment arguments. onCreate stores the activity, and
 * onCreateDialog reads the arguments. onCreateView then puts the message into the inflated layout.
 * Each button calls one method of the listener interface on the activity and then dismisses the
 * dialog, so the host must implement that interface.
 */
package abs.la.dialogs;

import abs.la.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class QuestionYesNoCancelDialog extends DialogFragment
{
	public static final String PARAM_TITLE 			= "PARAM_TITLE";
	public static final String PARAM_MESSAGE 		= "PARAM_MESSAGE";
	
	/**
	 * Callbacks the host activity must provide; each button click calls exactly one of them before
	 * the dialog closes.
	 */
	public interface QuestionYesNoCancelDialogListener
	{
		void actionYesQYNC();
		void actionNoQYNC();
		void actionCancelQYNC();
	}

	protected Activity activity;
	protected TextView txtMessage;
	protected Button btnYes;
	protected Button btnNo;
	protected Button btnCancel;
	/**
	 * Filled from the arguments in onCreateDialog; it stays null when no arguments were set, and
	 * the message text is then left empty.
	 */
	protected String message;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		activity = getActivity();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Bundle params = getArguments();
		if(params != null)
		{
			String title 	= params.getString(PARAM_TITLE);
			message 		= params.getString(PARAM_MESSAGE);

			dialog.setTitle(title);
		}

		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is inflated from the application context wrapped in a fixed theme, so the
		// activity's own theme does not shape it; the container argument is not used.
		Context contextThemeWrapper = new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme);
        View inflatedView = View.inflate(contextThemeWrapper, R.layout.dialog_question_yes_no_cancel, null);

		txtMessage = (TextView) inflatedView.findViewById(R.id.txtMessageYesNo);
		txtMessage.setText(message);

		btnYes = (Button) inflatedView.findViewById(R.id.btnY);
		// The activity is cast on every click, so a host that does not implement the listener
		// interface fails here with a ClassCastException rather than when the dialog opens.
		btnYes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((QuestionYesNoCancelDialogListener) activity).actionYesQYNC();
				
				dismiss();
			}
		});

		btnNo = (Button) inflatedView.findViewById(R.id.btnN);
		btnNo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((QuestionYesNoCancelDialogListener) activity).actionNoQYNC();
				
				dismiss();
			}
		});

		btnCancel = (Button) inflatedView.findViewById(R.id.btnC);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((QuestionYesNoCancelDialogListener) activity).actionCancelQYNC();
				
				dismiss();
			}
		});

		return inflatedView;
	}
}
