/*
 * Parses one page of a user's shared posts from a JSON response into public fields: the post list
 * plus the paging counters total_count, total_page, page_size and page_number. parseData reads
 * each key only when it is present, so an absent key leaves the Java default, a null list or a
 * zero counter. Posts are built one at a time through ApiPost.getApiPost and keep the array's
 * order.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class ListUserShareResultData extends BaseApiResultData {

    public List<ApiPost> postList;
    public long total_count;
    public int total_page;
    public long page_size;
    public int page_number;

    public ListUserShareResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

        // A new list is made only when "list" exists, so an empty array gives an empty list while
        // a missing key leaves postList null; callers must handle both.
        if (data.containsKey("list")){
            postList = new ArrayList<>();
            JSONArray postArray = data.getJSONArray("list");
            for (int i = 0; i < postArray.size(); i++) {
                ApiPost apiPost = ApiPost.getApiPost(postArray.getJSONObject(i));
                postList.add(apiPost);
            }
        }

        if (data.containsKey("total_count")) {
            total_count = data.getLong("total_count");
        }

        if (data.containsKey("total_page")) {
            total_page = data.getInteger("total_page");
        }

        if (data.containsKey("page_size")) {
            page_size = data.getLong("page_size");
        }

        if (data.containsKey("page_number")) {
            page_number = data.getInteger("page_number");
        }

    }

    @Override
    public String toString() {
        return "ListUserShareResultData{" +
                "postList=" + postList +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                ", page_number=" + page_number +
                '}';
    }
}
