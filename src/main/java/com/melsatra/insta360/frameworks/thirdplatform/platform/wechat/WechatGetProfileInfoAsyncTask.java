/*
 * Runs the WeChat OAuth sign-in exchange off the main thread. It trades the authorization code for
 * an access token and openid, then fetches the user's profile with them and wraps it in a
 * ThirdPlatformAuthProfile. doInBackground chains the two HTTP GETs, and the second reads the
 * token and openid that the first stores, so their order is fixed. Each failure maps to its own
 * error code, and a non-200 HTTP status is also kept as a sub-code. onPostExecute then reports the
 * result once to the listener on the UI thread.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.wechat;

import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.model.ThirdPlatformAuthProfile;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatGetProfileInfoAsyncTask extends AsyncTask<String, Integer, Integer> {

    private static Logger sLogger = Logger.getLogger(WechatGetProfileInfoAsyncTask.class);

    private String mState;
    private String mCode;
    private IThirdPlatformApi.IGetProfileResultListener mGetProfileResultListener;
    /**
     * Extra detail passed to onFail. It stays -1 unless a request got a non-200 HTTP status, in
     * which case that status is stored here.
     */
    private int mSubErrorCode = -1;

    /**
     * Written by getToken and read by getProfileInfo; these values only hold meaning once getToken
     * has returned OK.
     */
    private String mAccessToken;
    private String mOpenid;
    /**
     * Built only when the profile response parses fully; it stays null on every failure path.
     */
    private ThirdPlatformAuthProfile mProfile;

    public WechatGetProfileInfoAsyncTask(String state, String code, IThirdPlatformApi.IGetProfileResultListener listener) {
        mState = state;
        mCode = code;
        mGetProfileResultListener = listener;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        // errorCode is unboxed for the comparison. The listener is cleared after either callback,
        // so it fires at most once per task.
        if (errorCode == FrameworksAppConstants.ErrorCode.OK) {
            if ( null != mGetProfileResultListener ) {
                mGetProfileResultListener.onSuccess(mProfile);
                mGetProfileResultListener = null;
            }
        } else {
            if ( null != mGetProfileResultListener ) {
                mGetProfileResultListener.onFail(errorCode, mSubErrorCode, "");
                mGetProfileResultListener = null;
            }
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The token step must succeed first because getProfileInfo builds its URL from
        // mAccessToken and mOpenid; any token error is returned unchanged. The varargs params are
        // not used, since the inputs come from the constructor.
        int errorCode = getToken(mState, mCode);
        if (errorCode != FrameworksAppConstants.ErrorCode.OK) {
            return errorCode;
        }
        return getProfileInfo();
    }

    private int getToken(String state, String code) {
        sLogger.d("get token");
        // Only the state string that WechatManager puts on its auth request is accepted. A null or
        // different state ends with the state-error code and makes no network call, for example
        // when no auth callback has stored a state yet.
        if ("app_auth".equals(state)) {
            // Authorization-code grant request, built from the configured app id and secret plus
            // the one-time code from the auth response.
            String tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token" + "?appid=" + FrameworksApplication.getInstance().getFrameworksConfig().getWechatAppId() + "&secret=" + FrameworksApplication.getInstance().getFrameworksConfig().getWechatAppSecret() + "&code=" + code + "&grant_type=authorization_code";
            HttpGet httpGet = new HttpGet(tokenUrl);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse;
            try {
                // A new client is made on each call. A connection or I/O failure is returned as
                // its own code instead of being thrown to the caller.
                httpResponse = httpClient.execute(httpGet);
            } catch (IOException e) {
                sLogger.e("get token http IOException!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_TOKEN_HTTP_IOEXCEPTION;
            }
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                sLogger.d("get token success");
                // get access token and openid
                try {
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // access_token and openid are both required. A missing key returns the
                        // matching null code, and a missing token returns before openid is
                        // checked.
                        if (jsonObject.has("access_token")) {
                            mAccessToken = jsonObject.getString("access_token");
                            if (mAccessToken == null) {
                                return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_TOKEN_ACCESSTION_NULL;
                            }
                        } else {
                            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_TOKEN_ACCESSTION_NULL;
                        }
                        if (jsonObject.has("openid")) {
                            mOpenid = jsonObject.getString("openid");
                            if (mOpenid == null) {
                                return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_TOKEN_OPEN_ID_NULL;
                            }
                        } else {
                            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_TOKEN_OPEN_ID_NULL;
                        }
                        return FrameworksAppConstants.ErrorCode.OK;
                    } catch (JSONException e) {
                        sLogger.e("get token fail for response JSONException");
                        e.printStackTrace();
                        return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_TOKEN_RESPONSE_JSON_EXCEPTION;
                    }
                } catch (IOException e) {
                    sLogger.e("get token fail for response IOException");
                    e.printStackTrace();
                    return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_TOKEN_RESPONSE_IO_EXCEPTION;
                }
            } else {
                sLogger.e("get token failed, error code: " + httpResponse.getStatusLine().getStatusCode());
                // The raw HTTP status, e.g. 500, is kept so the listener receives it as the
                // sub-code next to the generic fail code.
                mSubErrorCode = httpResponse.getStatusLine().getStatusCode();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_TOKEN_FAIL;
            }
        } else {
            sLogger.e("get token fail for state error!");
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_TOKEN_FAIL_FOR_STATE_ERROR;
        }
    }

    private int getProfileInfo() {
        sLogger.d("get profile info");
        // Relies on the token and openid that getToken saved.
        String profileInfoUrl = "https://api.weixin.qq.com/sns/userinfo" + "?access_token=" + mAccessToken + "&openid=" + mOpenid;
        HttpGet httpGet = new HttpGet(profileInfoUrl);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpGet);
        } catch (IOException e) {
            sLogger.e("get profile info fail for http IOException!");
            e.printStackTrace();
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_HTTP_IOEXCEPTION;
        }
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            sLogger.d("get profile info success");
            // get other info
            String name = null;
            String token = null;
            String portraitUrl = null;
            String userData = null;
            try {
                String userInfo = EntityUtils.toString(httpResponse.getEntity());
                // EntityUtils decodes with ISO-8859-1 when the response names no charset.
                // Re-encoding with ISO-8859-1 gets the raw bytes back, and these are then decoded
                // as UTF-8 so that non-Latin nicknames survive. The parse below repeats the same
                // conversion.
                sLogger.d("profile info is: " + new String(userInfo.getBytes("ISO-8859-1"), "UTF-8"));
                try {
                    JSONObject jsonObject = new JSONObject(new String(userInfo.getBytes("ISO-8859-1"), "UTF-8"));
                    if (jsonObject.has("nickname")) {
                        name = jsonObject.getString("nickname");
                        if (name == null) {
                            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_NICKNAME_NULL;
                        }
                    } else {
                        return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_NICKNAME_NULL;
                    }
                    // unionid is required and becomes the profile token, and nickname is also
                    // required. headimgurl is optional: when it is absent, mAvatarUrl is left null
                    // and the call still succeeds.
                    if (jsonObject.has("unionid")) {
                        token = jsonObject.getString("unionid");
                        if (token == null) {
                            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_UNIONID_NULL;
                        }
                    } else {
                        return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_UNIONID_NULL;
                    }
                    if (jsonObject.has("headimgurl")) {
                        portraitUrl = jsonObject.getString("headimgurl");
                        if (portraitUrl == null) {
                            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_AVATAR_NULL;
                        }
                    }
                    // The whole decoded JSON object is kept as user data, so callers can read
                    // fields that were not copied into the profile.
                    userData = jsonObject.toString();
                    mProfile = new ThirdPlatformAuthProfile();
                    mProfile.mToken = token;
                    mProfile.mName = name;
                    mProfile.mAvatarUrl = portraitUrl;
                    mProfile.mUserData = userData;
                } catch (JSONException e) {
                    sLogger.e("get profile info fail for response JSONException!");
                    e.printStackTrace();
                    return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_RESPONSE_JSON_EXCEPTION;
                }
            } catch (IOException e) {
                sLogger.e("get profile info fail for response IOException!");
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_RESPONSE_IO_EXCEPTION;
            }
        } else {
            sLogger.d("get profile info fail");
            // The non-200 status is saved as the sub-code, the same way getToken does it.
            mSubErrorCode = httpResponse.getStatusLine().getStatusCode();
            return FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL;
        }
        // Reached only after mProfile has been set, because every failing branch returns earlier.
        return FrameworksAppConstants.ErrorCode.OK;
    }

}
