/*
 * Static helpers that turn camera-page actions and capture or live outcomes into Umeng counting
 * events. Each method builds a fresh string-to-string map, fills it from the current settings, and
 * hands it with a CaptureAnalyticsEvent constant to UmengAnalytics.count. Capture and record
 * events read their settings through CaptureSettingUtils and add the entry from
 * One2UmengUtils.getLocal(). Live events look up the platform int from LiveManager for a capture
 * mode and turn it into a "platform" entry through getLivePlatform. Three dispatchers
 * (CameraPage_ClickShutter, CameraPage_ChoosePlatformClick, CameraPage_LiveStop) route one call to
 * platform-specific event methods, and no state is kept between calls.
 */
package com.melsatra.insta360one2.statistic.camera;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.camera.settings.Mode;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.utils.One2UmengUtils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class CaptureUmengAnalytics {

    /**
     * Lowercase keys used only by the Map.Entry builders at the end of the class, for live events.
     * Capture and record events use capitalised literal keys instead, so the two groups never
     * share a key name.
     */
    private static final String KEY_BITRATE = "bitrate";
    private static final String KEY_EXPOSURE = "exposure";
    private static final String KEY_FPS = "fps";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_RESOLUTION = "resolution";

    // ==================================================================
    // CameraPage_Enter
    // ==================================================================
    public static void captureActivityEntered() {
        // A bare count with no parameter map; the parameterless event methods below follow the
        // same pattern.
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_Enter);
    }

    // ==================================================================
    // CameraPage_ClickConnectionProblemBtn
    // ==================================================================
    public static void captureHelpClicked() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ClickConnectionProblemBtn);
    }

    // ==================================================================
    // CameraPage_SwitchToPhotoMode
    // ==================================================================
    public static void captureModeSwitchToCapture() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_SwitchToPhotoMode);
    }

    // ==================================================================
    // CameraPage_SwitchToRecordMode
    // ==================================================================
    public static void captureModeSwitchToRecord() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_SwitchToRecordMode);
    }

    // ==================================================================
    // CameraPage_SwitchToLiveMode
    // ==================================================================
    public static void captureModeSwitchToLive() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_SwitchToLiveMode);
    }

    // ==================================================================
    // CameraPage_SwitchToLiveAnimationMode
    // ==================================================================
    public static void captureModeSwitchToLiveAnimation() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_SwitchToLiveAnimationMode);
    }

    // ==================================================================
    // CameraPage_ClickTakePhotoBtn
    // String StyleFilter;
    // int BeautyFilterLevel;
    // int Latency;
    // String Exposure;
    // int EV;
    // String WB;
    // ==================================================================
    public static void captureDoCapture(Mode mode) {
        // Keys here are capitalised literals ("StyleFilter", "EV" and so on) and differ from the
        // lowercase live-event keys defined above.
        HashMap<String, String> params = new HashMap<>();
        // Style filter and beauty level are always read for CaptureMode.CAPTURE, whatever Mode is
        // passed in. Latency, exposure, EV and WB are read for the given mode.
        params.put("StyleFilter", CaptureSettingUtils.getStyleFilter(CaptureActivity.CaptureMode.CAPTURE).getText());
        // Concatenating with "" turns the int level into its decimal string, e.g. 3 becomes "3".
        params.put("BeautyFilterLevel", "" + CaptureSettingUtils.getBeautyFilterLevel(CaptureActivity.CaptureMode.CAPTURE));
        params.put("Latency", "" + CaptureSettingUtils.getLatency(mode));
        params.put("Exposure", CaptureSettingUtils.getExposure(mode).name());
        // The stored EV setting, which depends on the mode and its current exposure, is divided by
        // 32 and rounded with Math.round(float). For example, 64 gives "2", 48 gives 1.5 and
        // rounds to "2", and -48 gives -1.5 and rounds up to "-1".
        params.put("EV", "" + Math.round(CaptureSettingUtils.getEVSetting(mode, CaptureSettingUtils.getExposure(mode)) / 32f));
        // White balance is looked up from the exposure value alone, not from the mode, and is sent
        // as the enum constant's name.
        params.put("WB", CaptureSettingUtils.getWB(CaptureSettingUtils.getExposure(mode)).name());
        // The getLocal entry is added after the settings, so the parameters carry both the
        // settings and that entry.
        FrameworksUmengUtils.addEntryToMap(params, One2UmengUtils.getLocal());
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ClickTakePhotoBtn, params);
    }

    // ==================================================================
    // CameraPage_CaptureSuccess 拍照成功
    // ==================================================================
    public static void captureCaptureSuccess() {
        // The success event carries only the getLocal entry and no capture settings.
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, One2UmengUtils.getLocal());
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_CaptureSuccess, params);
    }

    // ==================================================================
    // CameraPage_ShootError
    // String ErrorCode;
    // ==================================================================
    public static void captureCaptureFail(int errorCode) {
        // The failure events carry only ErrorCode and, unlike the success events, do not add the
        // getLocal entry.
        HashMap<String, String> params = new HashMap<>();
        params.put("ErrorCode", "" + errorCode);
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ShootError, params);
    }

    // ==================================================================
    // CameraPage_ClickRecordBtn
    // String StyleFilter;
    // int BeautyFilterLevel;
    // String Exposure;
    // int EV;
    // String WB;
    // String ShutterMode;
    // boolean GSV;
    // boolean Dashboard;
    // ==================================================================
    public static void captureDoRecord(Mode mode) {
        // Sends the same settings as captureDoCapture, except that the style filter and beauty
        // level come from CaptureMode.RECORD. There is no Latency, and ShutterMode, GSV and
        // Dashboard are added.
        HashMap<String, String> params = new HashMap<>();
        params.put("StyleFilter", CaptureSettingUtils.getStyleFilter(CaptureActivity.CaptureMode.RECORD).getText());
        params.put("BeautyFilterLevel", "" + CaptureSettingUtils.getBeautyFilterLevel(CaptureActivity.CaptureMode.RECORD));
        params.put("Exposure", CaptureSettingUtils.getExposure(mode).name());
        params.put("EV", "" + Math.round(CaptureSettingUtils.getEVSetting(mode, CaptureSettingUtils.getExposure(mode)) / 32f));
        params.put("WB", CaptureSettingUtils.getWB(CaptureSettingUtils.getExposure(mode)).name());
        params.put("ShutterMode", CaptureSettingUtils.getShutterMode(mode).name());
        // GSV and Dashboard flags are sent as the strings "true" or "false".
        params.put("GSV", "" + CaptureSettingUtils.getIsGSVOpened(mode));
        params.put("Dashboard", "" + CaptureSettingUtils.getIsDashboardOpened(mode));
        FrameworksUmengUtils.addEntryToMap(params, One2UmengUtils.getLocal());
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ClickRecordBtn, params);
    }

    // ==================================================================
    // CameraPage_RecordSuccess 录像成功
    // ==================================================================
    public static void captureRecordSuccess(long time) {
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, One2UmengUtils.getLocal());
        // The time is divided by 1000 with integer truncation and then narrowed to int, and is
        // passed as the third count argument. For example, 65500 becomes 65 and 999 becomes 0.
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_RecordSuccess, params, (int) (time / 1000));
    }

    // ==================================================================
    // CameraPage_StopRecordError
    // String ErrorCode;
    // ==================================================================
    public static void captureRecordFail(int errorCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ErrorCode", "" + errorCode);
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_StopRecordError, params);
    }

    // ==================================================================
    // CameraPage_RecordStopQucik
    // ==================================================================
    public static void captureRecordStopQuick() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_RecordStopQucik);
    }

    // ==================================================================
    // CameraPage_EnterAlbumPageViaThumbnailAfterTakePhoto
    // ==================================================================
    public static void captureEnterAlbumWhenCapture() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_EnterAlbumPageViaThumbnailAfterTakePhoto);
    }

    // ==================================================================
    // CameraPage_EnterAlbumPageViaThumbnailAfterRecord
    // ==================================================================
    public static void captureEnterAlbumWhenRecord() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_EnterAlbumPageViaThumbnailAfterRecord);
    }

    // ==================================================================
    // CameraPage_Click360LiveBtn
    // String resolution;
    // int fps;
    // int bitrate;
    // String exposure;
    // String platform
    //         0 Facebook
    //         1 Youtube
    //         2 Weibo
    //         3 RTMP
    // ==================================================================
    public static void CameraPage_Click360LiveBtn() {
        // The mode is fixed to LIVE, so the platform, bitrate, resolution and exposure are all
        // read for the panoramic live settings.
        CaptureActivity.CaptureMode captureMode = CaptureActivity.CaptureMode.LIVE;
        int platform = LiveManager.getPlatform(captureMode);

        HashMap<String, String> params = new HashMap<>();
        // The fps entry is the constant "30" and does not depend on the mode or the platform.
        FrameworksUmengUtils.addEntryToMap(params, getFps());
        // Bitrate and resolution depend on both the mode and the platform just looked up. Changing
        // the platform lookup changes both values.
        FrameworksUmengUtils.addEntryToMap(params, getBitrate(captureMode, platform));
        FrameworksUmengUtils.addEntryToMap(params, getResolution(captureMode, platform));
        FrameworksUmengUtils.addEntryToMap(params, getExposure(captureMode));
        FrameworksUmengUtils.addEntryToMap(params, getLivePlatform(platform));

        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_Click360LiveBtn, params);
    }

    // ==================================================================
    // CameraPage_ClickAnimationLiveBtn
    // String resolution;
    // int fps;
    // int bitrate;
    // String exposure;
    // String platform
    //         0 Facebook
    //         1 Youtube
    //         2 Weibo
    //         3 RTMP
    // ==================================================================
    public static void CameraPage_ClickAnimationLiveBtn() {
        // Identical to CameraPage_Click360LiveBtn except that every lookup uses LIVE_ANIMATION and
        // the event constant differs.
        CaptureActivity.CaptureMode captureMode = CaptureActivity.CaptureMode.LIVE_ANIMATION;
        int platform = LiveManager.getPlatform(captureMode);

        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, getFps());
        FrameworksUmengUtils.addEntryToMap(params, getBitrate(captureMode, platform));
        FrameworksUmengUtils.addEntryToMap(params, getResolution(captureMode, platform));
        FrameworksUmengUtils.addEntryToMap(params, getExposure(captureMode));
        FrameworksUmengUtils.addEntryToMap(params, getLivePlatform(platform));

        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ClickAnimationLiveBtn, params);
    }

    /**
     * Can emit two events. For LIVE or LIVE_ANIMATION it first emits the generic live-button
     * event, then a platform-specific event. For any other mode only the platform switch runs,
     * still using LiveManager.getPlatform for that mode.
     */
    public static void CameraPage_ClickShutter(CaptureActivity.CaptureMode captureMode) {
        if (captureMode == CaptureActivity.CaptureMode.LIVE) {
            CameraPage_Click360LiveBtn();
        } else if (captureMode == CaptureActivity.CaptureMode.LIVE_ANIMATION) {
            CameraPage_ClickAnimationLiveBtn();
        }

        // The platform is looked up again here, separately from the lookup inside the generic
        // live-button methods above.
        int platform = LiveManager.getPlatform(captureMode);
        switch (platform) {
            case LiveManager.PLATFORM_FACEBOOK:
                // Only the Facebook variant needs the mode, because it uses the mode to choose
                // between the pano and normal parameter caches.
                CameraPgae_ClickLiveBtnWithFB(captureMode);
                break;
            case LiveManager.PLATFORM_YOUTUBE:
                CameraPgae_ClickLiveBtnWithYoutube();
                break;
            case LiveManager.PLATFORM_WEIBO:
                CameraPgae_ClickLiveBtnWithWeibo();
                break;
            case LiveManager.PLATFORM_RTMP:
                CameraPgae_ClickLiveBtnWithOther();
                break;
            // A platform value outside the four constants emits no platform-specific event.
            default:
                break;
        }
    }

    // ==================================================================
    // CameraPgae_ClickLiveBtnWithFB 点击button
    // ==================================================================
    public static void CameraPgae_ClickLiveBtnWithFB(CaptureActivity.CaptureMode captureMode) {
        // Counts only when a selected Facebook parameter item is cached for this mode's type. If
        // the cache returns null, nothing is sent.
        HashMap<String, String> params = new HashMap<>();
        IThirdPlatformApi.Type type;
        // LIVE maps to PanoLive, and every other mode, including LIVE_ANIMATION, maps to
        // NormalLive.
        type = (captureMode == CaptureActivity.CaptureMode.LIVE) ? IThirdPlatformApi.Type.PanoLive :
                IThirdPlatformApi.Type.NormalLive;
        // The cached item is looked up by platform and live type and cast to FbParamsItemItem to
        // read its group key.
        FbParamsItemItem fbParamsItemItem = (FbParamsItemItem) ApiFactory.getInstance().getThirdPlatformApi().getSelectParamsItemCache(IThirdPlatformApi.Platform.FACEBOOK, type);
        if (fbParamsItemItem != null) {
            // The initial value is the fallback for any group key other than the three matched
            // below, so such keys report as timeline.
            String liveTo = "SHARE_TO_TIMELINE";
            switch (fbParamsItemItem.getGroupKey()) {
                case TimeLine:
                    liveTo = "SHARE_TO_TIMELINE";
                    break;
                case Group:
                    liveTo = "SHARE_TO_GROUP";
                    break;
                case Page:
                    liveTo = "SHARE_TO_PAGE";
                    break;
            }
            params.put("liveTo", liveTo);
            UmengAnalytics.count(CaptureAnalyticsEvent.CameraPgae_ClickLiveBtnWithFB, params);
        }
    }

    public static void CameraPgae_ClickLiveBtnWithYoutube() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPgae_ClickLiveBtnWithYoutube);
    }

    public static void CameraPgae_ClickLiveBtnWithWeibo() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPgae_ClickLiveBtnWithWeibo);
    }

    public static void CameraPgae_ClickLiveBtnWithOther() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPgae_ClickLiveBtnWithOther);
    }

    // ==================================================================
    // CameraPage_LiveAuthorizeSuccess 授权成功
    // String platform
    //         0 Facebook
    //         1 Youtube
    //         2 Weibo
    //         3 RTMP
    // ==================================================================
    public static void CameraPage_LiveAuthorizeSuccess(int platform) {
        // Takes the platform int directly rather than deriving it from a capture mode as the other
        // live events do.
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, getLivePlatform(platform));
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_LiveAuthorizeSuccess, params);
    }

    /**
     * Maps a LiveManager platform int to a label under the "platform" key, which live events place
     * in their parameter map.
     */
    public static Map.Entry<String, String> getLivePlatform(int platform) {
        // The "UNKNOWN" default covers any int outside the four platform constants, e.g. -1.
        String platformString = "UNKNOWN";
        switch (platform) {
            case LiveManager.PLATFORM_FACEBOOK:
                platformString = "PLATFORM_FACEBOOK";
                break;
            case LiveManager.PLATFORM_YOUTUBE:
                platformString = "PLATFORM_YOUTUBE";
                break;
            case LiveManager.PLATFORM_WEIBO:
                platformString = "PLATFORM_WEIBO";
                break;
            case LiveManager.PLATFORM_RTMP:
                platformString = "PLATFORM_RTMP";
                break;
        }
        return new AbstractMap.SimpleEntry<>(KEY_PLATFORM, platformString);
    }

    // ==================================================================
    // CameraPage_LivePushSuccess
    // ==================================================================
    public static void CameraPage_LivePushSuccess(CaptureActivity.CaptureMode captureMode) {
        // The platform comes from the capture mode, so LIVE and LIVE_ANIMATION can report
        // different platforms.
        int platform = LiveManager.getPlatform(captureMode);
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, getLivePlatform(platform));
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_LivePushSuccess, params);
    }

    // ==================================================================
    // CameraPage_YoutubeCreateRoomSuccess
    // ==================================================================
    public static void CameraPage_YoutubeCreateRoomSuccess() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_YoutubeCreateRoomSuccess);
    }

    // ==================================================================
    // CameraPage_StopLive
    // String platform
    //         0 Facebook
    //         1 Youtube
    //         2 Weibo
    //         3 RTMP
    // ==================================================================
    public static void CameraPage_StopLive(CaptureActivity.CaptureMode captureMode, int liveTime) {
        // Unlike captureRecordSuccess, liveTime is passed to count unchanged, with no unit
        // conversion.
        int platform = LiveManager.getPlatform(captureMode);
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, getLivePlatform(platform));
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_StopLive, params, liveTime);
    }

    // ==================================================================
    // CameraPage_StopLiveSuccess
    // String platform
    //         0 Facebook
    //         1 Youtube
    //         2 Weibo
    //         3 RTMP
    // ==================================================================
    public static void CameraPage_StopLiveSuccess(CaptureActivity.CaptureMode captureMode, int liveTime) {
        int platform = LiveManager.getPlatform(captureMode);
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, getLivePlatform(platform));
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_StopLiveSuccess, params, liveTime);
    }

    /**
     * Routes to one of four parameterless events. A platform outside the four constants counts
     * nothing.
     */
    public static void CameraPage_ChoosePlatformClick(int platform) {
        switch (platform) {
            case LiveManager.PLATFORM_FACEBOOK:
                CameraPage_ChoosePlatformClickFB();
                break;
            case LiveManager.PLATFORM_YOUTUBE:
                CameraPage_ChoosePlatformClickYoutube();
                break;
            case LiveManager.PLATFORM_WEIBO:
                CameraPage_ChoosePlatformClickWeibo();
                break;
            case LiveManager.PLATFORM_RTMP:
                CameraPage_ChoosePlatformClickOther();
                break;
            default:
                break;
        }
    }

    // ==================================================================
    // CameraPage_ChoosePlatformClickFB 点击
    // ==================================================================
    public static void CameraPage_ChoosePlatformClickFB() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ChoosePlatformClickFB);
    }

    // ==================================================================
    // CameraPage_ChoosePlatformClickYoutube 点击
    // ==================================================================
    public static void CameraPage_ChoosePlatformClickYoutube() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ChoosePlatformClickYoutube);
    }

    // ==================================================================
    // CameraPage_ChoosePlatformClickPeriscope 点击
    // ==================================================================
    public static void CameraPage_ChoosePlatformClickPeriscope() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ChoosePlatformClickPeriscope);
    }

    // ==================================================================
    // CameraPage_ChoosePlatformClickWeibo 点击
    // ==================================================================
    public static void CameraPage_ChoosePlatformClickWeibo() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ChoosePlatformClickWeibo);
    }

    // ==================================================================
    // CameraPage_ChoosePlatformClickOther 点击
    // ==================================================================
    public static void CameraPage_ChoosePlatformClickOther() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ChoosePlatformClickOther);
    }

    // ==================================================================
    // FB:CameraPage_ClickLinkToFB 点击"Link To Facebook"按钮
    // ==================================================================
    public static void CameraPage_ClickLinkToFB() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ClickLinkToFB);
    }

    // ==================================================================
    // FB:CameraPage_LinkToFBSuccess 成功Link to Facebook
    // ==================================================================
    public static void CameraPage_LinkToFBSuccess() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_LinkToFBSuccess);
    }

    // ==================================================================
    // YT:CameraPage_ClickLinkToYoutube 点击"Link For Youtube"按钮
    // ==================================================================
    public static void CameraPage_ClickLinkToYoutube() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ClickLinkToYoutube);
    }

    // ==================================================================
    // YT:CameraPage_LinkToYoutubeSuccess 成功Link to Youtube
    // ==================================================================
    public static void CameraPage_LinkToYoutubeSuccess() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_LinkToYoutubeSuccess);
    }

    // ==================================================================
    // WB:CameraPage_LinkToWeibo 点击"Link To Weibo"按钮
    // ==================================================================
    public static void CameraPage_LinkToWeibo() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_LinkToWeibo);
    }

    // ==================================================================
    // WB:CameraPage_LinkToWeiboSuccess 成功授权微博账号
    // ==================================================================
    public static void CameraPage_LinkToWeiboSuccess() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_LinkToWeiboSuccess);
    }

    /**
     * Two-level dispatch, first on mode and then on platform, selects one of eight duration
     * events. A mode other than LIVE or LIVE_ANIMATION, or an unmatched platform, counts nothing.
     */
    public static void CameraPage_LiveStop(CaptureActivity.CaptureMode captureMode, int duration) {
        int platform = LiveManager.getPlatform(captureMode);
        switch (captureMode) {
            case LIVE:
                switch (platform) {
                    case LiveManager.PLATFORM_FACEBOOK:
                        CameraPage_FacebookLiveStop(duration);
                        break;
                    case LiveManager.PLATFORM_YOUTUBE:
                        CameraPage_YoutubeLiveStop(duration);
                        break;
                    case LiveManager.PLATFORM_WEIBO:
                        CameraPage_WeiboLiveStop(duration);
                        break;
                    case LiveManager.PLATFORM_RTMP:
                        CameraPage_RTMPLiveStop(duration);
                        break;
                    default:
                        break;
                }
                break;
            case LIVE_ANIMATION:
                switch (platform) {
                    case LiveManager.PLATFORM_FACEBOOK:
                        CameraPage_FacebookAnimationLiveStop(duration);
                        break;
                    case LiveManager.PLATFORM_YOUTUBE:
                        CameraPage_YoutubeAnimationLiveStop(duration);
                        break;
                    case LiveManager.PLATFORM_WEIBO:
                        CameraPage_WeiboAnimationLiveStop(duration);
                        break;
                    case LiveManager.PLATFORM_RTMP:
                        CameraPage_RTMPAnimationLiveStop(duration);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    // ==================================================================
    // CameraPage_FacebookLiveStop 结束facebook 直播
    // ==================================================================
    public static void CameraPage_FacebookLiveStop(int duration) {
        // Each stop event sends an empty parameter map and passes the duration unchanged as the
        // third count argument.
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_FacebookLiveStop, params, duration);
    }

    // ==================================================================
    // CameraPage_PeriscopeLiveStop 结束 Periscope 直播
    // ==================================================================
    public static void CameraPage_PeriscopeLiveStop(int duration) {
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_PeriscopeLiveStop, params, duration);
    }

    // ==================================================================
    // CameraPage_YoutubeLiveStop 结束 Youtube 直播
    // ==================================================================
    public static void CameraPage_YoutubeLiveStop(int duration) {
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_YoutubeLiveStop, params, duration);
    }

    // ==================================================================
    // CameraPage_WeiboLiveStop 结束 Weibo 直播
    // ==================================================================
    public static void CameraPage_WeiboLiveStop(int duration) {
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_WeiboLiveStop, params, duration);
    }

    // ==================================================================
    // CameraPage_RTMPLiveStop 结束 RTMP 直播
    // ==================================================================
    public static void CameraPage_RTMPLiveStop(int duration) {
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_RTMPLiveStop, params, duration);
    }

    // ==================================================================
    // CameraPage_FacebookAnimationLiveStop 结束 facebook 动画直播
    // ==================================================================
    public static void CameraPage_FacebookAnimationLiveStop(int duration) {
        // The animation-live stop events mirror the panoramic ones, with only the event constant
        // differing.
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_FacebookAnimationLiveStop, params, duration);
    }

    // ==================================================================
    // CameraPage_PeriscopeAnimationLiveStop 结束 Periscope 动画直播
    // ==================================================================
    public static void CameraPage_PeriscopeAnimationLiveStop(int duration) {
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_PeriscopeAnimationLiveStop, params, duration);
    }

    // ==================================================================
    // CameraPage_YoutubeAnimationLiveStop 结束 YOUTUBE 动画直播
    // ==================================================================
    public static void CameraPage_YoutubeAnimationLiveStop(int duration) {
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_YoutubeAnimationLiveStop, params, duration);
    }

    // ==================================================================
    // CameraPage_WeiboAnimationLiveStop 结束 Weibo 动画直播
    // ==================================================================
    public static void CameraPage_WeiboAnimationLiveStop(int duration) {
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_WeiboAnimationLiveStop, params, duration);
    }

    // ==================================================================
    // CameraPage_RTMPAnimationLiveStop 结束 RTMP 动画直播
    // ==================================================================
    public static void CameraPage_RTMPAnimationLiveStop(int duration) {
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_RTMPAnimationLiveStop, params, duration);
    }

    /**
     * Returns a constant "30" for every caller, so live events never report a measured frame rate.
     */
    public static Map.Entry<String, String> getFps() {
        return new AbstractMap.SimpleEntry<>(KEY_FPS, "30");
    }

    public static Map.Entry<String, String> getBitrate(CaptureActivity.CaptureMode mode, int platform) {
        // The CaptureActivity mode is first converted to a settings Mode through
        // CaptureSettingUtils.getMode, and the bitrate is then looked up for that Mode and
        // platform and rendered with String.valueOf.
        return new AbstractMap.SimpleEntry<>(KEY_BITRATE, String.valueOf(CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mode), platform)));
    }

    public static Map.Entry<String, String> getResolution(CaptureActivity.CaptureMode mode, int platform) {
        // The resolution object's toString() is the reported value, so changing that method
        // changes the analytics string.
        return new AbstractMap.SimpleEntry<>(KEY_RESOLUTION, CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mode), platform).toString());
    }

    public static Map.Entry<String, String> getExposure(CaptureActivity.CaptureMode mode) {
        // The exposure for the converted Mode is reported as its enum constant's name.
        return new AbstractMap.SimpleEntry<>(KEY_EXPOSURE, CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mode)).name());
    }

}
