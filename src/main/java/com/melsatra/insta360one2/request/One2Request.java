/*
 * Static entry points for the backend requests: each method asks ApiFactory.getInstaOpenApi for an
 * implementation of One2RequestService and returns that service's Observable without changing it.
 * No state is held between calls, so the service is obtained anew on every call and the methods
 * can be used in any order.
 */
package com.melsatra.insta360one2.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult2;
import com.melsatra.insta360one2.request.data.RefreshSampleResult;

import rx.Observable;

public class One2Request {

    public static Observable<InstaApiResult> fetchIP() {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).fetchIP();
    }

    public static Observable<InstaApiResult> fetchLocation() {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).fetchLocation();
    }

    public static Observable<InstaApiResult> updateSplash(String app) {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).updateSplash(app);
    }

    public static Observable<InstaApiResult> updateWebPages(String app) {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).updateWebPages(app);
    }

    /**
     * hardVersion is sent as the channel query parameter of the upgrade endpoint, and the app
     * value fills its {app} path segment.
     */
    public static Observable<InstaApiResult> upgradeApp(String app, String hardVersion) {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).upgrade(app, hardVersion);
    }

    public static Observable<InstaApiResult> updateTranslation(String app) {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).updateTranslation(app);
    }

    public static Observable<InstaApiResult2<RefreshSampleResult>> updateSamples(String app) {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).updateSamples(app);
    }

    /**
     * Hits the same upgrade path as upgradeApp, with bleApp as the path segment and no channel
     * parameter.
     */
    public static Observable<InstaApiResult> updateBleRemoteFirmware(String bleApp) {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).updateBleRemoteFirmware(bleApp);
    }

    public static Observable<InstaApiResult> collect(JSONObject jsonObject) {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).collect(jsonObject);
    }

    /**
     * Each argument becomes a query parameter of the same name; total_memory is a primitive long,
     * so it is always sent, even as 0.
     */
    public static Observable<InstaApiResult> getFunctionEnable(String manufacturer, String brand, String model, String device, long total_memory) {
        return ApiFactory.getInstaOpenApi(One2RequestService.class).getFunctionEnable(manufacturer, brand, model, device, total_memory);
    }
}
