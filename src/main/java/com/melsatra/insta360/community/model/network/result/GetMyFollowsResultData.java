/*
 * Turns one page of follow records from a JSON response into paging fields and a list of ApiFollow
 * objects. The constructor hands the raw object to BaseApiResultData, and parseData, which
 * overrides the base class's hook, copies each key it finds. Absent keys leave Java defaults, so
 * numbers stay 0 and the list stays null.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiFollow;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetMyFollowsResultData extends BaseApiResultData {

    public int page_number;
    public long total_count;
    public int total_page;
    public int page_size;
    /**
     * Null when "list" is absent, but an empty list when "list" is an empty array, so callers must
     * check for both.
     */
    public List<ApiFollow> list;

    public GetMyFollowsResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // Each paging value is copied as sent and never derived. For example,
        // {"total_count":45,"page_size":20} with no "total_page" leaves total_page at 0 rather
        // than 3.
        if (jsonData.containsKey("page_number")) {
            // getInteger returns an Integer that is unboxed into the int field, so a key that is
            // present must carry a non-null number.
            page_number = jsonData.getInteger("page_number");
        }
        if (jsonData.containsKey("total_count")) {
            total_count = jsonData.getLong("total_count");
        }
        if (jsonData.containsKey("total_page")) {
            total_page = jsonData.getInteger("total_page");
        }
        if (jsonData.containsKey("page_size")) {
            page_size = jsonData.getInteger("page_size");
        }
        if (jsonData.containsKey("list")) {
            JSONArray jsonArray = jsonData.getJSONArray("list");
            list = new ArrayList<>();
            // Elements keep their JSON array order, and each is added exactly as
            // ApiFollow.getApiFollow returns it.
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiFollow user = ApiFollow.getApiFollow(jsonObject);
                list.add(user);
            }
        }
    }

    @Override
    public String toString() {
        return "GetMyFollowsResultData{" +
                "page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                ", list=" + list +
                '}';
    }
}
