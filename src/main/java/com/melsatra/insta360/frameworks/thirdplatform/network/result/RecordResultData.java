/*
 * Result class for the platform record call. Its empty parseData adds nothing on top of
 * BaseApiResultData.
 */
package com.melsatra.insta360.frameworks.thirdplatform.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class RecordResultData extends BaseApiResultData {

    public RecordResultData(JSONObject jData) {
        super(jData);
    }

    @Override
    protected void parseData(JSONObject jData) {

    }
}
