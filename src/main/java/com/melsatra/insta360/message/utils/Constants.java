package com.melsatra.insta360.message.utils;

public class Constants {

    /**
     * An IM account is this prefix followed by the user's id in the app.
     */
    public static final String ACCID_PREFIX = "insta_";

    /**
     * Local broadcast sent whenever the unread count of the sessions changes. The app's community
     * part listens for it under ICommunityDependency.getMessageCountBroadcastAction.
     */
    public static final String SESSION_UNREAD_UPDATE_ACTION = "session_unread_update_action";
}
