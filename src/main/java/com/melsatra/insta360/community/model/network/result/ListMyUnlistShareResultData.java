/*
 * Reads one page of the current user's unlisted shares into a list of ApiPost objects plus paging
 * fields. The constructor passes the JSON to BaseApiResultData, and parseData, which overrides its
 * hook, fills only the fields whose keys are present. Missing keys keep 0 or null.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class ListMyUnlistShareResultData extends BaseApiResultData {

    /**
     * Null when "list" is absent and empty for an empty array; entries keep array order.
     */
    public List<ApiPost> list;
    public int page_number;
    /**
     * Unlike ListMyShareResultData, total_count here is an int read with getInteger, and page_size
     * is an int as well.
     */
    public int total_count;
    public int total_page;
    public int page_size;


    public ListMyUnlistShareResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // The list and the paging keys are read independently, so the order of these blocks has no
        // effect.
        if (jsonData.containsKey("list")) {
            list = new ArrayList<>();
            JSONArray jsonArray = jsonData.getJSONArray("list");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiPost apiPost = ApiPost.getApiPost(jsonObject);
                list.add(apiPost);
            }
        }

        // Paging values are copied as sent and never derived. For example,
        // {"total_count":7,"page_size":5} with no "total_page" leaves total_page at 0 rather than
        // 2.
        if (jsonData.containsKey("page_number")) {
            // getInteger's Integer is unboxed into the int field, so a present key must carry a
            // non-null number.
            page_number = jsonData.getInteger("page_number");
        }
        if (jsonData.containsKey("total_count")) {
            total_count = jsonData.getInteger("total_count");
        }
        if (jsonData.containsKey("total_page")) {
            total_page = jsonData.getInteger("total_page");
        }
        if (jsonData.containsKey("page_size")) {
            page_size = jsonData.getInteger("page_size");
        }
    }

    @Override
    public String toString() {
        return "ListMyUnlistShareResultData{" +
                "list=" + list +
                ", page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                '}';
    }
}
