/*
 * Holds the ip string of an IP response: parseData reads a top-level ip key and leaves the field
 * null when that key is absent.
 */
package com.melsatra.insta360one2.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class FetchIPResultData extends BaseApiResultData {

    public String ip;

    public FetchIPResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("ip")) {
            ip = data.getString("ip");
        }
    }

    @Override
    public String toString() {
        return "FetchIPResultData{" +
                "ip='" + ip + '\'' +
                '}';
    }
}
