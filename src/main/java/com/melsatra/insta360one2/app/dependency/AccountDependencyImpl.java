/*
 * Implements the account module's dependency interface by forwarding to app-wide services from
 * ApiFactory, the camera singleton and the language setting. Login, logout, login status, profile
 * and name lookups map the account platform enum to a third-party platform. They then pass each
 * callback on to the caller's listener, converting types where they differ, and skip a null
 * listener. The remaining methods translate the camera connection method, pick a tutorial URL by
 * language, open links in WebviewActivity, and copy account fields into the community module's
 * record.
 */
package com.melsatra.insta360one2.app.dependency;

import android.app.Activity;

import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.account.model.InstaAccountBindProfile;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.model.ThirdPlatformAuthProfile;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraUtils;

public class AccountDependencyImpl implements IAccountDependency {

    @Override
    public void login(Activity activity, AccountPlatform accountPlatform, final ILoginListener listener) {
        // Authenticates with the account auth type. On failure the sub-code is dropped, so only
        // the error code and message reach the listener.
        ApiFactory.getInstance().getThirdPlatformApi().authWithPermission(activity, getPlatform(accountPlatform), IThirdPlatformApi.AuthType.Account, new IThirdPlatformApi.IAuthResultListener() {

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(int errorCode, int subCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

        });
    }

    @Override
    public void loginOut(Activity activity, AccountPlatform accountPlatform, final ILogoutListener listener) {
        // Logout revokes the third-party authorization; on failure only the error code is passed
        // on.
        ApiFactory.getInstance().getThirdPlatformApi().cancelAuth(activity, getPlatform(accountPlatform), new IThirdPlatformApi.ICancelAuthResultListener() {

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(int errorCode, int subCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

        });
    }

    @Override
    public boolean isPlatformLogin(AccountPlatform accountPlatform) {
        // Reports whether the mapped third-party platform is currently authorized.
        return ApiFactory.getInstance().getThirdPlatformApi().isAuth(getPlatform(accountPlatform));
    }

    @Override
    public void getProfileInfo(AccountPlatform accountPlatform, final IGetProfileResultListener listener) {
        ApiFactory.getInstance().getThirdPlatformApi().getProfileInfo(getPlatform(accountPlatform), new IThirdPlatformApi.IGetProfileResultListener() {

            @Override
            public void onSuccess(ThirdPlatformAuthProfile profile) {
                // Only avatar URL, name, token and user data are copied from the third-party
                // profile into the account module's bind-profile type.
                InstaAccountBindProfile insta360ThirdPlatformBindProfile = new InstaAccountBindProfile();
                insta360ThirdPlatformBindProfile.mAvatarUrl = profile.mAvatarUrl;
                insta360ThirdPlatformBindProfile.mName = profile.mName;
                insta360ThirdPlatformBindProfile.mToken = profile.mToken;
                insta360ThirdPlatformBindProfile.mUserData = profile.mUserData;
                if (listener != null) {
                    listener.onSuccess(insta360ThirdPlatformBindProfile);
                }
            }

            @Override
            public void onFail(int errorCode, int subCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }

        });
    }

    @Override
    public void getAccountName(AccountPlatform accountPlatform, final IGetAccountNameResultListener listener) {
        // Passes the name through unchanged; on failure only the error code reaches the listener.
        ApiFactory.getInstance().getThirdPlatformApi().getName(getPlatform(accountPlatform), new IThirdPlatformAccount.IGetNameResultListener() {
            @Override
            public void onSuccess(String name) {
                if (listener != null) {
                    listener.onSuccess(name);
                }
            }

            @Override
            public void onFail(int errorCode, int subCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }

        });
    }

    @Override
    public ConnectMethod getConnectMethod() {
        // Maps the camera's connection method one-to-one onto the account module's enum; a value
        // outside the four listed cases returns null.
        switch (One2Camera.getInstance().getConnectMethod()) {
            case NONE:
                return ConnectMethod.NONE;
            case ADAPTER:
                return ConnectMethod.ADAPTER;
            case WIFI_AP:
                return ConnectMethod.WIFI_AP;
            case WIFI_P2P:
                return ConnectMethod.WIFI_P2P;
        }
        return null;
    }

    @Override
    public String getCameraLastConnectedSerial() {
        return One2CameraUtils.getCameraLastConnectedSerial();
    }

    @Override
    public String getSerialTutorialUrl() {
        // Chooses the serial-number tutorial page by the current language: one page for simplified
        // Chinese, one for Japanese, and a shared page for every other language.
        switch (LanguageManager.getInstance().getCurrentLanguage()) {
            case SIMPLIFIED_CHINESE:
                return "https://www.vendor.example/support/supportcourse?post_id=12081";
            case JAPANESE:
                return "https://www.vendor.example/support/supportcourse?post_id=12085";
            default:
                return "https://www.vendor.example/support/supportcourse?post_id=12083";
        }
    }

    @Override
    public void openWebLink(FrameworksActivity activity, String title, String url, boolean needShowWeb) {
        // needShowWeb becomes launch's isShowHelpBottom flag, so false opens the page without the
        // bottom navigation bar.
        WebviewActivity.launch(activity, url, title, needShowWeb);
    }

    @Override
    public void communityAddUserInfoToDB(int cameraType, ApiAccount apiAccount) {
        // Copies the account API model into the community module's record field by field. A field
        // added to either type has to be copied here to reach the database.
        ICommunityApi.AccountInfo accountInfo = new ICommunityApi.AccountInfo();
        accountInfo.is_official = apiAccount.is_official;
        accountInfo.create_time = apiAccount.create_time;
        accountInfo.gender = apiAccount.gender;
        accountInfo.nickname = apiAccount.nickname;
        accountInfo.description = apiAccount.description;
        accountInfo.id = apiAccount.id;
        accountInfo.avatar = apiAccount.avatar;
        accountInfo.source = apiAccount.source;
        accountInfo.username = apiAccount.username;
        accountInfo.password_tag = apiAccount.password_tag;
        accountInfo.followed = apiAccount.followed;
        accountInfo.email = apiAccount.email;
        accountInfo.follow_state = apiAccount.follow_state;
        accountInfo.follower = apiAccount.follower;
        accountInfo.post = apiAccount.post;
        accountInfo.public_post = apiAccount.public_post;
        ApiFactory.getInstance().getCommunityApi().addUserInfoToDB(cameraType, accountInfo);
    }

    @Override
    public boolean isApplyFbPermission() {
        // Both feature switches below are fixed to true for this app.
        return true;
    }

    @Override
    public boolean isNeedSerialAsSignup() {
        return true;
    }

    /**
     * Maps each of the three named account platforms to its third-party counterpart, and any other
     * value falls back to DEFAULT. A null accountPlatform throws NullPointerException at the
     * switch.
     */
    private IThirdPlatformApi.Platform getPlatform(AccountPlatform accountPlatform) {
        switch (accountPlatform) {
            case Facebook:
                return IThirdPlatformApi.Platform.FACEBOOK;
            case Wechat:
                return IThirdPlatformApi.Platform.WECHAT;
            case Weibo:
                return IThirdPlatformApi.Platform.WEIBO;
        }
        return IThirdPlatformApi.Platform.DEFAULT;
    }

}
