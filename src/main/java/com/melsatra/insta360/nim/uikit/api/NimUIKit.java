package com.melsatra.insta360.nim.uikit.api;

import android.content.Context;

import com.melsatra.insta360.nim.uikit.api.model.session.SessionEventListener;
import com.melsatra.insta360.nim.uikit.api.model.user.IUserInfoProvider;
import com.melsatra.insta360.nim.uikit.impl.NimUIKitImpl;

/**
 * Entry of the IM screens: set up once with init, after NIMClient.init.
 */
public final class NimUIKit {

    public static void init(Context context) {
        NimUIKitImpl.init(context);
    }

    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return NimUIKitImpl.getUserInfoProvider();
    }

    /**
     * The listener told of avatar taps in chats; null removes it.
     */
    public static void setSessionListener(SessionEventListener listener) {
        NimUIKitImpl.setSessionListener(listener);
    }

    public static SessionEventListener getSessionListener() {
        return NimUIKitImpl.getSessionListener();
    }
}
