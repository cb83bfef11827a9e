/*
 * Wraps a single post: parseData takes the object under "share" and builds one ApiPost from it
 * through ApiPost.getApiPost.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class GetPostInfoResultData extends BaseApiResultData {

    /**
     * Stays null when the response has no "share" key. Otherwise it holds whatever getApiPost
     * returns, so check it before use.
     */
    public ApiPost apiPost;

    public GetPostInfoResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (jsonData.containsKey("share")) {
            JSONObject jsonObject = jsonData.getJSONObject("share");
            apiPost = ApiPost.getApiPost(jsonObject);
        }
    }

    @Override
    public String toString() {
        return "GetPostInfoResultData{" +
                "apiPost=" + apiPost +
                '}';
    }
}
