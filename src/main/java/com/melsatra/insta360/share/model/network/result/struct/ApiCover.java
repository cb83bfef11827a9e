/*
 * Reads the url and key strings of a cover object from fastjson into an ApiCover, returning null
 * for a null input and leaving absent keys null.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCover {

    public String url;
    public String key;

    public static ApiCover getApiCover(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }

        ApiCover apiCover = new ApiCover();

        if(jsonObject.containsKey("url")) {
            apiCover.url = jsonObject.getString("url");
        }

        if(jsonObject.containsKey("key")) {
            apiCover.key = jsonObject.getString("key");
        }

        return apiCover;
    }
}
