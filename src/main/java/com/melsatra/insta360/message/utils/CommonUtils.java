/*
 * Reports whether an account is official by reading the boolean "is_official" from its user
 * extension JSON. It returns false when there is no user info or no extension.
 */
package com.melsatra.insta360.message.utils;

import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    public static boolean isOffical(String account) {
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        NimUserInfo user = (NimUserInfo) userInfo;
        if (user != null && user.getExtension() != null) {
            String extension = user.getExtension();
            try {
                JSONObject jsonObject = new JSONObject(extension);
                // A missing or non-boolean key throws JSONException, which is caught below, so the
                // method returns false.
                return jsonObject.getBoolean("is_official");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

}
