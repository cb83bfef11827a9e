/*
 * Holds the frameworks module's shared constant tables, grouped into nested static classes:
 * preference keys, numeric result codes, regular expressions, general constants and media metadata
 * strings. Only Constants reads runtime state. It asks the application for its frameworks config
 * once, when Constants is first loaded, and builds every other DIR_MAIN_* path from that value by
 * string concatenation. The result codes use 0 for success and negative numbers for everything
 * else. Those numbers fall into separate ranges per feature or service, so the range of a code
 * shows where it came from.
 */
package com.melsatra.insta360.frameworks.util;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

/**
 * Serves only as a namespace with no members of its own, so callers write
 * FrameworksAppConstants.Inner.NAME.
 */
public class FrameworksAppConstants {

    /**
     * Each value is the literal key under which a setting is stored, so changing a value makes
     * anything saved under the old string unreachable.
     */
    public static class SharePreferenceKey {

        public static final String GOOGLE_STREET_VIEW_KEY_ACCOUNT_NAME = "google_street_view_key_account_name";
        public static final String GOOGLE_STREET_VIEW_KEY_ACCOUNT_TYPE = "google_street_view_key_account_type";
        public static final String WEIBO_USER_NAME = "weibo_user_name";

        /**
         * A key suffix rather than a full key; it begins with an underscore so that a prefix plus
         * this tail reads as one snake_case key.
         */
        public static final String THIRD_PLATFORM_PARAMS_CACHE_KEY_TAIL = "_third_platform_params_cache";
        /**
         * Unlike the other keys this value is camelCase, so readers and writers must share this
         * constant instead of retyping the string.
         */
        public static final String WEIBO_AUTH_USER_NAME = "userName";
        public static final String SETTING_STORAGE_LOCATION = "setting_storage_location";

        public static final String APP_TRANSLATION_VERSION = "app_translation_version";

        public static final String SETTING_APP_LANGUAGE = "setting_app_language";
        public static final String APP_LOCAL_ID = "app_local_id";

    }

    /**
     * Codes are plain ints compared by value: OK is 0 and every other code is negative. Upload
     * codes sit in -170xx, download codes in -130xx and third-party services in -21xxx blocks, one
     * hundred per service.
     */
    public static class ErrorCode {

        public static final int OK = 0;
        /**
         * The generic codes count down from -9999, ahead of the feature-specific ranges.
         */
        public static final int ERROR = -9999;
        public static final int NETWORK_ERROR = -9998;
        public static final int DB_ERROR = -9997;

        /**
         * Upload failures are numbered -17001 to -17005 in declaration order.
         */
        public static final int UPLOAD_CHECK_ALIYUN_FAIL = -17001;
        public static final int UPLOAD_SIMPLE_FAIL = -17002;
        public static final int UPLOAD_APPEND_FAIL = -17003;
        public static final int UPLOAD_APPEND_DELETE_FILE_FAIL = -17004;
        public static final int UPLOAD_APPEND_FAIL_FOR_INVALID_ARGS = -17005;

        // weibo
        public static final int THIRDPARTY_WEIBO_GET_NAME_NOT_AUTH = -21009;
        /**
         * Weibo codes run from -21000 to -21012 but are declared out of numeric order, so look a
         * code up by its value, not by its position here.
         */
        public static final int THIRDPARTY_WEIBO_AUTHORIZE_FAIL = -21000;
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_CANCEL = -21006;
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_INIT_FAIL = -21001;
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_INIT_FAIL_SEVER_ERROR = -21003;
        public static final int THIRDPARTY_WEIBO_SPLITE_FILE_SECTION_FAIL_FOR_IO_EXCEPTION=-21012;
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_UPLOAD_FAIL = -21002;
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_SECTION_FAIL_SEVER_ERROR = -21004;
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_SECTION_FAIL = -21005;
        public static final int THIRDPARTY_WEIBO_SHARE_LINK_FAIL = -21008;

        /**
         * Despite its name, this value is negative like the failure codes, so a sign test cannot
         * tell it apart from them; compare against it directly.
         */
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_PER_SECTION_FILE_SUCCESS = -21007;
        public static final int WEIBO_UPDATE_TOKEN_FAIL = -21011;
        public static final int WEIBO_AUTH_FAIL = -21010;


