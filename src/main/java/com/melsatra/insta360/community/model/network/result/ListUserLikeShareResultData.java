/*
 * Reads one page of a user's liked shares into a list of ApiPost objects plus paging fields. The
 * constructor passes the JSON to BaseApiResultData, and parseData, which overrides its hook, fills
 * only the fields whose keys are present. Missing keys keep 0 or null.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class ListUserLikeShareResultData extends BaseApiResultData {

    /**
     * Null when "list" is absent; otherwise it holds one ApiPost per array element, in array
     * order.
     */
    public List<ApiPost> postList;
    public long total_count;
    public int total_page;
    /**
     * page_size is a long read with getLong, while total_page and page_number are ints read with
     * getInteger. The getter must match the field type.
     */
    public long page_size;
    public int page_number;


    public ListUserLikeShareResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // The list and each paging key are read independently, so reordering these blocks has no
        // effect.
        if (jsonData.containsKey("list")) {
            postList = new ArrayList<>();
            JSONArray jsonArray = jsonData.getJSONArray("list");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiPost apiPost = ApiPost.getApiPost(jsonObject);
                postList.add(apiPost);
            }
        }

        // Values are copied as sent, not computed. For example, {"total_count":25,"page_size":10}
        // without "total_page" leaves total_page at 0 instead of 3.
        if (jsonData.containsKey("total_count")) {
            // The boxed result is unboxed into a primitive field, so a present key must map to a
            // non-null number.
            total_count = jsonData.getLong("total_count");
        }
        if (jsonData.containsKey("total_page")) {
            total_page = jsonData.getInteger("total_page");
        }
        if (jsonData.containsKey("page_size")) {
            page_size = jsonData.getLong("page_size");
        }
        if (jsonData.containsKey("page_number")) {
            page_number = jsonData.getInteger("page_number");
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
