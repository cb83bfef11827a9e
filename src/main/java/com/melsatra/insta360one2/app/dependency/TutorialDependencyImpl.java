/*
 * Extends the tutorial module's default dependency, overriding only what needs this app: web pages
 * open in WebviewActivity with an empty title, login state and user id come from the account API,
 * camera Wi-Fi state from One2CameraDetector, and the analytics country from the application's
 * location data, or null without it.
 */
package com.melsatra.insta360one2.app.dependency;

import android.content.Context;

import com.melsatra.insta360.tutorial.module.DefaultTutorialDependencyImpl;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2CameraDetector;

public class TutorialDependencyImpl extends DefaultTutorialDependencyImpl {

    @Override
    public void launchWebViewActivity(Context context, String url) {
        WebviewActivity.launch(context, url, "");
    }

    @Override
    public boolean hasLogin() {
        // Uses the account API's login flag, unlike MessageDependencyImpl, which checks the
        // LoginUser singleton.
        return ApiFactory.getInstance().getAccountApi().isLogined();
    }

    @Override
    public boolean isConnectCameraAp() {
        return One2CameraDetector.isConnectCameraWithWifiAP();
    }

    @Override
    public String getAnalyticsLocal() {
        if (One2Application.getInstance().mFetchLocationResultData == null){
            return null;

        } else {
            return One2Application.getInstance().mFetchLocationResultData.country;
        }
    }

    @Override
    public int getLoginUserId() {
        return ApiFactory.getInstance().getAccountApi().getUid();
    }
}
