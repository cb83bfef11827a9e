// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (not served): Weibo sign-in.
// With the Weibo client installed it asks the client (startActivityForResult, request code
// 32973) and reads its reply in authorizeCallBack: a token bundle, an "error"/"error_code", or a
// cancel. Without the client the SDK signs in on Weibo's OAuth web page; that page can't be
// reached here, so the stand-in answers as it does for the user signed in to Weibo who agrees:
// the uid, name and token that Weibo (the server replacement) gives for that user.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.server.InstaServer;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity mActivity;
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        mListener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        if (WbSdk.isWbInstall(mActivity)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(WbSdk.WEIBO_PACKAGE, "com.sina.weibo.SSOActivity"));
            intent.putExtra("appKey", info == null ? "" : info.getAppKey());
            intent.putExtra("redirectUri", info == null ? "" : info.getRedirectUrl());
            intent.putExtra("scope", info == null ? "" : info.getScope());
            intent.putExtra("packagename", mActivity.getPackageName());
            mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
            return;
        }
        final Bundle reply = new Bundle();
        JSONObject signedIn = InstaServer.weiboSignIn();
        for (String key : signedIn.keySet()) {
            reply.putString(key, signedIn.getString(key));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(reply);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null) {
            mListener.cancel();
            return;
        }
        String error = extras.getString("error");
        if (error == null) {
            error = extras.getString("error_type");
        }
        if (error != null) {
            if ("access_denied".equals(error) || "OAuthAccessDeniedException".equals(error)) {
                mListener.cancel();
            } else {
                String code = extras.getString("error_code");
                mListener.onFailure(new WbConnectErrorMessage(TextUtils.isEmpty(code) ? error : code,
                        extras.getString("error_description")));
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            mListener.cancel();
            return;
        }
        deliver(extras);
    }

    private void deliver(Bundle reply) {
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(reply);
        if (token.isSessionValid()) {
            mListener.onSuccess(token);
        } else {
            mListener.onFailure(new WbConnectErrorMessage("21322", "invalid token"));
        }
    }
}
