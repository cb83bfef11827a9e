/*
 * Reads the single "count" value from an unread-count response into an int, which stays 0 when the
 * key is absent.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class GetUnreadCountResultData extends BaseApiResultData {

    public int count;

    public GetUnreadCountResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // The Integer from getInteger is unboxed, so a present key must carry a non-null number.
        if (jsonData.containsKey("count")) {
            count = jsonData.getInteger("count");
        }
    }

    @Override
    public String toString() {
        return "GetUnreadCountResultData{" +
                "count=" + count +
                '}';
    }
}
