/*
 * Builds string-keyed attribute maps and reports them through UmengAnalytics.count for activation,
 * remote trim page, launch splash, settings, about page, firmware update and chat events. The trim
 * page events share sTrimStayStartTime: setTrimStayStartTime must run when the trim page opens,
 * before countRemoteTrimPageDownload or countRemoteTrimPageClose, because both measure the stay in
 * whole seconds from it. Connect method, login state, country and firmware upgrade data are read
 * from app-wide singletons at the moment each counter is called.
 */
package com.melsatra.insta360one2.analytics;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.ui.FirmwareUpgradeDialog;
import com.melsatra.insta360one2.utils.One2UmengUtils;

import java.util.HashMap;
import java.util.Map;

public class One2UmengAnalytics {

    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_SYSTEM_VERSION = "systemVersion";
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_STAY_DURATION = "trimStayDuration";
    private static final String KEY_TRIM_DURATION = "trimDuration";
    private static final String KEY_ORIGINAL_DURATION = "originalDuration";
    private static final String KEY_IS_TRIM = "isTrim";
    private static final String KEY_IS_TRIM_IS_PLAY = "trimIsPlay";
    private static final String KEY_CONNECT_STATE = "connectState";
    private static final String KEY_TRIM_VIDEO_TYPE = "trimVideoType";
    private static final String KEY_IS_TRIM_ALL = "trimAll";
    private static final String KEY_SPLASH_LINK = "link";
    private static final String KEY_SPLASH_HANDLE_TYPE = "handleType";
    private static final String KEY_SPLASH_TYPE = "type";
    private static final String KEY_FIRMWARE_UPGRADE_TYPE = "firmwareUpgradeType";
    private static final String KEY_FIRMWARE_ENTRY = "firmwareEntry";

    /**
     * Wall-clock start of the current trim page visit in milliseconds, shared by the download and
     * close counters; a later setTrimStayStartTime call overwrites it.
     */
    private static long sTrimStayStartTime;

    public static void countActivateNotYet(String method){
        Map<String,String> map = new HashMap<>();
        map.put("connect_method", method);
        UmengAnalytics.count(One2AnalyticsEvent.Activate_NotYet, map);
    }
    public static void countActivateSuccess(String method){
        Map<String,String> map = new HashMap<>();
        map.put("connect_method", method);
        UmengAnalytics.count(One2AnalyticsEvent.Activate_Success, map);
    }
    public static void countActivateFailed(String method,int errorCode){
        Map<String,String> map = new HashMap<>();
        map.put("connect_method", method);
        // The error code is sent as its decimal string, and a locale entry from
        // One2UmengUtils.getLocal is merged into the same map.
        map.put("error_code", errorCode + "");
        FrameworksUmengUtils.addEntryToMap(map, One2UmengUtils.getLocal());
        UmengAnalytics.count(One2AnalyticsEvent.Activate_Failed, map);
    }

    public static void countRemoteTrimPageEnter(IWork work) {
        HashMap<String, String> eventMap = new HashMap<>();
        // Reports the enum name of the camera's current connect method, so getConnectMethod must
        // return a value here.
        eventMap.put(KEY_CONNECT_STATE, One2Camera.getInstance().getConnectMethod().name());
        eventMap.put(KEY_TRIM_VIDEO_TYPE, getVideoType(work).name());
        UmengAnalytics.count(One2AnalyticsEvent.RemoteTrimPage_Enter, eventMap);
    }

    /**
     * Bullet time is checked first, so a work flagged as both bullet time and time lapse is
     * reported as bullet time; a work with neither flag is reported as normal.
     */
    @NonNull
    private static VideoType getVideoType(IWork work) {
        return work.isBulletTime() ?
                VideoType.pano_video_bullet_time : work.isTimeLapse() ? VideoType.pano_video_time_lapse : VideoType.pano_video_normal;
    }

    public static void setTrimStayStartTime() {
        sTrimStayStartTime = System.currentTimeMillis();
    }

