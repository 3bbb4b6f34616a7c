/*
 * Shows a two-button question and works in one of two modes, chosen by the remember flag. The
 * message, title and button labels come from the fragment arguments. In the plain mode each button
 * calls the yes or no method of the first listener interface on the host activity. In the remember
 * mode a button stores the answer on the last customer, writes that row through the database
 * helper and calls the remember listener. If the checkbox is ticked, it also saves a matching
 * always or never preference and shows a toast. Every click ends by dismissing the dialog.
 */
package abs.la.dialogs;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.Customer;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.util.CustomToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QuestionYesNoDialog extends DialogFragment
{
	public static final String PARAM_TITLE 			= "PARAM_TITLE";
	public static final String PARAM_MESSAGE 		= "PARAM_MESSAGE";
	/**
	 * Read with getBoolean, so when the argument is absent it is false and the dialog runs in the
	 * plain yes/no mode.
	 */
	public static final String PARAM_SHOW_REMEMBER_CHOICE    = "PARAM_SHOW";
	public static final String PARAM_SECOND_BTN_MSG     = "PARAM_SECOND_BTN_MSG";
	public static final String PARAM_FIRST_BTN_MSG     	= "PARAM_FIRST_BTN_MSG";
	
	public interface QuestionYesNoDialogListener
	{
		public void actionYes();
		public void actionNo();
	}

	/**
	 * Used instead of the first interface when the remember flag is set, so the host activity must
	 * implement whichever interface matches the mode it passes.
	 */
	public interface QuestionYesNoRememberDialogListener
	{
		public void actionRememberYes();
		public void actionRememberNo();
	}
	
	private boolean 	showRememberChoice;
	private String 		secondBtnMessage;
	private String 		firstBtnMessage;
	private Activity 	activity;
	private String 		message;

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
			showRememberChoice = params.getBoolean(PARAM_SHOW_REMEMBER_CHOICE);
			secondBtnMessage = params.getString(PARAM_SECOND_BTN_MSG);
			firstBtnMessage = params.getString(PARAM_FIRST_BTN_MSG);

			dialog.setTitle(title);
		}

		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context contextThemeWrapper = new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme);
        View inflatedView = View.inflate(contextThemeWrapper, R.layout.dialog_question_yes_no, null);

		// Loaded once per view; both click handlers change this same object. The app's copy is
		// never null, unlike the stored row before the first settings save.
		DevicePreferences devicePreferences = LinenAssistantApp.getDevicePreferences();

		TextView txtMessage = (TextView) inflatedView.findViewById(R.id.txtMessageYesNo);
		Button btnYes = (Button) inflatedView.findViewById(R.id.btnY);
		Button btnNo = (Button) inflatedView.findViewById(R.id.btnN);
		final CheckBox txtRememberChoice = (CheckBox) inflatedView.findViewById(R.id.txtRememberChoice);
		txtMessage.setText(message);

		//if true, change texts and convert YES / NO dialog to a "remember yes / no choice" type of dialog
		if (showRememberChoice) {
			// These resource labels are set first, so custom labels from the arguments, applied
			// below, still replace them when given.
			btnYes.setText(getResources().getString(R.string.btnYes));
			btnNo.setText(getResources().getString(R.string.btnNo));
			txtRememberChoice.setVisibility(View.VISIBLE);

			// Clears the top margin of the buttons row; the cast assumes the row sits directly in
			// a RelativeLayout in this layout.
			LinearLayout buttonsLayout = (LinearLayout) inflatedView.findViewById(R.id.buttonsLayout);
			RelativeLayout.LayoutParams buttonsLayoutParams = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
			buttonsLayoutParams.topMargin = 0;
			buttonsLayout.setLayoutParams(buttonsLayoutParams);
		}

		// A null or empty label leaves the button's current text, which is either the layout's
		// text or the remember-mode resource set above.
		if(secondBtnMessage != null && !secondBtnMessage.isEmpty()){
			btnNo.setText(secondBtnMessage);
		}

		if(firstBtnMessage != null && !firstBtnMessage.isEmpty()){
			btnYes.setText(firstBtnMessage);
		}

		btnYes.setOnClickListener(v -> {
			if(showRememberChoice)
			{
				// The customer flag is written before the listener is called, and it is written
				// whether or not the box is ticked; only the device preference depends on the
				// checkbox.
				Customer customer = LinenAssistantApp.getLastCustomer();
				customer.setLastDownloadWithDaysYN(true);
				DatabaseHelper.getInstance().getCustomerDbManager().update(customer);

				((QuestionYesNoRememberDialogListener) activity).actionRememberYes();

				//remember setting?
				if(txtRememberChoice.isChecked())
				{
					// A ticked box stores the always choice on the shared preferences object and
					// hands it back to the app, then shows a long toast at the bottom.
					devicePreferences.setDownloadStockRotationInfo(DevicePreferences.DOWN_STOCK_ROTATION_ALWAYS);
					LinenAssistantApp.setDevicePreferences(devicePreferences);

					String messageToUser  = getResources().getString(R.string.msgChoiceCanBeChanged);
					CustomToast.showLongBottom(activity, messageToUser);
				}
			}
			else
			{
				((QuestionYesNoDialogListener) activity).actionYes();
			}

			dismiss();
		});

		btnNo.setOnClickListener(v -> {
			if(showRememberChoice)
			{
				Customer customer = LinenAssistantApp.getLastCustomer();
				// Mirrors the yes handler with false for the customer flag and the never choice
				// for the preference.
				customer.setLastDownloadWithDaysYN(false);
				DatabaseHelper.getInstance().getCustomerDbManager().update(customer);

				((QuestionYesNoRememberDialogListener) activity).actionRememberNo();

				//remember setting?
				if(txtRememberChoice.isChecked())
				{
					devicePreferences.setDownloadStockRotationInfo(DevicePreferences.DOWN_STOCK_ROTATION_NEVER);
					LinenAssistantApp.setDevicePreferences(devicePreferences);

					String messageToUser  = getResources().getString(R.string.msgChoiceCanBeChanged);
					CustomToast.showLongBottom(activity, messageToUser);
				}
			}
			else
			{
				((QuestionYesNoDialogListener) activity).actionNo();
			}

			dismiss();
		});



		return inflatedView;
	}
}
