/*
 * Binds a list of delivery notes to rows that show a selection checkbox, the note number with its
 * department name, and a coloured scan progress status. Rows reuse inflated views through a
 * ViewHolder kept in the view tag. Checking a box writes the note's selected flag and asks the
 * host SelectDeliveryActivity to refresh its check-all state. In scan delivery note mode the
 * checkbox is hidden and the number column gets more layout weight.
 */
package abs.la.activity.adapters;

import abs.la.R;
import abs.la.activity.delivery.SelectDeliveryActivity;
import abs.la.dao.DeliveryNote;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class DeliveryNoteListAdapter extends BaseAdapter {

	private Context context;
	private List<DeliveryNote> deliveryNotes;
	private boolean isScanDeliveryNoteMode; // true, if scan delivery note mode is active
	private Activity currentAct;
	private LayoutInflater inflater;

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CheckBox checkDN;
		TextView txtDeliveryNoteNo;
		TextView txtStatus;
	}

	public DeliveryNoteListAdapter(Context context, Activity act, List<DeliveryNote> deliveryNotes, boolean isScanDeliveryNoteMode) {
		this.context = context;
		this.deliveryNotes = deliveryNotes;
		this.isScanDeliveryNoteMode = isScanDeliveryNoteMode;
		currentAct = act;
		// The inflater comes from the activity passed in, not from the context argument.
		inflater = (LayoutInflater) (currentAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		if (deliveryNotes != null) {
			return deliveryNotes.size();
		} else {
			return 0;
		}
	}

	@Override
	public DeliveryNote getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (deliveryNotes.size() > position) {
			return deliveryNotes.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		DeliveryNote deliveryNote = getItem(position);
		// The note number serves as the row id; a missing note gives 0.
		return deliveryNote != null ? deliveryNote.getNoteNumber() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_select_delivery, null);
			holder = new ViewHolder();
			holder.checkDN = (CheckBox) convertView.findViewById(R.id.checkDN);
			holder.txtDeliveryNoteNo = (TextView) convertView.findViewById(R.id.txtDeliveryNoteNo);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DeliveryNote deliveryNote = deliveryNotes.get(position);
		// A null entry returns the row without binding any of its fields.
		if (deliveryNote == null) {
			return convertView;
		}
		//----------------------------------------------------------------------
		// The recycled box still has the previous row's listener, which must not see this change.
		holder.checkDN.setOnCheckedChangeListener(null);
		holder.checkDN.setChecked(deliveryNote.isSelected());

		holder.txtDeliveryNoteNo.setText(String.valueOf(deliveryNote.getNoteNumber()) + " " + deliveryNote.getDepartmentName());
		setStatusText(holder.txtStatus, deliveryNote, convertView);

		holder.checkDN.setVisibility(isScanDeliveryNoteMode ? View.GONE : View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.txtDeliveryNoteNo.getLayoutParams();
		// The number column takes 1.75 instead of 1.5 when the checkbox is gone, widening into the
		// freed space.
		layoutParams.weight = isScanDeliveryNoteMode ? 1.75f : 1.5f;
		holder.txtDeliveryNoteNo.setLayoutParams(layoutParams);
		//----------------------------------------------------------------------

		holder.checkDN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deliveryNote.setSelected(isChecked);
				((SelectDeliveryActivity) currentAct).refreshCheckAllState();
			}
		});

		return convertView;
	}

	/**
	 * Set status text to status TextView
	 */
	public void setStatusText(TextView txtStatus, DeliveryNote deliveryNote, View convertView) {
		// Set the status line of delivery list.
		int color;
		String text;

		// Three cases: nothing scanned shows the to-do text in red, scanned equal to expected
		// shows okay in green, otherwise a truncated percentage in blue, e.g. 3 of 8 gives 37%, 10
		// of 8 gives 125%; with 0 expected and some scanned the division gives infinity, which the
		// int cast turns into Integer.MAX_VALUE.
		if (deliveryNote.getQtyScanned() == 0) {
			text = convertView.getResources().getString(R.string.txtToDo);
			color = ContextCompat.getColor(context, R.color.textColorRed);

		} else if (deliveryNote.getQtyScanned() == deliveryNote.getQtyExpected()) {
			text = convertView.getResources().getString(R.string.txtOkay);
			color = ContextCompat.getColor(context, R.color.textColorGreen);

		} else {
			// Quantities are widened to double so the division keeps its fraction before the
			// percentage is truncated.
			double scannedQty  =  deliveryNote.getQtyScanned();
			double expectedQty =  deliveryNote.getQtyExpected();
			text = (int)((scannedQty/expectedQty)*100) + "%";
			color = ContextCompat.getColor(context, R.color.textColorBlue);

		}
		txtStatus.setText(text);
		txtStatus.setTextColor(color);
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row stays clickable, whatever its state.
		return true;
	}

}
