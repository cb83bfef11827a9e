// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.AccessTokenKeeper (not served): keeps the
// signed-in Weibo token in the app's preferences. A refresh is a plain sign-in stand-in: it makes
// a new token for the same user, as the OAuth server would answer, and stores it.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setRefreshToken(pref.getString("refresh_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return token;
    }

    public static void clear(Context context) {
        if (context != null) {
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * Unlike the Weibo SDK, which sends the stored refresh token and the app key to Weibo's OAuth
     * server, this stub ignores appKey, makes no request, and builds a new random token for the
     * same uid on the main looper, then stores it and reports it to the listener.
     */
    public static void refreshToken(String appKey, final Context context, final RequestListener listener) {
        final Oauth2AccessToken old = readAccessToken(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (old.getRefreshToken().isEmpty()) {
                    if (listener != null) {
                        listener.onWeiboException(new WeiboException("invalid refresh_token"));
                    }
                    return;
                }
                Oauth2AccessToken token = new Oauth2AccessToken();
                token.setUid(old.getUid());
                token.setToken("2.00" + UUID.randomUUID().toString().replace("-", ""));
                token.setRefreshToken("2.00" + UUID.randomUUID().toString().replace("-", ""));
                token.setExpiresTime(System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000L);
                writeAccessToken(context, token);
                if (listener != null) {
                    try {
                        listener.onComplete(new JSONObject().put("uid", token.getUid()).put("access_token", token.getToken())
                                .put("refresh_token", token.getRefreshToken()).put("expires_in", EXPIRES_IN_SECONDS).toString());
                    } catch (JSONException e) {
                        listener.onWeiboException(new WeiboException(e.getMessage()));
                    }
                }
            }
        });
    }
}
