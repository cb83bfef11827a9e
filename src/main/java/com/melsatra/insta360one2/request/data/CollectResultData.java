/*
 * Result type for the data collection POST; parseData ignores its argument, so an instance carries
 * only what BaseApiResultData keeps.
 */
package com.melsatra.insta360one2.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class CollectResultData extends BaseApiResultData {

    public CollectResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {

    }
}
