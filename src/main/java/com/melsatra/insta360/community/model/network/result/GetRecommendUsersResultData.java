/*
 * Builds the list of recommended accounts from the "accounts" array, converting each element with
 * ApiAccount.getApiAccount and keeping array order.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetRecommendUsersResultData extends BaseApiResultData {

    public List<ApiAccount> accountsList; /*不可为空*/

    public GetRecommendUsersResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // Created before the key check, so once parseData returns accountsList is non-null. A
        // missing "accounts" key yields an empty list, unlike the search result classes that leave
        // their list null.
        accountsList = new ArrayList<>();
        if (jsonData.containsKey("accounts")) {
            JSONArray jsonArray = jsonData.getJSONArray("accounts");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiAccount apiAccount = ApiAccount.getApiAccount(jsonObject);
                accountsList.add(apiAccount);
            }
        }
    }
}
