/*
 * Operations the host app supplies and Account delegates to: platform login and logout, profile
 * and account-name lookups, and storing user info. It also exposes host settings, a web-link
 * opener and the camera connection method. Results of asynchronous calls come back through the
 * listener interfaces declared here, each with a success callback and an error callback that
 * carries a code.
 */
package com.melsatra.insta360.account;

import android.app.Activity;

import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.account.model.InstaAccountBindProfile;
import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

public interface IAccountDependency extends IDependency {

    boolean isPlatformLogin(AccountPlatform platform);

    void login(Activity activity, AccountPlatform platform, ILoginListener listener);

    void loginOut(Activity activity, AccountPlatform platform, ILogoutListener listener);

    void getProfileInfo(AccountPlatform platform, IGetProfileResultListener listener);

    /**
     * The eventId is passed through unchanged from Account.communityAddUserInfoToDB.
     */
    void communityAddUserInfoToDB(int eventId, ApiAccount mAccountData);

    void getAccountName(AccountPlatform platform, IGetAccountNameResultListener listener);

    //true: need also fill serial; false: do not need
    boolean isNeedSerialAsSignup();

    boolean isApplyFbPermission();

    String getSerialTutorialUrl();

    void openWebLink(FrameworksActivity mActivity, String url, String title, boolean needToolbar);

    ConnectMethod getConnectMethod();

    enum ConnectMethod {
        NONE, WIFI_AP, WIFI_P2P, ADAPTER,
    }

    enum AccountPlatform {
        /**
         * Each constant's display name is looked up once, when the enum class is initialised, so
         * later locale changes do not update it.
         */
        Facebook(FrameworksStringUtils.getInstance().getString(R.string.facebook_title)),
        Weibo(FrameworksStringUtils.getInstance().getString(R.string.weibo_title)),
        Wechat(FrameworksStringUtils.getInstance().getString(R.string.weixin_title));
        String name;

        AccountPlatform(String name) {
            this.name = name;
        }
    }

    interface ILoginListener {
        void onSuccess();

        void onCancel();

        /**
         * Unlike the other error callbacks, this one also carries a message along with the type.
         */
        void onError(int type, String msg);
    }

    interface ILogoutListener {
        void onSuccess();

        void onCancel();

        void onError(int errorCode);
    }

    interface IGetProfileResultListener {
        void onSuccess(InstaAccountBindProfile mProfile);

        void onError(int errorCode);
    }

    interface IGetAccountNameResultListener {
        void onSuccess(String name);

        void onError(int errorCode);
    }

    String getCameraLastConnectedSerial();


}
