package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Holds the uid, account, avatar, token, bound name, platform and password tag of a bind, all as
 * public fields set after construction.
 */
public class AccountDoBindEvent extends BaseEvent {

    public int mUid;
    public String mAccount;
    public String mAvatar;
    public String mToken;
    public String mBindName;
    public String mPlatform;
    public String mPasswordTag;

    public AccountDoBindEvent(int eventId) {
        super(eventId);
    }
}
