/*
 * Reads a like count from a response.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class GetLikeCountResultData extends BaseApiResultData {

    /**
     * A primitive long, so a missing count reads as 0, whereas DoLikeResultData keeps null in that
     * case.
     */
    public long count;

    public GetLikeCountResultData(JSONObject jsonObject) {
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
