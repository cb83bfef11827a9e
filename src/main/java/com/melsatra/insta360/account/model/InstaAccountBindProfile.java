/*
 * Plain holder of four public string fields with no behaviour.
 */
package com.melsatra.insta360.account.model;

public class InstaAccountBindProfile {

    public String mAvatarUrl;
    public String mName;
    public String mToken;
    public String mUserData;
}
