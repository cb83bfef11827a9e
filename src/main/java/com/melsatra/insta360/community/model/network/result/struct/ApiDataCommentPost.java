/*
 * Parses the payload of a comment event into a post, an account and a comment. Each part is handed
 * to that type's own factory, and a missing key leaves its field null.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiDataCommentPost {
    public ApiPost share;
    public ApiAccount account;
    public ApiComment comment;

    private ApiDataCommentPost() {
    }

    /**
     * Returns null only for null input; otherwise the holder is returned even when none of the
     * three keys is present, and "share" is parsed through ApiPost.getApiPost.
     */
    public static ApiDataCommentPost getApiDataCommentPost(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiDataCommentPost dataCommentPost = new ApiDataCommentPost();
            if (jsonObject.containsKey("share")) {
                dataCommentPost.share = ApiPost.getApiPost(jsonObject.getJSONObject("share"));
            }
            if (jsonObject.containsKey("account")) {
                dataCommentPost.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
            }
            if (jsonObject.containsKey("comment")) {
                dataCommentPost.comment = ApiComment.getApiComment(jsonObject.getJSONObject("comment"));
            }
            return dataCommentPost;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiDataCommentPost{" +
                "share=" + share +
                ", account=" + account +
                '}';
    }
}
