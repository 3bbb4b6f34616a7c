/*
 * Maps the web user from the login data to the WebUser table through ORMLite, with
 * WebUserDBManager as its DAO, and can be serialized. Its key is the webUserId taken from that
 * data, not generated by the database. hasModule is the only logic: it answers module checks by
 * scanning the comma-separated modules string on each call.
 */
package abs.la.dao;

import abs.la.db.WebUserDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A web user from the login data. maxOrderQty: 0 = no check, 2 = use the customer's maximum;
 * maxOrderWarning 2 = warn with a popup. modules holds the codes of the user's licensed modules,
 * comma-separated (e.g. "SHIPMENTCHECKSCAN,LASAEXTENDEDORDERING").
 */
@DatabaseTable(tableName = "WebUser", daoClass = WebUserDBManager.class)
public class WebUser implements Serializable {

	/**
	 * Not generated, so the id must be set before the row is created.
	 */
	@DatabaseField(id = true)
	private long webUserId;

	@DatabaseField
	private String username;

	@DatabaseField
	private String custServicePhone;

	@DatabaseField
	private String laundryCode;

	@DatabaseField
	private int maxOrderQty;

	@DatabaseField
	private int maxOrderWarning;

	@DatabaseField
	private String pdaSettingsPassword;

	@DatabaseField
	private String modules;

	public WebUser() {
	}

	/**
	 * True when code is one of the comma-separated module codes.
	 */
	public boolean hasModule(String code) {
		// A user with no module list, or a null code, has no module.
		if (modules == null || code == null) {
			return false;
		}
		// Each piece is trimmed and compared ignoring case, so with modules "A, b" the call
		// hasModule("B") returns true.
		for (String module : modules.split(",")) {
			if (module.trim().equalsIgnoreCase(code)) {
				return true;
			}
		}
		// Reached when no piece matches, for example hasModule("C") with modules "A,B".
		return false;
	}

	public long getWebUserId() {
		return webUserId;
	}

	public void setWebUserId(long webUserId) {
		this.webUserId = webUserId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCustServicePhone() {
		return custServicePhone;
	}

	public void setCustServicePhone(String custServicePhone) {
		this.custServicePhone = custServicePhone;
	}

	public String getLaundryCode() {
		return laundryCode;
	}

	public void setLaundryCode(String laundryCode) {
		this.laundryCode = laundryCode;
	}

	public int getMaxOrderQty() {
		return maxOrderQty;
	}

	public void setMaxOrderQty(int maxOrderQty) {
		this.maxOrderQty = maxOrderQty;
	}

	public int getMaxOrderWarning() {
		return maxOrderWarning;
	}

	public void setMaxOrderWarning(int maxOrderWarning) {
		this.maxOrderWarning = maxOrderWarning;
	}

	public String getPdaSettingsPassword() {
		return pdaSettingsPassword;
	}

	public void setPdaSettingsPassword(String pdaSettingsPassword) {
		this.pdaSettingsPassword = pdaSettingsPassword;
	}

	public String getModules() {
		return modules;
	}

	public void setModules(String modules) {
		this.modules = modules;
	}
}
