/*
 * Turns a popular-posts response into the shares list, building each entry with ApiPost.getApiPost
 * in the order of the JSON array.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class PopularResultData extends BaseApiResultData {

    public List<ApiPost> shares;

    public PopularResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Without a "shares" key the field stays null, while an empty array gives an empty list,
        // so callers must tell the two apart.
        if (data.containsKey("shares")){
            JSONArray shareArray = data.getJSONArray("shares");
            shares = new ArrayList<>();
            for (int i = 0; i < shareArray.size(); i++) {
                ApiPost apiPost = ApiPost.getApiPost(shareArray.getJSONObject(i));
                shares.add(apiPost);
            }
        }
    }

    @Override
    public String toString() {
        return "PopularResultData{" +
                "shares=" + shares +
                '}';
    }
}
