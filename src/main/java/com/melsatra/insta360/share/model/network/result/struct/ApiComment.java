/*
 * Turns one comment object from fastjson into an ApiComment. It reads the scalar keys only when
 * present and passes both the author and the addressed account to ApiAccount.getApiAccount.
 * ApiPost builds its comments list by calling getApiComment for each array element.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiComment {

    public long create_time;
    public int id;
    public String content;
    public ApiAccount account;
    public ApiAccount to_account;
    public String post_id;

    /**
     * Private, so instances come only from getApiComment.
     */
    private ApiComment(){

    }

    /**
     * A null element in a comments array gives a null result, and ApiPost still adds that null to
     * its list.
     */
    public static ApiComment getApiComment(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }

        ApiComment apiComment = new ApiComment();

        if(jsonObject.containsKey("post_id")) {
            apiComment.post_id = jsonObject.getString("post_id");
        }

        if(jsonObject.containsKey("create_time")) {
            apiComment.create_time = jsonObject.getLong("create_time");
        }

        if(jsonObject.containsKey("id")) {
            apiComment.id = jsonObject.getInteger("id");
        }

        if(jsonObject.containsKey("content")) {
            apiComment.content = jsonObject.getString("content");
        }

        if(jsonObject.containsKey("account")) {
            apiComment.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
        }

        // to_account is parsed the same way as account; with no to_account key, or with it set to
        // null, the field stays null.
        if(jsonObject.containsKey("to_account")) {
            apiComment.to_account = ApiAccount.getApiAccount(jsonObject.getJSONObject("to_account"));
        }

        return apiComment;
    }

    @Override
    public String toString() {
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
