package abs.la.activity.delivery;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.adapters.DeliveryNoteListAdapter;
import abs.la.activity.laundryscanning.ReceiveFromLaundryActivity;
import abs.la.dao.DeliveryNote;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.PackingNoteItem;
import abs.la.db.DatabaseHelper;
import abs.la.reading.UIContainer;

import android.os.Bundle;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives linen against the delivery notes chosen on SelectDeliveryActivity
 * (LinenAssistantApp.getLastSelectedDeliveryNotes, left set so that screen ticks them again on
 * return). Each tag is received as on ReceiveFromLaundryActivity; when it is an item of one of these
 * notes not scanned yet, the item is marked scanned and the note's progress shown grows.
 */
public class ScanReceivedProductsActivity extends ReceiveFromLaundryActivity {

	private static final String TAG = ScanReceivedProductsActivity.class.getName();

	private List<DeliveryNote> deliveryNotes;
	private DeliveryNoteListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.titleScanReceivedProducts);
		deliveryNotes = LinenAssistantApp.getLastSelectedDeliveryNotes();
		adapter = new DeliveryNoteListAdapter(getApplicationContext(), this, deliveryNotes, true);
		listView.setAdapter(adapter);
	}

	@Override
	protected void refreshData() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void findAndRefreshProductCount(String epc) {
		PackingNoteItem item = null;
		try {
			item = scanNoteItem(epc);
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		if (item == null) {
			super.findAndRefreshProductCount(epc);
			return;
		}
		Long productId = UIContainer.getInstance().getProduct(epc);
		storeScan(epc, productId != null ? productId : item.getCustomerProductId());
		PackingNoteHeader header = DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().queryForId(item.getPackingNoteHeader().getId());
		final DeliveryNote note = deliveryNotes.get(deliveryNotes.indexOf(new DeliveryNote(header.getNoteNumber(), null, 0, 0)));
		runOnUiThread(() -> {
			note.setQtyScanned(note.getQtyScanned() + 1);
			refreshData();
		});
	}

	/**
	 * Marks as scanned the item with this code on one of the notes that is not scanned yet; that
	 * item, or null.
	 */
	private PackingNoteItem scanNoteItem(String epc) throws SQLException {
		List<Long> noteNumbers = new ArrayList<Long>();
		for (DeliveryNote note : deliveryNotes) {
			noteNumbers.add(note.getNoteNumber());
		}
		QueryBuilder<PackingNoteHeader, Long> headers = DatabaseHelper.getInstance().getPackingNoteHeaderDBManager().queryBuilder();
		headers.selectColumns("id").where().eq("customerId", LinenAssistantApp.getLastCustomer().getCustomerId())
				.and().in("noteNumber", noteNumbers);
		PackingNoteItem item = DatabaseHelper.getInstance().getPackingNoteItemDBManager().queryBuilder().where()
				.eq("idCode", new SelectArg(epc)).and().eq("scanned", false)
				.and().in("packingnoteheader_id", headers).queryForFirst();
		if (item != null) {
			item.setScanned(true);
			DatabaseHelper.getInstance().getPackingNoteItemDBManager().update(item);
		}
		return item;
	}
}
