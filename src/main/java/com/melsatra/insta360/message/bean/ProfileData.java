package com.melsatra.insta360.message.bean;

/**
 * The app profile behind an IM account.
 */
public class ProfileData {

    private Account account;
    private boolean followed;

    public Account getAccount() {
        return account;
    }

    public boolean isFollowed() {
        return followed;
    }

    public static class Account {
        private int id;
        private String nickname;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
