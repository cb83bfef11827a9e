/*
 * Reads the single "count" value from a click-recording response into count, which stays 0 when
 * the key is missing.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class RecordClickResultData extends BaseApiResultData {

    public int count;

    public RecordClickResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The containsKey guard keeps the default 0 when the server omits count, so an absent
        // count and a zero count look the same.
        if (data.containsKey("count")) {
            count = data.getInteger("count");
        }
    }

    @Override
    public String toString() {
        return "RecordResultData{" +
                "count=" + count +
                '}';
    }
}
