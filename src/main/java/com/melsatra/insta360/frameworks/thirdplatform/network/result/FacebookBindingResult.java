/*
 * Result class for the Facebook binding call. Its empty parseData adds no fields beyond
 * BaseApiResultData.
 */
package com.melsatra.insta360.frameworks.thirdplatform.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class FacebookBindingResult extends BaseApiResultData {

    public FacebookBindingResult(JSONObject jData) {
        super(jData);
    }

    @Override
    protected void parseData(JSONObject jData) {

    }
}
