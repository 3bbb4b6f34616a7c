/*
 * ORMLite entity holding one name/value configuration row, stored through ConfigurationDBManager
 * and looked up by its name column.
 */
package abs.la.dao;

import abs.la.db.ConfigurationDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A system setting from the login data, by name (e.g. "ALLOCATEFUTUREDATES"); boolean settings
 * hold "Y"/"N" or "true"/"false".
 */
@DatabaseTable(tableName = "ConfigurationDTO", daoClass = ConfigurationDBManager.class)
public class ConfigurationDTO {

	/**
	 * Column name constant used by queries that filter on the setting's name.
	 */
	public static final String COLUMN_NAME_NAME = "name";

	/**
	 * Generated by the database on insert, so it stays 0 until the row is saved.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(columnName = COLUMN_NAME_NAME)
	private String name;

	@DatabaseField
	private String value;

	/**
	 * No-argument constructor needed by ORMLite to build rows.
	 */
	public ConfigurationDTO() {
	}

	public ConfigurationDTO(String name, String value) {
		this.name = name;
		this.value = value;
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
