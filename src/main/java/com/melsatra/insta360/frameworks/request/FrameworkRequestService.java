/*
 * Retrofit interface for the two endpoints that FrameworkRequest calls: a JSON-body data upload
 * and a form-encoded launch record, both returning InstaApiResult through an Rx Observable.
 */
package com.melsatra.insta360.frameworks.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface FrameworkRequestService {

    /**
     * The JSONObject becomes the whole request body, serialized by whichever converter the
     * Retrofit instance from ApiFactory registers.
     */
    @POST("/data_collection/v1/collect")
    Observable<InstaApiResult> collect(@Body JSONObject opts);

    @FormUrlEncoded
    @POST("/app/v1/common/launch/record")
    Observable<InstaApiResult> recordAppLaunch(
            @Field("app") String app,
            @Field("serial") String serial,
            @Field("firmware_version") String firmwareVersion,
            @Field("app_verison") String appVersion,
            @Field("phone_uuid") String phone_uuid,
            @Field("phone_model") String phone_model,
            @Field("phone_os") String phone_os
    );

}
