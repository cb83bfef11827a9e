/*
 * Builds the post list for a user's home screen from one of several sources and carries paging
 * info with it. That info is the page number, the total count and, when popular posts are merged
 * in, how many of them lead the list. After construction, setUser gives an author to any post that
 * lacks one.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.network.result.GetUserPopularShareResultData;
import com.melsatra.insta360.community.model.network.result.ListMyShareResultData;
import com.melsatra.insta360.community.model.network.result.ListUserShareResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class UserHomePostsBean {
    private List<Post> mPosts = new ArrayList<>();

    private int mPage;

    /**
     * Stays 0 except in the constructor that merges in popular posts.
     */
    private int mPopularSize = 0;

    private long mTotalCount;

    public UserHomePostsBean(ListMyShareResultData listMyShareResultData) {
        for (ApiPost apiPost : listMyShareResultData.postList) {
            mPosts.add(new Post(apiPost));
        }
        mPage = listMyShareResultData.page_number;
        mTotalCount = listMyShareResultData.total_count;
    }

    public UserHomePostsBean(ListUserShareResultData listUserShareResultData) {
        for (ApiPost apiPost : listUserShareResultData.postList) {
            mPosts.add(new Post(apiPost));
        }
        mPage = listUserShareResultData.page_number;
        mTotalCount = listUserShareResultData.total_count;
    }

    public UserHomePostsBean(ListUserShareResultData listUserShareResultData,
                             GetUserPopularShareResultData getUserPopularShareResultData) {
        // Popular posts go first and the regular page follows, so the first mPopularSize entries
        // are the popular ones. For example, 3 popular and 10 regular posts give a 13-item list
        // with the popular posts at indices 0 to 2.
        for (ApiPost apiPost : getUserPopularShareResultData.list) {
            mPosts.add(new Post(apiPost));
        }
        for (ApiPost apiPost : listUserShareResultData.postList) {
            mPosts.add(new Post(apiPost));
        }

        mPopularSize = getUserPopularShareResultData.list.size();

        mPage = listUserShareResultData.page_number;
        mTotalCount = listUserShareResultData.total_count;
    }

    public UserHomePostsBean(RealmList<DBPost> dbPosts) {
        for (DBPost dbPost : dbPosts) {
            mPosts.add(new Post(dbPost));
        }
        // Stored posts are treated as page 1, and mTotalCount stays 0 until setTotalCount is
        // called.
        mPage = 1;
    }

    public void setUser(UserHomeInfoBean userHomeInfoBean) {
        for (Post post : mPosts) {
            if (post.getUser() == null) {
                // Each post without a user gets its own new User built from the same profile.
                // Posts that already have a user are left alone.
                post.setUser(new User(userHomeInfoBean));
            }
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }

    public int getPopularSize() {
        return mPopularSize;
    }

    public int getTotalCount() {
        // The long total is narrowed to int, so values above Integer.MAX_VALUE do not come back
        // intact.
        return (int) mTotalCount;
    }

    public void setTotalCount(long totalCount) {
        mTotalCount = totalCount;
    }
}
