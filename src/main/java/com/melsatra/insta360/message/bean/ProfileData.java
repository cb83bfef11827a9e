package com.melsatra.insta360.message.bean;

/**
 * The app profile behind an IM account. The fields are public for the JSON converter.
 */
public class ProfileData {

    public Account account;
    public boolean followed;

    public Account getAccount() {
        return account;
    }

    public boolean isFollowed() {
        return followed;
    }

    public static class Account {
        public int id;
        public String nickname;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
