/*
 * Holds the outcome of a bound-account sign-in in public fields that are filled in after
 * construction.
 */
package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AccountBindSignInEvent extends BaseEvent {

    public int mUid;
    public String mAccount;
    public String mAvatar;
    public String mBindName;
    public String mToken;
    public String mPasswordTag;

    public AccountBindSignInEvent(int eventId) {
        super(eventId);
    }
}
