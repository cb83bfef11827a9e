/*
 * Holds a url and a cover string, each read from the key of the same name.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiWebview {
    public String url;
    public String cover;

    /**
     * Returns null for null input, otherwise an instance whose absent keys stay null. The class
     * keeps a public default constructor, so callers may also build one directly.
     */
    public static ApiWebview getApiWebview(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiWebview apiWebview = new ApiWebview();
            if (jsonObject.containsKey("url")) {
                apiWebview.url = jsonObject.getString("url");
            }
            if (jsonObject.containsKey("cover")) {
                apiWebview.cover = jsonObject.getString("cover");
            }
            return apiWebview;
        }
        return null;
    }


    @Override
    public String toString() {
        return "ApiWebview{" +
                "url='" + url + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
