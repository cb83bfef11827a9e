/*
 * Collects the tags from the "tags" array of a search-recommendation response, building one ApiTag
 * per element in array order.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetSearchRecommendTagsResultData extends BaseApiResultData {

    public List<ApiTag> tagList; /*可空*/

    public GetSearchRecommendTagsResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (jsonData.containsKey("tags")) {
            // The list is allocated only when "tags" is present. A missing key leaves tagList
            // null, while an empty array gives an empty list, so callers can tell the two apart.
            tagList = new ArrayList<>();
            JSONArray jsonArray = jsonData.getJSONArray("tags");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiTag apiTag = ApiTag.getApiTag(jsonObject);
                tagList.add(apiTag);
            }
        }
    }
}
