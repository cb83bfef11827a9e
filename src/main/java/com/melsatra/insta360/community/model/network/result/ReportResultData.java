/*
 * Wraps the response to a report request; parseData extracts no keys, so the class carries nothing
 * beyond its base type.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class ReportResultData extends BaseApiResultData{


    public ReportResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

    }
}
