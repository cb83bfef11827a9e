package com.melsatra.insta360.message;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.message.callback.GetIMUserCallback;

/**
 * Public entry of the message module, backed by DefaultMessageApiImpl.
 */
public interface IMessageApi extends IApi {

    /**
     * Sets up the IM client; a user already logged in to the app is logged in to IM too.
     */
    void init();

    Fragment getSessionListFragment();

    int getTotalUnReadCount();

    void login();

    void logout();

    void getIMUserInfo(int uid, GetIMUserCallback callback);

    void startP2PMessageActivity(Context context, String account, String nickName);
}
