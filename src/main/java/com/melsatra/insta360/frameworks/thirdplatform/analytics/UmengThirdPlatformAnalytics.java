/*
 * Records Umeng counts for where a camera-page live stream is sent on Facebook: the int dispatcher
 * picks one of three events and each of the other methods records one event through
 * UmengAnalytics.count.
 */
package com.melsatra.insta360.frameworks.thirdplatform.analytics;

import com.melsatra.insta360.frameworks.analytics.FrameworksAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

public class UmengThirdPlatformAnalytics {
    /**
     * Maps which = 0 to the timeline event, 1 to the group event and 2 to the page event. Any
     * other value, such as -1 or 3, matches no case and records nothing.
     */
    public static void CameraPage_LiveToFB(int which) {
        switch (which) {
            case 0:
                CameraPage_LiveToFBTimeline();
                break;
            case 1:
                CameraPage_LiveToFBGroup();
                break;
            case 2:
                CameraPage_LiveToFBPage();
                break;
        }
    }

    public static void CameraPage_LiveToFBTimeline() {
        UmengAnalytics.count(FrameworksAnalyticsEvent.CameraPage_LiveToFBTimeline);
    }

    public static void CameraPage_LiveToFBGroup() {
        UmengAnalytics.count(FrameworksAnalyticsEvent.CameraPage_LiveToFBGroup);
    }

    public static void CameraPage_LiveToFBPage() {
        UmengAnalytics.count(FrameworksAnalyticsEvent.CameraPage_LiveToFBPage);
    }
}
