/*
 * Holds the result of creating a share post: the parsed share object, which stays null when the
 * response data has no share key.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiPost;

public class CreatePostResultData extends BaseApiResultData {

    public ApiPost share;

    public CreatePostResultData(JSONObject resultJsonObject) {
        super(resultJsonObject);
    }

    @Override
    protected void parseData(JSONObject dataJsonObject) {
        if (dataJsonObject.containsKey("share")) {
            // ApiPost.getApiPost converts the nested share object.
            share = ApiPost.getApiPost(dataJsonObject.getJSONObject("share"));
        }
    }

    @Override
    public String toString() {
        return "CreatePostResultData{" +
                "share=" + share +
                '}';
    }

}
