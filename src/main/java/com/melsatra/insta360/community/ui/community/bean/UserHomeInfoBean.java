/*
 * Flattens a user's profile into public fields from one of two sources: a network profile response
 * or a stored Realm user record. The two constructors fill mostly the same fields, but not all of
 * them. followerCount and postCount are set only from the network account, so they stay 0 when the
 * bean is built from the database.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360.community.model.network.result.GetProfileResultData;

public class UserHomeInfoBean {

    public int mUserId;

    public boolean mIsOfficial;

    public String mUserName;

    public String mNickName;

    public String mDescription;

    public String mAvatarUrl;

    public int mSex;

    public long mLikedCount;

    public long mLikingCount;

    public long mFollowingCount;

    public long mFollowerCount;

    public long mPostsCount;

    public String email;

    public String mBindName;

    public String mPlatform;

    public int followState;

    public int followerCount;

    public int postCount;

    public String fbPage;

    public String type;

    /**
     * The account and counts blocks are read with no null checks, so the response must carry both.
     * Only the bind block may be absent.
     */
    public UserHomeInfoBean(GetProfileResultData getProfileResultData) {
        mUserId = getProfileResultData.account.id;
        mIsOfficial = getProfileResultData.account.is_official;
        mUserName = getProfileResultData.account.username;
        mNickName = getProfileResultData.account.nickname;
        mDescription = getProfileResultData.account.description;
        mAvatarUrl = getProfileResultData.account.avatar;
        mSex = getProfileResultData.account.gender;

        // The m-prefixed counters come from the counts block. followerCount and postCount further
        // down come from the account block, and the two sets are stored separately rather than
        // merged.
        mLikedCount = getProfileResultData.counts.got_like;
        mLikingCount = getProfileResultData.counts.like;
        mFollowingCount = getProfileResultData.counts.follows;
        mFollowerCount = getProfileResultData.counts.follower;
        mPostsCount = getProfileResultData.counts.post;

        email = getProfileResultData.account.username;
        followState = getProfileResultData.account.follow_state;

        followerCount = getProfileResultData.account.follower;
        postCount = getProfileResultData.account.public_post;

        fbPage = getProfileResultData.account.fb_page;
        type = getProfileResultData.account.type;
        // Without a bind block, mBindName and mPlatform stay null.
        if (getProfileResultData.bind != null) {
            mBindName = getProfileResultData.bind.bind_name;
            mPlatform = getProfileResultData.bind.platform;
        }
    }

    /**
     * The Realm record is read through its realmGet$ accessors. Here likes fills mLikedCount and
     * favoritePost fills mLikingCount.
     */
    public UserHomeInfoBean(DBUserInfo userInfo) {
        mUserId = userInfo.realmGet$userId();
        mIsOfficial = userInfo.realmGet$isOfficial();
        mUserName = userInfo.realmGet$userName();
        mNickName = userInfo.realmGet$nickName();
        mDescription = userInfo.realmGet$description();
        mAvatarUrl = userInfo.realmGet$avatarUrl();
        mSex = userInfo.realmGet$sex();

        mLikedCount = userInfo.realmGet$likes();
        mFollowingCount = userInfo.realmGet$follow();
        mFollowerCount = userInfo.realmGet$follower();
        mPostsCount = userInfo.realmGet$postCount();
        mLikingCount = userInfo.realmGet$favoritePost();

        email = userInfo.realmGet$email();
        mBindName = userInfo.realmGet$bindName();
        mPlatform = userInfo.realmGet$platform();
        followState = userInfo.realmGet$follow_state();

        fbPage = userInfo.realmGet$fbPage();
        type = userInfo.realmGet$type();
    }
}
