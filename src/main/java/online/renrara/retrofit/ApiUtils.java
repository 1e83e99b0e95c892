/*
 * Builds an APIService for a given domain. Each call makes a new Retrofit instance and OkHttp
 * client, so nothing is shared or cached between calls.
 */
package online.renrara.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtils {

    public static APIService getAPIService(String domain) {
        return create(domain, new OkHttpClient());
    }

    /** The same API with a longer connect timeout, for the profile. */
    public static APIService getAPIConnectTime(String domain) {
        return create(domain, new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).build());
    }

    private static APIService create(String domain, OkHttpClient client) {
        // baseUrl must end in '/' or Retrofit throws IllegalArgumentException; relative paths such
        // as "device" are appended to it.
        return new Retrofit.Builder()
                .baseUrl(domain)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }
}
