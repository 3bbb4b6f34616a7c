/*
 * Asks whether to open the settings screen in view or edit mode and gates edit mode behind a
 * password read from the database. View mode dismisses the dialog and starts the settings activity
 * with the view access mode. Edit mode compares the trimmed input with the stored settings
 * password. On a match it starts the settings activity in edit mode and finishes the current
 * activity; otherwise it shows an invalid-password toast. The radio buttons enable or clear the
 * password field and show or hide the keyboard, and Enter in that field runs the OK button's
 * logic.
 */
package abs.la.dialogs;

import abs.la.LaLog;
import abs.la.R;
import abs.la.activity.SettingsActivity;
import abs.la.db.DatabaseHelper;
import abs.la.util.CustomToast;
import abs.la.util.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.sql.SQLException;

public class SettingsPasswordDialog extends DialogFragment
{
	private static String PARAM_TITLE = "PARAM_TITLE";

	private Activity 			activity;
	/**
	 * Set in onCreate so the anonymous listeners can reach this fragment's dialog, activity and
	 * dismiss.
	 */
	private DialogFragment 		thisFragment;
	private RadioButton 		radioViewMode;
	private RadioButton 		radioEditMode;
	private EditText 			editPassword;

	private Button btnOk;
	private Button btnCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		thisFragment = this;
		activity = getActivity();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Bundle params = getArguments();
		if(params != null)
		{
			String title = params.getString(PARAM_TITLE);
			dialog.setTitle(title);
		}

		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context contextThemeWrapper = new ContextThemeWrapper(activity.getApplicationContext(), R.style.WhiteSimpleTheme);
        View inflatedView = View.inflate(contextThemeWrapper, R.layout.dialog_settings_password, null);

		radioViewMode = (RadioButton) inflatedView.findViewById(R.id.radioViewMode);
		radioEditMode = (RadioButton) inflatedView.findViewById(R.id.radioEditMode);
		editPassword = (EditText) inflatedView.findViewById(R.id.passwordSettings);
		
		// The field starts enabled only if the layout has the edit radio checked at first.
		editPassword.setEnabled(radioEditMode.isChecked());
		
		radioViewMode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editPassword.setEnabled(false);
				// Clearing the text means a later switch back to edit mode starts from an empty
				// field.
				editPassword.setText(null);
				
				thisFragment.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		});	
		
		radioEditMode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editPassword.setEnabled(true);
				editPassword.requestFocus();
				Utils.showKeyboardForced(thisFragment.getActivity());
			}
		});
		
		btnOk = (Button) inflatedView.findViewById(R.id.btnQYes);
		btnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any state other than view being checked takes the edit path, including the case
				// where neither radio is checked.
				if(radioViewMode.isChecked())
				{
					dismiss();
					
					Intent settingsIntent = new Intent(activity, SettingsActivity.class);
					settingsIntent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_VIEW);
					startActivity(settingsIntent);
				}
				else
				{
					try
					{
						// The password is fetched on every OK press, so a changed stored password
						// takes effect without reopening the dialog.
						String password = DatabaseHelper.getInstance().getWebUserDbManager().getPDASettingsPassword();
						
						// A null or empty stored password never matches, so edit mode cannot be
						// entered until one is set; only the input is trimmed, for example " abc "
						// matches a stored "abc".
						if(password != null && !password.equals("") && 
								editPassword.getText().toString().trim().equals(password))
						{
							thisFragment.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
							
							dismiss();
							
							Intent settingsIntent = new Intent(activity, SettingsActivity.class);
							settingsIntent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT);
							startActivity(settingsIntent);
							
							// The calling activity is finished only in edit mode; the view-mode
							// path does not finish it.
							getActivity().finish();
						}
						else
						{
							CustomToast.showLong(activity, R.string.msgInvalidPassword);
						}
					}
					catch (SQLException e)
					{
						LaLog.e("SettingsPasswordDialog", e.getMessage(), e);
					}
				}
			}
		});
		
		btnCancel = (Button) inflatedView.findViewById(R.id.btnQNo);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editPassword.setEnabled(false);
				
				thisFragment.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				thisFragment.dismiss();
			}
		});	
		
		// add keyboard listener to ENTER button
		editPassword.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only key-down is handled, so one Enter press runs the OK logic once instead of
				// on both down and up.
				if (event.getAction() != KeyEvent.ACTION_DOWN) 				
					return false;
				
				switch (keyCode) 
				{
					case KeyEvent.KEYCODE_ENTER:	// Enter
						btnOk.performClick();
						break;
				}
				
				// Returns false even for Enter, so the event still reaches the field's default key
				// handling.
				return false;
			}
		});

		return inflatedView;
	}
}
