package abs.la.db;

import abs.la.dao.PackingNoteLine;
import abs.la.dao.LaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the PackingNoteLine table. Only the base calls are used (batch insert after download).
 */
public class PackingNoteLineDBManager extends LaBaseDaoImpl<PackingNoteLine, Long> {

	public PackingNoteLineDBManager(ConnectionSource connectionSource, Class<PackingNoteLine> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
