/*
 * Result model for the collect upload; parseData reads nothing, so it keeps only what
 * BaseApiResultData itself handles.
 */
package com.melsatra.insta360.frameworks.request.model;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class CollectResultData extends BaseApiResultData {
    public CollectResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
    }
}
