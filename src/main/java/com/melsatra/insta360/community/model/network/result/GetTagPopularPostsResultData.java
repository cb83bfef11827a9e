/*
 * Turns the "shares" array of a tag's popular-posts response into ApiPost objects, one per
 * element, keeping the server's order.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetTagPopularPostsResultData extends BaseApiResultData {
    /**
     * Null when "shares" is absent, and an empty list when it is an empty array.
     */
    public List<ApiPost> apiPosts;

    public GetTagPopularPostsResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (jsonData.containsKey("shares")) {
            JSONArray jsonArray = jsonData.getJSONArray("shares");
            apiPosts = new ArrayList<>();
            // Every element goes through ApiPost.getApiPost and is added as returned, so the list
            // size matches the array size.
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiPost apiPost = ApiPost.getApiPost(jsonObject);
                apiPosts.add(apiPost);
            }
        }

    }

}
