// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken (not served): a Weibo
// OAuth2 token (uid, access token, refresh token, expiry) read from the bundle of a sign-in reply.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A token whose string fields start empty and whose setters turn null into empty, so the string
 * getters never give null; a null bundle yields a token that isSessionValid rejects, and
 * "expires_in" of "3600" sets expiry to now plus 3,600,000 ms.
 */
public class Oauth2AccessToken {
    private String mUid = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private long mExpiresTime;
    private Bundle mBundle = new Bundle();

    public Oauth2AccessToken() {
    }

    /** Reads "uid", "access_token", "refresh_token", "expires_in" (seconds from now). */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (bundle == null) {
            return token;
        }
        token.mUid = nonNull(bundle.getString("uid"));
        token.mAccessToken = nonNull(bundle.getString("access_token"));
        token.mRefreshToken = nonNull(bundle.getString("refresh_token"));
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        }
        token.mBundle = bundle;
        return token;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken);
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = nonNull(uid);
    }

    public String getToken() {
        return mAccessToken;
    }

    public void setToken(String token) {
        mAccessToken = nonNull(token);
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = nonNull(refreshToken);
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
