/*
 * Converts the banners array of a banner response into a list of ApiBanner objects.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiBanner;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class BannerResultData extends BaseApiResultData {

    public List<ApiBanner> banners;

    public BannerResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // banners stays null when the key is absent and becomes an empty list for an empty array,
        // so callers can tell the two cases apart. Elements are added in array order with no null
        // filter, keeping whatever getApiBanner returns.
        if (jsonObject.containsKey("banners")) {
            banners = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray("banners");
            for (int i = 0; i < array.size(); i++) {
                ApiBanner apiBanner = ApiBanner.getApiBanner(array.getJSONObject(i));
                banners.add(apiBanner);
            }
        }
    }

    @Override
    public String toString() {
        return "BannerResultData{" +
                "banners=" + banners +
                '}';
    }
}
