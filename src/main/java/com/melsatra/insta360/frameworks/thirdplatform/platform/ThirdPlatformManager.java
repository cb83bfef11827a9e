/*
 * Routes third-party platform actions to the singleton manager for each Platform value. Queries
 * such as isAuth, hasPermission, updateToken and getProfileInfo call that manager straight away.
 * Auth, cancel and most share requests work differently: they save the listener and parameters in
 * public fields, then launch ThirdPartyActionActivity, which receives only the platform, an Action
 * and an optional auth type. Those fields hold one pending request of each kind, so each new call
 * overwrites the previous listener and parameters.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform;

import android.app.Activity;
import android.content.Context;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.thirdplatform.platform.defaultPlatform.DefaultManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FacebookManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView.GoogleStreetViewManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.kakaoTalk.KakaoTalkManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.qq.QQManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.qzone.QzoneManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.twitter.TwitterManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.veer.VeerManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.wechat.WechatManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.WeiboManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.youtube.YoutubeManager;
import com.melsatra.insta360.frameworks.log.Logger;

public class ThirdPlatformManager {

    private static final Logger sLogger = Logger.getLogger(ThirdPlatformManager.class);

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ThirdPlatformManager sInstance;

    /**
     * Each launch-based call replaces these listeners, so a caller from an earlier request is no
     * longer reachable through them.
     */
    public IThirdPlatformApi.IAuthResultListener mAuthResultListener;
    public IThirdPlatformApi.IShareResultListener mShareResultListener;
    public IThirdPlatformApi.ICancelAuthResultListener mCancelAuthResultListener;

    /**
     * mAuthType is set only by authWithPermission, and each params field only by its own share
     * method. A field can therefore still hold values from an older request.
     */
    public IThirdPlatformApi.AuthType mAuthType;
    public IThirdPlatformApi.ShareResourcesParams mShareResourcesParams;
    public IThirdPlatformApi.ShareLinkParams mShareLinkParams;
    public IThirdPlatformApi.ShareMiniProgramParams mShareMiniProgramParams;

    public static ThirdPlatformManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPlatformManager();
        }
        return sInstance;
    }

    private ThirdPlatformManager() {
    }

    /**
     * The listener is stored before the launch because the activity is handed the auth type but
     * not the listener.
     */
    public void authWithPermission(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.AuthType type, IThirdPlatformApi.IAuthResultListener listener) {
        mAuthResultListener = listener;
        mAuthType = type;
        ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.AUTH, type);
    }

    /**
     * No auth type is needed for cancelling, so null is passed. mAuthResultListener is left as it
     * was.
     */
    public void cancelAuth(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.ICancelAuthResultListener listener) {
        mCancelAuthResultListener = listener;
        ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.CANCEL_AUTH, null);
    }

    /**
     * A synchronous lookup on the platform manager that opens no activity. A null platform throws
     * NullPointerException from the switch in getThirdPlatform.
     */
    public boolean isAuth(IThirdPlatformApi.Platform platform) {
        return getThirdPlatform(platform).isAuth();
    }

    public boolean hasPermission(IThirdPlatformApi.Platform platform, IThirdPlatformApi.AuthType type) {
        return getThirdPlatform(platform).hasPermission(type);
    }

    public void updateToken(Context context, IThirdPlatformApi.Platform platform, IThirdPlatformApi.IUpdateTokenResultListener listener) {
        getThirdPlatform(platform).updateToken(context, listener);
    }

    /**
     * Only managers that implement IThirdPlatformShare can share. For any other manager the error
     * is logged, and the listener is never called.
     */
    public void shareAsResources(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.ShareResourcesParams params, IThirdPlatformApi.IShareResultListener listener) {
        IThirdPlatform thirdPlatform = getThirdPlatform(platform);
        if (!(thirdPlatform instanceof IThirdPlatformShare)) {
            sLogger.e("third platform " + thirdPlatform + " do not support share");
            return;
        }
        IThirdPlatformShare share = (IThirdPlatformShare) thirdPlatform;
        // When this returns true, the listener and params are stored and the activity is launched.
        // When it returns false, the manager gets the listener directly and the shared fields stay
        // untouched.
        if (share.shareAsResourceWithActivityCallback()) {
            mShareResultListener = listener;
            mShareResourcesParams = params;
            ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.SHARE_RESOURCES, null);
        } else {
            share.shareAsResources(activity, params, listener);
        }
    }

    /**
     * Unlike shareAsResources, this does not check for IThirdPlatformShare and always launches the
     * activity. mShareResultListener is shared by all the share methods, so the most recent share
     * call wins.
     */
    public void shareAsLink(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.ShareLinkParams params, IThirdPlatformApi.IShareResultListener listener) {
        mShareResultListener = listener;
        mShareLinkParams = params;
        ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.SHARE_LINK, null);
    }

    /**
     * Takes the same launch path as shareAsLink, with the params kept in mShareMiniProgramParams.
     */
    public void shareAsMiniProgram(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.ShareMiniProgramParams params, IThirdPlatformApi.IShareResultListener listener) {
        mShareResultListener = listener;
        mShareMiniProgramParams = params;
        ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.SHARE_MINI_PROGRAM, null);
    }

    /**
     * Runs the same capability check as shareAsResources, then calls the manager directly,
     * whichever way the share was started.
     */
    public void stopShare(IThirdPlatformApi.Platform platform) {
        IThirdPlatform thirdPlatform = getThirdPlatform(platform);
        if (!(thirdPlatform instanceof IThirdPlatformShare)) {
            sLogger.e("third platform " + thirdPlatform + " do not support share");
            return;
        }
        ((IThirdPlatformShare) thirdPlatform).stopShare();
    }

    public void getProfileInfo(IThirdPlatformApi.Platform platform, IThirdPlatformApi.IGetProfileResultListener listener) {
        getThirdPlatform(platform).getProfileInfo(listener);
    }

    /**
     * Only FACEBOOK, WEIBO and WECHAT have an account manager. For any other platform
     * getThirdPlatformAccount returns null, so this call throws NullPointerException.
     */
    public void getName(IThirdPlatformApi.Platform platform, IThirdPlatformAccount.IGetNameResultListener listener) {
        getThirdPlatformAccount(platform).getName(listener);
    }

    /**
     * Every case goes through the manager's getInstance, so repeated lookups return the same
     * object. Callers cast the result to IThirdPlatformShare only after an instanceof check.
     */
    public IThirdPlatform getThirdPlatform(IThirdPlatformApi.Platform platform) {
        switch (platform) {
            case KAKAOTALK:
                return KakaoTalkManager.getInstance();
            case FACEBOOK:
                return FacebookManager.getInstance();
            case TWITTER:
                return TwitterManager.getInstance();
            case WEIBO:
                return WeiboManager.getInstance();
            case WECHAT:
                return WechatManager.getInstance();
            case QQ:
                return QQManager.getInstance();
            case QZONE:
                return QzoneManager.getInstance();
            case YOUTUBE:
                return YoutubeManager.getInstance();
            case GOOGLE_STREET_VIEW:
                return GoogleStreetViewManager.getInstance();
            case VEER:
                return VeerManager.getInstance();
            case DEFAULT:
                return DefaultManager.getInstance();
        }
        // Reached for any Platform value not listed in the switch.
        return null;
    }

    /**
     * These three managers are returned here as IThirdPlatformAccount and in getThirdPlatform as
     * IThirdPlatform, so each of them implements both interfaces.
     */
    public IThirdPlatformAccount getThirdPlatformAccount(IThirdPlatformApi.Platform platform) {
        switch (platform) {
            case FACEBOOK:
                return FacebookManager.getInstance();
            case WEIBO:
                return WeiboManager.getInstance();
            case WECHAT:
                return WechatManager.getInstance();
        }
        return null;
    }
}
