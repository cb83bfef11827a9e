/*
 * Turns the "accounts" array of a user search response into ApiAccount objects through
 * ApiAccount.getApiAccount, one per element in array order.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetSearchUsersResultData extends BaseApiResultData {

    public List<ApiAccount> accountsList; /*可空*/

    public GetSearchUsersResultData(JSONObject jsonObject) {
        super(jsonObject);

    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (jsonData.containsKey("accounts")) {
            // accountsList is created only here, so it is null without an "accounts" key and empty
            // for an empty array. When the key is present, its value must be a non-null array,
            // because size() is called on it.
            accountsList = new ArrayList<>();
            JSONArray jsonArray = jsonData.getJSONArray("accounts");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiAccount apiAccount = ApiAccount.getApiAccount(jsonObject);
                accountsList.add(apiAccount);
            }
        }
    }
}
