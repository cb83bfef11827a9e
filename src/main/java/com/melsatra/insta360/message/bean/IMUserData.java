package com.melsatra.insta360.message.bean;

/**
 * A user's IM account and the token it logs in with.
 */
public class IMUserData {

    private String accid;
    private String token;

    public String getAccid() {
        return accid;
    }

    public String getToken() {
        return token;
    }
}
