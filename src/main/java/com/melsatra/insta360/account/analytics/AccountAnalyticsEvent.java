/*
 * Enumerates the account analytics events, each carrying the string id that the analytics
 * framework reads through getEventId.
 */
package com.melsatra.insta360.account.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum  AccountAnalyticsEvent implements IAnalyticsEvent {

    User_LoginSuccess("User_LoginSuccess"),
    User_LoginFailed("User_LoginFailed"),
    User_ClickForgetPwd("User_ClickForgetPwd"),
    User_ResetPwdFailed("User_ResetPwdFailed"),
    User_ResetPwdSuccess("User_ResetPwdSuccess"),
    User_ClickRegister("User_ClickRegister"),
    User_ClickEmailRegister("User_ClickEmailRegister"),
    User_EmailAlreadyRegistered("User_EmailAlreadyRegistered"),
    User_RegisterEmailFailed("User_RegisterEmailFailed"),
    User_RegisterEmailSuccess("User_RegisterEmailSuccess"),
    User_RegisterSuccess("User_RegisterSuccess"),
    
    SettingPage_BindFbAccount("SettingPage_BindFbAccount"),
    SettingPage_BindGoogleAccount("SettingPage_BindGoogleAccount"),
    SettingPage_BindPeriscopeAccount("SettingPage_BindPeriscopeAccount"),
    SettingPage_BindWeiboAccount("SettingPage_BindWeiboAccount"),
    ;

    /**
     * Set once by the constructor. Every constant here passes a string equal to its own name, so
     * User_LoginSuccess reports "User_LoginSuccess". Even so, the reported id comes from this
     * string and not from name().
     */
    private String mEventId;

    AccountAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
