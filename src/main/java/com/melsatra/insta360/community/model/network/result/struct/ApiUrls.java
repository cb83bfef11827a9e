/*
 * Holds the "video_preview" and "source" strings of a work. ApiWork builds it from its "app_urls"
 * key through getAppUrls.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiUrls {
    public String video_preview;
    public String source;

    private ApiUrls() {
    }

    /**
     * The factory is named getAppUrls rather than after the class. Null input returns null, and
     * absent keys leave their strings null.
     */
    public static ApiUrls getAppUrls(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiUrls urls = new ApiUrls();
            if (jsonObject.containsKey("video_preview")) {
                urls.video_preview = jsonObject.getString("video_preview");
            }
            if (jsonObject.containsKey("source")) {
                urls.source = jsonObject.getString("source");
            }
            return urls;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiUrls{" +
                "video_preview='" + video_preview + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}
