/*
 * Declares the Retrofit endpoint that posts a JSON object as the request body. The leading slash
 * makes the path resolve from the base URL's host root.
 */
package com.melsatra.insta360.album.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AlbumRequestService {

    @POST("/app/v1/common/record/uploadCaptureItems")
    Observable<InstaApiResult> recordCaptureItems(@Body JSONObject jsonObject);
}
