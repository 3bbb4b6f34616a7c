/*
 * Holds one name-value pair from the "Global" table, read through GlobalDBManager. The database
 * assigns the id on insert, and nothing here keeps names unique, so one name can have several
 * rows.
 */
package abs.la.dao;

import abs.la.db.GlobalDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A global value from the login data, by name.
 */
@DatabaseTable(tableName = "Global", daoClass = GlobalDBManager.class)
public class Global {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String value;

	public Global() {
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
