/*
 * Collects recommended accounts from the "accounts" array, converting each element with
 * ApiAccount.getApiAccount and keeping array order.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetSearchRecommendUsersResultData extends BaseApiResultData {

    public List<ApiAccount> accountsList; /*可空*/

    public GetSearchRecommendUsersResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (jsonData.containsKey("accounts")) {
            // Allocated only inside the key check, so accountsList is null when "accounts" is
            // missing and empty for "accounts": []. GetRecommendUsersResultData, by contrast,
            // allocates its list unconditionally.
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
