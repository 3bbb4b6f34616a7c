package abs.la.webservice;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.Customer;
import abs.la.dao.LAResponse;
import abs.la.dao.LastUserProperties;
import abs.la.dao.WebUser;
import abs.la.dao.WebUserCustomer;
import abs.la.dao.WebUserDepartment;
import abs.la.dao.rest.LALoginRequestDTO;
import abs.la.dao.rest.LAMobileDeviceInfoDTO;
import abs.la.db.DatabaseHelper;
import abs.la.db.LastUserPropertiesDBManager;
import abs.la.util.CustomToast;
import abs.la.util.DeviceUuidFactory;
import abs.la.util.Utils;
import abs.la.webservices.ErrorCodes;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * The login's request and its answer, shared by the log-in screen and the re-login before an
 * upload.
 */
public class WebServiceUtil {

	private static final String TAG = WebServiceUtil.class.getName();

	public static final String LAST_USERNAME = "lastusername";
	public static final String LAST_PASSWORD = "lastpassword";

	private WebServiceUtil() {
	}

	/**
	 * The login request for these credentials, which also become the ones every later call sends.
	 *
	 * @param encryptedPassword the password as ABSCripto.encryptPassword gives it
	 */
	public static LALoginRequestDTO getLoginRequest(Activity activity, String username, String encryptedPassword) {
		AuthenticationCredentials credentials = new AuthenticationCredentials();
		credentials.setUsername(username);
		credentials.setPassword(encryptedPassword);
		LinenAssistantApp.setAuthenticationCredentials(credentials);

		LALoginRequestDTO request = new LALoginRequestDTO();
		request.setDeviceId(getDeviceIdParam(activity));
		request.setUsername(username);
		request.setPassword(encryptedPassword);
		request.setDeviceSerial(Utils.getDeviceId(activity));
		request.setAppVersion(LinenAssistantApp.retrieveApplicationVersion(activity));
		return request;
	}

	/**
	 * The login request of the credentials in use, or else of the remembered ones.
	 */
	public static LALoginRequestDTO getLastLogin(Activity activity) {
		AuthenticationCredentials credentials = LinenAssistantApp.getAuthenticationCredentials();
		if (credentials == null) {
			credentials = new AuthenticationCredentials();
			try {
				LastUserPropertiesDBManager properties = DatabaseHelper.getInstance().getLastUserPropertiesDbManager();
				credentials.setUsername(properties.getPropertyValue(LAST_USERNAME));
				credentials.setPassword(properties.getPropertyValue(LAST_PASSWORD));
			} catch (SQLException e) {
				LaLog.e(TAG, e.getMessage(), e);
			}
		}
		return getLoginRequest(activity, credentials.getUsername(), credentials.getPassword());
	}

	/**
	 * The device id the login sends first (SOAP arg1): this device's stable UUID.
	 */
	public static String getDeviceIdParam(Context context) {
		return new DeviceUuidFactory(context).getDeviceUuid().toString();
	}

	/**
	 * Checks the login answer. A refusal is shown as its message and gives false; an "OK" answer
	 * is stored (storeLoginData) and gives true.
	 */
	public static boolean performLoginValidationResponse(Activity activity, LAResponse response) {
		if (response == null || !"OK".equals(response.getErrorCode())) {
			CustomToast.showLong(activity, ErrorCodes.getErrorMessage(activity, response != null ? response.getErrorCode() : null));
			return false;
		}
		try {
			storeLoginData(response);
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
			CustomToast.showLong(activity, R.string.CODE_UNEXPECTED);
			return false;
		}
		return true;
	}

	/**
	 * Stores an accepted login in one transaction: the web user (with the PDA settings password),
	 * his customers (keeping the device's own counters and dates of those already stored) and
	 * departments, and, where remembering is allowed, the credentials in use as "lastusername" /
	 * "lastpassword". Then he is the logged-in web user.
	 */
	public static void storeLoginData(final LAResponse response) throws SQLException {
		final DatabaseHelper db = DatabaseHelper.getInstance();
		final WebUser webUser = response.getWebUser();
		TransactionManager.callInTransaction(db.getConnectionSource(), new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				db.getWebUserDbManager().createOrUpdate(webUser);

				DeleteBuilder<WebUserCustomer, Long> oldCustomers = db.getWebUserCustomerDbManager().deleteBuilder();
				oldCustomers.where().eq("webuser_id", new SelectArg(webUser.getWebUserId()));
				oldCustomers.delete();
				for (Customer customer : response.getCustomers()) {
					Customer stored = db.getCustomerDbManager().queryForId(customer.getCustomerId());
					if (stored == null) {
						db.getCustomerDbManager().create(customer);
					} else {
						stored.setCustomerName(customer.getCustomerName());
						stored.setAddress(customer.getAddress());
						stored.setPostalCode(customer.getPostalCode());
						stored.setCity(customer.getCity());
						stored.setInventoryYN(customer.isInventoryYN());
						stored.setReallocationYN(customer.isReallocationYN());
						stored.setStockCountYN(customer.isStockCountYN());
						stored.setSendToLaundryYN(customer.isSendToLaundryYN());
						stored.setReceiveFromLaundryYN(customer.isReceiveFromLaundryYN());
						stored.setRecordOccupancyYN(customer.isRecordOccupancyYN());
						stored.setMaxOrderQty(customer.getMaxOrderQty());
						db.getCustomerDbManager().update(stored);
					}
					db.getWebUserCustomerDbManager().create(new WebUserCustomer(webUser, customer));
				}

				DeleteBuilder<WebUserDepartment, Long> oldDepartments = db.getWebUserDepartmentDbManager().deleteBuilder();
				oldDepartments.where().eq("webuser_id", new SelectArg(webUser.getWebUserId()));
				oldDepartments.delete();
				for (WebUserDepartment department : response.getWebUserDepartments()) {
					department.setWebUser(webUser);
					db.getWebUserDepartmentDbManager().create(department);
				}

				AuthenticationCredentials credentials = LinenAssistantApp.getAuthenticationCredentials();
				if (LinenAssistantApp.getDevicePreferences().isRememberCredentialsAllowed() && credentials != null) {
					storeProperty(LAST_USERNAME, credentials.getUsername());
					storeProperty(LAST_PASSWORD, credentials.getPassword());
				}
				return null;
			}
		});
		LinenAssistantApp.setLastLoggedInWebUser(webUser);
	}

	private static void storeProperty(String name, String value) throws SQLException {
		LastUserPropertiesDBManager properties = DatabaseHelper.getInstance().getLastUserPropertiesDbManager();
		LastUserProperties property = properties.queryBuilder().where().eq("propertyName", new SelectArg(name)).queryForFirst();
		if (property == null) {
			property = new LastUserProperties(name, value);
		}
		property.setPropertyValue(value);
		properties.createOrUpdate(property);
	}

	/**
	 * The sending device, as every upload request carries it.
	 */
	public static LAMobileDeviceInfoDTO getRestMobileDeviceInfo() {
		LAMobileDeviceInfoDTO info = new LAMobileDeviceInfoDTO();
		info.setUuid(getDeviceIdParam(LinenAssistantApp.getContext()));
		info.setAppVersion(LinenAssistantApp.retrieveApplicationVersion(LinenAssistantApp.getContext()));
		info.setDbVersion(String.valueOf(DatabaseHelper.DATABASE_VERSION));
		return info;
	}
}
