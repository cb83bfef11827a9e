/*
 * Mutable holder with public fields for a token, name, avatar URL and user data.
 */
package com.melsatra.insta360one2.live;

public class InstaLiveBindProfile{
    public String mToken;
    public String mName;
    public String mAvatarUrl;
    public String mUserData;
}