    public static void countRemoteTrimPageDownload(IWork work,long duration) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(KEY_CONNECT_STATE, One2Camera.getInstance().getConnectMethod().name());
        eventMap.put(KEY_TRIM_VIDEO_TYPE, getVideoType(work).name());
        // Converts the selected length from milliseconds to whole seconds with integer division,
        // so 12500 ms is sent as "12".
        eventMap.put(KEY_TRIM_DURATION, duration / 1000 + "");
        eventMap.put(KEY_ORIGINAL_DURATION, work.getDurationInS() + "");
        // Seconds since setTrimStayStartTime, truncated; with a start of 10000 ms and a current
        // time of 75500 ms the stay is 65.
        int stayDuration = (int) ((System.currentTimeMillis() - sTrimStayStartTime) / 1000);
        eventMap.put(KEY_STAY_DURATION, stayDuration + "");
        // True only when the selected duration equals the work's full length in milliseconds
        // exactly; being one millisecond short gives false.
        eventMap.put(KEY_IS_TRIM_ALL, (duration == work.getDurationInMs()) + "");
        UmengAnalytics.count(One2AnalyticsEvent.RemoteTrimPage_Download, eventMap);
    }

    public static void countRemoteTrimPageDelete(IWork work) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(KEY_CONNECT_STATE, One2Camera.getInstance().getConnectMethod().name());
        eventMap.put(KEY_TRIM_VIDEO_TYPE, getVideoType(work).name());
        UmengAnalytics.count(One2AnalyticsEvent.RemoteTrimPage_Delete, eventMap);
    }

    public static void countRemoteTrimPageClose(IWork work, long duration, boolean bPlay) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(KEY_TRIM_VIDEO_TYPE, getVideoType(work).name());
        eventMap.put(KEY_IS_TRIM_IS_PLAY, "" + bPlay);
        // Uses the inverse of the trimAll comparison, and unlike the download event it sends no
        // connect state.
        eventMap.put(KEY_IS_TRIM, (duration != work.getDurationInMs()) + "");
        int stayDuration = (int) ((System.currentTimeMillis() - sTrimStayStartTime) / 1000);
        eventMap.put(KEY_STAY_DURATION, stayDuration + "");
        UmengAnalytics.count(One2AnalyticsEvent.RemoteTrimPage_Close, eventMap);
    }

    /**
     * The constant names are the values sent to analytics, so renaming one changes the reported
     * data.
     */
    private enum VideoType {
        pano_video_normal, pano_video_bullet_time, pano_video_time_lapse
    }

    public static void countClickLaunch(String link, String handleType) {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, One2UmengUtils.getLocal());
        map.put(KEY_SPLASH_LINK, link);
        map.put(KEY_SPLASH_HANDLE_TYPE, handleType);
        // The splash type is added only when a country is set; the lowercased country is compared
        // to "cn", so "CN" gives cn and any other value, such as "US", gives en.
        if (!TextUtils.isEmpty(FrameworksApplication.getInstance().mCountry)) {
            SplashType splashType = FrameworksApplication.getInstance().mCountry.toLowerCase().equals(SplashType.cn.name()) ? SplashType.cn : SplashType.en;
            map.put(KEY_SPLASH_TYPE, splashType.name());
        }
        UmengAnalytics.count(One2AnalyticsEvent.Click_Launch, map);
    }

    private enum SplashType {
        en, cn
    }

    public static void countSettingPageEnter() {
        HashMap<String, String> map = new HashMap<>();
        // Login state is sent as the string "true" or "false".
        map.put(KEY_IS_LOGIN, ApiFactory.getInstance().getAccountApi().isLogined() + "");
        UmengAnalytics.count(One2AnalyticsEvent.SettingPage_Enter, map);
    }

    public static void countClickAboutPage() {
        // The about page, app update and firmware update clicks are counted without any
        // attributes.
        UmengAnalytics.count(One2AnalyticsEvent.ClickAboutPage);
    }

    public static void countAboutPageAppUpdate() {
        UmengAnalytics.count(One2AnalyticsEvent.AboutPage_AppUpdate);
    }

    public static void countAboutPageFirmwareUpdate() {
        UmengAnalytics.count(One2AnalyticsEvent.AboutPage_FirmwareUpdate);
    }

    public static void countFirmwareUpdateSuccess(int type) {
        HashMap<String, String> map = new HashMap<>();
        // The upgrade type is added only when upgrade result data exists; important_tag wins over
        // forced, and a record with neither flag is normal.
        if (One2Application.getInstance().mFirmwareUpgradeResultData != null) {
            FirmwareUpgradeType t = One2Application.getInstance().mFirmwareUpgradeResultData.important_tag ? FirmwareUpgradeType.important : (One2Application.getInstance().mFirmwareUpgradeResultData.forced ? FirmwareUpgradeType.force : FirmwareUpgradeType.normal);
            map.put(KEY_FIRMWARE_UPGRADE_TYPE, t.name());
        }
        // Only FIRMWARE_UPDATE_DIALOG_FROM_ABOUT maps to about; any other type value is reported
        // as background.
        FirmwareUpgradeEntry entry = type == FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_ABOUT ? FirmwareUpgradeEntry.about : FirmwareUpgradeEntry.background;
        map.put(KEY_FIRMWARE_ENTRY, entry.name());
        UmengAnalytics.count(One2AnalyticsEvent.FirmwareUpdateSuccess, map);
    }

    private enum FirmwareUpgradeType {
        important, force, normal
    }

    private enum FirmwareUpgradeEntry {
        background, about
    }

    /**
     * Combines locale, language, login state, app version name and the Android release string into
     * one event.
     */
    public static void countSeverEchat() {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, One2UmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, FrameworksUmengUtils.getLanguage());
        map.put(KEY_IS_LOGIN, ApiFactory.getInstance().getAccountApi().isLogined() + "");
        map.put(KEY_APP_VERSION, FrameworksSystemUtils.getAppVersionName());
        map.put(KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);
        UmengAnalytics.count(One2AnalyticsEvent.Sever_Echat, map);
    }
}
