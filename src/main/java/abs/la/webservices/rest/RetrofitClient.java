package abs.la.webservices.rest;

import abs.la.LinenAssistantApp;
import abs.la.dao.DevicePreferences;
import abs.la.webservice.AuthenticationCredentials;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the REST client from the current settings: http[s]://hostIP:portNumber/ with the
 * web service path given to each call. It is rebuilt whenever the address changes, since the
 * settings screen saves and tests at once. Every call carries the AUTH_USERNAME / AUTH_PASSWORD
 * headers of the logged-in credentials, as the SOAP transport does.
 */
public class RetrofitClient {

    private static String baseUrl;

    private static ApiRestService apiRestService;

    private RetrofitClient() {
    }

    public static synchronized ApiRestService getApiRestService() {
        DevicePreferences preferences = LinenAssistantApp.getDevicePreferences();
        String url = (preferences.isSecureConnection() ? "https" : "http") + "://" + preferences.getHostIP() + ":"
                + preferences.getPortNumber() + "/";
        if (apiRestService == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(600, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request.Builder request = chain.request().newBuilder();
                            AuthenticationCredentials credentials = LinenAssistantApp.getAuthenticationCredentials();
                            if (credentials != null && credentials.getUsername() != null && credentials.getPassword() != null) {
                                request.header("AUTH_USERNAME", credentials.getUsername());
                                request.header("AUTH_PASSWORD", credentials.getPassword());
                            }
                            return chain.proceed(request.build());
                        }
                    })
                    .build();
            apiRestService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    // answers are handled on the main thread, as Retrofit does by itself on a device
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .build()
                    .create(ApiRestService.class);
            baseUrl = url;
        }
        return apiRestService;
    }

    /**
     * The JSON form of requests, also of the SOAP uploads' transaction lists. Uploaded entities carry
     * their links as plain ids (their populateRest... methods fill them), so the linked ORMLite
     * objects themselves are not sent.
     */
    public static Gson getGson() {
        return new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                DatabaseField column = f.getAnnotation(DatabaseField.class);
                return column != null && column.foreign();
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
    }

    /**
     * The test call on the current web service path; its body is "OK" when the server answers.
     */
    public static Call<String> testConnection() {
        return getApiRestService().testConnection(LinenAssistantApp.getWSPath());
    }
}
