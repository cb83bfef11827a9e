/*
 * Holds four values parsed from a fastjson object; because the constructor is private, instances
 * can only be made through getApiBind.
 */
package com.melsatra.insta360.account.model;

import com.alibaba.fastjson.JSONObject;

public class ApiBind {

    public String platform;
    public int account;
    public String bind_name;
    public long create_time;

    private ApiBind(){
    }

    /**
     * Returns null for a null input; each key missing from the object leaves its field at the
     * default, such as 0 for account or null for platform.
     */
    public static ApiBind getApiBind(JSONObject jsonObject){
        if (jsonObject == null)
            return null;

        ApiBind apiBind = new ApiBind();
        if (jsonObject.containsKey("platform")){
            apiBind.platform = jsonObject.getString("platform");
        }
        if (jsonObject.containsKey("account")){
            apiBind.account = jsonObject.getInteger("account");
        }
        if (jsonObject.containsKey("bind_name")){
            apiBind.bind_name = jsonObject.getString("bind_name");
        }
        if (jsonObject.containsKey("create_time")){
            apiBind.create_time = jsonObject.getLong("create_time");
        }
        return apiBind;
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
