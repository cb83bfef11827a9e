/*
 * Reads the boolean flag from a delete-comment response.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class DeleteCommentResultData extends BaseApiResultData {

    public boolean flag;

    public DeleteCommentResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // flag defaults to false, so a response without the key reads the same as an explicit
        // false.
        if (jsonObject.containsKey("flag")) {
            flag = jsonObject.getBoolean("flag");
        }
    }

    @Override
    public String toString() {
        return "DeleteCommentResultData{" +
                "flag=" + flag +
                '}';
    }
}
