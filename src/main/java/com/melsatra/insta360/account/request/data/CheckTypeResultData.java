/*
 * Holds the account type string and bind details returned for a username check.
 */
package com.melsatra.insta360.account.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.model.ApiBind;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * 功能：检查绑定状态
 */
public class CheckTypeResultData extends BaseApiResultData {

    public String type;
    public ApiBind bind;

    public CheckTypeResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Both keys are optional; an absent key leaves its field null, and bind is built by
     * ApiBind.getApiBind.
     */
    @Override
    protected void parseData(JSONObject dataObject) {
        if (dataObject.containsKey("type")) {
            type = dataObject.getString("type");
        }
        if (dataObject.containsKey("bind")) {
            bind = ApiBind.getApiBind(dataObject.getJSONObject("bind"));
        }
    }

    /**
     * Prints the nested ApiBind through its own toString, or null when no bind was parsed.
     */
    @Override
    public String toString() {
        return "CheckTypeResultData{" +
                "type='" + type + '\'' +
                ", bind=" + bind +
                '}';
    }
}
