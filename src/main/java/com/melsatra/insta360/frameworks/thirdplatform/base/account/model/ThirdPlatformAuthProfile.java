/*
 * Holds a third-party sign-in result as public fields: token, platform user id, name, avatar URL
 * and extra user data.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.account.model;

public class ThirdPlatformAuthProfile {

    public String mToken;
    public String mId; //platform userId
    public String mName;
    public String mAvatarUrl;
    public String mUserData;

}
