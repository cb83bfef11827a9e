/*
 * Wraps the "url" key of a banner's detail object; ApiBanner passes the whole detail object here
 * for browser_open banners. A null input returns null, and a missing key leaves url null.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiBrowserOpen {

    public String url;

    public static ApiBrowserOpen getApiBrowserOpen(JSONObject jsonObject) {

        if (jsonObject != null) {
            ApiBrowserOpen apiBrowserOpen = new ApiBrowserOpen();
            if (jsonObject.containsKey("url"))
                apiBrowserOpen.url = jsonObject.getString("url");
            return apiBrowserOpen;
        }

        return null;
    }

}
