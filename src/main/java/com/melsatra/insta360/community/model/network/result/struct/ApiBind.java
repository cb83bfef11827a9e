/*
 * Maps one binding record from JSON (platform, bind_name, the account id as an int and
 * create_time) into an ApiBind through the static getApiBind factory. The private constructor
 * leaves that factory as the only way to make one. Absent keys keep null or 0, and a null input
 * gives null.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiBind {

    public String platform;
    /**
     * Here account is a numeric id, not an ApiAccount object.
     */
    public int account;
    public String bind_name;
    public long create_time;

    private ApiBind() {

    }

    public static ApiBind getApiBind(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiBind apiBind = new ApiBind();
            if (jsonObject.containsKey("platform")) {
                apiBind.platform = jsonObject.getString("platform");
            }
            if (jsonObject.containsKey("account")) {
                apiBind.account = jsonObject.getInteger("account");
            }
            if (jsonObject.containsKey("bind_name")) {
                apiBind.bind_name = jsonObject.getString("bind_name");
            }

            if (jsonObject.containsKey("create_time")) {
                apiBind.create_time = jsonObject.getLong("create_time");
            }
            return apiBind;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiBind{" +
                "platform='" + platform + '\'' +
                ", account=" + account +
                ", bind_name='" + bind_name + '\'' +
                ", create_time=" + create_time +
                '}';
    }
}
