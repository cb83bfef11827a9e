/*
 * Default configuration that FrameworksApplication builds unless a subclass overrides
 * createFrameworksConfig. Most getters return an empty string or a placeholder name, so apps
 * override the ones they use. The two activity hooks are called from the application's lifecycle
 * callbacks and do nothing here.
 */
package com.melsatra.insta360.frameworks.app;

import android.app.Activity;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.util.HashMap;

public class FrameworksConfig {

    public String getWeiboAppId() {
        return "";
    }

    public String getWeiboAppSecret() {
        return "";
    }

    public String getWeiboRedirectUrl() {
        return "";
    }

    public String getWeiboScope() {
        return "";
    }

    public String getFacebookAppId() {
        return "";
    }

    public boolean hasFbSharePermission() {
        return true;
    }

    public String getWechatAppId() {
        return "";
    }

    public String getWechatAppSecret() {
        return "";
    }

    public String getTwitterId() {
        return "";
    }

    public String getTwitterSecret() {
        return "";
    }

    public String getQQAndQzoneAppId() {
        return "";
    }

    public String getQQAndQzoneAppSecret() {
        return "";
    }

    public String getUmengAnalyticsAppKey() {
        return "";
    }

    public String getUmengAnalyticsAppDebugKey() {
        return "";
    }

    public String getUmengAnalyticsChannelId() {
        return "";
    }

    public String getUserToken() {
        return "";
    }

    public String getBuglyAppId() {
        return "";
    }

    public String getAppDirectory() {
        // Has leading and trailing slashes, for joining after a root path.
        return "/Insta360Default/";
    }

    public String getAppName() {
        return "default app name";
    }

    public String getAppNameForRequest() {
        return "app name for request";
    }

    public String getFirmwareNameForRequest() {
        return "firmware name for request";
    }

    /**
     * Reads the ID saved by FrameworksApplication.recordAppLaunch; the result is an empty string
     * until a launch report has succeeded.
     */
    public String getAppLocalId() {
        return SharedPreferenceUtils.getString("app_local_id", "");
    }

    public void onActivityResumed(Activity activity) {

    }

    public void onAllActivityDestroyed(Activity activity) {

    }

    /**
     * This and the firmware getter feed recordAppLaunch. Both are empty by default, so the launch
     * report sends empty values.
     */
    public String getCameraLastConnectSerial() {
        return "";
    }

    public String getCameraLastConnectedFirmwareVersion() {
        return "";
    }

    public String getGooglePlayPublicKey() {
        return "";
    }

    public String getGoogleApiKey() {
        return "";
    }

    /**
     * Returns null by default rather than an empty map, so callers must check for null.
     */
    public HashMap<String, String> getCustomizedHttpRequestHeader() {
        return null;
    }

}
