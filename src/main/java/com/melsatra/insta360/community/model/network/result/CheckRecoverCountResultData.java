/*
 * Reads the count field from a recover-count check response.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class CheckRecoverCountResultData extends BaseApiResultData {

    public int count;

    public CheckRecoverCountResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // count keeps its default of 0 when the key is missing, so an absent count and a reported
        // zero look the same to callers.
        if (jsonObject.containsKey("count")) {
            count = jsonObject.getInteger("count");
        }
    }

    @Override
    public String toString() {
        return "CheckRecoverCountResultData{" +
                "count=" + count +
                '}';
    }
}
