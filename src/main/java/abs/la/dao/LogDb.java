/*
 * Stores one log entry per row in the "LogDb" table through LogDbManager. The four-argument
 * constructor fixes the fields and they are only read afterwards, while the database assigns the
 * id.
 */
package abs.la.dao;

import abs.la.db.LogDbManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A log line kept in the database (debug mode), exported with the database file.
 */
@DatabaseTable(tableName = "LogDb", daoClass = LogDbManager.class)
public class LogDb {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private long timestamp;

	@DatabaseField
	private String level;

	@DatabaseField
	private String tag;

	/**
	 * LONG_STRING makes ORMLite store the message as a long text column, so long messages are not
	 * held to the default string width.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String message;

	public LogDb() {
	}

	public LogDb(long timestamp, String level, String tag, String message) {
		this.timestamp = timestamp;
		this.level = level;
		this.tag = tag;
		this.message = message;
	}

	public long getId() {
		return id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getLevel() {
		return level;
	}

	public String getTag() {
		return tag;
	}

	public String getMessage() {
		return message;
	}
}
