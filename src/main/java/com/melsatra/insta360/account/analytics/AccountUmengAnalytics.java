/*
 * Static helpers that turn account actions into counts on UmengAnalytics, using the
 * AccountAnalyticsEvent constants. The failure helpers wrap the given reason in a one-entry map
 * under the key "error", and countSignupSuccessWay records the platform under "way". The remaining
 * helpers send the bare event, and no state is kept between calls.
 */
package com.melsatra.insta360.account.analytics;

import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.HashMap;

public class AccountUmengAnalytics {

    /**
     * String values callers can pass as the error argument of the failure helpers; for example,
     * countLoginFail(NETWORK_ERROR) records error=NetworkError.
     */
    public static final String NETWORK_ERROR = "NetworkError";
    public static final String PASSWORD_FORMAT_ERROR = "PasswordFormatError";
    public static final String EMAIL_FORMAT_ERROR = "EmailFormatError";


    public static void countLoginSuccess() {
        UmengAnalytics.count(AccountAnalyticsEvent.User_LoginSuccess);
    }

    public static void countLoginFail(String error) {
        // A fresh map is built on every call, and a null error is stored as a null value because
        // HashMap permits it.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("error", error);
        UmengAnalytics.count(AccountAnalyticsEvent.User_LoginFailed, hashMap);
    }

    public static void countForgetPwd() {
        UmengAnalytics.count(AccountAnalyticsEvent.User_ClickForgetPwd);
    }

    public static void countResetPwdFail(String error) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("error", error);
        UmengAnalytics.count(AccountAnalyticsEvent.User_ResetPwdFailed, hashMap);
    }

    public static void countResetPwdSuccess() {
        UmengAnalytics.count(AccountAnalyticsEvent.User_ResetPwdSuccess);
    }

    public static void countSignup() {
        UmengAnalytics.count(AccountAnalyticsEvent.User_ClickEmailRegister);
    }

    public static void countSignupWithEmail() {
        UmengAnalytics.count(AccountAnalyticsEvent.User_ClickRegister);
    }

    public static void countEmailAlreadySignup() {
        UmengAnalytics.count(AccountAnalyticsEvent.User_EmailAlreadyRegistered);
    }

    public static void countSignupWithEmailSuccess() {
        UmengAnalytics.count(AccountAnalyticsEvent.User_RegisterEmailSuccess);
    }

    public static void countSignupWithEmailFail(String error) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("error", error);
        UmengAnalytics.count(AccountAnalyticsEvent.User_RegisterEmailFailed, map);
    }

    public static void countSignupSuccessWay(ThirdPartyLoginManager.LoginPlatform way) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Uses name() of the lowercase enum constant, so LoginPlatform.facebook is counted as
        // way=facebook. A null way throws NullPointerException here, before anything is counted.
        map.put("way", way.name());
        UmengAnalytics.count(AccountAnalyticsEvent.User_RegisterSuccess, map);
    }

    public static void settingBindAccount(IAccountDependency.AccountPlatform platform) {
        // Only Facebook and Weibo have a case, so any other platform passes through without a
        // count. A null platform throws NullPointerException at the switch.
        switch (platform) {
            case Facebook: settingBindFbAccount(); break;
            case Weibo: settingBindWeiboAccount(); break;
        }
    }

    private static void settingBindFbAccount() {
        UmengAnalytics.count(AccountAnalyticsEvent.SettingPage_BindFbAccount);
    }

    private static void settingBindWeiboAccount() {
        UmengAnalytics.count(AccountAnalyticsEvent.SettingPage_BindWeiboAccount);
    }
}
