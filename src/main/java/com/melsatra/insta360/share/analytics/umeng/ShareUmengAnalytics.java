/*
 * Reports the share flow's analytics events through UmengAnalytics.count, each with a string-keyed
 * parameter map. Public entry points look at whether the work is a photo or a video, the ShareType
 * and the target platform id, then pick one or more private helpers. Most helpers fill a HashMap
 * with event-specific keys, then merge in the common locale, language and login entries from
 * ShareUmengUtils and FrameworksUmengUtils. Export, share-result and share-page events reuse the
 * shared builders getExportMap, getShareMap, getPhotoShareResultMap and getVideoShareResultMap.
 * The only mutable state is a static start timestamp, so setShareStayStartTime must run before the
 * share-page result and cancel calls that measure stay time from it.
 */
package com.melsatra.insta360.share.analytics.umeng;

import android.os.Build;
import android.support.annotation.NonNull;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Umeng Analytics
 */
public class ShareUmengAnalytics {

    // 传递参数的key
    private static final String KEY_ANIMATION = "animation";
    private static final String KEY_BLUR = "blur";
    private static final String KEY_DESCRIPTION_COUNT = "desc_count";
    private static final String KEY_DIRECTIONAL_ANTI_SHAKE = "directional_Anti_shake";
    private static final String KEY_DOT = "dot";
    private static final String KEY_ERROR_CODE = "errorCode";
    private static final String KEY_EXPORT_DURATION = "export_duration";
    private static final String KEY_EXPORT_FPS = "export_fps";
    private static final String KEY_HAS_CUSTOM_COVER = "custom_cover";
    private static final String KEY_HAS_TITLE = "hasTitle";
    private static final String KEY_MAX_SPEED = "max_speed";
    private static final String KEY_MIN_SPEED = "min_speed";
    private static final String KEY_IS_APPLY_FREE_CAPTURE = "is_apply_free_capture";
    private static final String KEY_IS_APPLY_STYLE_FILTER = "is_apply_style_filter";
    private static final String KEY_IS_APPLY_TAG = "is_apply_tag";
    private static final String KEY_IS_CHECK = "isCheck";
    private static final String KEY_IS_OVER_LIMIT = "isOverLimit";
    private static final String KEY_MODEL = "model";
    private static final String KEY_MUSIC = "music";
    private static final String KEY_ORIGINAL_DURATION = "original_duration";
    private static final String KEY_ORIGINAL_FPS = "original_fps";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_RATIO = "ratio";
    private static final String KEY_ROLLING_SHUTTER_ANTI_SHAKE = "rolling_shutter_anti_shake";
    private static final String KEY_SHARE_TYPE = "shareType";
    private static final String KEY_STEP_ERROR_CODE = "step_error_code";
    private static final String KEY_SUB_ERROR_CODE = "sub_error_code";
    private static final String KEY_TAG = "tag";
    private static final String KEY_TRIM_DURATION = "trim_duration";
    private static final String KEY_WORK_TYPE = "work_type";
    private static final String KEY_PHONE_SYSTEM_MODEL = "phone_system_model";
    private static final String KEY_PHONE_SYSTEM_VERSION = "phone_system_version";

    /**
     * Work-type labels returned by getWorkType and sent under KEY_WORK_TYPE. getWorkType chooses
     * among them only by photo or video and by capture mode, so every label carries the pano
     * prefix whatever the work's projection.
     */
    private static final String VALUE_PANO_PHOTO_INTERVAL = "pano_photo_interval";
    private static final String VALUE_PANO_PHOTO_HDR = "pano_photo_hdr";
    private static final String VALUE_PANO_PHOTO_NORMAL = "pano_photo_normal";
    private static final String VALUE_PANO_VIDEO_BULLET_TIME = "pano_video_bullet_time";
    private static final String VALUE_PANO_VIDEO_TIMELAPSE = "pano_video_time_lapse";
    private static final String VALUE_PANO_VIDEO_NORMAL = "pano_video_normal";

    /**
     * Epoch-millisecond start of the current share-page stay, shared by all timed share-page
     * events. Only setShareStayStartTime writes it and only getShareStayDuration reads it, so it
     * stays 0 until the setter first runs.
     */
    private static long sShareStayStartTime;

    public static void countShareAlbumSequence() {
        UmengAnalytics.count(ShareAnalyticsEvent.ShareAlbum_Sequence);
    }

