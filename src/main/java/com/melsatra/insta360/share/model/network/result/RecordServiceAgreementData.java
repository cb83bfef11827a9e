/*
 * Represents the response to recording a service agreement; parseData ignores the data object, so
 * this class adds no fields of its own.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class RecordServiceAgreementData extends BaseApiResultData {

    public RecordServiceAgreementData(JSONObject resultJsonObject) {
        super(resultJsonObject);
    }

    @Override
    protected void parseData(JSONObject dataJsonObject) {

    }

}
