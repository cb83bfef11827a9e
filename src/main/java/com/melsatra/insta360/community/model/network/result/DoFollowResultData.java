/*
 * Extracts the follow_uid, uid and create_time values from the nested follow object of a follow
 * response into plain fields.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class DoFollowResultData extends BaseApiResultData {

    public int follow_uid;
    public int uid;
    public long create_time;

    public DoFollowResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // All three values sit inside the nested follow object, and each one is optional; any that
        // is missing keeps 0. Example: {"follow":{"uid":7}} gives uid 7, follow_uid 0 and
        // create_time 0. A response without follow leaves all three fields at 0.
        if (jsonObject.containsKey("follow")) {
            JSONObject followObj = jsonObject.getJSONObject("follow");

            if (followObj.containsKey("follow_uid")) {
                follow_uid = followObj.getInteger("follow_uid");
            }

            if (followObj.containsKey("uid")) {
                uid = followObj.getInteger("uid");
            }

            // create_time is read as a long, so values beyond the int range are kept intact.
            if (followObj.containsKey("create_time")) {
                create_time = followObj.getLong("create_time");
            }
        }
    }

    @Override
    public String toString() {
        return "DoFollowResultData{" +
                "follow_uid='" + follow_uid + '\'' +
                ", uid='" + uid + '\'' +
                ", create_time=" + create_time +
                '}';
    }
}
