/*
 * Keeps the current logged-in user as a static singleton mirrored in shared preferences. build
 * replaces the instance, and the constructor writes every field to preferences. resume rebuilds
 * the instance from those stored values, and clean clears both the instance and the stored keys,
 * then posts a login status change event. getInstance returns null until resume or build has
 * succeeded.
 */
package com.melsatra.insta360.account.model;

import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginUser {

    private static LoginUser instance;

    public static LoginUser getInstance() {
        return instance;
    }

    /**
     * Does nothing when no token or a uid of 0 is stored, leaving the instance as it was;
     * otherwise it rebuilds through build, which writes the same values back to preferences.
     */
    public static void resume() {
        String account = SharedPreferenceUtils.getString("LOGIN_USER_ACCOUNT", null);
        String token = SharedPreferenceUtils.getString("LOGIN_USER_TOKEN", null);
        int uid = SharedPreferenceUtils.getInt("LOGIN_USER_UID", 0);
        String passwordTag = SharedPreferenceUtils.getString("password_tag", null);
        String avatarUrl = SharedPreferenceUtils.getString("LOGIN_USER_AVATAR_URL", null);
        if (token == null || uid == 0) {
            return;
        }
        build(account, token, uid, passwordTag, avatarUrl);
    }

    public static LoginUser build(String account, String token, int uid, String passwordTag, String avatarUrl) {
        instance = new LoginUser(account, token, uid, passwordTag, avatarUrl);
        return instance;
    }

    /**
     * Acts only if an instance exists, so repeated calls post the event just once.
     * LOGIN_USER_ACCOUNT is not removed, so the account name stays stored and resume will still
     * read it.
     */
    public static void clean() {
        if (instance != null) {
            instance = null;
            SharedPreferenceUtils.remove("LOGIN_USER_TOKEN");
            SharedPreferenceUtils.remove("LOGIN_USER_UID");
            SharedPreferenceUtils.remove("password_tag");
            SharedPreferenceUtils.remove("LOGIN_USER_AVATAR_URL");
            EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE));
        }
    }

    private String account;
    private String userToken;
    private int uid;
    private String mPasswordTag;
    private String mAvatarUrl;

    /**
     * This public constructor persists its arguments but does not set the static instance; only
     * build does that.
     */
    public LoginUser(String account, String token, int uid, String passwordTag, String avatarUrl) {
        this.account = account;
        this.userToken = token;
        this.uid = uid;
        this.mPasswordTag = passwordTag;
        this.mAvatarUrl = avatarUrl;
        SharedPreferenceUtils.setString("LOGIN_USER_ACCOUNT", account);
        SharedPreferenceUtils.setString("LOGIN_USER_TOKEN", token);
        SharedPreferenceUtils.setInt("LOGIN_USER_UID", uid);
        SharedPreferenceUtils.setString("password_tag", this.mPasswordTag);
        SharedPreferenceUtils.setString("LOGIN_USER_AVATAR_URL", this.mAvatarUrl);
    }

    public String getAccount () {
        return account;
    }

    public String getUserToken() {
        return userToken;
    }

    public int getUid() {
        return uid;
    }

    public String getPasswordTag() {
        return mPasswordTag;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
        SharedPreferenceUtils.setString("LOGIN_USER_AVATAR_URL", this.mAvatarUrl);
    }

}
