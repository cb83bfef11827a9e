/*
 * Keeps the comment object returned after creating a comment, converted to an ApiComment.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiComment;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class CreateCommentResultData extends BaseApiResultData {

    public ApiComment comment;

    public CreateCommentResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // comment stays null when the response has no comment key; otherwise it holds whatever
        // getApiComment builds from that object.
        if (jsonObject.containsKey("comment")) {
            comment = ApiComment.getApiComment(jsonObject.getJSONObject("comment"));
        }
    }

    @Override
    public String toString() {
        return "CreateCommentResultData{" +
                "comment=" + comment +
                '}';
    }
}
