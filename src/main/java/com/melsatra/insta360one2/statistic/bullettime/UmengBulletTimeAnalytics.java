/*
 * Static helpers that report bullet-time screen actions to Umeng analytics. Each builds a map of
 * string attributes, possibly empty, and passes it with the matching BulletTimeAnalyticsEvent
 * constant to UmengAnalytics.count. Numbers become strings by concatenation, and some times are
 * first rounded to whole seconds.
 */
package com.melsatra.insta360one2.statistic.bullettime;

import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengBulletTimeAnalytics {
    /**
     *  attr: videoDuration 视频时间
     */
    public static void openBulletTimePage(long videoDuration) {
        Map<String, String> map = new HashMap<>();
        // Sent as the raw number, unlike clickSaveBtn, which converts milliseconds to rounded
        // seconds.
        map.put(KEY_VIDEO_DURATION, videoDuration + "");
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_Open, map);
    }

    /**
     * attr:pageType edit:编辑；preview:预览
     */
    public static void readToturial(boolean edit) {
        Map<String, String> map = new HashMap<>();
        // true reports edit, false reports preview.
        map.put(KEY_PAGE_TYPE, edit ? VALUE_PAGE_TYPE_EDIT : VALUE_PAGE_TYPE_PREVIEW);
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_Tutorial, map);
    }

    public static void pressPlaySpeed(float speed, long time) {
        Map<String, String> map = new HashMap<>();
        // Float concatenation always keeps a decimal: 2f becomes 2.0, and 1.5f becomes 1.5.
        map.put(KEY_PRESS_SPEED, speed + "");
        // Rounds milliseconds to the nearest second: 2600 becomes 3, and 400 becomes 0.
        map.put(KEY_PRESS_DURATION, Math.round(time / 1000f) + "");
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_PlaybackPageSpeed, map);
    }

    public static void clickFilterBtn() {
        // Events without attributes still pass an empty map.
        HashMap<String, String> map = new HashMap<>();
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_EnterFilter, map);
    }

    public static void changeFilter() {
        HashMap<String, String> map = new HashMap<>();
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_ClickFilter, map);
    }

    public static void clickScreenShot() {
        HashMap<String, String> map = new HashMap<>();
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_Screenshot, map);
    }

    public static void clickEditBtn() {
        HashMap<String, String> map = new HashMap<>();
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_Edit, map);
    }

    public static void pressEditSpeed(float speed, long time) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_PRESS_SPEED, speed + "");
        map.put(KEY_PRESS_DURATION, Math.round(time / 1000f) + "");
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_EditSpeed, map);
    }

    public static void clickDeleteBtn() {
        HashMap<String, String> map = new HashMap<>();
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_ClickDelete, map);
    }

    public static void clickPreviewBtn() {
        HashMap<String, String> map = new HashMap<>();
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_ClickPreview, map);
    }

    /**
     *  attr:videoDuration 视频时间
     */
    public static void clickSaveBtn(long videoDuration) {
        Map<String, String> map = new HashMap<>();
        // Treated as milliseconds and rounded: 12499 becomes 12, and 12500 becomes 13.
        map.put(KEY_VIDEO_DURATION, Math.round(videoDuration / 1000f) + "");
        UmengAnalytics.count(BulletTimeAnalyticsEvent.Bullettime_ClickSave, map);
    }

    /**
     * Attribute keys and page-type values shared by the methods above; as static constants, they
     * can be used above their declaration.
     */
    private static final String KEY_VIDEO_DURATION = "videoDuration";
    private static final String KEY_PAGE_TYPE = "pageType";
    private static final String KEY_PRESS_DURATION = "pressDuration";
    private static final String KEY_PRESS_SPEED = "pressSpeed";
    private static final String VALUE_PAGE_TYPE_EDIT = "edit";
    private static final String VALUE_PAGE_TYPE_PREVIEW = "preview";
}
