/*
 * Reads one page of a follower list: the paging values, and the ApiFollow entries converted one by
 * one, in order, from the array elements.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiFollow;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetMyFollowerResultData extends BaseApiResultData {

    /**
     * Unlike GetCommentsResultData, page_size is also read from the response here. Every paging
     * field falls back to 0 when its key is missing.
     */
    public int page_number;
    public long total_count;
    public int total_page;
    public int page_size;
    public List<ApiFollow> list;

    public GetMyFollowerResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        if (jsonObject.containsKey("page_number")) {
            page_number = jsonObject.getInteger("page_number");
        }
        if (jsonObject.containsKey("total_count")) {
            total_count = jsonObject.getLong("total_count");
        }
        if (jsonObject.containsKey("total_page")) {
            total_page = jsonObject.getInteger("total_page");
        }
        if (jsonObject.containsKey("page_size")) {
            page_size = jsonObject.getInteger("page_size");
        }
        // The list exists only when the key does, so a missing key leaves it null while an empty
        // array yields an empty list. getApiFollow results are added without a null check.
        // Example: page_number 1, page_size 20, total_count 45, total_page 3 and a list holding
        // two follow objects give two entries on page 1 of 3.
        if (jsonObject.containsKey("list")) {
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                ApiFollow apiFollow = ApiFollow.getApiFollow(jsonArray.getJSONObject(i));
                list.add(apiFollow);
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
