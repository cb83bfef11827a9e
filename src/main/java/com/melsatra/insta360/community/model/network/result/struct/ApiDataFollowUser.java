/*
 * Wraps the single account of a follow-user payload, parsed by ApiAccount.getApiAccount. The
 * private constructor leaves getApiDataFollowUser as the only way to build one; it returns null
 * for null input and leaves account null when the "account" key is absent.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiDataFollowUser {
    public ApiAccount account;

    private ApiDataFollowUser() {
    }

    public static ApiDataFollowUser getApiDataFollowUser(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiDataFollowUser dataFollowUser = new ApiDataFollowUser();
            if (jsonObject.containsKey("account")) {
                dataFollowUser.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
            }
            return dataFollowUser;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiDataFollowUser{" +
                "account=" + account +
                '}';
    }
}
