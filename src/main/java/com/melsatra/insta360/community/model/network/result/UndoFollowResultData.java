/*
 * Reads the boolean "flag" from an unfollow response into flag, which stays false when the key is
 * missing, so a missing key reads the same as false.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class UndoFollowResultData extends BaseApiResultData {

    public boolean flag;

    public UndoFollowResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

        if (data.containsKey("flag")) {
            flag = data.getBoolean("flag");
        }
    }

    @Override
    public String toString() {
        return "UndoFollowResultData{" +
                "flag=" + flag +
                '}';
    }
}
