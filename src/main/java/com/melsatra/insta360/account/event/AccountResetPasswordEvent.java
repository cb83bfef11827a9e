package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Holds the uid, token, password tag, account, avatar and an error message for a password reset,
 * all public and set after construction.
 */
public class AccountResetPasswordEvent extends BaseEvent {

    public int mUid;
    public String mToken;
    public String mPasswordTag;
    public String mAccount;
    public String mAvatar;
    public String mErrorMsg;

    public AccountResetPasswordEvent(int eventId) {
        super(eventId);
    }
}
