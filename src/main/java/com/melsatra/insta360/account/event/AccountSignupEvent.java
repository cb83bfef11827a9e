package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Holds the sign-up results (uid, avatar, token, password tag or an error message) in public
 * fields filled in after construction.
 */
public class AccountSignupEvent extends BaseEvent {

    public int mUid;
    public String mAvatar;
    public String mToken;
    public String mPasswordTag;
    public String mErrorMsg;

    public AccountSignupEvent(int eventId) {
        super(eventId);
    }
}
