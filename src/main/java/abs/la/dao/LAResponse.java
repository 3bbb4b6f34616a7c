package abs.la.dao;

import abs.la.webservice.AbstractProgressableAsyncTask;
import abs.la.webservices.DownloadCustomerDataWebService;
import abs.la.webservices.DownloadLoginDataWebService;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The server's answer to every call: errorCode ("OK" or the code of a refusal) and the lists of the
 * call. REST answers are read by Gson with these field names; lists the server leaves out arrive
 * as null until getPopulatedRestLAResponse / getRestLAResponseForLogin have run.
 */
public class LAResponse {

	private String errorCode;

	private List<CustomerProduct> customerProducts;

	private List<ConsumptionPoint> consumptionPoints;

	private List<ReplenishmentSchedule> replenishmentSchedules;

	private List<RepScheduleDist> repSchedDept;

	private List<ConsPointProduct> consPointProduct;

	private List<UniqueItem> uniqueItems;

	private List<PackingNoteHeader> packingNoteHeaders;

	/** Login: the web user (with his PDA settings password and modules). */
	private WebUser webUser;

	/** Login: the customers the web user works for. */
	private List<Customer> customers;

	/** Login: the departments the web user is restricted to (none: all). */
	private List<WebUserDepartment> webUserDepartments;

	/** Other orders: counts of the customer entered elsewhere, with their wire names (CU, CI, RI, ...). */
	private List<CountTransaction> countTransactions;

	/**
	 * Prepares a downloaded answer for storing: missing lists become empty, schedule days get
	 * their schedule and packing note lines and items their header (the wire nests them).
	 */
	public static LAResponse getPopulatedRestLAResponse(LAResponse response) {
		response.customerProducts = orEmpty(response.customerProducts);
		response.consumptionPoints = orEmpty(response.consumptionPoints);
		response.replenishmentSchedules = orEmpty(response.replenishmentSchedules);
		response.repSchedDept = orEmpty(response.repSchedDept);
		response.consPointProduct = orEmpty(response.consPointProduct);
		response.uniqueItems = orEmpty(response.uniqueItems);
		response.packingNoteHeaders = orEmpty(response.packingNoteHeaders);
		for (ReplenishmentSchedule schedule : response.replenishmentSchedules) {
			schedule.setRepScheduleDays(orEmpty(schedule.getRepScheduleDays()));
			for (RepScheduleDay day : schedule.getRepScheduleDays()) {
				day.setReplenishmentSchedule(schedule);
			}
		}
		for (PackingNoteHeader header : response.packingNoteHeaders) {
			header.setPackingNoteLines(orEmpty(header.getPackingNoteLines()));
			header.setPackingNoteItems(orEmpty(header.getPackingNoteItems()));
			for (PackingNoteLine line : header.getPackingNoteLines()) {
				line.setPackingNoteHeader(header);
			}
			for (PackingNoteItem item : header.getPackingNoteItems()) {
				item.setPackingNoteHeader(header);
			}
		}
		return response;
	}

	/**
	 * Prepares a login answer: missing lists become empty and the departments get their web user.
	 */
	public static LAResponse getRestLAResponseForLogin(LAResponse response) {
		response.customers = orEmpty(response.customers);
		response.webUserDepartments = orEmpty(response.webUserDepartments);
		for (WebUserDepartment department : response.webUserDepartments) {
			department.setWebUser(response.webUser);
		}
		return response;
	}

	/**
	 * Reads a SOAP answer: its "return" element carries the answer as JSON text with the REST field
	 * names, which is prepared like the REST answer of the same operation (login and customers, or
	 * download). Storing is left to the caller, as in REST mode.
	 */
	public static LAResponse getDTOFromSoap(SoapObject soapResponse, String operation, Context context,
			AbstractProgressableAsyncTask task) throws Exception {
		LAResponse response = new Gson().fromJson(soapResponse.getPropertyAsString("return"), LAResponse.class);
		if (DownloadLoginDataWebService.OPERATION_LOGIN_WEB_USER.equals(operation)
				|| DownloadCustomerDataWebService.OPERATION_RETRIEVE_CUSTOMERS.equals(operation)) {
			return getRestLAResponseForLogin(response);
		}
		return getPopulatedRestLAResponse(response);
	}

	private static <T> List<T> orEmpty(List<T> list) {
		return list != null ? list : new ArrayList<T>();
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<CustomerProduct> getCustomerProducts() {
		return customerProducts;
	}

	public List<ConsumptionPoint> getConsumptionPoints() {
		return consumptionPoints;
	}

	public List<ReplenishmentSchedule> getReplenishmentSchedules() {
		return replenishmentSchedules;
	}

	public List<RepScheduleDist> getRepSchedDept() {
		return repSchedDept;
	}

	public List<ConsPointProduct> getConsPointProduct() {
		return consPointProduct;
	}

	public List<UniqueItem> getUniqueItems() {
		return uniqueItems;
	}

	public List<PackingNoteHeader> getPackingNoteHeaders() {
		return packingNoteHeaders;
	}

	public WebUser getWebUser() {
		return webUser;
	}

	public List<Customer> getCustomers() {
		return customers;
	}

	public List<WebUserDepartment> getWebUserDepartments() {
		return webUserDepartments;
	}

	public List<CountTransaction> getCountTransactions() {
		return countTransactions;
	}

	@Override
	public String toString() {
		return "LAResponse[errorCode=" + errorCode + "]";
	}
}
