/*
 * Represents an account for display. It can be built from a stored DBUser, from a network
 * ApiAccount, from a UserHomeInfoBean, or empty and then filled through setters. Each source fills
 * a different subset of fields, and any field a source does not set stays at its default of 0,
 * false or null. Only the stored-record path substitutes a default type.
 */
package com.melsatra.insta360.community.model.struct;

import android.text.TextUtils;

import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;

public class User {

    private int userId;
    private String username;
    private String avatarUrl;
    /**
     * Copied as an int from the source; its values are not interpreted in this class.
     */
    private int followState;
    private boolean isOfficial;
    private int postCount;
    private String description;
    private int publicPostCount;
    private int followerCount;
    private String fbPage;
    private String type;

    public User() {

    }

    /**
     * Post and follower counts are not stored, so users built this way report 0 for postCount,
     * publicPostCount and followerCount.
     */
    public User(DBUser dbUser) {
        this.userId = dbUser.realmGet$userId();
        this.avatarUrl = dbUser.realmGet$avatarUrl();
        this.username = dbUser.realmGet$userName();
        this.followState = dbUser.realmGet$followState();
        this.isOfficial = dbUser.realmGet$isOfficial();
        this.description = dbUser.realmGet$description();
        this.fbPage = dbUser.realmGet$fbPage();
        // A null or empty stored type becomes "user". The other constructors copy type unchanged,
        // so there it may be null.
        if (TextUtils.isEmpty(dbUser.realmGet$type())) {
            this.type = "user";
        } else {
            this.type = dbUser.realmGet$type();
        }
    }

    public User(ApiAccount apiAccount) {
        this.userId = apiAccount.id;
        this.avatarUrl = apiAccount.avatar;
        // The display name is taken from the account's nickname field.
        this.username = apiAccount.nickname;
        this.followState = apiAccount.follow_state;
        this.followerCount = apiAccount.follower;
        // postCount and publicPostCount both come from public_post, so for network-built users the
        // two are always equal. For example, public_post 12 gives 12 for both.
        this.postCount = apiAccount.public_post;
        this.isOfficial = apiAccount.is_official;
        this.description = apiAccount.description;
        this.publicPostCount = apiAccount.public_post;
        this.fbPage = apiAccount.fb_page;
        this.type = apiAccount.type;
    }

    /**
     * Built from profile-page data. followState, followerCount and publicPostCount are not set and
     * read as 0.
     */
    public User(UserHomeInfoBean mUserHomeInfoBean) {
        this.username = mUserHomeInfoBean.mNickName;
        this.userId = mUserHomeInfoBean.mUserId;
        this.avatarUrl = mUserHomeInfoBean.mAvatarUrl;
        this.isOfficial = mUserHomeInfoBean.mIsOfficial;
        this.description = mUserHomeInfoBean.mDescription;
        this.postCount = mUserHomeInfoBean.postCount;
        this.fbPage = mUserHomeInfoBean.fbPage;
        this.type = mUserHomeInfoBean.type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setOfficial(boolean official) {
        isOfficial = official;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    /**
     * Set only by the ApiAccount constructor or by its setter. Otherwise it is 0.
     */
    public int getPublicPostCount() {
        return publicPostCount;
    }

    public void setPublicPostCount(int publicPostCount) {
        this.publicPostCount = publicPostCount;
    }

    /**
     * Set only by the ApiAccount constructor or by its setter. Otherwise it is 0.
     */
    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public String getFbPage() {
        return fbPage;
    }

    public void setFbPage(String fbPage) {
        this.fbPage = fbPage;
    }

    /**
     * Overwrites the type as given, with no default. Unlike the DBUser constructor, an empty value
     * is kept as is.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
