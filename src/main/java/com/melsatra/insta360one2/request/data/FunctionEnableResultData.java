/*
 * Turns a function switch response into two boolean flags, and a missing key leaves its flag
 * false.
 */
package com.melsatra.insta360one2.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class FunctionEnableResultData extends BaseApiResultData {

    public boolean faceDetectEnable;
    public boolean migrationNewFolder;

    public FunctionEnableResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The server key face++ is stored in faceDetectEnable; the names differ, so search for the
        // key string when tracing this flag.
        if (data.containsKey("face++")) {
            faceDetectEnable = data.getBoolean("face++");
        }
        if (data.containsKey("migrationNewFolder")) {
            migrationNewFolder = data.getBoolean("migrationNewFolder");
        }
    }

    @Override
    public String toString() {
        return "FunctionEnableResultData{" +
                "faceDetectEnable='" + faceDetectEnable + '\'' +
                "migrationNewFolder='" + migrationNewFolder + '\'' +
                '}';
    }
}
