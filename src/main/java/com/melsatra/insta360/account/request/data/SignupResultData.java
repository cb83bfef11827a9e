/*
 * Holds the session token and account returned after creating an account.
 */
package com.melsatra.insta360.account.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * 功能：注册返回
 */
public class SignupResultData extends BaseApiResultData {

    public String userToken;
    public ApiAccount account;

    public SignupResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * token is read unconditionally, giving null when absent under fastjson's getString; account
     * is built only when the key exists.
     */
    @Override
    protected void parseData(JSONObject dataObject) {
        userToken = dataObject.getString("token");
        if (dataObject.containsKey("account")) {
            account = ApiAccount.getApiAccount(dataObject.getJSONObject("account"));
        }
    }
}
