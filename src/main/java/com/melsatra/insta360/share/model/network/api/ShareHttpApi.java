/*
 * Declares the Retrofit endpoints of the share service, each returning an RxJava Observable of
 * InstaApiResult; all but the tag query post a fastjson JSONObject body.
 */
package com.melsatra.insta360.share.model.network.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface ShareHttpApi {

    /**
     * Despite the method name, this posts to getLatestServiceAgreement.
     */
    @POST("dev/v1/webPage/getLatestServiceAgreement")
    Observable<InstaApiResult> upgradeServiceAgreement(@Body JSONObject jsonObject);

    @POST("dev/v1/webPage/recordServiceAgreement")
    Observable<InstaApiResult> recoredServiceAgreement(@Body JSONObject jsonObject);

    @POST("share/v1/creation/generateUploadKey")
    Observable<InstaApiResult> generateUploadKey(@Header("Content-Type") String contentType, @Body JSONObject jsonObject);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path in
     * the base URL, unlike the relative paths of the other endpoints.
     */
    @POST("/share/v1/create")
    Observable<InstaApiResult> createPost(@Body JSONObject jsonObject);

    @GET("share/v1/meta/getRecommendTags")
    Observable<InstaApiResult> getRecommendTags();

}
