package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Holds the sign-in results (uid, avatar, token, password tag or an error message) in public
 * fields filled in after construction.
 */
public class AccountSignInEvent extends BaseEvent {

    public int mUid;
    public String mAvatar;
    public String mToken;
    public String mPasswordTag;
    public String mErrorMsg;

    public AccountSignInEvent(int eventId) {
        super(eventId);
    }
}
