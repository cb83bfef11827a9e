/*
 * Groups the share module's string keys, cover shape names, preference keys, directory suffixes,
 * the share-targets-ready event id and numeric error codes into nested static holders. Each
 * directory value is a framework base constant plus a suffix ending in a slash, so SharePathUtils
 * can append more segments directly. Error codes are compared by value in events such as
 * ShareMp4FormatConvertEvent, where 0 means success.
 */
package com.melsatra.insta360.share.util;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

public class ShareAppConstants {

    /**
     * Every value is the lower-case form of its field name.
     */
    public static class Key {
        public static final String SHARE_SINGLE_SHARE_TYPE = "share_single_share_type";
        public static final String SHARE_SINGLE_COVER_PARAMS = "share_single_cover_params";
        public static final String SELECTED_MUSIC = "selected_music";
        public static final String SHARE_TAG = "share_tag";
        public static final String SHARE_RESULT_TOAST = "share_result_toast";
        public static final String SHARE_SINGLE_RATIO_WIDTH = "share_single_ratio_width";
        public static final String SHARE_SINGLE_RATIO_HEIGHT = "share_single_ratio_height";
    }

    /**
     * Each value equals its own field name.
     */
    public static class CoverShape {
        public static final String SHAPE_16_9 = "SHAPE_16_9";
        public static final String SHAPE_1_1 = "SHAPE_1_1";
        public static final String SHAPE_3_1 = "SHAPE_3_1";
        public static final String SHAPE_4_3 = "SHAPE_4_3";
        public static final String SHAPE_47_20 = "SHAPE_47_20";
        public static final String SHAPE_9_16 = "SHAPE_9_16";
    }

    /**
     * Values match the lower-cased field names except SERVICE_AGREEMENT, whose value is
     * app_service_agreement.
     */
    public static class SharePreferenceKey {
        public static final String SERVICE_AGREEMENT = "app_service_agreement";
        public static final String RECOMMEND_CHECKBOX = "recommend_checkbox";
        public static final String IS_UPLOAD_TO_SERVER_CHECKBOX_CHECKED = "is_upload_to_server_checkbox_checked";
        public static final String HIDE_LOGIN_DIALOG = "hide_login_dialog";
        public static final String IS_GOOGLE_STREET_VIEW_FIRST_SHARE = "is_google_street_view_first_share";
        public static final String SERVICE_AGREEMENT_CONFIRM_CODE = "service_agreement_confirm_code";
        public static final String SHARE_TAGS = "share_tags";
    }

    /**
     * Both analytics folders sit under the same framework analytics base, while the export folder
     * sits under the main directory. EVENT_ID_SHARE_TARGETS_READY is the id that SharePopupWindow
     * checks on a ShareTargetsReadyEvent before filling its grid.
     */
    public static class Constants {
        // 直接分享资源的导出目录
        public static final String DIR_MAIN_EXPORT = FrameworksAppConstants.Constants.DIR_MAIN + "export/";
        // 封面缓存目录
        public static final String DIR_MAIN_CACHE_COVER = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "sharecover/";
        // 服务器分享统计的目录
        public static final String DIR_MAIN_CACHE_SERVER_ANALYTICS_SHARE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "share_serverAnalytics/";
        // 分享使用情况统计目录
        public static final String DIR_MAIN_CACHE_SERVER_USAGE_ANALYTICS_SHARE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "share_usage_serverAnalytics/";
        // Google 街景使用说明
        public static final String GOOGLE_STREET_VIEW_INTRODUCTION_URL = "https://support.google.com/contributionpolicy/answer/7422880";

        // 分享目标准备好的事件ID
        public static final int EVENT_ID_SHARE_TARGETS_READY = -102;

    }

    /**
     * All codes are distinct, so subscribers can switch on them, and new codes must stay unique.
     * All are negative except SHARE_EXPORT_NOT_ENOUGH_MEMORY, so a test for negative codes does
     * not catch it.
     */
    public static class ErrorCode {
        public static final int SHARE_LOGIN_FAIL_FOR_CONNECT_AP = -12029;
        // 统一提示语 - 用户手动取消
        public static final int SHARE_THIRD_PARTY_APP_CANCEL = -12005;
        // 统一提示语 - 获取密钥失败
        public static final int SHARE_REQUEST_KEY_FAIL = -12019;
        // 统一提示语 - 用户取消登录
        public static final int SHARE_LOGIN_CANCEL = -12011;
        // 统一提示语 - 用户取消编辑
        public static final int SHARE_EDIT_CANCEL = -12023;
        // 统一提示语 - 用户取消分享
        public static final int SHARE_SHARE_CANCEL = -12013;
        // 统一提示语 - 分享失败，作品无效
        public static final int SHARE_SHARE_FAIL_WORK_INVALID = -12014;
        // 统一提示语 - 创建帖子失败
        public static final int SHARE_CREATE_POST_FAIL = -12003;

        public static final int SHARE_EXPORT_FAIL = -12021;
        public static final int SHARE_EXPORT_CANCEL = -12022;
        public static final int SHARE_EXPORT_NOT_ENOUGH_MEMORY = 998;
        /**
         * Mp4FormatConvertUtil posts this code on remux error and the next one on cancel.
         */
        public static final int SHARE_CONVERT_FORMAT_FAIL = -12008;
        public static final int SHARE_CONVERT_FORMAT_CANCEL = -12009;
        public static final int SHARE_LOCAL_COPY_FILE_FAIL = -12010;


        // 视频无GPS数据，不能分享到Google街景
        public static final int SHARE_VIDEO_GOOGLE_STREET_VIEW_WITHOUT_GPS = -12025;


        // 视频分辨率不支持Google街景格式
        public static final int SHARE_VIDEO_GOOGLE_STREET_VIEW_LESS_THAN_3K = -12026;

        // 读取GPS数据失败
        public static final int SHARE_VIDEO_GOOGLE_STREET_VIEW_LOAD_GPS_DATA_ERROR = -12027;

        // GPS数据不完整
        public static final int SHARE_VIDEO_GOOGLE_STREET_VIEW_GPS_DATA_INCOMPLETE = -12028;

        // Google街景不支持延时摄影
        public static final int SHARE_VIDEO_GOOGLE_STREET_VIEW_NOT_SUPPORT_TIMELAPSE = -12030;

        // 作品无 Extra 数据
        public static final int SHARE_WORK_WITHOUT_EXTRA_DATA = -12024;

    }

}
