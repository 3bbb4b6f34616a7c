package abs.la.dao;

import abs.la.LaLog;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of every DB manager. The everyday calls (create, update, queryForId, queryForAll,
 * createOrUpdate) log a failure and answer 0, null or an empty list instead of throwing; the other
 * BaseDaoImpl calls (queryForEq, delete, queryRaw, ...) throw as BaseDaoImpl does.
 */
public abstract class LaBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {

	private final String tag = getClass().getName();

	protected LaBaseDaoImpl(Class<T> dataClass) throws SQLException {
		super(dataClass);
	}

	protected LaBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Inserts all records in one batch; a record that fails is logged and the others are still
	 * inserted. A null or empty list does nothing. Inside a running transaction the records are
	 * inserted in it: ORMLite 5.1 never commits a transaction that a batch was nested in (its
	 * nesting level goes up for the batch and does not come down), which on Android keeps the
	 * database locked.
	 */
	public void createListOfRecordsInBatch(final List<T> records) {
		if (records == null || records.isEmpty()) {
			return;
		}
		try {
			Callable<Void> creation = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (T record : records) {
						create(record);
					}
					return null;
				}
			};
			if (connectionSource.getSpecialConnection(getTableName()) != null) {
				creation.call();
			} else {
				callBatchTasks(creation);
			}
		} catch (Exception e) {
			LaLog.e(tag, "createListOfRecordsInBatch: " + e.getMessage(), e);
		}
	}

	@Override
	public int create(T data) {
		try {
			return super.create(data);
		} catch (SQLException e) {
			LaLog.e(tag, "create: " + e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public int update(T data) {
		try {
			return super.update(data);
		} catch (SQLException e) {
			LaLog.e(tag, "update: " + e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public T queryForId(ID id) {
		try {
			return super.queryForId(id);
		} catch (SQLException e) {
			LaLog.e(tag, "queryForId: " + e.getMessage(), e);
			return null;
		}
	}

	@Override
	public List<T> queryForAll() {
		try {
			return super.queryForAll();
		} catch (SQLException e) {
			LaLog.e(tag, "queryForAll: " + e.getMessage(), e);
			return new ArrayList<T>();
		}
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(T data) {
		try {
			// Not super.createOrUpdate: it would call the non-throwing create/update above and
			// report success after a failure.
			ID id = extractId(data);
			if (id == null || !idExists(id)) {
				return new CreateOrUpdateStatus(true, false, super.create(data));
			}
			return new CreateOrUpdateStatus(false, true, super.update(data));
		} catch (SQLException e) {
			LaLog.e(tag, "createOrUpdate: " + e.getMessage(), e);
			return null;
		}
	}
}
