/*
 * Shares a web link to KakaoTalk as a feed message and grants every auth request at once. There is
 * no account step: isAuth reports true, and authWithPermission and cancelAuth call onSuccess
 * immediately, so callers can go straight to shareAsLink. shareAsLink builds the feed from the
 * link parameters and sends it through KakaoLinkService, mapping the service callback onto the
 * share listener. Resource sharing, profile lookup and token updates do nothing.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.kakaoTalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.SocialObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoTalkManager implements IThirdPlatform, IThirdPlatformShare {

    private static Logger sLogger = Logger.getLogger(KakaoTalkManager.class);

    private static KakaoTalkManager sInstance;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static KakaoTalkManager getInstance() {
        if (sInstance == null) {
            sInstance = new KakaoTalkManager();
        }
        return sInstance;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean isAuth() {
        return true;
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        return false;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType authType,
                                   final IThirdPlatformApi.IAuthResultListener authResultListener) {
        if (authResultListener != null) {
            authResultListener.onSuccess();
        }
    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {
        if (cancelAuthResultListener != null) {
            cancelAuthResultListener.onSuccess();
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
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams shareResourcesParams,
                                 IThirdPlatformApi.IShareResultListener shareResultListener) {

    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams,
                            final IThirdPlatformApi.IShareResultListener shareResultListener) {

        // shareLinkParams must be non-null. The card link sets only the mobile web URL, while the
        // button below sets both web and mobile web to the same mUrl.
        LinkObject linkObject = LinkObject.newBuilder()
                .setMobileWebUrl(shareLinkParams.mUrl)
                .build();

        // Feed content takes the title, thumbnail URL and the link above; the social block is
        // built empty and the button label comes from a localized string resource.
        FeedTemplate params = FeedTemplate
                .newBuilder(ContentObject.newBuilder(shareLinkParams.mTitle,
                        shareLinkParams.mThumbnailUrl,
                        linkObject)
                        .build())
                .setSocial(SocialObject.newBuilder()
                        .build())
                .addButton(new ButtonObject(FrameworksStringUtils.getInstance().getString(R.string.third_platform_kakao_share_btn_title),
                        LinkObject.newBuilder()
                                .setWebUrl(shareLinkParams.mUrl)
                                .setMobileWebUrl(shareLinkParams.mUrl)
                                .build()))
                .build();

        // The application context is passed rather than the activity itself, but activity must
        // still be non-null to reach it.
        KakaoLinkService.getInstance()
                .sendDefault(activity.getApplication(), params, new ResponseCallback<KakaoLinkResponse>() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        // Every failure maps to one framework error constant, carrying Kakao's own
                        // error code and message as the platform fields.
                        sLogger.e("kakao onFailure" + errorResult.toString());
                        if (shareResultListener != null) {
                            shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_KAKAO_TALK_SHARE_LINK_FAIL_FOR_EXCEPTION,
                                    errorResult.getErrorCode(), errorResult.getErrorMessage());
                        }
                    }

                    @Override
                    public void onSuccess(KakaoLinkResponse result) {
                        sLogger.d("kakao onSuccess" + result.toString());
                        if (shareResultListener != null) {
                            shareResultListener.onSuccess();
                        }
                    }
                });
    }

    /**
     * Nothing to stop, since the send is a single call and this class holds no share state.
     */
    @Override
    public void stopShare() {
    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {

    }

}
