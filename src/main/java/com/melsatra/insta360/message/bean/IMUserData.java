package com.melsatra.insta360.message.bean;

/**
 * A user's IM account and the token it logs in with. The fields are public for the JSON
 * converter.
 */
public class IMUserData {

    public String accid;
    public String token;

    public String getAccid() {
        return accid;
    }

    public String getToken() {
        return token;
    }
}
