/*
 * Static helpers that report camera-connection events to Umeng. Each method starts its map with
 * the entry from One2UmengUtils.getLocal(). It then adds its own fields, the device model and OS
 * release from android.os.Build, and counts the matching One2CameraAnalyticsEvent. Calls are
 * independent, and the only fields are constant keys.
 */
package com.melsatra.insta360one2.statistic.camera;

import android.os.Build;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.utils.One2UmengUtils;

import java.util.HashMap;

public class One2CameraUmengAnalytics {

    /**
     * Keys shared by all four methods. Every event carries device and systemVersion, while the
     * other keys appear only in the events that use them.
     */
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_CONNECT_METHOD = "connectMethod";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_ENTER_PAGE = "enterPage";
    private static final String KEY_ERROR_CODE = "errorCode";
    private static final String KEY_SYSTEM_VERSION = "systemVersion";

    // ==================================================================
    // Connection_Success
    // String connectMethod
    // boolean active
    // String device // system
    // String systemVersion// system
    // ==================================================================
    public static void Connection_Success(One2Camera.ConnectMethod connectMethod, boolean active) {
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, One2UmengUtils.getLocal());

        // The connect method is sent as its enum constant's name, so renaming a ConnectMethod
        // constant changes the reported value.
        params.put(KEY_CONNECT_METHOD, connectMethod.name());
        // Boolean.toString sends "true" or "false".
        params.put(KEY_ACTIVE, Boolean.toString(active));
        // Build.MODEL and Build.VERSION.RELEASE are read at call time, so every event reports the
        // current device.
        params.put(KEY_DEVICE, Build.MODEL);
        params.put(KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);

        UmengAnalytics.count(One2CameraAnalyticsEvent.Connection_Success, params);
    }

    // ==================================================================
    // Connection_Failed
    // String connectMethod
    // String errorCode
    // String device // system
    // String systemVersion// system
    // ==================================================================
    public static void Connection_Failed(One2Camera.ConnectMethod connectMethod, int errorCode) {
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, One2UmengUtils.getLocal());

        params.put(KEY_CONNECT_METHOD, connectMethod.name());
        // The error code is sent as a decimal string, e.g. -3 becomes "-3".
        params.put(KEY_ERROR_CODE, Integer.toString(errorCode));
        params.put(KEY_DEVICE, Build.MODEL);
        params.put(KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);

        UmengAnalytics.count(One2CameraAnalyticsEvent.Connection_Failed, params);
    }

    // ==================================================================
    // Connection_ClickConnectWifiBtn
    // String enterPage
    // String device // system
    // String systemVersion// system
    // ==================================================================
    public static void Connection_ClickConnectWifiBtn(String enterPage) {
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, One2UmengUtils.getLocal());

        // enterPage is stored as given, and a HashMap keeps a null value as it is.
        params.put(KEY_ENTER_PAGE, enterPage);
        params.put(KEY_DEVICE, Build.MODEL);
        params.put(KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);

        UmengAnalytics.count(One2CameraAnalyticsEvent.Connection_ClickConnectWifiBtn, params);
    }

    // ==================================================================
    // Connection_ClickConnectMentally
    // String enterPage
    // String device // system
    // String systemVersion// system
    // ==================================================================
    public static void Connection_ClickConnectMentally(String enterPage) {
        // Sends the same fields as Connection_ClickConnectWifiBtn and differs only in the event
        // constant.
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, One2UmengUtils.getLocal());

        params.put(KEY_ENTER_PAGE, enterPage);
        params.put(KEY_DEVICE, Build.MODEL);
        params.put(KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);

        UmengAnalytics.count(One2CameraAnalyticsEvent.Connection_ClickConnectMentally, params);
    }

}
