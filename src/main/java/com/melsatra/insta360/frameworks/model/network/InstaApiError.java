package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSONObject;

/**
 * A reply of the server with a non-zero code: the code, its message and the data that came with
 * it (null when none).
 */
public class InstaApiError extends RuntimeException {

    public int errorCode;
    public String errorMsg;
    public JSONObject errorData;

    public InstaApiError(int errorCode, String errorMsg, JSONObject errorData) {
        super("api error " + errorCode + ": " + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorData = errorData;
    }

    @Override
    public String toString() {
        return "InstaApiError{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "', errorData=" + errorData + '}';
    }
}
