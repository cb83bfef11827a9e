/*
 * Parses a recover response by copying the "recover_count" integer into recover_count; without
 * that key the field stays 0, and toString prints just that number.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class RecoverResultData extends BaseApiResultData {

    public int recover_count;

    public RecoverResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key and a zero count are indistinguishable to callers.
        if (data.containsKey("recover_count")){
            recover_count = data.getInteger("recover_count");
        }
    }

    @Override
    public String toString() {
        return "RecoverResultData{" +
                "recover_count=" + recover_count +
                '}';
    }
}
