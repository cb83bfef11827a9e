/*
 * Builds request bodies for the share HTTP endpoints and returns their Observables. The two
 * service-agreement calls go through ApiFactory.getInstaApi, while the tag, upload-key and post
 * calls go through getInstaOpenApi. Each body carries only the fields put here. The Observables
 * are returned as built, so each request runs when the caller subscribes.
 */
package com.melsatra.insta360.share.model.network.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;

import rx.Observable;

public class ShareApi {

    public static Observable upgradeServiceAgreement() {
        JSONObject jsonObject = new JSONObject();
        // Both agreement calls tag the body with the app name taken from the frameworks config.
        jsonObject.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
        return ApiFactory.getInstaApi(ShareHttpApi.class).upgradeServiceAgreement(jsonObject);
    }

    public static Observable recordServiceAgreement(String serviceAgreement, long timestamp) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
        jsonObject.put("timestamp", timestamp);
        // The agreement argument is sent under the key serial, alongside the timestamp.
        jsonObject.put("serial", serviceAgreement);
        return ApiFactory.getInstaApi(ShareHttpApi.class).recoredServiceAgreement(jsonObject);
    }

    public static Observable<InstaApiResult> getRecommendTags() {
        return ApiFactory.getInstaOpenApi(ShareHttpApi.class).getRecommendTags();
    }

    public static Observable<InstaApiResult> generateUploadKey(String[] md5List) {
        ShareHttpApi instaOpenApi = ApiFactory.getInstaOpenApi(ShareHttpApi.class);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Every given MD5 goes into one JSON array, e.g. {"a","b"} becomes {"md5":["a","b"]}; an
        // empty array sends an empty list, and a null array throws before any request is built.
        for (String md5 : md5List) {
            jsonArray.add(md5);
        }
        jsonObject.put("md5", jsonArray);
        // The content type is passed as an explicit header for this call only.
        return instaOpenApi.generateUploadKey("application/json;charset=UTF-8", jsonObject);
    }

    public static Observable<InstaApiResult> createPost(ApiSharePost apiSharePost) {
        ShareHttpApi instaOpenApi = ApiFactory.getInstaOpenApi(ShareHttpApi.class);
        // The post is serialized by ApiSharePost.toJson before it is sent.
        return instaOpenApi.createPost(ApiSharePost.toJson(apiSharePost));
    }

}
