/*
 * Parses one follow record into an account and a create_time value. The private constructor makes
 * getApiFollow the only source of instances, and it returns null for null input.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiFollow {
    public long create_time;
    public ApiAccount account;

    private ApiFollow() {
    }

    /**
     * A missing "create_time" leaves 0 and a missing "account" leaves null. A create_time key with
     * a JSON null value throws when it is unboxed into the long field.
     */
    public static ApiFollow getApiFollow(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiFollow follow = new ApiFollow();
            if (jsonObject.containsKey("account")) {
                follow.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
            }
            if (jsonObject.containsKey("create_time")) {
                follow.create_time = jsonObject.getLong("create_time");
            }
            return follow;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiFollow{" +
                "create_time=" + create_time +
                ", account=" + account +
                '}';
    }
}
