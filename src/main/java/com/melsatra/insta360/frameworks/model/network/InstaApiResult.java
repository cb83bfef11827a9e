package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSONObject;

/**
 * Reply envelope of the app's server: {"code": 0 on success or the error code, "msg": text,
 * "data": the payload object, or on an error the details of it}. RxNetworkHelper.pack turns it
 * into the caller's result class or an InstaApiError.
 */
public class InstaApiResult {

    public int code;
    public String msg;
    public JSONObject data;

    @Override
    public String toString() {
        return "InstaApiResult{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
