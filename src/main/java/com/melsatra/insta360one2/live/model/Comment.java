/*
 * Plain holder for one live comment; setters fill each field from a parsed response, and callers
 * read back the message and the user name.
 */
package com.melsatra.insta360one2.live.model;

/**
 * One comment on a live video, as the Graph API lists it.
 */
public class Comment {
    /**
     * Kept as the String it is given; nothing here parses it into a time.
     */
    private String createdTime;
    private String message;
    private String messageId;
    private String userId;
    private String userName;

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
