/*
 * Builds fastjson request bodies for the two third-platform endpoints. Each one gets its Retrofit
 * proxy from ApiFactory, and the call is passed to RxNetworkHelper.pack together with the result
 * class that fits that endpoint.
 */
package com.melsatra.insta360.frameworks.thirdplatform.network.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.thirdplatform.network.result.FacebookBindingResult;
import com.melsatra.insta360.frameworks.thirdplatform.network.result.RecordResultData;

import rx.Observable;

public class ThirdPlatformApi {

    /**
     * The body has two keys, platform and data, and the caller's JSON is nested whole under data.
     * The returned Observable is raw-typed.
     */
    public static Observable record(String platform, JSONObject data) {
        JSONObject jRequest = new JSONObject();
        jRequest.put("platform", platform);
        jRequest.put("data", data);
        return RxNetworkHelper.pack(ApiFactory.getInstaApi(ThirdPlatformHttpApi.class).record(jRequest), RecordResultData.class);
    }

    /**
     * Same pattern as record, with facebook_account and extra as the keys and
     * FacebookBindingResult as the result class.
     */
    public static Observable facebookBinding(String facebookAccount, JSONObject extra) {
        JSONObject jRequest = new JSONObject();
        jRequest.put("facebook_account", facebookAccount);
        jRequest.put("extra", extra);
        return RxNetworkHelper.pack(ApiFactory.getInstaApi(ThirdPlatformHttpApi.class).facebookBinding(jRequest), FacebookBindingResult.class);
    }

}
