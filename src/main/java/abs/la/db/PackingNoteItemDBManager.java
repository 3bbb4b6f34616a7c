package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.PackingNoteItem;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the PackingNoteItem table: the ID codes delivered with a packing note.
 */
public class PackingNoteItemDBManager extends LaBaseDaoImpl<PackingNoteItem, Long> {

	private static final String TAG = PackingNoteItemDBManager.class.getName();

	public PackingNoteItemDBManager(ConnectionSource connectionSource, Class<PackingNoteItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Number of ID codes on the customer's notes; 0 on failure.
	 */
	public long getNumberOfPackingNoteItemsForCustomer(long customerId) {
		try {
			return queryRawValue("select count(*) from packingnoteitem i, packingnoteheader h " +
					" where h.id = i.packingnoteheader_id and h.customerId = ?", String.valueOf(customerId));
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return 0;
	}
}
