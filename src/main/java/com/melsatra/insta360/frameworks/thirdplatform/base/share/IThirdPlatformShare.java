/*
 * Share contract for platform managers. ThirdPlatformManager checks for it with instanceof, and
 * shareAsResourceWithActivityCallback decides whether resource sharing goes through
 * ThirdPartyActionActivity or is called directly.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.share;

import android.app.Activity;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;

public interface IThirdPlatformShare {

    boolean shareAsResourceWithActivityCallback();

    void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams params, IThirdPlatformApi.IShareResultListener listener);

    void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams params, IThirdPlatformApi.IShareResultListener listener);

    /**
     * The default body is empty, so a platform that does not override it never calls the listener.
     */
    default void shareMiniProgram(Activity activity, IThirdPlatformApi.ShareMiniProgramParams params, IThirdPlatformApi.IShareResultListener listener) {
    }

    void stopShare();
}
