package com.melsatra.insta360.frameworks.model.network;

/**
 * Retrofit services of the app's server (base URL: see FrameworksRetrofitFactory).
 */
public class ApiFactory {

    /**
     * Services of the open API (account, community, share, app and statistics endpoints).
     */
    public static <T> T getInstaOpenApi(Class<T> service) {
        return FrameworksRetrofitFactory.getInstaOpenApiRetrofit().create(service);
    }

    /**
     * Services called with the user's token (third-platform records). The token header is added
     * to every request, so they share the open API's Retrofit.
     */
    public static <T> T getInstaApi(Class<T> service) {
        return FrameworksRetrofitFactory.getInstaOpenApiRetrofit().create(service);
    }
}
