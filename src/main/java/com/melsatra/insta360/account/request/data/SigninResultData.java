/*
 * Holds the session token and account returned by password sign-in.
 */
package com.melsatra.insta360.account.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * 功能：登陆
 */
public class SigninResultData extends BaseApiResultData {

    public String userToken;
    public ApiAccount account;

    public SigninResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Both keys are optional: without token userToken stays null, and without account no
     * ApiAccount is built, so callers must check each before use.
     */
    @Override
    protected void parseData(JSONObject dataObject) {
        if (dataObject.containsKey("token")) {
            userToken = dataObject.getString("token");
        }
        if (dataObject.containsKey("account")) {
            account = ApiAccount.getApiAccount(dataObject.getJSONObject("account"));
        }
    }
}
