package abs.la.db;

import abs.la.LinenAssistantApp;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.WebUser;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO of the WebUser table, filled from the login data.
 */
public class WebUserDBManager extends LaBaseDaoImpl<WebUser, Long> {

	public WebUserDBManager(ConnectionSource connectionSource, Class<WebUser> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The PDA settings password that came with the login data: that of the logged-in web user,
	 * or before any login that of the first stored web user. Null when no user is stored.
	 */
	public String getPDASettingsPassword() throws SQLException {
		WebUser loggedIn = LinenAssistantApp.getLastLoggedInWebUser();
		WebUser webUser = loggedIn != null ? super.queryForId(loggedIn.getWebUserId()) : queryBuilder().queryForFirst();
		return webUser != null ? webUser.getPdaSettingsPassword() : null;
	}
}
