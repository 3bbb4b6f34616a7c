package abs.la.db;

import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.WebUser;
import abs.la.dao.WebUserDepartment;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the WebUserDepartment table: the departments a web user is restricted to.
 */
public class WebUserDepartmentDBManager extends LaBaseDaoImpl<WebUserDepartment, Long> {

	public WebUserDepartmentDBManager(ConnectionSource connectionSource, Class<WebUserDepartment> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Counts the web user's departments that belong to one of the customer's consumption points,
	 * joined the same way as the "WithRestrictions" queries of ConsumptionPointDBManager. More than
	 * 0 means the user sees only those departments. No user means no restriction.
	 */
	public long countWebUserDepartments(WebUser webUser, Customer customer) throws SQLException {
		if (webUser == null) {
			return 0;
		}
		return queryRawValue("select count(*) from webuserdepartment w " +
				" where w.webuser_id = ? " +
				"   and exists (select 1 from consumptionpoint c " +
				"                where c.customer_id = ? and c.departmentId = w.departmentId)",
				String.valueOf(webUser.getWebUserId()),
				String.valueOf(customer.getCustomerId()));
	}
}
