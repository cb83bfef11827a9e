/*
 * Reads the top-level "activated" flag from a response. When the key is absent, activated stays
 * false, so an absent key and an explicit false look the same to callers.
 */
package com.melsatra.insta360one2.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class IsActivatedResultData extends BaseApiResultData {

    public boolean activated;

    public IsActivatedResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("activated")) {
            activated = data.getBoolean("activated");
        }
    }
}
