/*
 * Turns the "list" array of a user's popular-shares response into ApiPost objects through
 * ApiPost.getApiPost, keeping array order, and exposes them in one public list.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetUserPopularShareResultData extends BaseApiResultData {

    /**
     * Null when "list" is absent and empty when it is an empty array, so check for both before
     * iterating.
     */
    public List<ApiPost> list;

    public GetUserPopularShareResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (jsonData.containsKey("list")) {
            list = new ArrayList<>();
            JSONArray jsonArray = jsonData.getJSONArray("list");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiPost apiPost = ApiPost.getApiPost(jsonObject);
                list.add(apiPost);
            }
        }
    }

    @Override
    public String toString() {
        // Printing the list relies on each ApiPost's own toString.
        return "GetUserPopularShareResultData{" +
                "list=" + list +
                '}';
    }
}
