/*
 * Holds the result of a third-party bind sign-in: the session token and the account built by
 * ApiAccount.getApiAccount.
 */
package com.melsatra.insta360.account.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * 功能：绑定登陆
 */
public class BindSignInResultData extends BaseApiResultData {

    public String token;
    public ApiAccount account;

    public BindSignInResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Each key is read only when present, so a missing token or account leaves that field null.
     */
    @Override
    protected void parseData(JSONObject dataObject) {
        if (dataObject.containsKey("token")) {
            token = dataObject.getString("token");
        }
        if (dataObject.containsKey("account")) {
            account = ApiAccount.getApiAccount(dataObject.getJSONObject("account"));
        }
    }

}
