/*
 * Builds a comment record from JSON via getApiComment: the text, id, post_id and create_time, plus
 * two accounts, the author under "account" and an optional one under "to_account", both parsed by
 * ApiAccount.getApiAccount. The private constructor makes the factory the only way to create one,
 * and a null input gives null.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiComment {

    public long create_time;
    public int id;
    public String content;
    public ApiAccount account;
    /**
     * Stays null when the JSON has no to_account key or that key holds null.
     */
    public ApiAccount to_account;
    public String post_id;

    private ApiComment() {

    }

    public static ApiComment getApiComment(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiComment apiComment = new ApiComment();

            if (jsonObject.containsKey("post_id")) {
                apiComment.post_id = jsonObject.getString("post_id");
            }

            if (jsonObject.containsKey("create_time")) {
                apiComment.create_time = jsonObject.getLong("create_time");
            }

            if (jsonObject.containsKey("id")) {
                apiComment.id = jsonObject.getInteger("id");
            }

            if (jsonObject.containsKey("content")) {
                apiComment.content = jsonObject.getString("content");
            }

            if (jsonObject.containsKey("account")) {
                apiComment.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
            }

            if (jsonObject.containsKey("to_account")) {
                apiComment.to_account = ApiAccount.getApiAccount(jsonObject.getJSONObject("to_account"));
            }

            return apiComment;
        }
        return null;
    }

    @Override
    public String toString() {
        // Nested accounts print through ApiAccount.toString, or as null when absent.
        return "ApiComment{" +
                "create_time=" + create_time +
                ", id=" + id +
                ", content='" + content + '\'' +
                ", account=" + account +
                ", to_account=" + to_account +
                ", post_id='" + post_id + '\'' +
                '}';
    }
}
