/*
 * Retrofit declaration of the HTTP endpoints that One2Request calls: each method maps to a GET or
 * POST path, with @Path values filling the braces in the path and @Query values appended to the
 * URL. Every method returns an rx Observable of the raw result wrapper.
 */
package com.melsatra.insta360one2.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult2;
import com.melsatra.insta360one2.request.data.RefreshSampleResult;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface One2RequestService {

    @GET("util/v1/fetchIP")
    Observable<InstaApiResult> fetchIP();

    @GET("util/v1/fetchLocation")
    Observable<InstaApiResult> fetchLocation();

    @GET("app/v1/common/splash/{app}")
    Observable<InstaApiResult> updateSplash(@Path("app") String app);

    @GET("app/v1/common/webPage/{app}")
    Observable<InstaApiResult> updateWebPages(@Path("app") String app);

    /**
     * A leading slash makes Retrofit resolve this path from the host root instead of relative to
     * the base URL's path, unlike the slash-less paths above.
     */
    @GET("/app/v1/common/upgrade/{app}")
    Observable<InstaApiResult> upgrade(@Path("app") String app, @Query("channel") String channel);

    @GET("/app/v1/common/translation/{app}")
    Observable<InstaApiResult> updateTranslation(@Path("app") String app);

    @GET("app/v1/common/sample/{app}")
    Observable<InstaApiResult2<RefreshSampleResult>> updateSamples(@Path("app") String app);

    @GET("/app/v1/common/upgrade/{bleApp}")
    Observable<InstaApiResult> updateBleRemoteFirmware(@Path("bleApp") String bleApp);

    /**
     * The only POST: the caller's JSONObject goes in the request body, while every other endpoint
     * carries its data in the path or query.
     */
    @POST("/data_collection/v1/collect")
    Observable<InstaApiResult> collect(@Body JSONObject jsonObject);

    /**
     * Retrofit leaves out a query parameter whose String value is null, so a null manufacturer,
     * brand, model or device is simply missing from the URL.
     */
    @GET("/app/v1/function")
    Observable<InstaApiResult> getFunctionEnable(@Query("manufacturer") String manufacturer,
                                                 @Query("brand") String brand,
                                                 @Query("model") String model,
                                                 @Query("device") String device,
                                                 @Query("total_memory") long total_memory);
}
