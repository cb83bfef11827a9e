/*
 * Gives a static entry point for uploading capture item records. Each call builds the service
 * through ApiFactory and returns its Observable for the caller to subscribe to.
 */
package com.melsatra.insta360.album.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import rx.Observable;

public class AlbumRequest {

    public static Observable<InstaApiResult> recordCaptureItems(JSONObject jsonObject) {
        return ApiFactory.getInstaOpenApi(AlbumRequestService.class).recordCaptureItems(jsonObject);
    }
}
