/*
 * Holds the chosen Facebook live destination: timeline, group or page, with its id, name and extra
 * token.
 */
package com.melsatra.insta360one2.live.liveinfo;

public class FbLiveDetail {

    public GroupKey groupKey;

    public String id;

    public String name;
    /**
     * 非用户Api拿到的AccessToken
     */
    public String extraAccessToken;

    public enum GroupKey {
        TimeLine,
        Group,
        Page
    }
}
