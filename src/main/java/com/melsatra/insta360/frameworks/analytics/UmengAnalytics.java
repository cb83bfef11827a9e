/*
 * Static wrapper over the Umeng SDK. init configures the SDK once from the application's
 * FrameworksConfig. The lifecycle methods forward activity and page timing, and the count
 * overloads log each event and send it by its IAnalyticsEvent ID. Every call reaches the
 * application through FrameworksApplication.getInstance(), so FrameworksApplication.onCreate must
 * have run first.
 */
package com.melsatra.insta360.frameworks.analytics;

import android.content.Context;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.ChannelConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class UmengAnalytics {

    private static final Logger sLogger = Logger.getLogger(UmengAnalytics.class);

    public static void init() {
        // Debug mode only swaps in the debug app key; the channel ID and device type are the same
        // in both branches.
        if (ChannelConfig.isUmengDebugMode()) {
            UMConfigure.init(FrameworksApplication.getInstance(),
                    FrameworksApplication.getInstance().getFrameworksConfig().getUmengAnalyticsAppDebugKey(),
                    FrameworksApplication.getInstance().getFrameworksConfig().getUmengAnalyticsChannelId(),
                    UMConfigure.DEVICE_TYPE_PHONE,
                    null);
        } else {
            UMConfigure.init(FrameworksApplication.getInstance(),
                    FrameworksApplication.getInstance().getFrameworksConfig().getUmengAnalyticsAppKey(),
                    FrameworksApplication.getInstance().getFrameworksConfig().getUmengAnalyticsChannelId(),
                    UMConfigure.DEVICE_TYPE_PHONE,
                    null);
        }
        UMConfigure.setLogEnabled(ChannelConfig.isUmengDebugMode());
        // Turns off the SDK's automatic activity duration tracking, so page timing comes through
        // onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(String tag) {
        MobclickAgent.onPageStart(tag);
    }

    public static void onPageEnd(String tag) {
        MobclickAgent.onPageEnd(tag);
    }

    public static void count(IAnalyticsEvent event) {
        sLogger.d(event.getEventId());
        MobclickAgent.onEvent(FrameworksApplication.getInstance(), event.getEventId());
    }

    /**
     * map must be non-null, because its toString is called to build the log line before the event
     * is sent.
     */
    public static void count(IAnalyticsEvent event, Map<String, String> map) {
        sLogger.d(event.getEventId() + ", " + map.toString());
        MobclickAgent.onEvent(FrameworksApplication.getInstance(), event.getEventId(), map);
    }

    /**
     * value is sent through onEventValue as the event's numeric measure, alongside the attribute
     * map.
     */
    public static void count(IAnalyticsEvent event, Map<String, String> map, int value) {
        sLogger.d(event.getEventId() + ", " + map.toString() + ", value = " + value);
        MobclickAgent.onEventValue(FrameworksApplication.getInstance(), event.getEventId(), map, value);
    }
}