    public static void countShareAlbumShare(String musicName, boolean hasTitle) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_MUSIC, musicName);
        // Umeng parameters here are all strings, so booleans and numbers are turned into text by
        // concatenating with "" throughout the class; hasTitle true becomes "true".
        map.put(KEY_HAS_TITLE, hasTitle + "");
        UmengAnalytics.count(ShareAnalyticsEvent.ShareAlbum_Share, map);
    }

    public static void countShowLoginDialog() {
        UmengAnalytics.count(ShareAnalyticsEvent.User_EnterLoginPageByStartSharing);
    }

    /**
     * Panorama photo share click. isCheck goes through isChecked, so platform "local" always
     * records "false" and "community" always records "true", whatever the caller passed.
     */
    private static void countSharePanoImageClickShareBtn(boolean isCheck, int wordsCount, String platform, boolean hasCustomCover) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_DESCRIPTION_COUNT, wordsCount + "");
        result.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        result.put(KEY_PLATFORM, platform);
        // Common trio merged by most helpers: the locale entry, the language entry and the login
        // entry. Keep it the same when adding an event so that all events can be split by the same
        // dimensions.
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_HAS_CUSTOM_COVER, hasCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoImageClickShareBtn, result);
    }

    /**
     * Same keys as the panorama photo click except the custom-cover flag, which this event does
     * not carry.
     */
    private static void countShareLittlePlanetPhotoClickShareBtn(boolean isCheck, int wordsCount, String platform) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        result.put(KEY_DESCRIPTION_COUNT, wordsCount + "");
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_LittlePlanetPhotoClickShareBtn, result);
    }

    /**
     * isCheck is stored as given here, without the isChecked platform override that the panorama
     * and little-planet helpers apply. ratio arrives already formatted as width x height, e.g.
     * "1080x1920".
     */
    private static void countShareTemplateAnimationClickShareBtn(boolean isCheck, int wordsCount, String platform, String ratio, boolean hasCustomCover, String animation) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_IS_CHECK, isCheck + "");
        result.put(KEY_DESCRIPTION_COUNT, wordsCount + "");
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_RATIO, ratio);
        result.put(KEY_HAS_CUSTOM_COVER, hasCustomCover + "");
        result.put(KEY_ANIMATION, animation);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_TemplateAnimationClickShareBtn, result);
    }

    /**
     * shareType here is the ShareType enum name passed in by countShareType, e.g. "PANORAMA360",
     * not the label from ShareUmengUtils.getShareType.
     */
    private static void countSharePhotoShareTypeClickShareBtn(boolean isCheck, String shareType, String platform, boolean hasCustomCover) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        result.put(KEY_SHARE_TYPE, shareType);
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_HAS_CUSTOM_COVER, hasCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PhotoShareTypeClickShareBtn, result);
    }

    /**
     * Video twin of the photo share-type click: same keys and the same isChecked override,
     * reported under the video event.
     */
    private static void countShareVideoShareTypeClickShareBtn(boolean isCheck, String shareType, String platform, boolean hasCustomCover) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        result.put(KEY_SHARE_TYPE, shareType);
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_HAS_CUSTOM_COVER, hasCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_VideoShareTypeClickShareBtn, result);
    }

    private static void countShareCapturedVideoClickShareBtn(boolean isCheck, int wordsCount, String platform, boolean hasCustomCover) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        result.put(KEY_DESCRIPTION_COUNT, wordsCount + "");
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_HAS_CUSTOM_COVER, hasCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_CapturedVideoClickShareBtn, result);
    }

    private static void countSharePanoVideoClickShareBtn(boolean isCheck, int wordsCount, String platform, boolean hasCustomCover) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        result.put(KEY_DESCRIPTION_COUNT, wordsCount + "");
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_HAS_CUSTOM_COVER, hasCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoVideoClickShareBtn, result);
    }

    /**
     * time goes to count as its third argument, next to the map. workType is one of the VALUE_
     * labels from getWorkType.
     */
    private static void countSharePanoPhotoUploadSuccess(String platform, int time, String workType) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_WORK_TYPE, workType);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoPhotoUploadSuccess, result, time);
    }

    /**
     * Adds the original duration and a free-capture flag to the panorama photo success keys.
     * Callers derive the flag from whether ShareParams.mStateList is non-null.
     */
    private static void countSharePanoVideoUploadSuccess(String platform, int oriVideoDuration, boolean isApplyFreeCapture, int time, String workType) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_WORK_TYPE, workType);
        result.put(KEY_ORIGINAL_DURATION, oriVideoDuration + "");
        result.put(KEY_IS_APPLY_FREE_CAPTURE, isApplyFreeCapture + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoVideoUploadSuccess, result, time);
    }

    /**
     * Public progress hook. Nothing is recorded for a cancelled share or for any type other than
     * PANORAMA360. The long time is narrowed to int by a cast before it is sent.
     */
    public static void countSharePanoVideoUploading(boolean isCancel, ShareType shareType, String platform, long time) {
        if (!isCancel && shareType == ShareType.PANORAMA360) {
            HashMap<String, String> result = new HashMap<>();
            result.put(KEY_PLATFORM, platform);
            FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
            FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
            FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
            UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoVideoUploading, result, (int) time);
        }
    }

    /**
     * The Facebook panorama photo success event carries the common trio and the time but adds no
     * platform key.
     */
    private static void countShareFbPanoPhotoUploadSuccess(int time) {
        HashMap<String, String> result = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbPanoPhotoUploadSuccess, result, time);
    }

    /**
     * This helper and the next send an empty map, so their events carry only the time value and no
     * common entries.
     */
    private static void countShareFbPanoVideoUploadSuccess(int time) {
        HashMap<String, String> result = new HashMap<>();
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbPanoVideoUploadSuccess, result, time);
    }

    private static void countShareFbWideAngleVideoUploadSuccess(int time) {
        HashMap<String, String> result = new HashMap<>();
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbWideAngleVideoUploadSuccess, result, time);
    }

    /**
     * Reached only from countFbVideoUploading for a LITTLE_STAR video. ratio is built there from
     * ratioW and ratioH, e.g. 1920 and 1080 give "1920x1080".
     */
    private static void countShareFbWideAngleVideoUploading(String platform, int time, String ratio) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_RATIO, ratio);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbWideAngleVideoUploading, result, time);
    }

    private static void countShareFbPanoVideoUploading(String platform, int time) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbPanoVideoUploading, result, time);
    }

    /**
     * Reached from countUploadType only when the platform is "facebook", so platform is always
     * that id here. ratio comes from ShareParams.mRatioWidth and mRatioHeight.
     */
    private static void countShareFbLittlePlanetPhotoUploadSuccess(String platform, String ratio, int time) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_RATIO, ratio);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbLittlePlanetPhotoUploadSuccess, result, time);
    }

    private static void countShareFbTemplateAnimationUploadSuccess(String platform, String ratio, int time) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_RATIO, ratio);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbTemplateAnimationUploadSuccess, result, time);
    }

    /**
     * Records only when the target id is exactly "facebook", the type is PANORAMA360 and success
     * is true. shareTargetId must be non-null because equals is called on it.
     */
    public static void countShareShareFacebookPanoVideo(String shareTargetId, ShareType shareType, boolean isOverLimit, boolean success) {
        if (shareTargetId.equals("facebook") && shareType == ShareType.PANORAMA360 && success) {
            HashMap<String, String> result = new HashMap<>();
            result.put(KEY_IS_OVER_LIMIT, isOverLimit + "");
            FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
            UmengAnalytics.count(ShareAnalyticsEvent.SharePage_ShareFacebookPanoVideo, result);
        }
    }

    /**
     * isCheck is recorded as given. shareType and platform are whatever strings the caller passes.
     */
    public static void countShareClickHotTagButton(boolean isCheck, String shareType, String platform) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_IS_CHECK, isCheck + "");
        result.put(KEY_SHARE_TYPE, shareType);
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_ClickHotTagButton, result);
    }

    /**
     * Same keys as the hot-tag button click, plus the chosen tag text under KEY_TAG.
     */
    public static void countShareChooseHotTag(String tag, boolean isCheck, String shareType, String platform) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_TAG, tag);
        result.put(KEY_IS_CHECK, isCheck + "");
        result.put(KEY_SHARE_TYPE, shareType);
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_ChooseHotTag, result);
    }

    /**
     * Non-360 video share. isCheck is recorded without the isChecked override, and model is
     * forwarded as given under KEY_MODEL.
     */
    private static void countShareNon360ShareVideo(boolean isCheck, int wordsCount, String platform, boolean hasCustomCover, String model) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_IS_CHECK, isCheck + "");
        result.put(KEY_DESCRIPTION_COUNT, wordsCount + "");
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_HAS_CUSTOM_COVER, hasCustomCover + "");
        result.put(KEY_MODEL, model);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_Non360_ShareVideo, result);
    }

    /**
     * Non-360 photo share. Unlike the video variant, it carries no custom-cover or model key.
     */
    private static void countShareNon360SharePhoto(boolean isCheck, int wordsCount, String platform) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_IS_CHECK, isCheck + "");
        result.put(KEY_DESCRIPTION_COUNT, wordsCount + "");
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_Non360_SharePhoto, result);
    }

    /**
     * Cover events add the locale and language entries but not the login entry.
     */
    public static void countShareCover(String shareType, String platform) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_SHARE_TYPE, shareType);
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());

        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_Cover, result);
    }

    public static void countShareCoverConfirm(String shareType, String platform) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_SHARE_TYPE, shareType);
        result.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());

        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_CoverConfirm, result);
    }

    /**
     * Called only from countShareType when platform is "local". shareType here is the label from
     * ShareUmengUtils.getShareType, not the enum name.
     */
    private static void countSharePhotoExport(String shareType) {
        HashMap<String, String> result = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_SHARE_TYPE, shareType);

        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PhotoExport, result);
    }

    private static void countShareVideoExport(String shareType) {
        HashMap<String, String> result = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_SHARE_TYPE, shareType);

        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_VideoExport, result);
    }

    /**
     * Both codes are packed into one value, e.g. errorCode 3 and subErrorCode 12 become "3(12)".
     */
    public static void countShareShareError(int errorCode, int subErrorCode) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_ERROR_CODE, errorCode + "(" + subErrorCode + ")");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_ShareError, result);
    }

    /**
     * Share-button dispatcher that can record up to three events per call: at most one
     * content-specific event, always one photo or video share-type event, and one export event
     * when the platform is "local". logW and logH are used only to build the template-animation
     * ratio.
     */
    public static void countShareType(boolean isPhoto, boolean isUni, boolean isCheck, int wordsCount, String platform, boolean hasCustomCover, ShareType shareType, int logW, int logH, String animation, String model) {
        // The branches are tested in order and at most one fires. ShareType.X.equals(shareType)
        // tolerates a null shareType here, and combinations that match none of the seven cases add
        // nothing from this chain.
        if (isPhoto && ShareType.PANORAMA360.equals(shareType)) {
            countSharePanoImageClickShareBtn(isCheck, wordsCount, platform, hasCustomCover);
        } else if (isPhoto && ShareType.LITTLE_STAR.equals(shareType)) {
            countShareLittlePlanetPhotoClickShareBtn(isCheck, wordsCount, platform);
        } else if (isPhoto && ShareType.TEMPLATE_ANIMATION.equals(shareType)) {
            countShareTemplateAnimationClickShareBtn(isCheck, wordsCount, platform, logW + "x" + logH, hasCustomCover, animation);
        } else if (!isPhoto && ShareType.LITTLE_STAR.equals(shareType)) {
            countShareCapturedVideoClickShareBtn(isCheck, wordsCount, platform, hasCustomCover);
        } else if (!isPhoto && ShareType.PANORAMA360.equals(shareType)) {
            countSharePanoVideoClickShareBtn(isCheck, wordsCount, platform, hasCustomCover);
        } else if (!isPhoto && ShareType.NORMAL.equals(shareType)) {
            countShareNon360ShareVideo(isCheck, wordsCount, platform, hasCustomCover, model);
        } else if (isPhoto && ShareType.NORMAL.equals(shareType)) {
            countShareNon360SharePhoto(isCheck, wordsCount, platform);
        }

        // Exactly one of these two runs on every call. shareType.name() requires shareType to be
        // non-null.
        if (isPhoto) {
            countSharePhotoShareTypeClickShareBtn(isCheck, shareType.name(), platform, hasCustomCover);
        }
        if (!isPhoto) {
            countShareVideoShareTypeClickShareBtn(isCheck, shareType.name(), platform, hasCustomCover);
        }

        // platform must be non-null because equals is called on it. Example: a panorama photo
        // saved to "local" records the pano image click, the photo share-type click and a photo
        // export, three events in all.
        if (platform.equals("local")) {
            if (!isPhoto) {
                countShareVideoExport(ShareUmengUtils.getShareType(isUni, isPhoto, shareType));
            } else {
                countSharePhotoExport(ShareUmengUtils.getShareType(isUni, isPhoto, shareType));
            }
        }
    }

    // upload result
    public static void countUploadType(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams, int time) {
        // Upload-success dispatcher. The work kind, platform id and work type are read once, and
        // the branches below pick a Facebook-specific event or a generic event. The Facebook
        // events that carry a ratio build it from the ShareParams ratio fields.
        IWork work = shareParams.mWork;
        boolean isPhoto = work.isPhoto();
        String uploadPlatform = shareTarget.getId();
        String workType = getWorkType(work);

        int ratioW = shareParams.mRatioWidth;
        int ratioH = shareParams.mRatioHeight;
        // Branches are checked in order, so the isOutputAsPano tests come before the LITTLE_STAR
        // tests for both photos and videos. For little-planet and template photos and for
        // wide-angle videos, nothing is recorded unless the platform is "facebook".
        if (isPhoto && ShareSingleUtils.isOutputAsPano(shareType)) {
            if (uploadPlatform.equals("facebook")) {
                // 上传完成全景图（FB）
                countShareFbPanoPhotoUploadSuccess(time);
            } else {
                countSharePanoPhotoUploadSuccess(uploadPlatform, time, workType);
            }
        } else if (isPhoto && ShareType.LITTLE_STAR.equals(shareType)) {
            if (uploadPlatform.equals("facebook")) {
                countShareFbLittlePlanetPhotoUploadSuccess(uploadPlatform, ratioW + "x" + ratioH, time);
            }
        } else if (isPhoto && ShareType.TEMPLATE_ANIMATION.equals(shareType)) {
            if (uploadPlatform.equals("facebook")) {
                countShareFbTemplateAnimationUploadSuccess(uploadPlatform, ratioW + "x" + ratioH, time);
            }
        } else if (!isPhoto && ShareType.LITTLE_STAR.equals(shareType)) {
            // 上传完成广角（FB）
            if (uploadPlatform.equals("facebook")) {
                countShareFbWideAngleVideoUploadSuccess(time);
            }
        } else if (!isPhoto && ShareSingleUtils.isOutputAsPano(shareType)) {
            if (uploadPlatform.equals("facebook")) {
                countShareFbPanoVideoUploadSuccess(time);
            } else {
                //  上传完成全景视频
                countSharePanoVideoUploadSuccess(uploadPlatform, time, shareParams.mStateList != null, time, workType);
            }
        }
    }

    /**
     * Records only for Facebook uploads that are both panoramic and video. Within that case,
     * PANORAMA360 and LITTLE_STAR each get their own event and any other type records nothing.
     * progress is narrowed to int.
     */
    public static void countFbVideoUploading(String shareTargetId, ShareType shareType, boolean isPano, boolean isVideo, int ratioW, int ratioH, long progress) {
        if (shareTargetId.equals("facebook") && isPano && isVideo) {
            if (shareType == ShareType.PANORAMA360) {
                countShareFbPanoVideoUploading(shareTargetId, (int) progress);
            } else if (shareType == ShareType.LITTLE_STAR) {
                countShareFbWideAngleVideoUploading(shareTargetId, (int) progress, ratioW + "x" + ratioH);
            }
        }
    }

    /**
     * ShareUmengUtils.getShareType gets its first flag as the negation of isUnPanorama. The same
     * label is used by the export success and failure calls and by getShareMap, so start, success
     * and failure events group the same way.
     */
    public static void countExportStartExporting(ShareType shareType, ShareParams shareParams, ShareItemSingle item) {
        HashMap<String, String> result = getExportMap(ShareUmengUtils.getShareType(
                !shareParams.mWork.isUnPanorama(),
                shareParams.mWork.isPhoto(),
                shareType), shareParams, item);
        UmengAnalytics.count(ShareAnalyticsEvent.Export_StartExporting, result);
    }

    public static void countExportSuccess(ShareType shareType, ShareParams shareParams, ShareItemSingle item) {
        HashMap<String, String> result = getExportMap(ShareUmengUtils.getShareType(
                !shareParams.mWork.isUnPanorama(),
                shareParams.mWork.isPhoto(),
                shareType), shareParams, item);
        UmengAnalytics.count(ShareAnalyticsEvent.Export_Success, result);
    }

    /**
     * Same map as start and success, plus the error code as plain text under KEY_ERROR_CODE.
     */
    public static void countExportFailed(ShareType shareType, ShareParams shareParams, ShareItemSingle item,
                                         int errorCode) {
        HashMap<String, String> result = getExportMap(ShareUmengUtils.getShareType(
                !shareParams.mWork.isUnPanorama(),
                shareParams.mWork.isPhoto(),
                shareType), shareParams, item);
        result.put(KEY_ERROR_CODE, "" + errorCode);
        UmengAnalytics.count(ShareAnalyticsEvent.Export_Failed, result);
    }

    /**
     * Share result events use the smaller getShareMap: share type label, platform id and locale
     * only.
     */
    public static void countShareSuccess(ShareType shareType, ShareParams shareParams,
                                         ShareTarget shareTarget) {
        HashMap<String, String> result = getShareMap(shareType, shareParams, shareTarget);
        UmengAnalytics.count(ShareAnalyticsEvent.Share_Success, result);
    }

    /**
     * Step and sub codes go under separate keys here, unlike countShareShareError, which packs
     * them into one value.
     */
    public static void countShareFailed(ShareType shareType, ShareParams shareParams,
                                        ShareTarget shareTarget, int errorCode, int subErrorCode) {
        HashMap<String, String> result = getShareMap(shareType, shareParams, shareTarget);
        result.put(KEY_STEP_ERROR_CODE, "" + errorCode);
        result.put(KEY_SUB_ERROR_CODE, "" + subErrorCode);
        UmengAnalytics.count(ShareAnalyticsEvent.Share_Failed, result);
    }

    /**
     * Overrides the check flag by platform: "local" forces false, "community" forces true, and any
     * other id keeps isCheck. For example, ("youtube", true) returns true. A null platform throws,
     * because switch on a String dereferences it.
     */
    private static boolean isChecked(String platform, boolean isCheck) {
        boolean isChecked = isCheck;
        switch (platform) {
            case "local":
                isChecked = false;
                break;
            case "community":
                isChecked = true;
                break;
        }
        return isChecked;
    }

    /**
     * Minimal share map with no language or login entries. shareParams.mWork and shareTarget must
     * be non-null.
     */
    @NonNull
    private static HashMap<String, String> getShareMap(ShareType shareType, ShareParams shareParams, ShareTarget shareTarget) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_SHARE_TYPE, ShareUmengUtils.getShareType(
                !shareParams.mWork.isUnPanorama(),
                shareParams.mWork.isPhoto(),
                shareType));
        result.put(KEY_PLATFORM, shareTarget.getId());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        return result;
    }

    /**
     * Full export parameter map shared by the start, success and failure export events. It
     * combines the common trio, speed range, source and export fps and durations, trim length,
     * motion blur, keyframe count, ratio, stabilization flags and device OS info.
     */
    @NonNull
    private static HashMap<String, String> getExportMap(String shareType, ShareParams shareParams, ShareItemSingle item) {
        HashMap<String, String> result = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        result.put(KEY_SHARE_TYPE, shareType);

        // Scans the speed sections for the highest and lowest speed, seeding both from the first
        // section. Speeds 1.0, 0.5 and 2.0 give max 2.0 and min 0.5. A null or empty list leaves
        // both at 0, sent as "0.0".
        float maxSpeed = 0;
        float minSpeed = 0;
        if (shareParams.mSpeedSectionList != null) {
            maxSpeed = 0;
            minSpeed = 0;
            for (int index = 0; index < shareParams.mSpeedSectionList.size(); index++) {
                if (index == 0) {
                    maxSpeed = shareParams.mSpeedSectionList.get(index).getSpeed();
                    minSpeed = shareParams.mSpeedSectionList.get(index).getSpeed();
                }
                float itemSpeed = shareParams.mSpeedSectionList.get(index).getSpeed();
                if (itemSpeed > maxSpeed) {
                    maxSpeed = itemSpeed;
                }
                if (itemSpeed < minSpeed) {
                    minSpeed = itemSpeed;
                }
            }
        }
        result.put(KEY_MAX_SPEED, maxSpeed + "");
        result.put(KEY_MIN_SPEED, minSpeed + "");

        // Original fps and duration come from the work itself, while the export values below come
        // from the ShareItemSingle being produced.
        result.put(KEY_ORIGINAL_FPS, shareParams.mWork.getFps() + "");
        result.put(KEY_ORIGINAL_DURATION, shareParams.mWork.getDurationInS() + "");
        // Photos always report "0". For videos, the trim span is divided by 1000 and cast to int,
        // so a start of 5000 and an end of 12500 give "7".
        result.put(KEY_TRIM_DURATION, shareParams.mWork.isPhoto() ? "0" :
                (((int) ((shareParams.mTrimEnd - shareParams.mTrimStart) / 1000)) + ""));
        // Export fps and duration come from the item. The duration is divided by 1000 before it is
        // turned into text.
        result.put(KEY_EXPORT_FPS, item.mFps + "");
        result.put(KEY_EXPORT_DURATION, item.mDuration / 1000 + "");
        result.put(KEY_BLUR, shareParams.mMotionBlur + "");
        // Counts the entries in mStateList. A null list is reported as "0", and a three-entry list
        // as "3".
        result.put(KEY_DOT, shareParams.mStateList == null ? "0" : shareParams.mStateList.size() + "");
        result.put(KEY_RATIO, shareParams.mRatioWidth + "x" + shareParams.mRatioHeight);
        result.put(KEY_DIRECTIONAL_ANTI_SHAKE, shareParams.mIsDirectionalAntiShake + "");
        result.put(KEY_ROLLING_SHUTTER_ANTI_SHAKE, shareParams.mRollingShutterAntiShake + "");
        
        //操作系统
        result.put(KEY_PHONE_SYSTEM_VERSION, Build.VERSION.RELEASE);
        result.put(KEY_PHONE_SYSTEM_MODEL, Build.MODEL);
        return result;
    }

    /**
     * Photo entry into the share page: platform, work type, ratio and whether a style filter is
     * applied. It adds none of the common locale, language or login entries.
     */
    private static void countPhotoPlaybackIntoSharePage(ShareTarget shareTarget, ShareParams shareParams) {
        IWork work = shareParams.mWork;
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, shareTarget.getId());
        result.put(KEY_WORK_TYPE, getWorkType(work));
        result.put(KEY_RATIO, shareParams.mRatioWidth + "x" + shareParams.mRatioHeight);
        // The style-filter flag compares by reference with the StyleFilterOriginal singleton, so
        // only that exact instance counts as "no filter".
        result.put(KEY_IS_APPLY_STYLE_FILTER, (work.getStyleFilter() != StyleFilterOriginal.getInstance()) + "");
        UmengAnalytics.count(ShareAnalyticsEvent.PhotoPlayback_IntoSharePage, result);
    }

    /**
     * Photos check HDR before interval shooting, and videos check bullet time before time lapse. A
     * work that is both HDR and interval is therefore labelled pano_photo_hdr. Anything else falls
     * back to the normal label.
     */
    private static String getWorkType(IWork work) {
        String workType;
        if (work.isPhoto()) {
            if (work.isHDRPhoto()) {
                workType = VALUE_PANO_PHOTO_HDR;
            } else if (work.isIntervalShooting()) {
                workType = VALUE_PANO_PHOTO_INTERVAL;
            } else {
                workType = VALUE_PANO_PHOTO_NORMAL;
            }
        } else {
            if (work.isBulletTime()) {
                workType = VALUE_PANO_VIDEO_BULLET_TIME;
            } else if (work.isTimeLapse()) {
                workType = VALUE_PANO_VIDEO_TIMELAPSE;
            } else {
                workType = VALUE_PANO_VIDEO_NORMAL;
            }
        }
        return workType;
    }

    /**
     * Photo share success is reported under the pano image click event, together with the time
     * since setShareStayStartTime.
     */
    private static void countPhotoSharePagePanoImageClickShareBtn(ShareTarget shareTarget, ShareParams shareParams) {
        HashMap<String, String> result = getPhotoShareResultMap(shareTarget, shareParams);
        UmengAnalytics.count(ShareAnalyticsEvent.PhotoSharePage_PanoImageClickShareBtn, result, getShareStayDuration());
    }

    /**
     * Unlike the other photo share-page events, cancel is sent without a stay duration.
     */
    private static void countPhotoSharePageCancel(ShareTarget shareTarget, ShareParams shareParams) {
        HashMap<String, String> result = getPhotoShareResultMap(shareTarget, shareParams);
        UmengAnalytics.count(ShareAnalyticsEvent.PhotoSharePage_Cancel, result);
    }

    private static void countPhotoSharePageShareFailed(ShareTarget shareTarget, ShareParams shareParams) {
        HashMap<String, String> result = getPhotoShareResultMap(shareTarget, shareParams);
        UmengAnalytics.count(ShareAnalyticsEvent.PhotoSharePage_ShareFailed, result, getShareStayDuration());
    }

    /**
     * Milliseconds since setShareStayStartTime, cast to int. It assumes the setter ran when the
     * share page opened; otherwise the start value is 0.
     */
    private static int getShareStayDuration() {
        return (int) (System.currentTimeMillis() - sShareStayStartTime);
    }

    private static void countPhotoSharePageExportCancel(ShareTarget shareTarget, ShareParams shareParams) {
        HashMap<String, String> result = getPhotoShareResultMap(shareTarget, shareParams);
        UmengAnalytics.count(ShareAnalyticsEvent.PhotoSharePage_ExportCancel, result, getShareStayDuration());
    }

    /**
     * Open-app and export-success-cancel events carry only the platform id.
     */
    private static void countPhotoSharePageOpenAPP(ShareTarget shareTarget) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, shareTarget.getId());
        UmengAnalytics.count(ShareAnalyticsEvent.PhotoSharePage_OpenAPP, result);
    }

    private static void countPhotoSharePageExportSuccessCancel(ShareTarget shareTarget) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, shareTarget.getId());
        UmengAnalytics.count(ShareAnalyticsEvent.PhotoSharePage_ExportSuccessCancel, result);
    }

    /**
     * Video entry into the share page. The trim duration comes from shareParams.mDuration divided
     * by 1000, unlike getExportMap, which uses the trim end minus the trim start. The free-capture
     * flag is true whenever mStateList is non-null.
     */
    private static void countVideoSharePageIntoSharePage(ShareTarget shareTarget, ShareParams shareParams) {
        IWork work = shareParams.mWork;
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, shareTarget.getId());
        result.put(KEY_WORK_TYPE, getWorkType(work));
        result.put(KEY_ORIGINAL_DURATION, work.getDurationInS() + "");
        result.put(KEY_TRIM_DURATION, (shareParams.mDuration / 1000) + "");
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        result.put(KEY_RATIO, shareParams.mRatioWidth + "x" + shareParams.mRatioHeight);
        result.put(KEY_IS_APPLY_FREE_CAPTURE, (shareParams.mStateList != null) + "");
        UmengAnalytics.count(ShareAnalyticsEvent.VideoSharePage_IntoSharePage, result);
    }

    private static void countVideoSharePageShareSuccess(ShareTarget shareTarget, ShareParams shareParams) {
        HashMap<String, String> result = getVideoShareResultMap(shareTarget, shareParams);
        UmengAnalytics.count(ShareAnalyticsEvent.VideoSharePage_ShareSuccess, result, getShareStayDuration());
    }

    /**
     * Adds the step and sub error codes, plus an "origin" key that repeats the original duration
     * already in the map.
     */
    private static void countVideoSharePageShareFailed(ShareTarget shareTarget, ShareParams shareParams, int stepErrorCode, int subErrorCode) {
        HashMap<String, String> result = getVideoShareResultMap(shareTarget, shareParams);
        result.put(KEY_STEP_ERROR_CODE, stepErrorCode + "");
        result.put(KEY_SUB_ERROR_CODE, subErrorCode + "");
        result.put("origin", shareParams.mWork.getDurationInS() + "");
        UmengAnalytics.count(ShareAnalyticsEvent.VideoSharePage_ShareFailed, result, getShareStayDuration());
    }

    private static void countVideoSharePageExportCancel(ShareTarget shareTarget, ShareParams shareParams) {
        HashMap<String, String> result = getVideoShareResultMap(shareTarget, shareParams);
        UmengAnalytics.count(ShareAnalyticsEvent.VideoSharePage_ExportCancel, result, getShareStayDuration());
    }

    private static void countVideoSharePageExportSuccessOpenAPP(ShareTarget shareTarget) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, shareTarget.getId());
        UmengAnalytics.count(ShareAnalyticsEvent.VideoSharePage_ExportSuccessOpenAPP, result);
    }

    private static void countVideoSharePageExportSuccessCancel(ShareTarget shareTarget) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, shareTarget.getId());
        UmengAnalytics.count(ShareAnalyticsEvent.VideoSharePage_ExportSuccessCancel, result);
    }

    /**
     * Entry point for opening the share page. It routes by whether the work is a photo.
     */
    public static void countSharePageIntoSharePage(ShareTarget shareTarget, ShareParams shareParams) {
        if (shareParams.mWork.isPhoto()) {
            countPhotoPlaybackIntoSharePage(shareTarget, shareParams);
        } else {
            countVideoSharePageIntoSharePage(shareTarget, shareParams);
        }
    }

    /**
     * stepErrorCode 0 means success, and any other value is a failure. Photo failures drop both
     * codes, because only the video helper adds them to its map.
     */
    public static void countSharePageResult(ShareTarget shareTarget, ShareParams shareParams, int stepErrorCode, int subErrorCode) {
        if (stepErrorCode != 0) {
            if (shareParams.mWork.isPhoto()) {
                countPhotoSharePageShareFailed(shareTarget, shareParams);
            } else {
                countVideoSharePageShareFailed(shareTarget, shareParams, stepErrorCode, subErrorCode);
            }
        } else {
            if (shareParams.mWork.isPhoto()) {
                countPhotoSharePagePanoImageClickShareBtn(shareTarget, shareParams);
            } else {
                countVideoSharePageShareSuccess(shareTarget, shareParams);
            }
        }
    }

    /**
     * Photo cancels always record the cancel event. If export had not finished, an export-cancel
     * event follows for photos and videos alike. A photo cancelled before export gives two events,
     * and a video cancelled after export gives none.
     */
    public static void countSharePageCancel(boolean isExported, ShareTarget shareTarget, ShareParams shareParams) {
        if (shareParams.mWork.isPhoto()) {
            countPhotoSharePageCancel(shareTarget, shareParams);
        }
        if (!isExported) {
            if (shareParams.mWork.isPhoto()) {
                countPhotoSharePageExportCancel(shareTarget, shareParams);
            } else {
                countVideoSharePageExportCancel(shareTarget, shareParams);
            }
        }
    }

    /**
     * Must be called when the share page opens, before countSharePageResult or
     * countSharePageCancel, so that their stay durations start from it.
     */
    public static void setShareStayStartTime() {
        sShareStayStartTime = System.currentTimeMillis();
    }

    /**
     * Shared parameters for the photo share-page result and cancel events. shareParams.mTitle must
     * be non-null, because both the tag pattern and the length check dereference it.
     */
    @NonNull
    private static HashMap<String, String> getPhotoShareResultMap(ShareTarget shareTarget, ShareParams shareParams) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, shareTarget.getId());
        // matches() must cover the whole title. It is true only when the title is a single '#',
        // then one or more characters that are not '#', '|' or whitespace, then exactly one
        // delimiter character. So "#sky " gives true, while "look #sky now" gives false.
        result.put(KEY_IS_APPLY_TAG, Pattern.compile("#([^#|\\s]+?)[\\s\\u300a\\u300b\\u3001\\u3011\\u3010\\uff09\\uff08\\u2026\\u2026\\u2026\\uffe5\\uff01\\uff0c\\u3002\\uff1f\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]")
                .matcher(shareParams.mTitle).matches() + "");
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        // The description count is the title's character count, e.g. "#sky " gives "5". An empty
        // title gives "0".
        result.put(KEY_DESCRIPTION_COUNT, shareParams.mTitle.isEmpty() ? "0" : shareParams.mTitle.length() + "");
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        // A custom cover is reported whenever mShareCoverParams is non-null.
        result.put(KEY_HAS_CUSTOM_COVER, (shareParams.mShareCoverParams != null) + "");
        result.put(KEY_IS_APPLY_STYLE_FILTER, (shareParams.mWork.getStyleFilter() != StyleFilterOriginal.getInstance()) + "");
        result.put(KEY_RATIO, shareParams.mRatioWidth + "x" + shareParams.mRatioHeight);
        return result;
    }

    /**
     * The photo share-result keys, plus work type, original duration and the free-capture flag,
     * for the video share-page events.
     */
    @NonNull
    private static HashMap<String, String> getVideoShareResultMap(ShareTarget shareTarget, ShareParams shareParams) {
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_PLATFORM, shareTarget.getId());
        result.put(KEY_WORK_TYPE, getWorkType(shareParams.mWork));
        result.put(KEY_ORIGINAL_DURATION, shareParams.mWork.getDurationInS() + "");
        result.put(KEY_IS_APPLY_TAG, Pattern.compile("#([^#|\\s]+?)[\\s\\u300a\\u300b\\u3001\\u3011\\u3010\\uff09\\uff08\\u2026\\u2026\\u2026\\uffe5\\uff01\\uff0c\\u3002\\uff1f\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]")
                .matcher(shareParams.mTitle).matches() + "");
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getIsLoginEntry());
        FrameworksUmengUtils.addEntryToMap(result, ShareUmengUtils.getLocal());
        result.put(KEY_DESCRIPTION_COUNT, shareParams.mTitle.isEmpty() ? "0" : shareParams.mTitle.length() + "");
        FrameworksUmengUtils.addEntryToMap(result, FrameworksUmengUtils.getLanguage());
        result.put(KEY_HAS_CUSTOM_COVER, (shareParams.mShareCoverParams != null) + "");
        result.put(KEY_IS_APPLY_STYLE_FILTER, (shareParams.mWork.getStyleFilter() != StyleFilterOriginal.getInstance()) + "");
        result.put(KEY_RATIO, shareParams.mRatioWidth + "x" + shareParams.mRatioHeight);
        result.put(KEY_IS_APPLY_FREE_CAPTURE, (shareParams.mStateList != null) + "");
        return result;
    }

    /**
     * Routes the open-app event to its photo or video variant. Both variants send only the
     * platform id.
     */
    public static void countSharePageOpenApp(ShareTarget shareTarget, ShareParams shareParams) {
        if (shareParams.mWork.isPhoto()) {
            countPhotoSharePageOpenAPP(shareTarget);
        } else {
            countVideoSharePageExportSuccessOpenAPP(shareTarget);
        }
    }

    /**
     * Routes a cancel from the open-app prompt after a successful export. Like the open-app event,
     * both variants carry only the platform id.
     */
    public static void countOpenAppCancel(ShareTarget shareTarget, ShareParams shareParams) {
        if (shareParams.mWork.isPhoto()) {
            countPhotoSharePageExportSuccessCancel(shareTarget);
        } else {
            countVideoSharePageExportSuccessCancel(shareTarget);
        }
    }
}
