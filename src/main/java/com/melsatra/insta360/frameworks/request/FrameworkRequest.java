/*
 * Exposes the framework's two API calls as static methods. Each call builds the Retrofit service
 * through ApiFactory and returns its Observable for the caller to subscribe to.
 */
package com.melsatra.insta360.frameworks.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import rx.Observable;

public class FrameworkRequest {

    public static Observable<InstaApiResult> collect(JSONObject opts) {
        return ApiFactory.getInstaOpenApi(FrameworkRequestService.class).collect(opts);
    }

    /**
     * The arguments pass through unchanged, in order, to the form fields of the service method.
     */
    public static Observable<InstaApiResult> recordAppLaunch(String app, String serial, String firmwareVersion, String appVersion, String phoneUuid, String phoneModel, String phoneOs) {
        return ApiFactory.getInstaOpenApi(FrameworkRequestService.class).recordAppLaunch(app, serial, firmwareVersion, appVersion, phoneUuid, phoneModel, phoneOs);
    }

}
