/*
 * Holds the outcome of binding a third-party login to an account: the account built by
 * ApiAccount.getApiAccount and the session token.
 */
package com.melsatra.insta360.account.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * 功能：执行绑定返回
 */
public class DoBindResultData extends BaseApiResultData {

    public ApiAccount account;
    public String token;

    public DoBindResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Each key is optional; a missing one leaves its field null.
     */
    @Override
    protected void parseData(JSONObject dataObject) {
        if (dataObject.containsKey("account")) {
            account = ApiAccount.getApiAccount(dataObject.getJSONObject("account"));
        }
        if (dataObject.containsKey("token")) {
            token = dataObject.getString("token");
        }
    }

    /**
     * Shows both fields; a null account or token prints as null.
     */
    @Override
    public String toString() {
        return "DoBindResultData{" +
                "account=" + account +
                ", token='" + token + '\'' +
                '}';
    }
}
