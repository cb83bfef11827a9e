/*
 * Builds and caches the Retrofit for the app's server, keyed by the normalized base URL.
 * getInstaOpenApiRetrofit reads that URL through getBaseUrl and rebuilds only when it differs from
 * the cached one. Every rebuild reuses one lazily created OkHttpClient. That client's
 * HeaderInterceptor reads the application config on each request, so token and header changes take
 * effect without a rebuild.
 */
package com.melsatra.insta360.frameworks.model.network;

import android.text.TextUtils;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * The Retrofit of the app's server. Its base URL is the one setting of the network layer: the
 * system property {@value #BASE_URL_PROPERTY}, {@value #DEFAULT_BASE_URL} when unset. It is read on
 * every call, so a changed value applies from the next request. Bodies are JSON (fastjson); every
 * request carries the signed-in user's token (X-User-Token) and the config's extra headers.
 */
public class FrameworksRetrofitFactory {

    public static final String BASE_URL_PROPERTY = "insta.api.baseurl";
    public static final String DEFAULT_BASE_URL = "https://openapi.vendor.example/";

    /**
     * Holds the cached Retrofit together with the base URL it was built with. Both are written
     * only inside the synchronized getInstaOpenApiRetrofit.
     */
    private static Retrofit sRetrofit;
    private static String sRetrofitBaseUrl;
    private static OkHttpClient sOkHttpClient;

    public static String getBaseUrl() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = DEFAULT_BASE_URL;
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public static synchronized Retrofit getInstaOpenApiRetrofit() {
        String baseUrl = getBaseUrl();
        // Because the URL is normalized first, "x" and "x/" count as the same URL and do not cause
        // a rebuild.
        if (sRetrofit == null || !baseUrl.equals(sRetrofitBaseUrl)) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getOkHttpClient())
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            sRetrofitBaseUrl = baseUrl;
        }
        return sRetrofit;
    }

    /**
     * Not synchronized itself, but it is only called from the synchronized
     * getInstaOpenApiRetrofit, so at most one client is made.
     */
    private static OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor())
                    .build();
        }
        return sOkHttpClient;
    }

    private static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            FrameworksApplication application = FrameworksApplication.getInstance();
            FrameworksConfig config = application == null ? null : application.getFrameworksConfig();
            // With no application or no config yet, the request goes out unchanged, without token
            // or extra headers.
            if (config == null) {
                return chain.proceed(request);
            }
            Request.Builder builder = request.newBuilder();
            // A token the request sets itself (signout) is kept.
            String token = config.getUserToken();
            if (!TextUtils.isEmpty(token) && request.header("X-User-Token") == null) {
                builder.header("X-User-Token", token);
            }
            HashMap<String, String> headers = config.getCustomizedHttpRequestHeader();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        // header() replaces any header of the same name. A custom header can
                        // therefore override one the request or the token step already set, and
                        // null keys or values are skipped.
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            return chain.proceed(builder.build());
        }
    }
}