        // google
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_AUTH_FAIL = -21100;
        /**
         * Street View codes cover -21100 to -21115, again declared out of numeric order.
         */
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL_FOR_HTTP_REQUEST_IOEXCEPTION = -21111;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL_FOR_OUTPUT_FILE_IOEXCEPTION = -21110;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL_FOR_IOEXCEPTION = -21109;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL = -21108;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL = -21112;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_SHARE_FAIL = -21106;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL = -21105;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_JSON_PARSE_ERROR = -21103;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_JSON_NOT_CONTAINS_URL = -21102;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_PERMISSION_FAIL = -21101;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_FAIL = -21107;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL_FOR_IO_EXCEPTION = -21115;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL_FOR_JSON_EXCEPTION = -21114;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL = -21113;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_FOR_IOEXCEPTION = -21104;


        // facebook
        public static final int THIRDPARTY_FACEBOOK_SHARE_LINK_FAIL = -21401;
        /**
         * Facebook codes run from -21401 to -21424 and follow declaration order.
         */
        public static final int THIRDPARTY_FACEBOOK_GET_NAME_FAIL_NOT_AUTH = -21402;
        public static final int THIRDPARTY_FACEBOOK_LOGIN_UNKNOWN_ERROR = -21403;
        public static final int THIRDPARTY_FACEBOOK_CANCEL_AUTH_RESULT_FAIL = -21404;
        public static final int THIRDPARTY_FACEBOOK_UPDATE_TOKEN_FAIL = -21405;
        public static final int THIRDPARTY_FACEBOOK_GET_PERMISSIONS_NOT_SAME_ACCOUNT = -21406;
        public static final int THIRDPARTY_FACEBOOK_GET_PERMISSIONS_FAIL = -21407;
        public static final int THIRDPARTY_FACEBOOK_LOGIN_FAIL = -21408;
        public static final int THIRDPARTY_FACEBOOK_CANCEL_AUTH_PARSE_JSON_FAIL = -21409;
        public static final int THIRDPARTY_FACEBOOK_CANCEL_AUTH_RESULT_NULL = -21410;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL = -21411;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_JSON_EXCEPTION = -21412;
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_JSON_EXCEPTION = -21413;
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_TITLE_GET_BYTE_EXCEPTION = -21414;
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_FILE_NOT_FOUND = -21415;
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_FILE_IOEXCEPTION = -21416;
        public static final int THIRDPARTY_FACEBOOK_UPLOAD_FAIL = -21417;
        public static final int THIRDPARTY_FACEBOOK_UPLOAD_FAIL_FOR_RESPONSE_NULL = -21418;
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_VIDEO_BUNDLE_FAIL_FOR_DESCRIPTION_UNSUPPORTED_ENCODING_EXCEPTION = -21419;
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_VIDEO_BUNDLE_FAIL_FOR_FILE_NOT_FOUND_EXCEPTION = -21420;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL_FOR_TOKEN_NULL = -21421;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL_FOR_NAME_NULL = -21422;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL_FOR_AVATAR_NULL = -21423;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_JSON_NULL = -21424;

        // twitter
        public static final int THIRDPARTY_TWITTER_SHARE_LINK_FAIL_FOR_MALFORM_URL_EXCEPTION = -21600;

        // qq / qzone
        public static final int THIRDPARTY_QQ_SHARE_LINK_FAIL = -21700;
        /**
         * QZone uses the -212xx block, while QQ uses -21700.
         */
        public static final int THIRDPARTY_QZONE_SHARE_FAIL = -21201;
        public static final int THIRDPARTY_QZONE_SHARE_LINK_FAIL = -21202;

        // kakao talk
        public static final int THIRDPARTY_KAKAO_TALK_SHARE_LINK_FAIL_FOR_EXCEPTION = -21500;

        // wechat
        public static final int THIRDPARTY_WECHAT_AUTHORIZE_FAIL = -21300;
        /**
         * WeChat codes use the -213xx block.
         */
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL = -21301;
        public static final int THIRDPARTY_WECHAT_SEND_REQUEST_FAIL = -21302;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_HTTP_IOEXCEPTION = -21304;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_RESPONSE_JSON_EXCEPTION = -21305;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_RESPONSE_IO_EXCEPTION = -21306;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_AVATAR_NULL = -21307;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_FAIL = -21308;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_FAIL_FOR_STATE_ERROR = -21309;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_HTTP_IOEXCEPTION = -21310;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_RESPONSE_JSON_EXCEPTION = -21311;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_RESPONSE_IO_EXCEPTION = -21312;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_ACCESSTION_NULL = -21313;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_OPEN_ID_NULL = -21314;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_NICKNAME_NULL = -21315;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_UNIONID_NULL = -21316;
        public static final int THIRDPARTY_WECHAT_AUTHORIZE_FAIL_STATE_NOT_SAME = -21316;

        // veer
        public static final int THIRDPARTY_VEER_SHARE_RESOURCE_FAIL = -21800;

