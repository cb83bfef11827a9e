/*
 * Reads the count returned by a like request.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class DoLikeResultData extends BaseApiResultData {

    /**
     * count is a boxed Long, so it stays null when the response has no count key.
     * GetLikeCountResultData uses a primitive long instead, which falls back to 0.
     */
    public Long count;

    public DoLikeResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        if (jsonObject.containsKey("count")) {
            count = jsonObject.getLong("count");
        }
    }

    @Override
    public String toString() {
        return "GetLikeCountResultData{" +
                "count=" + count +
                '}';
    }
}
