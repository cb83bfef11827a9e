/*
 * Holds the payload of an accessory response as a single ApiAccessory built from its entry object.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccessory;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class AccessoryResultData extends BaseApiResultData {

    public ApiAccessory apiAccessory;

    public AccessoryResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // There is no containsKey guard here. When "entry" is absent, fastjson returns null and
        // that null is passed straight to getApiAccessory.
        this.apiAccessory = ApiAccessory.getApiAccessory(jsonObject.getJSONObject("entry"));
    }
}
