/*
 * Parses a location object that holds en and zh strings from fastjson; ApiPost uses it for a
 * post's location key.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiLocation {

    public String en;
    public String zh;

    public static ApiLocation getApiLocation(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }

        ApiLocation apiLocation = new ApiLocation();

        // Both strings are read only when en exists, so {"zh": "x"} on its own leaves zh null.
        if(jsonObject.containsKey("en")) {
            apiLocation.en = jsonObject.getString("en");
            apiLocation.zh = jsonObject.getString("zh");
        }

        return apiLocation;
    }

    @Override
    public String toString() {
        return "ApiLocation{" +
                "en='" + en + '\'' +
                ", zh='" + zh + '\'' +
                '}';
    }
}
