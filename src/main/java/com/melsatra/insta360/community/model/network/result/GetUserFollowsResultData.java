/*
 * Turns one page of followed-user records into paging fields and a list of ApiFollow objects. The
 * constructor passes the raw JSON to BaseApiResultData, and parseData, which overrides its hook,
 * copies whichever keys are present. Absent keys keep the defaults, 0 for numbers and null for the
 * list.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiFollow;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetUserFollowsResultData extends BaseApiResultData {

    public int page_number;
    public long total_count;
    public int total_page;
    public int page_size;
    /**
     * Null without a "list" key, and an empty list for "list": []; callers must check for both.
     */
    public List<ApiFollow> list;

    public GetUserFollowsResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // No paging value is derived from another. For instance, {"total_count":30,"page_size":10}
        // without "total_page" leaves total_page at 0, not 3.
        if (jsonData.containsKey("page_number")) {
            // getInteger returns an Integer that is unboxed here, so a present key needs a
            // non-null number.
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
            // Entries keep array order; each is built by ApiFollow.getApiFollow and added without
            // filtering.
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiFollow user = ApiFollow.getApiFollow(jsonObject);
                list.add(user);
            }
        }
    }

    @Override
    public String toString() {
        return "GetUserFollowsResultData{" +
                "page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                ", list=" + list +
                '}';
    }
}
