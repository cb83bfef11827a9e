/*
 * Lists the services the host must supply to the tutorial module: login state, user id, analytics
 * locale, camera link and opening web pages.
 */
package com.melsatra.insta360.tutorial;

import android.content.Context;

public interface ITutorialDependency {
    boolean hasLogin();

    int getLoginUserId();

    String getAnalyticsLocal();

    boolean isConnectCameraAp();

    void launchWebViewActivity(Context context, String url);
}
