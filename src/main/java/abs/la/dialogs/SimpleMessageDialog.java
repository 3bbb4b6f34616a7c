/*
 * Shows a title and a message from the fragment arguments, with one button that only closes the
 * dialog. onCreateDialog reads both arguments, and onCreateView then puts the message into the
 * inflated layout, so a missing message leaves the text empty. Nothing is reported back to the
 * host activity.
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

public class SimpleMessageDialog extends DialogFragment
{
	/**
	 * Private keys, so this class is the only one that refers to the names under which the title
	 * and message are read.
	 */
	private static String PARAM_TITLE = "PARAM_TITLE";
	private static String PARAM_MESSAGE = "PARAM_MESSAGE";

	private Activity activity;
	private TextView txtMessage;
	private Button btnOk;
	private String message;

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
		// Inflated from the application context wrapped in a fixed theme, as in the other dialogs,
		// so the activity's theme does not apply.
		Context contextThemeWrapper = new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme);
        View inflatedView = View.inflate(contextThemeWrapper, R.layout.dialog_message_box, null);

		txtMessage = (TextView) inflatedView.findViewById(R.id.txtMessageYesNo);
		txtMessage.setText(message);

		btnOk = (Button) inflatedView.findViewById(R.id.btnY);
		btnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		return inflatedView;
	}
}
