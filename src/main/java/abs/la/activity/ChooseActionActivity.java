/*
 * Menu of actions for the last prepared customer. onCreate shows the customer and hides each
 * button whose action the customer lacks; the two laundry actions also need the multiread
 * preference. Each button records the customer as the last customer and clears the came-from-sync
 * flag before starting its screen. Receive-from-laundry goes through delivery-note selection in
 * the preference modes that need it, and Back returns to the sync action screen.
 */
package abs.la.activity;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.delivery.SelectDeliveryActivity;
import abs.la.activity.inventory.SelectDepartmentActivity;
import abs.la.activity.laundryscanning.ReceiveFromLaundryActivity;
import abs.la.activity.laundryscanning.SendToLaundryActivity;
import abs.la.activity.reallocation.SelectAllocationActionActivity;
import abs.la.activity.stockcount.SelectCountScheduleActivity;
import abs.la.dao.Customer;
import abs.la.dao.DevicePreferences;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.SimpleMessageDialog;
import abs.la.webservice.AsyncTaskManager;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * User filled from the customer's list. Shows all the system actions available
 * to be taken.
 * 
 */

public class ChooseActionActivity extends Activity {
	private static final String TAG = "ChooseActionActivity";
	private Button btnInventory;
	private Button btnStockCount;
	private Button btnAllocate;
	private Button btnSendToLaundry;
	private Button btnReceiveFromLaundry;
	/**
	 * Read once in onCreate and passed to setLastCustomer by each button before its screen starts.
	 */
	private Customer customer;
	/**
	 * Created on the first onResume and kept across later resumes.
	 */
	private AsyncTaskManager taskManager;
	private TextView tvCustomerName;
	private TextView tvCustomerAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All set-up is inside one try: an exception is logged and the screen keeps whatever was
		// set before it. The finally block logs the start message in both cases.
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_choose_action);
			tvCustomerName = (TextView) findViewById(R.id.customerName);
			tvCustomerAddress = (TextView) findViewById(R.id.customerAddress);
			btnInventory = (Button) findViewById(R.id.inventory_button);
			btnStockCount = (Button) findViewById(R.id.StockCountOrderButton);
			btnAllocate = (Button) findViewById(R.id.AllocateButton);
			btnSendToLaundry = (Button) findViewById(R.id.SendToLaundryButton);
			btnReceiveFromLaundry = (Button) findViewById(R.id.ReceiveFromLaundryButton);

			customer = LinenAssistantApp.getLastPreparedCustomer();
			// The enabled state read from the customer's flags drives buttonVisibility below, so a
			// disabled action is removed from the layout rather than greyed out.
			btnInventory.setEnabled(customer.isInventoryYN());
			btnStockCount.setEnabled(customer.isStockCountYN());
			btnAllocate.setEnabled(customer.isReallocationYN());
			// hide the buttons of disabled actions
			buttonVisibility(btnInventory);
			buttonVisibility(btnStockCount);
			buttonVisibility(btnAllocate);

			// Each laundry button needs both its customer flag and multiread. For example, a
			// customer who may send to laundry on a device without multiread does not see the
			// button.
			if(!customer.isSendToLaundryYN() || !LinenAssistantApp.getDevicePreferences().isMultiread()){
				btnSendToLaundry.setVisibility(View.GONE);
			}
			if(!customer.isReceiveFromLaundryYN() || !LinenAssistantApp.getDevicePreferences().isMultiread()){
				btnReceiveFromLaundry.setVisibility(View.GONE);
			}
			
			tvCustomerName.setText(customer.getCustomerName());
			tvCustomerAddress.setText(customer.getCustomerAddressString());

			btnInventory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent nextScreen = new Intent(ChooseActionActivity.this, SelectDepartmentActivity.class);
					LinenAssistantApp.setLastCustomer(customer);
					LinenAssistantApp.setCameFromSelectSyncAction(false);
					startActivity(nextScreen);
					// The inventory, stock count and reallocation buttons finish this screen; the
					// laundry buttons leave it on the back stack, so Back from those returns here.
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});

			btnStockCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent nextScreen = new Intent(ChooseActionActivity.this, SelectCountScheduleActivity.class);
					LinenAssistantApp.setLastCustomer(customer);
					LinenAssistantApp.setCameFromSelectSyncAction(false);
					startActivity(nextScreen);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});

			btnAllocate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent nextScreen = new Intent(ChooseActionActivity.this, SelectAllocationActionActivity.class);
					LinenAssistantApp.setLastCustomer(customer);
					LinenAssistantApp.setCameFromSelectSyncAction(false);
					startActivity(nextScreen);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});

			btnSendToLaundry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent nextScreen = new Intent(ChooseActionActivity.this, SendToLaundryActivity.class);
					LinenAssistantApp.setLastCustomer(customer);
					LinenAssistantApp.setCameFromSelectSyncAction(false);
					startActivity(nextScreen);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
			btnReceiveFromLaundry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent nextScreen = new Intent(ChooseActionActivity.this, ReceiveFromLaundryActivity.class);
					// In the manual-select and single-note-per-scan modes the user first picks
					// delivery notes, so SelectDeliveryActivity replaces the target when packing
					// notes exist. When there are none, a warning is shown and nothing is started
					// or stored. Other modes open ReceiveFromLaundryActivity directly.
					if(LinenAssistantApp.getDevicePreferences().getReceiveFromLaundry() == DevicePreferences.RL_MANUALLY_SELECT_DN || LinenAssistantApp.getDevicePreferences().getReceiveFromLaundry() == DevicePreferences.RL_SINGLE_DN_PER_SCAN){
						boolean hasPackingNotes = DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().existsPackingNotesForCustomer();
						if(hasPackingNotes) {
                            nextScreen = new Intent(ChooseActionActivity.this, SelectDeliveryActivity.class);
                        }else {
                            showNoDeliveryNotesMessage();
                            return;
                        }
					}
					// Cleared before either target starts, so no earlier delivery-note choice
					// carries over.
					LinenAssistantApp.setLastSelectedDeliveryNotes(null);
					LinenAssistantApp.setLastCustomer(customer);
					LinenAssistantApp.setCameFromSelectSyncAction(false);
					startActivity(nextScreen);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});

			// Keeps the display on while this window is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			LaLog.e(TAG, "Failed to start ChooseActionActivity", e);
		} finally {
			LaLog.d(TAG, "Started ChooseActionActivity", null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (taskManager == null) {
			taskManager = new AsyncTaskManager();
		}
	}

	@Override
	public void onBackPressed() {
		// The base call runs first. The sync action screen is then started with the prepared
		// customer as the "customer" extra, using the right-slide animation, the reverse of the
		// forward moves.
		super.onBackPressed();
		Intent intent = new Intent(this, ChooseSyncActionActivity.class);
		intent.putExtra("customer", LinenAssistantApp.getLastPreparedCustomer());
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	/**
	 * Only hides a button, never shows one.
	 */
	private void buttonVisibility(Button button){
		if(!button.isEnabled())
			button.setVisibility(View.GONE);
	}
	
	/**
	 * Shown when a delivery-note mode finds no packing notes for the customer.
	 */
	private void showNoDeliveryNotesMessage() {
		FragmentManager fm = getFragmentManager();
		SimpleMessageDialog dialog = new SimpleMessageDialog();
		Bundle args = new Bundle();
		args.putString("PARAM_TITLE", getString(R.string.titleWarning));
		args.putString("PARAM_MESSAGE", getString(R.string.msgNoDeliveryNotesExist));
		dialog.setArguments(args);
		dialog.show(fm, "");
	}
}