        // download
        public static final int DOWNLOAD_INVALID_ARGS = -13001;
        /**
         * DOWNLOAD_FAIL takes the base value -13000 and the specific download failures count down
         * from it.
         */
        public static final int DOWNLOAD_FILE_EXISTED = -13002;
        public static final int DOWNLOAD_FAIL_FOR_WIFI_LIMIT = -13003;
        public static final int DOWNLOAD_FAIL = -13000;
        public static final int DOWNLOAD_FAIL_FOR_FILE_RENAME_FAIL = -13005;

    }

    /**
     * Patterns are kept as Java strings. With String.matches the whole input must fit, while
     * Matcher.find also accepts a match inside longer text, because EMAIL and TAG carry no
     * anchors.
     */
    public static class Regex {
        public static final String EMAIL = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
        public static final String URL = "^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+";
        /**
         * Requires 8 to 20 characters, each a letter, a digit or one of the listed ASCII symbols.
         * A space is not in the set, so "abc 12345" fails, while "abc_12345" passes.
         */
        public static final String PASSWORD = "^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$";
        /**
         * Group 1 takes the shortest run after '#' that contains no '#', '|' or whitespace and is
         * followed by whitespace or one of the listed ASCII or full-width punctuation marks.
         * "#sunset " gives "sunset", and "#sun.set " gives "sun" because '.' ends the tag. A tag
         * at the very end of the text, with nothing after it, does not match.
         */
        public static final String TAG = "#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]";
    }

    /**
     * Mixes fixed literals with values computed at class initialization, so the first access to
     * any field here runs the initializers below.
     */
    public static class Constants {

        public static final String INSTA360_AUTH_STATE = "insta360_auth";

        /**
         * Android package names used to address or detect these installed apps.
         */
        public static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";

        public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";

        public static final String WECHAT_MINI_PROGRAM_USER_NAME = "WECHAT_MINI_PROGRAM_ID_PLACEHOLDER";
        public static final String WECHAT_MINI_PROGRAM_WEB_PAGE_URL = "https://s.vendor.example/p/";
        /**
         * Ends with "post_id=", so a post id is appended directly, as in PATH + "42".
         */
        public static final String WECHAT_MINI_PROGRAM_PATH = "/pages/share/post/index?post_id=";

        /**
         * Matches the grant_type value of the OAuth 2.0 authorization code flow.
         */
        public static final String GRANT_TYPE = "authorization_code";

        public static final String THIRD_PLATFORM_PARAM = "third_platform_param";
        /**
         * The three privacy levels a third-party parameter can carry, from narrowest (self) to
         * widest (everyone).
         */
        public static final String THIRD_PLATFORM_PARAM_PRIVACY_SELF = "self";
        public static final String THIRD_PLATFORM_PARAM_PRIVACY_JUST_FRIEND = "friend";
        public static final String THIRD_PLATFORM_PARAM_PRIVACY_EVERY_ONE = "everyone";
        public static final String THIRD_PLATFORM_PARAM_PARAM_PAGE = "page";

        public static final String THIRD_PLATFORM_PARAM_PLATFORM = "third_platform_param_platform";
        public static final String THIRD_PLATFORM_PARAM_TYPE = "third_platform_param_type";

        /**
         * DEFAULT and INVALID are kept apart from the feature event ids, which sit between -107
         * and -111.
         */
        public static final int EVENT_ID_DEFAULT = -1;
        public static final int EVENT_ID_INVALID = -2;

        public static final int EVENT_ID_WORK_UPDATE = -110;
        public static final int EVENT_ID_WORK_VALID_CHANGE = -111;
        public static final int EVENT_ID_SETTING_UPDATE = -107;

        public static final int EVENT_ID_WORK_DOWNLOAD_PROGRESS = -108;
        public static final int EVENT_ID_WORK_DOWNLOAD_RESULT = -109;

        /**
         * Copies the R.drawable id once, when Constants is initialized.
         */
        public static final int WATERMARK_RES_ID = R.drawable.insta360_air_video_logo;

        public static final String THIRD_PLATFORM_GROUP_PARAM_GROUP = "group";
        public static final String THIRD_PLATFORM_GROUP_PARAM_TIMELINE = "timeline";

