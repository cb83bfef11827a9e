/*
 * Parses a like event payload into a post and an account, handing "share" to ApiPost.getApiPost
 * and "account" to ApiAccount.getApiAccount.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiDataLikePost {
    public ApiPost share;
    public ApiAccount account;

    private ApiDataLikePost() {
    }

    /**
     * Returns null only for null input. Either key may be absent, which leaves that field null,
     * and the private constructor makes this the only way to get an instance.
     */
    public static ApiDataLikePost getApiDataLikePost(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiDataLikePost dataLikePost = new ApiDataLikePost();
            if (jsonObject.containsKey("share")) {
                dataLikePost.share = ApiPost.getApiPost(jsonObject.getJSONObject("share"));
            }
            if (jsonObject.containsKey("account")) {
                dataLikePost.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
            }
            return dataLikePost;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiDataLikePost{" +
                "share=" + share +
                ", account=" + account +
                '}';
    }
}
