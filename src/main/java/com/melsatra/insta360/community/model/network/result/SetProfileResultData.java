/*
 * Parses a profile-update response into an ApiAccount, which ApiAccount.getApiAccount builds from
 * the nested "account" object; the field stays null when that key is absent.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class SetProfileResultData extends BaseApiResultData {

    public ApiAccount account;

    public SetProfileResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

        // getApiAccount returns null for a null object, so an "account" key that holds JSON null
        // also leaves account null.
        if (data.containsKey("account")){
            account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        }

    }

    @Override
    public String toString() {
        return "SetProfileResultData{" +
                "account=" + account.toString() +
                '}';
    }
}
