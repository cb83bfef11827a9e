/*
 * Reads the "count" value from an unlike response into count as a long; it stays 0 when the server
 * sends no count key.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class UndoLikeResultData extends BaseApiResultData {

    public long count;

    public UndoLikeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("count")) {
            count = data.getLong("count");
        }
    }

    @Override
    public String toString() {
        return "UndoLikeResultData{" +
                "count=" + count +
                '}';
    }
}
