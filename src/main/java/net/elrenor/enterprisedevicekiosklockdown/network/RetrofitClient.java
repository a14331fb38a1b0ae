package net.elrenor.enterprisedevicekiosklockdown.network;

import retrofit2.Retrofit;

/**
 * This class sets up a singleton Retrofit client instance with a base URL
 * and ensures only one instance is created during the app's runtime.
 */
public class RetrofitClient {
    private static Retrofit retrofit = null;

    public static Retrofit getClient(String baseUrl) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            retrofit = builder.build();
        }
        return retrofit;
    }
}
