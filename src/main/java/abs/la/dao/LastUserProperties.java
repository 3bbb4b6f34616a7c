/*
 * Stores one name-value pair in the "LastUserProperties" table through
 * LastUserPropertiesDBManager. The database generates the id, and the property name is the lookup
 * key.
 */
package abs.la.dao;

import abs.la.db.LastUserPropertiesDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A remembered property of the last user, by name ("lastusername", "lastpassword").
 */
@DatabaseTable(tableName = "LastUserProperties", daoClass = LastUserPropertiesDBManager.class)
public class LastUserProperties {

	@DatabaseField(generatedId = true)
	private long id;

	/**
	 * The unique constraint makes the database refuse a second row with the same name, so changing
	 * a value means updating the row already stored.
	 */
	@DatabaseField(unique = true)
	private String propertyName;

	@DatabaseField
	private String propertyValue;

	public LastUserProperties() {
	}

	public LastUserProperties(String propertyName, String propertyValue) {
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	public long getId() {
		return id;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
