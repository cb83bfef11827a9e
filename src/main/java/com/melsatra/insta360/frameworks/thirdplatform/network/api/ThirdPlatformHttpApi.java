/*
 * Retrofit interface for two POST endpoints. Each sends a fastjson JSONObject as the request body
 * and emits an InstaApiResult through an RxJava 1 Observable.
 */
package com.melsatra.insta360.frameworks.thirdplatform.network.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ThirdPlatformHttpApi {

    @POST("share/v1/platforms/record")
    Observable<InstaApiResult> record(@Body JSONObject jData);

    @POST("dev/v1/record/facebookBinding")
    Observable<InstaApiResult> facebookBinding(@Body JSONObject jData);
}
