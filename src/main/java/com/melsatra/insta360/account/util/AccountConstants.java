/*
 * Groups the account module's fixed values into nested holder classes: request codes and result
 * codes exchanged between screens, string tags and event ids, preference keys, extra keys and
 * numeric error codes. None of it has behaviour; other code compares against these values, so
 * changing a number or string changes what every caller matches.
 */
package com.melsatra.insta360.account.util;

/**
 * Never instantiated for its values; every member is a static final constant inside a static
 * nested class, read as AccountConstants.Group.NAME.
 */
public class AccountConstants {

    // Request code
    public static class RequestCode {
        // signin
        public static final int START_SIGNIN = 1009;
        // 绑定邮箱（需要填密码）
        public static final int START_BIND_EMAIL_WITH_PWD = 1010;
        // 绑定邮箱（不需要填密码）
        public static final int START_BIND_MAIL = 1011;

        /**
         * Request codes run from 1009 to 1016 and must stay distinct from each other so a
         * returning result can be told apart by its request code.
         */
        public static final int START_RESET_PASSWORD = 1012;
        //SignupIndexActivity
        public static final int START_SIGNUP_INDEX = 1013;
        //SignUpActivity
        public static final int START_SIGNUP = 1014;
        //SignUpSuccessActivity
        public static final int START_SIGNUP_SUCCESS = 1015;

        /**
         * The numbers 1009 to 1012 also appear in ResultCode, so a request code and a result code
         * must only be compared against values of their own kind.
         */
        public static final int START_SUCCESS = 1016;
    }

    // Result code
    public static class ResultCode {

        // 账号登录成功
        public static final int SIGNIN_SUCCESS = 1007;
        // 绑定邮箱成功
        public static final int BIND_EMAIL_SUCCESS = 1008;
        //重置密码成功
        public static final int RESET_PASSWORD_SUCCESS = 1009;
        //手机号或邮箱绑定账号
        public static final int SIGNUP_BINDED = 1010;
        //账号已存在
        public static final int SIGNUP_ACCOUNT_EXIST = 1011;
        //注册成功
        public static final int SIGNUP_SUCCESS = 1012;
        //第三方平台直接登录
        public static final int SIGNUP_THIRD_PLATFORM_SIGNIN = 1018;
        //发布动态成功
        public static final int SHARE_POST_SUCCESS = 1019;

    }

    /**
     * Mixes string tags with two negative int event ids, so an event id here stays clear of the
     * positive request and result codes above.
     */
    public static class Constants {
        public static final String GRANT_TYPE = "authorization_code";
        public static final String ACTIVITY_SIGNUP = "activity_signup";
        public static final String ACTIVITY_RESET_PASSWORD_VALIDATION = "activity_reset_password_validation";
        public static final String FORGET_ACCOUNT_PASSWORD = "forgetAccountPassword";
        public static final String LOGIN_TYPE_BIND = "bind";
        public static final String LOGIN_TYPE_SIGNUP = "signup";

        //获取到token登录状态改变
        public static final int EVENT_ID_LOGIN_USER_STATUS_CHANGE = -121;
        //定位状态发生变化
        public static final int EVENT_ID_LOCATION_STATUS_CHANGE = -122;
    }

    /**
     * Key names under which account and mainland data are saved in preferences; a changed string
     * no longer finds values written under the old one.
     */
    public static class SharePreferenceKey {
        public static final String APP_LOGIN_USER_ACCOUNT = "app_login_user_account";
        public static final String APP_MAINLAND_INFO = "app_mainland_info";
    }

    /**
     * ErrorCodeUtils matches only ACCOUNT_NOT_FOUND and INVALID_PASSWORD from this class by name;
     * every other value here, including ACCOUNT_BINDED and all negative codes, falls to its
     * generic api_error message.
     */
    public static class ErrorCode {
        //账号不存在
        public static final int ACCOUNT_NOT_FOUND = 1001;
        //密码不正确
        public static final int INVALID_PASSWORD = 1002;
        //账号已绑定
        public static final int ACCOUNT_BINDED = 1009;

        //微信登录授权取消
        public static final int ACCOUNT_WECHAT_AUTH_CANCEL = -2;
        //第三方登录授权取消
        public static final int THIRD_PARTY_LOGIN_AUTH_CANCEL = -18000;
        //账号解绑取消
        public static final int ACCOUNT_BIND_CANCEL = -19000;
        //账户解绑失败
        public static final int ACCOUNT_UNBIND_FAIL = -19001;
        //账户解绑中
        public static final int ACCOUNT_UNBINDING = -19002;
        //检测序列号失败
        public static final int CHECK_SERIAL_FAIL = -19003;

        //平台未授权，没有拿到token
        public static final int AUTHORIZE_WEIBO_FAIL = -30001;
    }

    /**
     * WEIBO_USER_NAME and LOGIN_USER_PASSWORD_TAG differ from their constant names while the other
     * keys equal theirs, so writers and readers must use the constant rather than retyping the
     * literal.
     */
    public static class Key {
        public static final String WEIBO_USER_NAME = "userName";
        public static final String LOGIN_USER_AVATAR_URL = "LOGIN_USER_AVATAR_URL";
        public static final String LOGIN_USER_UID = "LOGIN_USER_UID";
        public static final String LOGIN_USER_ACCOUNT = "LOGIN_USER_ACCOUNT";
        public static final String LOGIN_USER_TOKEN = "LOGIN_USER_TOKEN";
        public static final String LOGIN_USER_PASSWORD_TAG = "password_tag";
    }


}
