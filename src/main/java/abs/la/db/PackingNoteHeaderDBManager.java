package abs.la.db;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.Customer;
import abs.la.dao.DeliveryNote;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.PackingNoteHeader;
import abs.la.util.Utils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO of the PackingNoteHeader table: the delivery notes of the laundry. Delivery dates are day
 * numbers (Utils.fromDateToLong), so today-1 is yesterday.
 */
public class PackingNoteHeaderDBManager extends LaBaseDaoImpl<PackingNoteHeader, Long> {

	private static final String TAG = PackingNoteHeaderDBManager.class.getName();

	public PackingNoteHeaderDBManager(ConnectionSource connectionSource, Class<PackingNoteHeader> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Deletes the notes delivered before yesterday, with their lines and items. The delivery
	 * screen offers only the notes of yesterday and today.
	 */
	public void deleteOldPackingNotes() throws SQLException {
		String yesterday = String.valueOf(Utils.fromDateToLong(new Date()) - 1L);
		updateRaw("delete from packingnoteline where packingnoteheader_id in " +
				"(select id from packingnoteheader where deliveryDate < ?)", yesterday);
		updateRaw("delete from packingnoteitem where packingnoteheader_id in " +
				"(select id from packingnoteheader where deliveryDate < ?)", yesterday);
		DeleteBuilder<PackingNoteHeader, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().lt("deliveryDate", Long.valueOf(yesterday));
		deleteBuilder.delete();
		clearObjectCache();
	}

	/**
	 * True when the customer shown on the action screen (the last prepared one) has notes.
	 */
	public boolean existsPackingNotesForCustomer() {
		return getNumberOfPackingNotesForCustomer(LinenAssistantApp.getLastPreparedCustomer()) > 0;
	}

	/**
	 * The distinct delivery dates of the last customer's notes, oldest first; an empty list on
	 * failure.
	 */
	public List<Long> getDeliveryDates() {
		List<Long> dates = new ArrayList<Long>();
		try {
			for (String[] row : queryRaw("select distinct deliveryDate from packingnoteheader " +
					" where customerId = ? order by deliveryDate",
					String.valueOf(LinenAssistantApp.getLastCustomer().getCustomerId())).getResults()) {
				dates.add(Long.parseLong(row[0]));
			}
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return dates;
	}

	/**
	 * One entry per note of the last customer delivered on that date, with the quantity its lines
	 * expect and the number of its items already scanned; an empty list on failure.
	 */
	public List<DeliveryNote> getDeliveryNoteList(Long deliveryDate) {
		List<DeliveryNote> notes = new ArrayList<DeliveryNote>();
		try {
			for (String[] row : queryRaw("select h.noteNumber, h.departmentName, " +
					" (select coalesce(sum(l.quantity), 0) from packingnoteline l where l.packingnoteheader_id = h.id), " +
					" (select count(*) from packingnoteitem i where i.packingnoteheader_id = h.id and i.scanned = 1) " +
					" from packingnoteheader h " +
					" where h.customerId = ? and h.deliveryDate = ? order by h.noteNumber",
					String.valueOf(LinenAssistantApp.getLastCustomer().getCustomerId()),
					String.valueOf(deliveryDate)).getResults()) {
				notes.add(new DeliveryNote(Long.parseLong(row[0]), row[1], Integer.parseInt(row[2]), Integer.parseInt(row[3])));
			}
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return notes;
	}

	/**
	 * Number of the customer's notes; 0 on failure.
	 */
	public long getNumberOfPackingNotesForCustomer(Customer customer) {
		try {
			return queryBuilder().where().eq("customerId", customer.getCustomerId()).countOf();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return 0;
	}
}
