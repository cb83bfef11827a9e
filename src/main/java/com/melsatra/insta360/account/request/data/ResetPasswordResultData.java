/*
 * Holds the token and account returned after a password reset.
 */
package com.melsatra.insta360.account.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * 功能：重置密码
 */
public class ResetPasswordResultData extends BaseApiResultData {

    public String userToken;
    public ApiAccount account;

    public ResetPasswordResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * token is read with no containsKey check, and fastjson's getString gives null for a missing
     * key; account is set only when present.
     */
    @Override
    protected void parseData(JSONObject dataObject) {
        userToken = dataObject.getString("token");
        if (dataObject.containsKey("account")) {
            account = ApiAccount.getApiAccount(dataObject.getJSONObject("account"));
        }
    }
}
