/*
 * Parses a recent-posts response into a list of ApiPost entries and a queue string, reading each
 * key only when it is present.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class RecentResultData extends BaseApiResultData {

    public List<ApiPost> shares;
    /**
     * Holds the raw "queue" text from the response, or null when the key is absent.
     */
    public String queue;

    public RecentResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // An empty "shares" array gives an empty list and a missing key leaves shares null; posts
        // keep the array's order.
        if (data.containsKey("shares")){
            JSONArray shareArray = data.getJSONArray("shares");
            shares = new ArrayList<>();
            for (int i = 0; i < shareArray.size(); i++) {
                ApiPost apiPost = ApiPost.getApiPost(shareArray.getJSONObject(i));
                shares.add(apiPost);
            }
        }
        if (data.containsKey("queue")){
            queue = data.getString("queue");
        }
    }

    @Override
    public String toString() {
        return "RecentResultData{" +
                "shares=" + shares +
                ",queue=" + queue +
                '}';
    }
}
