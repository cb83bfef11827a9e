/*
 * Turns a feed response into a list of ApiFeed entries plus the feeds_time value that comes with
 * them. feeds_time has the same type as the extra argument of the two-argument feed request.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiFeed;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class FeedResultData extends BaseApiResultData {

    public long feeds_time;
    public List<ApiFeed> list;

    public FeedResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // Stays 0 if the response carries no feeds_time.
        if (jsonObject.containsKey("feeds_time")) {
            feeds_time = jsonObject.getLong("feeds_time");
        }
        // list stays null when the key is missing. Entries for which getApiFeed returns null are
        // dropped, so three array items with one null conversion give a list of two.
        if (jsonObject.containsKey("list")) {
            list = new ArrayList<>();

            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.size(); i++) {
                ApiFeed apiFeed = ApiFeed.getApiFeed(jsonArray.getJSONObject(i));

                if (apiFeed != null) {
                    list.add(apiFeed);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "FeedResultData{" +
                "feeds_time=" + feeds_time +
                ", list=" + list +
                '}';
    }
}
