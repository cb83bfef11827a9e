/*
 * Static helpers that turn playback-page actions into analytics counts. Each helper builds a
 * string-to-string parameter map from the work, filter or flag it is given, picks a
 * PlayerAnalyticsEvent (usually choosing between a photo and a video variant with isPhoto), and
 * calls UmengAnalytics.count. playerStart and playerEnd share one static start timestamp:
 * playerStart has to run first, or the viewing duration that playerEnd reports is measured from a
 * stale or zero start. Most helpers return silently when given a null work or filter.
 */
package com.melsatra.insta360one2.statistic.player;

import android.os.SystemClock;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360one2.utils.One2UmengUtils;

import java.util.HashMap;

public class PlayerUmengAnalytics {

    /**
     * Uptime in ms at the last playerStart. Every playback shares this one field, so a second
     * start before the end overwrites it. Before any start it is 0.
     */
    private static long mAnalyticsPlayStartTime;

    public static void playerStart(IWork work) {
        if (work == null) {
            return;
        }
        // uptimeMillis stops while the device is in deep sleep, so time spent asleep is not
        // counted in the viewing duration.
        mAnalyticsPlayStartTime = SystemClock.uptimeMillis();

        HashMap<String, String> params = new HashMap<>();
        // The panorama flag is the negation of isUnPanorama, turned into "true" or "false" by
        // string concatenation.
        params.put("IsPanorama", "" + !work.isUnPanorama());
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_Enter, params);
        } else {
            // Video-only parameter: the work's length in whole seconds, as returned by
            // getDurationInS.
            params.put("Duration", "" + work.getDurationInS());
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewVideo, params);
        }
    }

    public static void playerEnd(IWork work, float percent) {
        if (work == null) {
            return;
        }
        long currentTime = SystemClock.uptimeMillis();

        HashMap<String, String> params = new HashMap<>();
        params.put("IsPanorama", "" + !work.isUnPanorama());
        // Elapsed uptime is truncated to whole seconds. For example, a start at 10,000 ms and an
        // end at 25,500 ms gives 15,500 / 1000 = 15. The result is passed as the count's third
        // argument.
        int durationInS = (int) ((currentTime - mAnalyticsPlayStartTime) / 1000);
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewPhoto, params, durationInS);
        } else {
            // percent is treated as a fraction of 0 to 1. For example, 0.756 × 100 = 75.6, which
            // Math.round turns into 76.
            params.put("Progress", "" + Math.round(percent * 100));
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewVideoDone, params, durationInS);
        }
    }

    public static void playerStyleFilterClick(StyleFilter styleFilter) {
        if (styleFilter == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The filter is reported by its display text; the same key is used when a filter is
        // applied in playerStyleFilterApply.
        params.put("StyleFilter", styleFilter.getText());
        UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ClickFilter, params);
    }

    public static void playerStyleFilterApply(IWork work, StyleFilter styleFilter) {
        if (work == null || styleFilter == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("StyleFilter", styleFilter.getText());
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SavePhotoFilter, params);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SaveVideoFilter, params);
        }
    }

    /**
     * No validation is done; any int level is sent as its decimal string.
     */
    public static void playerBeautyFilterClick(int level) {
        HashMap<String, String> params = new HashMap<>();
        params.put("BeautyFilterLevel", "" + level);
        UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ClickBeauty, params);
    }

    public static void playerBeautyFilterApply(IWork work, int level) {
        if (work == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("BeautyFilterLevel", "" + level);
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SavePhotoBeauty, params);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SaveVideoBeauty, params);
        }
    }

    /**
     * strategy is stored unchecked, and HashMap accepts a null value.
     */
    public static void playerStrategyChanged(IWork work, String strategy) {
        if (work == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("Strategy", strategy);
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewPhotoChangeMode, params);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewVideoChangeMode, params);
        }
    }

    /**
     * Sends no parameters; the chosen event alone records which mode was entered.
     */
    public static void playerSwitchVR(boolean isVR) {
        if (isVR) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SwitchToVRMode);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SwitchToNormalMode);
        }
    }

    public static void playerSwitchHeaderTracker(boolean on) {
        HashMap<String, String> params = new HashMap<>();
        params.put("IsGyroOn", "" + on);
        UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SwitchToGyroController, params);
    }

    public static void playerSwitchAutoGyro(boolean on) {
        HashMap<String, String> map = new HashMap<>();
        // addEntryToMap puts the value returned by One2UmengUtils.getLocal() into the map, and
        // both the open event and the close event carry it.
        FrameworksUmengUtils.addEntryToMap(map, One2UmengUtils.getLocal());
        if (on) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_OpenAutoImageCalibration, map);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_CloseAutoImageCalibration, map);
        }
    }

    public static void playerLoadSourceError(IWork work) {
        if (work == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // A work that has a local copy is reported as "Local"; every other work is reported as
        // "Camera".
        params.put("FileLocation", work.containLocalWork() ? "Local" : "Camera");
        UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_PlayerError, params);
    }

    public static void playerSelectShareTarget(IWork work, String shareTarget) {
    }

    public static void playerShareClicked(String name, IWork work) {
    }
}
