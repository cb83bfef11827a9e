/*
 * Reads one page of a comment list: the page number, the totals and the ApiComment objects on that
 * page.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiComment;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetCommentsResultData extends BaseApiResultData {

    public int page_number;
    public long total_count;
    public int total_page;
    public List<ApiComment> list;

    public GetCommentsResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // Each paging value keeps 0 when its key is missing. total_count is a long, while
        // page_number and total_page are ints.
        if (jsonObject.containsKey("page_number")) {
            page_number = jsonObject.getInteger("page_number");
        }
        if (jsonObject.containsKey("total_count")) {
            total_count = jsonObject.getLong("total_count");
        }
        if (jsonObject.containsKey("total_page")) {
            total_page = jsonObject.getInteger("total_page");
        }
        // list is created only when the key exists, so a missing key leaves it null and an empty
        // array gives an empty list. getApiComment results are added without filtering. Example:
        // {"page_number":2,"total_page":5,"list":[]} gives page 2 of 5, total_count 0 and an empty
        // list.
        if (jsonObject.containsKey("list")) {
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                ApiComment comment = ApiComment.getApiComment(jsonArray.getJSONObject(i));
                list.add(comment);
            }
        }
    }

    @Override
    public String toString() {
        return "GetCommentsResultData{" +
                "page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", list=" + list +
                '}';
    }
}
