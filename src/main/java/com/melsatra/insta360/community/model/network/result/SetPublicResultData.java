/*
 * Wraps the response to a set-public request; parseData reads no keys, so the class adds no fields
 * of its own to BaseApiResultData.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class SetPublicResultData extends BaseApiResultData {

    public SetPublicResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

    }
}
