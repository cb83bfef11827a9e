/*
 * Result type for the captcha request; nothing in the response data is read into fields.
 */
package com.melsatra.insta360.account.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * 功能：发送验证码
 */
public class SendCaptchaResultData extends BaseApiResultData {

    public SendCaptchaResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * No fields are read from the data object.
     */
    @Override
    protected void parseData(JSONObject dataObject) {
        // do nothing
    }
}
