/*
 * Connects the app to Weibo through the Sina SDK for login, account-name lookup and sharing.
 * getInstance creates the single manager lazily and installs the SDK with the app id, redirect URL
 * and scope from the frameworks config, so every other call goes through it. Login runs through an
 * SsoHandler that is held in mWbSsoHandler until one of its callbacks fires, and the host activity
 * must forward onActivityResult for that to happen. Link shares keep a WbShareHandler and its
 * callback until handleIntent passes the returned intent back. Resource shares hand the upload to
 * WeiboShareResourceAsynTask, which stopShare can cancel.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboManager implements IThirdPlatform, IThirdPlatformAccount, IThirdPlatformShare {

    private static Logger sLogger = Logger.getLogger(WeiboManager.class);

    /**
     * Set by the first getInstance call; nothing here resets it.
     */
    private static WeiboManager sInstance;
    /**
     * The running resource upload, kept so stopShare can cancel it; each shareAsResources call
     * replaces it.
     */
    private WeiboShareResourceAsynTask mWeiboShareResourceAsynTask;

    private WeiboManager() {

    }

    /**
     * The SDK is installed only on the first call, so it is configured once, before any handler in
     * this class is created.
     */
    public static WeiboManager getInstance() {
        if (sInstance == null) {
            sInstance = new WeiboManager();
            FrameworksApplication app = FrameworksApplication.getInstance();
            WbSdk.install(app, new AuthInfo(app,
                    app.getFrameworksConfig().getWeiboAppId(),
                    app.getFrameworksConfig().getWeiboRedirectUrl(),
                    app.getFrameworksConfig().getWeiboScope()));
        }
        return sInstance;
    }


    @Override
    public void authWithPermission(final Activity activity, IThirdPlatformApi.AuthType authType, final IThirdPlatformApi.IAuthResultListener authResultListener) {
        sLogger.d("Weibo auth");
        if (isAuth()) {
            if (authResultListener != null) {
                authResultListener.onSuccess();
            }
        } else {
            mWbSsoHandler = new SsoHandler(activity);
            mWbSsoHandler.authorize(new WbAuthListener() {
                @Override
                public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                    sLogger.i("Weibo auth onSuccess");
                    // Cleared in each callback so that later activity results are no longer passed
                    // to a finished login.
                    mWbSsoHandler = null;
                    // Only a valid session is persisted and reported as success; an invalid one is
                    // reported as a failed login. The stored name falls back to the uid when the
                    // token bundle has no user name, and getName reads it back.
                    if (oauth2AccessToken.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(activity, oauth2AccessToken);
                        String userName = oauth2AccessToken.getBundle().getString("userName");
                        SharedPreferenceUtils.setString("userName",
                                TextUtils.isEmpty(userName) ? oauth2AccessToken.getUid() : userName);
                    } else {
                        if (authResultListener != null) {
                            authResultListener.onFail(FrameworksAppConstants.ErrorCode.WEIBO_AUTH_FAIL, -1, "");
                        }
                        return;
                    }
                    if (authResultListener != null) {
                        authResultListener.onSuccess();
                    }
                }

                @Override
                public void cancel() {
                    sLogger.i("Weibo auth cancel");
                    mWbSsoHandler = null;
                    if (authResultListener != null) {
                        authResultListener.onCancel();
                    }
                }

                @Override
                public void onFailure(WbConnectErrorMessage errorMessage) {
                    // The SDK's error code string becomes the listener's message, with -1 as the
                    // sub-code.
                    sLogger.e("Weibo auth fail error: " + errorMessage.getErrorCode());
                    mWbSsoHandler = null;
                    if (authResultListener != null) {
                        authResultListener.onFail(FrameworksAppConstants.ErrorCode.WEIBO_AUTH_FAIL, -1, errorMessage.getErrorCode());
                    }
                }
            });
        }
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        // Returns false whatever authType is asked.
        return false;
    }

    @Override
    public boolean isAuth() {
        Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance());
        return mAccessToken.getExpiresTime() > System.currentTimeMillis();
    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {
        sLogger.d("Weibo cancel auth");
        AccessTokenKeeper.clear(FrameworksApplication.getInstance());
        if (cancelAuthResultListener != null) {
            cancelAuthResultListener.onSuccess();
        }
    }

    @Override
    public void updateToken(Context context, final IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {
        Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance());
        String refreshToken = mAccessToken.getRefreshToken();
        if (!TextUtils.isEmpty(refreshToken)) {
            AccessTokenKeeper.refreshToken(FrameworksApplication.getInstance().getFrameworksConfig().getWeiboAppId(),
                    context, new RequestListener() {

                        @Override
                        public void onComplete(String response) {
                            sLogger.d("Weibo update token complete");
                            if (updateTokenResultListener != null) {
                                updateTokenResultListener.onSuccess();
                            }
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            sLogger.e("Weibo update token fail");
                            e.printStackTrace();
                            if (updateTokenResultListener != null) {
                                updateTokenResultListener.onFail(FrameworksAppConstants.ErrorCode.WEIBO_UPDATE_TOKEN_FAIL, -1, e.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void getName(IThirdPlatformAccount.IGetNameResultListener getNameResultListener) {
        sLogger.d("Weibo get name");
        if (isAuth()) {
            sLogger.d("Weibo get name success");
            if (getNameResultListener != null) {
                getNameResultListener.onSuccess(SharedPreferenceUtils.getString("userName", ""));
            }
        } else {
            sLogger.d("Weibo get name fail for not auth or token expired");
            if (getNameResultListener != null) {
                getNameResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_GET_NAME_NOT_AUTH, -1, "");
            }
        }
    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener getProfileResultListener) {

    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return false;
    }

    @Override
    public void shareAsResources(final Activity activity, final IThirdPlatformApi.ShareResourcesParams weiboShareResourceParams, final IThirdPlatformApi.IShareResultListener shareResultListener) {
        mWeiboShareResourceAsynTask = new WeiboShareResourceAsynTask(weiboShareResourceParams, shareResultListener);
        mWeiboShareResourceAsynTask.execute();
    }

    /**
     * Non-null only while a login is waiting for its activity result.
     */
    private SsoHandler mWbSsoHandler;
    /**
     * Held from shareAsLink until one of the share callbacks clears it; handleIntent needs both
     * this and mWbShareCallback to deliver a result.
     */
    private WbShareHandler mShareHandler;
    private WbShareCallback mWbShareCallback;

    @Override
    public void shareAsLink(final Activity activity, final IThirdPlatformApi.ShareLinkParams weiboShareLinkParams, final IThirdPlatformApi.IShareResultListener shareResultListener) {
        mShareHandler = new WbShareHandler(activity);
        mShareHandler.registerApp();
        mWbShareCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                sLogger.d("Weibo share link success");
                mShareHandler = null;
                mWbShareCallback = null;
                if (shareResultListener != null) {
                    shareResultListener.onSuccess();
                }
            }

            @Override
            public void onWbShareCancel() {
                sLogger.d("Weibo share link cancel");
                mShareHandler = null;
                mWbShareCallback = null;
                if (shareResultListener != null) {
                    shareResultListener.onCancel();
                }
            }

            @Override
            public void onWbShareFail() {
                sLogger.d("Weibo share link fail");
                mShareHandler = null;
                mWbShareCallback = null;
                if (shareResultListener != null) {
                    shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_WEIBO_SHARE_LINK_FAIL, -1, "");
                }
            }
        };

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(weiboShareLinkParams.mTitle);
        weiboMessage.imageObject = getImageObj(weiboShareLinkParams.mThumbnailPath);
        weiboMessage.mediaObject = getWebpageObj(weiboShareLinkParams.mUrl, weiboShareLinkParams.mTitle,
                weiboShareLinkParams.mThumbnailPath);

        // SHARE_ONLY_CLIENT (true) is passed as the SDK's client-only flag.
        mShareHandler.shareMessage(weiboMessage, SHARE_ONLY_CLIENT);
    }

    private static final boolean SHARE_ONLY_CLIENT = true;

    @Override
    public void stopShare() {
        if (mWeiboShareResourceAsynTask != null) {
            mWeiboShareResourceAsynTask.cancel(true);
            mWeiboShareResourceAsynTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWbSsoHandler != null) {
            mWbSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (mShareHandler != null) {
            mShareHandler.doResultIntent(intent, mWbShareCallback);
        }
    }

    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * Falls back to the app icon when the path can't be decoded (a missing file or a non-image),
     * so the message still carries an image.
     */
    private ImageObject getImageObj(String imageUrl) {
        ImageObject imageObject = new ImageObject();
        Bitmap thumbBitmap = BitmapFactory.decodeFile(imageUrl);
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
        }
        imageObject.setImageObject(thumbBitmap);
        return imageObject;
    }

    /**
     * identify is a fresh GUID on each call, and the title serves as both title and description.
     * The thumbnail is scaled with FileUtils.saleImage(150, ...) and the full-size source is
     * recycled straight after, so that bitmap must not be used past that point.
     */
    private WebpageObject getWebpageObj(String actionUrl, String title, String thumbnailPath) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = title;

        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
        }
        Bitmap thumbBitmap = FileUtils.saleImage(150, bitmap);
        bitmap.recycle();
        mediaObject.setThumbImage(thumbBitmap);

        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = "Webpage";
        return mediaObject;
    }
}
