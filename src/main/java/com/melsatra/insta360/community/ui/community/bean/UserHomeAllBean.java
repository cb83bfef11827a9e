/*
 * Pairs a user's profile with that user's posts for a home screen, built from either stored Realm
 * data or network responses. Each constructor builds the info bean first and then the posts bean.
 * It then calls setUser, so posts that arrived without an author get one built from the profile.
 * That call must come after both beans exist, because it reads the finished info bean and the
 * finished post list.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360.community.model.network.result.GetProfileResultData;
import com.melsatra.insta360.community.model.network.result.GetUserPopularShareResultData;
import com.melsatra.insta360.community.model.network.result.ListMyShareResultData;
import com.melsatra.insta360.community.model.network.result.ListUserShareResultData;

import io.realm.RealmList;

public class UserHomeAllBean {
    private UserHomeInfoBean mUserHomeInfoBean;
    private UserHomePostsBean mUserHomePostsBean;

    public UserHomeAllBean(DBUserInfo userInfo, RealmList<DBPost> dbPosts, long totalCount) {
        mUserHomeInfoBean = new UserHomeInfoBean(userInfo);
        mUserHomePostsBean = new UserHomePostsBean(dbPosts);
        // The Realm-list posts constructor sets no total count, so it is supplied here from the
        // caller's totalCount.
        mUserHomePostsBean.setTotalCount(totalCount);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeAllBean(GetProfileResultData getProfileResultData,
                           ListMyShareResultData listMyShareResultData) {

        mUserHomeInfoBean = new UserHomeInfoBean(getProfileResultData);
        mUserHomePostsBean = new UserHomePostsBean(listMyShareResultData);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeAllBean(GetProfileResultData getProfileResultData,
                           ListUserShareResultData listUserShareResultData,
                           GetUserPopularShareResultData getUserPopularShareResultData) {

        mUserHomeInfoBean = new UserHomeInfoBean(getProfileResultData);
        // In this variant the popular posts are placed ahead of the regular page inside the posts
        // bean, and the number of popular posts is recorded there.
        mUserHomePostsBean = new UserHomePostsBean(listUserShareResultData,
                getUserPopularShareResultData);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }
}
