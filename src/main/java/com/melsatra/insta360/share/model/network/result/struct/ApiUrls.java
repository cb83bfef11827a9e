/*
 * Parses an object holding the video_preview and source strings from fastjson into an ApiUrls
 * through getAppUrls, copying each string only when its key is present.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiUrls {

    public String video_preview;
    public String source;

    /**
     * Private, so the static factory is the only way to build one, and that factory returns null
     * for a null input.
     */
    private ApiUrls() {

    }

    public static ApiUrls getAppUrls(JSONObject jsonObject) {
        if(jsonObject == null) {
            return null;
        }

        ApiUrls appUrls = new ApiUrls();
        if(jsonObject.containsKey("video_preview")) {
            appUrls.video_preview = jsonObject.getString("video_preview");
        }

        if(jsonObject.containsKey("source")) {
            appUrls.source = jsonObject.getString("source");
        }

        return appUrls;
    }

    @Override
    public String toString() {
        return "ApiUrls{" +
                "video_preview='" + video_preview + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}
