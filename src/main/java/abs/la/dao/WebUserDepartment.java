package abs.la.dao;

import abs.la.db.WebUserDepartmentDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A department a web user is restricted to (login data). A user without rows sees all departments.
 */
@DatabaseTable(tableName = "WebUserDepartment", daoClass = WebUserDepartmentDBManager.class)
public class WebUserDepartment {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(foreign = true, columnName = "webuser_id")
	private WebUser webUser;

	@DatabaseField
	private long departmentId;

	public WebUserDepartment() {
	}

	public long getId() {
		return id;
	}

	public WebUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WebUser webUser) {
		this.webUser = webUser;
	}

	public long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(long departmentId) {
		this.departmentId = departmentId;
	}
}
