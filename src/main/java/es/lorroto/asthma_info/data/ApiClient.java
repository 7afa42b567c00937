package es.lorroto.asthma_info.data;

import android.util.Log;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Singleton so every request shares one OkHttpClient.
 */
public class ApiClient {

    /** Settable, so that tests can point the client at a local server. */
    public static String API_BASE_URL = "https://webservice.example/aha/";

    private final OkHttpClient client;

    private static ApiClient instance;

    /**
     * Retrieves the instance
     *
     * @return The {@link ApiClient} instance
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Default constructor.
     */
    private ApiClient() {
        client = new OkHttpClient.Builder().build();
    }

    /**
     * Request to the api for getting the sponsors list
     *
     * @param lang The language of the sponsors list
     * @return The sponsors parsed from the XML response
     * @throws Exception If the request or the parsing fails
     */
    public List<SponsorItemEntity> requestSponsorList(String lang) throws Exception {
        // lang goes into the query string as given, so it must already be URL safe.
        Request request = getRequest("webservices/getsponsoren.php?secureid=YOUR_SECURE_ID&lang=" + lang);
        // execute blocks until the response arrives, so this must run off the main thread; Android
        // rejects network calls made on it.
        Response response = client.newCall(request).execute();
        // string() reads the whole body at once and can be called only once per response.
        String responseXml = response.body().string();
        Log.d(ApiClient.class.getSimpleName(), responseXml);
        Serializer serializer = new Persister();
        // XML that does not match SponsorResponse throws here and reaches the caller.
        SponsorResponse sponsorResponse = serializer.read(SponsorResponse.class, responseXml);
        return sponsorResponse.getSponsorItemList();
    }

    /**
     * Build the request to execute on the api
     *
     * @param endpoint The api endpoint to execute the request
     * @return The request
     */
    private Request getRequest(String endpoint) {
        // The base URL ends in a slash, so endpoint must not start with one.
        return new Request.Builder()
                .url(API_BASE_URL + endpoint)
                .build();
    }

}
