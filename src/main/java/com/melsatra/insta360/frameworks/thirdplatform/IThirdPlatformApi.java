/*
 * Contract for third-party platform features: authorization, token refresh, sharing files, links
 * and mini-program cards, reading profile and name, and the live parameter selection screen. The
 * nested enums name the platform, the feature context and the permission requested. The nested
 * listener interfaces report each outcome as success, cancel, or a failure with an error code, sub
 * code and message. The nested param classes are plain public-field holders that the caller fills
 * before a share call.
 */
package com.melsatra.insta360.frameworks.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.model.ThirdPlatformAuthProfile;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.List;

import org.rajawali3d.math.Quaternion;

public interface IThirdPlatformApi extends IApi {

    /**
     * Feature context, paired with a Platform to choose the params selection screen and its cache
     * entry.
     */
    enum Type {
        Share,      // 分享
        PanoLive,   // 全景直播
        NormalLive  // 普通直播
    }

    enum Platform {
        FACEBOOK,    // Facebook
        WECHAT,      // Wechat
        WEIBO,       // Weibo
        GOOGLE_STREET_VIEW, // Google Street View
        QZONE,       // Qzone
        YOUTUBE, // Youtube
        KAKAOTALK,   // KakaoTalk
        TWITTER, // Twitter
        QQ,          // QQ
        VEER,        // Veer
        DEFAULT      // 默认，用于无法确定平台及其子类型的场景
    }

    /**
     * The permission checked by hasPermissions and requested by authWithPermission.
     */
    enum AuthType {
        Share,              // 授权分享，进行具体的资源操作，如发帖，待授权
        Account,            // 账号授权后一般会拿到用户的基本信息，如头像，待授权
        Live,               // 用于直播，谷歌待授权
        ParamsSelectGroup,  // 直播平台直播属性选择组
        ParamsSelectPage    // 直播平台直播属性选择页
    }

    interface IAuthResultListener {
        void onSuccess();

        void onCancel();

        /**
         * 返回错误码、子错误码与错误信息，能说清主要错误信息就可以
         *
         * @param errorCode 错误码
         * @param subCode   子错误码
         * @param message   错误信息
         */
        void onFail(int errorCode, int subCode, String message);
    }

    interface ICancelAuthResultListener {
        void onSuccess();

        void onCancel();

        void onFail(int errorCode, int subCode, String message);
    }

    interface IUpdateTokenResultListener {
        void onSuccess();

        void onCancel();

        void onFail(int errorCode, int subCode, String message);
    }

    interface IGetPermissionsResultListener {
        void onSuccess();

        void onCancel();

        void onFail(int errorCode, int subCode, String message);
    }

    /**
     * Only this listener reports progress, as a float passed to onProgress.
     */
    interface IShareResultListener {
        void onSuccess();

        void onFail(int errorCode, int subCode, String message);

        void onCancel();

        void onProgress(float progress);
    }

    /**
     * Has no onCancel, so a profile request ends with either a profile or a failure.
     */
    interface IGetProfileResultListener {
        void onSuccess(ThirdPlatformAuthProfile profile);

        void onFail(int errorCode, int subCode, String message);
    }

    /**
     * One GPS sample. ShareResourcesParams carries a list of these in mGpsList, alongside its
     * single latitude and longitude fields.
     */
    class GPSData {
        public double mGroundCrouse;
        public double mGroundSpeed;
        public double mGeoidUndulation;
        public long mUTCTime;
        public double mLatitude;
        public double mLongitude;
    }

    /**
     * All fields are public and the class has no constructor or checks, so every field is null,
     * false or zero until the caller sets it.
     */
    class ShareResourcesParams {
        // 资源的路径，因为有可能是多个资源，也有可能是id类型的资源比如Youtube，需自行确定有值字段
        public String mFilePath;
        public Uri mFileUri;

        public boolean mIsPhoto;
        public boolean mIsPanorama;

        public double mLatitude;
        public double mLongitude;

        public long mCaptureTime;

        public List<GPSData> mGpsList;

        public Quaternion mQuaternion;

        public int mWidth;
        public int mHeight;

        public ISelectParamsItem mBaseSelectParamsItem; // 额外的属性和菜单

        public boolean mAllowUseAsRecommended; // 是否允许分享到推荐位

        // 微信直播
        public String mTitle;
    }

    /**
     * mShareTo takes SHARE_TO_WECHAT or SHARE_TO_MOMENTS. ThirdPlatformUtils.umengShareLink
     * requires mUrl, mText and mTitle to be non-empty, and uses a bundled icon when mThumbnailPath
     * does not decode.
     */
    class ShareLinkParams {
        public static final int SHARE_TO_WECHAT = 0; // 分享到微信好友
        public static final int SHARE_TO_MOMENTS = 1; // 分享到微信朋友圈

        public int mShareTo;
        public String mText;
        public String mUrl;
        public String mTitle;
        public String mThumbnailPath;// 分享到微信的缩略图路径
        public String mThumbnailUrl;// 分享到微信的缩略图路径
        public String mPostId;
    }

    /**
     * Has the same thumbnail and post fields as ShareLinkParams, with mDes where that class has
     * mText and mUrl. mShareTo here is a plain int with no constants declared for it.
     */
    class ShareMiniProgramParams {

        public int mShareTo;
        public String mTitle;
        public String mDes;
        public String mThumbnailPath;// 分享到微信的缩略图路径
        public String mThumbnailUrl;// 分享到微信的缩略图路径
        public String mPostId;
    }

    /**
     * The outcome comes back through the listener, not as a return value.
     */
    void authWithPermission(Activity activity, Platform type, AuthType permission, IAuthResultListener listener);

    boolean hasPermissions(Platform type, AuthType permission);

    void cancelAuth(Activity activity, Platform type, ICancelAuthResultListener listener);

    /**
     * Synchronous checks, unlike the listener-based calls around them.
     */
    boolean isAuth(Platform type);

    void updateToken(Context context, Platform type, IUpdateTokenResultListener listener);

    void shareAsResources(Activity activity, Platform type, ShareResourcesParams params, IShareResultListener listener);

    void shareAsLink(Activity activity, Platform type, ShareLinkParams params, IShareResultListener listener);

    void shareAsMiniProgram(Activity activity, Platform type, ShareMiniProgramParams params, IShareResultListener listener);

    void stopShare(Platform type);

    void getProfileInfo(Platform type, IGetProfileResultListener listener);

    void getName(Platform type, IThirdPlatformAccount.IGetNameResultListener listener);

    /**
     * The default implementation passes requestCode unchanged to the selection screen launch.
     */
    void launchParamsSelectActivityForResult(FrameworksActivity activity, Platform platform, Type type, int requestCode);

    ISelectParamsItem getSelectParamsItemCache(Platform platform, Type type);

    /**
     * The default implementation hands the intent to WechatManager.
     */
    void wechatHandleIntent(Intent intent);

}
