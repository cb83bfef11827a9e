/*
 * Result model for the launch-record call that keeps the app_local_id string from the response
 * data.
 */
package com.melsatra.insta360.frameworks.request.model;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class RecordAppLaunchResultData extends BaseApiResultData {

    public String app_local_id;

    public RecordAppLaunchResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // When the key is absent the field is left untouched, so it stays null and callers must
        // allow for that.
        if (jsonObject.containsKey("app_local_id")) {
            app_local_id = jsonObject.getString("app_local_id");
        }
    }

    @Override
    public String toString() {
        return "RecordAppLaunchResultData{" +
                "app_local_id='" + app_local_id + '\'' +
                '}';
    }
}
