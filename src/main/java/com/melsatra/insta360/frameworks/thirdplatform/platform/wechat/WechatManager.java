/*
 * Connects the app's third-party platform interfaces to the WeChat Open SDK. One instance, created
 * when first asked for, holds an IWXAPI registered with the configured app id and uses it to sign
 * in and to share images, links and mini-program cards. Sign-in is spread across calls:
 * authWithPermission sends an auth request, WeChat's answer arrives through handleIntent,
 * onAuthResult keeps the returned code and state, and getProfileInfo later passes them to
 * WechatGetProfileInfoAsyncTask. Each share method builds a WXMediaMessage with an image or
 * thumbnail and reports success as soon as sendReq accepts the request.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WechatManager implements IThirdPlatform, IThirdPlatformAccount, IThirdPlatformShare {

    private static Logger sLogger = Logger.getLogger(WechatManager.class);

    private static WechatManager sInstance = null;

    /**
     * Created once in the constructor and used by every auth and share call.
     */
    private IWXAPI mWxapi = null;
    /**
     * Kept between authWithPermission and the later onAuthResult, because the answer comes through
     * handleIntent and not through a direct callback. A newer Account request replaces it.
     */
    private IThirdPlatformApi.IAuthResultListener mAuthResultListener = null;
    /**
     * Set only by a successful onAuthResult. Both stay null until then, and each later success
     * overwrites them.
     */
    private String mState;
    private String mCode;

    private WechatManager() {
        // The constructor is private and runs only through getInstance, so the API object is
        // created and registered with the app id a single time.
        mWxapi = WXAPIFactory.createWXAPI(FrameworksApplication.getInstance(), FrameworksApplication.getInstance().getFrameworksConfig().getWechatAppId(), false);
        mWxapi.registerApp(FrameworksApplication.getInstance().getFrameworksConfig().getWechatAppId());
    }

    public static WechatManager getInstance() {
        if (sInstance == null) {
            sInstance = new WechatManager();
        }
        return sInstance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleIntent(Intent intent) {
        // A new handler is made for each intent. Auth responses go to onAuthResult; share
        // responses and incoming requests are only ignored or logged.
        mWxapi.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                sLogger.e("onNewIntent onReq: ");
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // auth
                if (baseResp instanceof SendAuth.Resp) {
                    onAuthResult( (SendAuth.Resp) baseResp );
                }
                // share
                else if (baseResp instanceof SendMessageToWX.Resp) {

                }
            }
        });
    }

    @Override
    public void stopShare() {

    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return true;
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType type) {
        return false;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType type, IThirdPlatformApi.IAuthResultListener listener) {
        sLogger.d("start auth");
        // Account starts the real WeChat sign-in, using the userinfo scope and the state that
        // onAuthResult and WechatGetProfileInfoAsyncTask check later. Live and Share need no
        // separate grant and succeed at once. Any other type returns without calling the listener.
        switch (type) {
            case Account: {
                mAuthResultListener = listener;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "app_auth";
                // The listener is not called here; the outcome comes later through handleIntent.
                mWxapi.sendReq(req);
                break;
            }
            case Live:
            case Share: {
                if (null != listener) {
                    listener.onSuccess();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean isAuth() {
        return false;
    }

    private void onAuthResult(SendAuth.Resp baseResp) {
        sLogger.d("on auth result");
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            sLogger.d("auth is successful");
            String state = baseResp.state;
            // The echoed state must match the one that was sent. If it does not, the code is not
            // stored, and the listener gets the state-mismatch code together with WeChat's errCode
            // and errStr.
            if (state.equals("app_auth")) {
                mCode = baseResp.code;
                mState = state;
                if (null != mAuthResultListener) {
                    mAuthResultListener.onSuccess();
                }
            } else {
                sLogger.e("auth fail for state not same");
                if (null != mAuthResultListener) {
                    mAuthResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_AUTHORIZE_FAIL_STATE_NOT_SAME, baseResp.errCode, baseResp.errStr);
                }
            }
        } else {
            sLogger.d("auth is failed");
            if (null != mAuthResultListener) {
                mAuthResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_AUTHORIZE_FAIL, baseResp.errCode, baseResp.errStr);
            }
        }

    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener listener) {

    }

    @Override
    public void getName(IThirdPlatformAccount.IGetNameResultListener nameResultListener) {

    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener listener) {
        sLogger.d("get profile info");
        // Uses the code and state stored by the last successful auth. Before any auth both are
        // null, and the task then fails with its state-error code. The task runs asynchronously
        // and reports to the listener.
        WechatGetProfileInfoAsyncTask getProfileInfoAsyncTask = new WechatGetProfileInfoAsyncTask(mState, mCode, listener);
        getProfileInfoAsyncTask.execute();
    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener listener) {

    }

    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams params, IThirdPlatformApi.IShareResultListener shareResultListener) {
        // A file that cannot be decoded, such as a missing file or one that is not an image, fails
        // at once with the send-request error code, and nothing is sent.
        Bitmap bitmap = BitmapFactory.decodeFile(params.mFilePath);
        if (null == bitmap) {
            sLogger.e("share resources, but decode file failed");
            if (null != shareResultListener) {
                shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_SEND_REQUEST_FAIL, -1, "");
            }
            return;
        }
        // Large images are shrunk first (see imageZoom). Image shares always go to the Moments
        // timeline scene.
        bitmap = imageZoom(bitmap);
        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // sendReq only tells whether the request was handed to WeChat. Success is reported at that
        // point, and the later share response in handleIntent is not acted on.
        boolean result = mWxapi.sendReq(req);
        if (result) {
            if (null != shareResultListener) {
                shareResultListener.onSuccess();
            }
        } else {
            sLogger.e("share resources, but mWxapi.sendReq(req) failed");
            if (null != shareResultListener) {
                shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_SEND_REQUEST_FAIL, -1, "");
            }
        }
    }

    @Override
    public void shareMiniProgram(Activity activity, IThirdPlatformApi.ShareMiniProgramParams params, IThirdPlatformApi.IShareResultListener shareResultListener) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "https://share.example/p/" + params.mPostId; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_USER_NAME";     // 小程序原始id
        miniProgramObj.path = "/pages/share/post/index?post_id=" + params.mPostId;            //小程序页面路径

        final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = params.mTitle;                    // 小程序消息title
        msg.description = params.mDes;               // 小程序消息desc

        // Glide downloads the thumbnail URL to a file. The message is sent only from these
        // callbacks, after the download finishes or fails. msg is final because both anonymous
        // callbacks set its thumbData.
        Glide.with(activity)
                .downloadOnly()
                .load(params.mThumbnailUrl)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // When the download fails, the app icon is scaled to a 100 by 100 square
                        // and used as the thumbnail. If scaling gives null, the card is sent
                        // without a thumbnail.
                        int size = 100;
                        Bitmap bitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), com.melsatra.insta360.frameworks.R.drawable.icon);
                        bitmap = ImageUtils.scaleSquareImage(size, size, bitmap);
                        if (null != bitmap) {
                            msg.thumbData = ImageUtils.bmpToByteArray(bitmap, true);
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("miniProgram");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;

                        boolean result = mWxapi.sendReq(req);
                        sLogger.d("share miniProgram result: " + result);

                        if (result) {
                            if (null != shareResultListener) {
                                shareResultListener.onSuccess();
                            }
                        } else {
                            sLogger.e("share miniProgram, but mWxapi.sendReq(req) failed");
                            if (null != shareResultListener) {
                                shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_SEND_REQUEST_FAIL, -1, "");
                            }
                        }
                        // Returning false lets Glide carry on with its usual handling of the
                        // outcome.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap bitmap = BitmapFactory.decodeFile(resource.getPath());
                        if (null == bitmap) {
                            // A downloaded file that cannot be decoded falls back to the app icon.
                            bitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), com.melsatra.insta360.frameworks.R.drawable.icon);
                        }

                        // The thumbnail bitmap goes through ImageUtils.compressImageSize with a
                        // limit argument of 128, and the resulting bytes become the message's
                        // thumbData.
                        ByteArrayOutputStream byteArrayOutputStream = ImageUtils.compressImageSize(bitmap, 128);
                        msg.thumbData = byteArrayOutputStream.toByteArray();

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("miniProgram");
                        req.message = msg;
                        // Mini-program cards always go to a chat session, never to Moments.
                        req.scene = SendMessageToWX.Req.WXSceneSession;

                        boolean result = mWxapi.sendReq(req);
                        sLogger.d("share miniProgram result: " + result);

                        if (result) {
                            if (null != shareResultListener) {
                                shareResultListener.onSuccess();
                            }
                        } else {
                            sLogger.e("share miniProgram, but mWxapi.sendReq(req) failed");
                            if (null != shareResultListener) {
                                shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_SEND_REQUEST_FAIL, -1, "");
                            }
                        }
                        return false;
                    }
                })
                .preload();
    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams params, IThirdPlatformApi.IShareResultListener shareResultListener) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = params.mUrl;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = params.mTitle;
        msg.description = params.mText;

        // Link thumbnails are scaled to 200 by 200. A missing or unreadable thumbnail path falls
        // back to the app icon.
        int size = 200;
        Bitmap bitmap = BitmapFactory.decodeFile(params.mThumbnailPath);
        if (null == bitmap ) {
            bitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), com.melsatra.insta360.frameworks.R.drawable.icon);
        }
        bitmap = ImageUtils.scaleSquareImage(size, size, bitmap);
        if (null != bitmap) {
            msg.thumbData = ImageUtils.bmpToByteArray(bitmap, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // mShareTo chooses between chat and Moments. Any other value leaves req.scene at the
        // default set by the SDK's request class.
        switch (params.mShareTo) {
            case IThirdPlatformApi.ShareLinkParams.SHARE_TO_WECHAT:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case IThirdPlatformApi.ShareLinkParams.SHARE_TO_MOMENTS:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            default:
                break;
        }

        boolean result = mWxapi.sendReq(req);
        sLogger.d("share link result: " + result);

        if (result) {
            if (null != shareResultListener) {
                shareResultListener.onSuccess();
            }
        } else {
            sLogger.e("share link, but mWxapi.sendReq(req) failed");
            if (null != shareResultListener) {
                shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_WECHAT_SEND_REQUEST_FAIL, -1, "");
            }
        }
    }

    /**
     * Appends the current time in milliseconds to the type, for example "img" followed by the
     * millisecond count. The ternary applies to the whole concatenation, so a null type gives just
     * the millisecond string.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Scales a bitmap down so that its JPEG encoding comes out at about 400 KB. The image is
     * compressed at quality 100 only to measure its size, and images at or under the limit are
     * returned unchanged.
     */
    public static Bitmap imageZoom(Bitmap bitMap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, os);

        // The integer division truncates the byte count to whole kilobytes before it becomes a
        // double; for example, 409,599 bytes gives 399.
        double size = os.toByteArray().length / 1024;

        double maxSize = 400;

        //判断bitmap占用空间是否大于允许最大空间
        //如果大于则压缩，小于则不压缩
        if (size > maxSize) {
            // Since the encoded size grows roughly with the area, each side is scaled by
            // 1/sqrt(i). The postScale expression reduces to that, because width and height are
            // the bitmap's own dimensions. For example, 1600 KB gives i = 4 and a factor of 0.5,
            // so 4000 by 3000 becomes 2000 by 1500.
            double i = size / maxSize;
            // 获取这个图片的宽和高
            float width = bitMap.getWidth();
            float height = bitMap.getHeight();
            // 创建操作图片用的matrix对象
            Matrix matrix = new Matrix();
            // 宽高按 sqrt(i) 等比例缩放
            matrix.postScale((float) (bitMap.getWidth() / Math.sqrt(i) / width),
                    (float) (bitMap.getHeight() / Math.sqrt(i) / height));
            // Applies the matrix to the full source area with filtering on and gives back a new
            // bitmap at the scaled size.
            bitMap = Bitmap.createBitmap(bitMap, 0, 0, (int) width, (int) height, matrix, true);
        }
        return bitMap;
    }


}
