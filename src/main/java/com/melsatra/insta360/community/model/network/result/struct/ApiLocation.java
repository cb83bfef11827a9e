/*
 * Holds a location name as two strings read from the "en" and "zh" keys.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiLocation {
    public String en;
    public String zh;

    public static ApiLocation getApiLocation(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiLocation apiLocation = new ApiLocation();
            // "zh" is read only inside the "en" check, so an object with "zh" but no "en" leaves
            // both fields null. When "en" is present but "zh" is not, zh is null.
            if (jsonObject.containsKey("en")) {
                apiLocation.en = jsonObject.getString("en");
                apiLocation.zh = jsonObject.getString("zh");
            }
            return apiLocation;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiLocation{" +
                "en='" + en + '\'' +
                ", zh='" + zh + '\'' +
                '}';
    }
}
