/*
 * Reads a profile response into four public fields. ApiCounts, ApiAccount and ApiBind are each
 * built by their own static factory from a nested object, and the followed flag is copied
 * directly.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiBind;
import com.melsatra.insta360.community.model.network.result.struct.ApiCounts;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class GetProfileResultData extends BaseApiResultData {

    /**
     * Stays false when "followed" is absent, so a missing key looks the same as an explicit false.
     */
    public boolean followed;
    public ApiCounts counts;
    public ApiAccount account;
    public ApiBind bind;

    public GetProfileResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // The four keys are read independently, so any subset may be present; the fields whose
        // keys are missing keep null or false.
        if (jsonData.containsKey("counts")) {
            JSONObject jsonObject = jsonData.getJSONObject("counts");
            counts = ApiCounts.getApiCounts(jsonObject);
        }

        if (jsonData.containsKey("followed")) {
            // getBoolean returns a Boolean that is unboxed here, so a present "followed" key must
            // not map to JSON null.
            followed = jsonData.getBoolean("followed");
        }
        if (jsonData.containsKey("account")) {
            JSONObject jsonObject = jsonData.getJSONObject("account");
            account = ApiAccount.getApiAccount(jsonObject);
        }

        if (jsonData.containsKey("bind")) {
            JSONObject jsonObject = jsonData.getJSONObject("bind");
            bind = ApiBind.getApiBind(jsonObject);
        }
    }

    @Override
    public String toString() {
        return "GetProfileResultData{" +
                "followed=" + followed +
                ", counts=" + counts +
                ", account=" + account +
                ", bind=" + bind +
                '}';
    }
}