        /**
         * Unlike the DIR_MAIN chain, this path does not depend on the config.
         */
        public static final String DIR_DCIM = "/DCIM/Camera/";
        /**
         * Evaluated once per process at class initialization. getInstance() is dereferenced
         * without a null check, so the application instance must exist before Constants is first
         * used. When no config is set the fallback is "/Insta360Default/". A configured directory
         * also needs leading and trailing slashes, because every path below is appended to it
         * directly.
         */
        public static final String DIR_MAIN = FrameworksApplication.getInstance().getFrameworksConfig() == null ? "/Insta360Default/" : FrameworksApplication.getInstance().getFrameworksConfig().getAppDirectory();
        /**
         * Every derived path ends in '/' so the next segment can be concatenated. With the
         * fallback, DIR_MAIN_CACHE_DOWNLOAD becomes "/Insta360Default/cache/download/". These
         * paths are relative and get a storage root prepended by callers.
         */
        public static final String DIR_MAIN_CRASHLOG = DIR_MAIN + "crashlog/";
        public static final String DIR_MAIN_CRASHLOG_INSTALOG = DIR_MAIN_CRASHLOG + "instalog/";
        public static final String DIR_MAIN_CACHE = DIR_MAIN + "cache/";
        public static final String DIR_MAIN_CACHE_DOWNLOAD = DIR_MAIN_CACHE + "download/";
        public static final String DIR_MAIN_CACHE_SERVER_ANALYTICS = DIR_MAIN_CACHE + "serverAnalytics/";
        public static final String DIR_MAIN_APP = DIR_MAIN + "app/";
        public static final String DIR_MAIN_APP_TRANSLATE = DIR_MAIN_APP + "translate/";
        public static final String DIR_MAIN_APP_TRANSLATE_DATA = DIR_MAIN_APP_TRANSLATE + "data/";
        public static final String DIR_MAIN_APP_TRANSLATE_TEMP = DIR_MAIN_APP_TRANSLATE + "temp/";
        public static final String DIR_MAIN_APP_OBB = DIR_MAIN_APP + "obb/";

        /**
         * Names the disk-cache folder used for the Glide image library.
         */
        public static final String GLIDE_CACHE_FOLDER_NAME = "insta360_Glide";
        /**
         * Dividing a byte count by this twice gives mebibytes, for example 5242880 / 1024 / 1024 =
         * 5.
         */
        public static final int STORAGE_CONVERT_UNIT = 1024;

    }

    /**
     * Strings written as make and model tags into exported media, so changing a value alters what
     * existing files are matched against.
     */
    public static class MetaData {

        public static final String METADATA_MAKE = "Insta360";

        /**
         * Every METADATA_MODEL_* value starts with this prefix followed by '.', so
         * startsWith(MODEL_PREFIX) recognizes all of them.
         */
        public static final String MODEL_PREFIX = "OneAndroid";
        public static final String METADATA_MODEL_PANORAMA_PHOTO = "OneAndroid.Panorama.Photo";
        public static final String METADATA_MODEL_THUMB_2D_PHOTO = "OneAndroid.Thumb2d.Photo";
        public static final String METADATA_MODEL_NORMAL_PHOTO = "OneAndroid.Normal.Photo";
        public static final String METADATA_MODEL_PANORAMA_VIDEO = "OneAndroid.Panorama.Video";
        /**
         * BulletTime, Cover, MultiView and FreeCapture have only two segments; the other models
         * end in a third segment, ".Photo" or ".Video".
         */
        public static final String METADATA_MODEL_BULLET_TIME = "OneAndroid.BulletTime";
        public static final String METADATA_MODEL_VR180_VIDEO = "OneAndroid.Vr180.Video";
        public static final String METADATA_MODEL_NORMAL_VIDEO = "OneAndroid.Normal.Video";
        public static final String METADATA_MODEL_ANIMATION_PHOTO = "OneAndroid.Animation.Photo";
        public static final String METADATA_MODEL_ANIMATION_VIDEO = "OneAndroid.Animation.Video";
        public static final String METADATA_MODEL_SNAPSHOT = "OneAndroid.Snapshot.Photo";
        public static final String METADATA_MODEL_90_PLANAR = "OneAndroid.90Planar.Video";
        public static final String METADATA_MODEL_MIRROR = "OneAndroid.Mirror.Photo";
        public static final String METADATA_MODEL_FRAME_VIDEO = "OneAndroid.Frame.Video";
        public static final String METADATA_MODEL_FIX_FRAME = "OneAndroid.FixFrame.Video";
        public static final String METADATA_MODEL_COVER = "OneAndroid.Cover";
        public static final String METADATA_MODEL_LITTLE_STAR_PHOTO = "OneAndroid.LittleStar.Photo";
        public static final String METADATA_MODEL_THUMB_LITTLE_STAR_PHOTO = "OneAndroid.ThumbLittleStar.Photo";
        public static final String METADATA_MODEL_THUMB_MAGIC_BALL_PHOTO = "OneAndroid.ThumbMagicBall.Photo";
        public static final String METADATA_MODEL_MULTIVIEW = "OneAndroid.MultiView";
        public static final String METADATA_MODEL_FREE_CAPTURE = "OneAndroid.FreeCapture";

    }
}
