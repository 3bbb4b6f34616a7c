/*
 * Declares the server's REST operations for Retrofit, which RetrofitClient.getApiRestService turns
 * into calls on http[s]://host:port/. Because wsPath is encoded, its slashes reach the URL
 * unescaped, so a path of "a/b" gives "a/b/uploadScansLA". Request bodies are written by the Gson
 * of RetrofitClient.getGson, which drops ORMLite foreign fields. LAResponse answers are read by
 * that same Gson, while testConnection's String is read by the scalars converter registered before
 * it.
 */
package abs.la.webservices.rest;

import abs.la.dao.LAResponse;
import abs.la.dao.rest.LACustomerDeliveryDataRequestDTO;
import abs.la.dao.rest.LACustomerProductRequestDTO;
import abs.la.dao.rest.LACustomerReplSchRequestDTO;
import abs.la.dao.rest.LACustomerUIDataRequestDTO;
import abs.la.dao.rest.LADepartmentRequestDTO;
import abs.la.dao.rest.LALoginRequestDTO;
import abs.la.dao.rest.LAOtherOrdersRequestDTO;
import abs.la.dao.rest.LAPlpdRequestDTO;
import abs.la.dao.rest.LAUploadCountsRequestDTO;
import abs.la.dao.rest.LAUploadOccLevelsRequestDTO;
import abs.la.dao.rest.LAUploadProductSeqChangesRequestDTO;
import abs.la.dao.rest.LAUploadScanRequestDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The server's REST calls. Each takes the web service path (LinenAssistantApp.getWSPath(), which
 * may hold slashes) as its first argument; the method name is the last path segment.
 */
public interface ApiRestService {

    /** Answers the text "OK". */
    @GET("{wsPath}/testConnection")
    Call<String> testConnection(@Path(value = "wsPath", encoded = true) String wsPath);

    /**
     * WebServiceUtil.getLoginRequest stores the credentials while it builds this request, so the
     * client's interceptor already adds them as AUTH_USERNAME / AUTH_PASSWORD headers to the login
     * call itself.
     */
    @POST("{wsPath}/loginWebUserAndRetrieveData")
    Call<LAResponse> loginWebUserAndRetrieveData(@Path(value = "wsPath", encoded = true) String wsPath, @Body LALoginRequestDTO request);

    /**
     * Each retrieval below posts its own request DTO as the JSON body and answers an LAResponse,
     * the same type the login returns.
     */
    @POST("{wsPath}/customerRetrieveProductsDataLA")
    Call<LAResponse> customerRetrieveProductsDataLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LACustomerProductRequestDTO request);

    @POST("{wsPath}/customerRetrieveDepartmentDataLA")
    Call<LAResponse> customerRetrieveDepartmentDataLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LADepartmentRequestDTO request);

    @POST("{wsPath}/customerRetrieveReplSchedDataLA")
    Call<LAResponse> customerRetrieveReplSchedDataLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LACustomerReplSchRequestDTO request);

    @POST("{wsPath}/customerRetrievePLPDDataLA")
    Call<LAResponse> customerRetrievePLPDDataLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LAPlpdRequestDTO request);

    @POST("{wsPath}/customerRetrieveUIDataLA")
    Call<LAResponse> customerRetrieveUIDataLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LACustomerUIDataRequestDTO request);

    @POST("{wsPath}/customerRetrieveDeliveryDataLA")
    Call<LAResponse> customerRetrieveDeliveryDataLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LACustomerDeliveryDataRequestDTO request);

    /**
     * Uploaded transactions lose their ORMLite foreign fields in the JSON, so their
     * populateRest... ids must be filled before the call, as for the SOAP upload's arg3.
     */
    @POST("{wsPath}/uploadCountsLA")
    Call<LAResponse> uploadCountsLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LAUploadCountsRequestDTO request);

    @POST("{wsPath}/uploadScansLA")
    Call<LAResponse> uploadScansLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LAUploadScanRequestDTO request);

    /**
     * The REST path is uploadOccLevelsLA, while the SOAP upload names its operation
     * uploadOccLevelsLAv2, so renaming one does not carry over to the other.
     */
    @POST("{wsPath}/uploadOccLevelsLA")
    Call<LAResponse> uploadOccLevelsLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LAUploadOccLevelsRequestDTO request);

    @POST("{wsPath}/uploadProdSeqChgsLA")
    Call<LAResponse> uploadProdSeqChgsLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LAUploadProductSeqChangesRequestDTO request);

    /** Counts (orders) of the customer, schedule and day entered elsewhere: countTransactions. */
    @POST("{wsPath}/customerRetrieveOtherOrdersLA")
    Call<LAResponse> customerRetrieveOtherOrdersLA(@Path(value = "wsPath", encoded = true) String wsPath, @Body LAOtherOrdersRequestDTO request);
}
