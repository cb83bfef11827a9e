/*
 * Holds whether the server accepted a device serial, in the ok flag.
 */
package com.melsatra.insta360.account.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * 功能：检查设备序列号
 */
public class CheckSerialResultData extends BaseApiResultData {

    public boolean ok;

    public CheckSerialResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Without an ok key the flag keeps its default, false.
     */
    @Override
    protected void parseData(JSONObject dataObject) {
        if (dataObject.containsKey("ok")) {
            ok = dataObject.getBoolean("ok");
        }
    }
}
