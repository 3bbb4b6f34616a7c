package abs.la.processors;

import abs.la.LinenAssistantApp;
import abs.la.dao.Customer;
import abs.la.dao.rest.LACustomerDeliveryDataRequestDTO;
import abs.la.dao.rest.LACustomerProductRequestDTO;
import abs.la.dao.rest.LACustomerReplSchRequestDTO;
import abs.la.dao.rest.LACustomerUIDataRequestDTO;
import abs.la.dao.rest.LADepartmentRequestDTO;
import abs.la.dao.rest.LALoginRequestDTO;
import abs.la.dao.rest.LAPlpdRequestDTO;
import abs.la.dao.rest.LAUploadCountsRequestDTO;
import abs.la.dao.rest.LAUploadOccLevelsRequestDTO;
import abs.la.dao.rest.LAUploadProductSeqChangesRequestDTO;
import abs.la.dao.rest.LAUploadScanRequestDTO;
import abs.la.webservice.AbstractProgressableAsyncTask;
import abs.la.webservice.AsyncTaskManager;
import abs.la.webservice.OnAsyncTaskCompleteListener;
import abs.la.webservice.WebServiceUtil;
import abs.la.webservices.DownloadCustomerDataWebService;
import abs.la.webservices.DownloadLoginDataWebService;
import abs.la.webservices.TestConnectionWebService;
import abs.la.webservices.UploadCustomerDataWebService;
import abs.la.webservices.rest.AbsRetrofitCallback;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The SOAP mode of the download and upload chains. The REST processors build each call of the
 * chain and its callback; in SOAP mode (DownloadProcessor, UploadProcessor) they hand the call's
 * request here, which runs the SOAP operation of the same job through the task manager and gives
 * its answer, or its failure, to that callback. So both modes share every step, check, message and
 * counter update. The callback shows the step's progress, so the tasks get the application
 * context and no dialog of their own.
 */
final class SoapProcessor {

	/** The SOAP operation of each download request. */
	private static final Map<Class<?>, String> DOWNLOAD_OPERATIONS = new HashMap<>();

	static {
		DOWNLOAD_OPERATIONS.put(LACustomerProductRequestDTO.class, DownloadCustomerDataWebService.OPERATION_RETRIEVE_PRODUCTS);
		DOWNLOAD_OPERATIONS.put(LADepartmentRequestDTO.class, DownloadCustomerDataWebService.OPERATION_RETRIEVE_DEPARTMENT);
		DOWNLOAD_OPERATIONS.put(LACustomerReplSchRequestDTO.class, DownloadCustomerDataWebService.OPERATION_RETRIEVE_REPLENISHMENT_SCHEDULE);
		DOWNLOAD_OPERATIONS.put(LAPlpdRequestDTO.class, DownloadCustomerDataWebService.OPERATION_RETRIEVE_PLPD);
		DOWNLOAD_OPERATIONS.put(LACustomerUIDataRequestDTO.class, DownloadCustomerDataWebService.OPERATION_RETRIEVE_UI);
		DOWNLOAD_OPERATIONS.put(LACustomerDeliveryDataRequestDTO.class, DownloadCustomerDataWebService.OPERATION_RETRIEVE_DELIVERY_DATA);
	}

	private SoapProcessor() {
	}

	/**
	 * Runs the SOAP operation of a REST processor's call.
	 *
	 * @param request the call's request body, null for the connection test
	 */
	@SuppressWarnings("unchecked")
	static <T> void enqueue(Activity activity, AsyncTaskManager taskManager, Customer customer,
			final Call<T> call, Object request, final AbsRetrofitCallback<T> callback) {
		Context context = activity.getApplicationContext();
		AbstractProgressableAsyncTask<SoapObject, ?> task;
		SoapObject soapRequest;
		try {
			if (request == null) {
				TestConnectionWebService test = new TestConnectionWebService(context);
				task = test;
				soapRequest = test.createRequest();
			} else if (request instanceof LALoginRequestDTO) {
				DownloadLoginDataWebService login = new DownloadLoginDataWebService(context);
				task = login;
				soapRequest = login.createRequest((LALoginRequestDTO) request);
			} else if (request instanceof LAUploadCountsRequestDTO) {
				LAUploadCountsRequestDTO counts = (LAUploadCountsRequestDTO) request;
				UploadCustomerDataWebService upload = new UploadCustomerDataWebService(context, UploadCustomerDataWebService.OPERATION_UPLOAD_COUNTS);
				task = upload;
				soapRequest = upload.createRequest(counts.getCountTransactions(), null, null, null, counts.isConfirmOrders());
			} else if (request instanceof LAUploadScanRequestDTO) {
				UploadCustomerDataWebService upload = new UploadCustomerDataWebService(context, UploadCustomerDataWebService.OPERATION_UPLOAD_SCANS);
				task = upload;
				soapRequest = upload.createRequest(null, ((LAUploadScanRequestDTO) request).getScanTransactions(), null, null, false);
			} else if (request instanceof LAUploadOccLevelsRequestDTO) {
				UploadCustomerDataWebService upload = new UploadCustomerDataWebService(context, UploadCustomerDataWebService.OPERATION_UPLOAD_OCC_LEVELS);
				task = upload;
				soapRequest = upload.createRequest(null, null, ((LAUploadOccLevelsRequestDTO) request).getOlTransactions(), null, false);
			} else if (request instanceof LAUploadProductSeqChangesRequestDTO) {
				UploadCustomerDataWebService upload = new UploadCustomerDataWebService(context, UploadCustomerDataWebService.OPERATION_UPLOAD_PROD_SEQ_CHANGES);
				task = upload;
				soapRequest = upload.createRequest(null, null, null, ((LAUploadProductSeqChangesRequestDTO) request).getPscTransactions(), false);
			} else {
				DownloadCustomerDataWebService download = new DownloadCustomerDataWebService(context, DOWNLOAD_OPERATIONS.get(request.getClass()));
				task = download;
				soapRequest = download.createRequest(WebServiceUtil.getDeviceIdParam(context),
						LinenAssistantApp.getLastLoggedInWebUser().getWebUserId(), customer.getCustomerId());
			}
		} catch (Exception e) {
			callback.onFailure(call, e);
			return;
		}

		taskManager.executeTask((AbstractProgressableAsyncTask<SoapObject, T>) task, soapRequest, null, new OnAsyncTaskCompleteListener<T>() {
			@Override
			public void onTaskCompleteSuccess(T result) {
				callback.onResponse(call, Response.success(result));
			}

			@Override
			public void onTaskFailed(Exception e) {
				callback.onFailure(call, e);
			}
		});
	}
}
