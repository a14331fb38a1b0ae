package net.elrenor.enterprisedevicekiosklockdown.network;

import j.u;

/**
 * This class sets up a singleton Retrofit client instance with a base URL
 * and ensures only one instance is created during the app's runtime.
 */
public class RetrofitClient {
    private static u retrofit = null;

    public static u getClient(String baseUrl) {
        if (retrofit == null) {
            u.b_2 builder = new u.b_2();
            builder.a(baseUrl);
            retrofit = builder.c();
        }
        return retrofit;
    }
}
