/*
 * Reads a tag-detail response that holds up to three nested objects: the tag itself, an optional
 * campaign tag, and the account stored under "initiator". Each one is built by its own static
 * factory.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiCampaignTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class GetSearchTagInfoResultData extends BaseApiResultData {
    public ApiTag apiTag;
    public ApiCampaignTag apiCampaignTag; /*可空*/
    public ApiAccount apiInitiator;

    public GetSearchTagInfoResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // Each key is handled on its own, so the order of these three blocks does not matter. A
        // missing key simply leaves its field null, and apiTag and apiInitiator are null in that
        // case just as apiCampaignTag is.
        if (jsonData.containsKey("campaign_tag")) {
            JSONObject jsonObject = jsonData.getJSONObject("campaign_tag");
            apiCampaignTag = ApiCampaignTag.getApiCampaignTag(jsonObject);
        }

        if (jsonData.containsKey("initiator")) {
            JSONObject jsonObject = jsonData.getJSONObject("initiator");
            apiInitiator = ApiAccount.getApiAccount(jsonObject);
        }

        if (jsonData.containsKey("tag")) {
            JSONObject jsonObject = jsonData.getJSONObject("tag");
            apiTag = ApiTag.getApiTag(jsonObject);
        }
    }
}
