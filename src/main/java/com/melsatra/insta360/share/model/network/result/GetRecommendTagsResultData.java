/*
 * Logs the raw response data, then copies the recommended tags into a string array; tags stays
 * null when the key is absent.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.Arrays;

public class GetRecommendTagsResultData extends BaseApiResultData {

    public String[] tags;

    public GetRecommendTagsResultData(JSONObject resultJsonObject) {
        super(resultJsonObject);
    }

    @Override
    protected void parseData(JSONObject dataJsonObject) {
        Logger.getLogger(GetRecommendTagsResultData.class).i("tags: " + dataJsonObject.toJSONString());
        if (dataJsonObject.containsKey("tags")) {
            JSONArray jsonArray = dataJsonObject.getJSONArray("tags");
            // The array is sized from the JSON array, e.g. three tags give a length-3 array; an
            // empty list gives an empty array, not null.
            tags = new String[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element is cast to String, so a non-string entry throws ClassCastException
                // out of parseData.
                String tag = (String) jsonArray.get(i);
                tags[i] = tag;
            }
        }
    }

    @Override
    public String toString() {
        return "GetRecommendTagsResultData{" +
                "tags=" + Arrays.toString(tags) +
                '}';
    }
}
