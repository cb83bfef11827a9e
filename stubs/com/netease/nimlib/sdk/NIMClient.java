/*
 * Stands in for the NetEase NIM SDK's NIMClient (the served com.netease.nimlib:basesdk 3.2.0 keeps
 * its own copy, which this one replaces on the class path). The served SDK reaches NetEase's IM
 * cloud through a native service process, which can't run here; this NIMClient hands out the SDK's
 * service interfaces answered by LocalNimServer, an in-memory chat server that delivers messages
 * between the accounts of this process.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    /**
     * Login info given here logs in at once, as the SDK's automatic login does; null waits for
     * AuthService.login.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        if (info != null) {
            LocalNimServer.INSTANCE.login(info);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        return LocalNimServer.INSTANCE.getService(clazz);
    }
}
