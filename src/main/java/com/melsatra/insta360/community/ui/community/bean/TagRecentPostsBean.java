/*
 * Converts a tag's recent-posts response into Post objects in response order and keeps the id of
 * the last post. getPosts returns the internal list itself, not a copy.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetTagRecentPostsResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class TagRecentPostsBean {

    private List<Post> mPosts = new ArrayList<>();

    private String mCurrentId;

    public TagRecentPostsBean(GetTagRecentPostsResultData getTagRecentPostsResultData) {
        for (ApiPost apiPost : getTagRecentPostsResultData.apiPosts) {
            mPosts.add(new Post(apiPost));
        }
        // Only a non-empty list sets mCurrentId. With no posts it stays null, so callers must
        // handle null.
        if (mPosts.size() != 0) {
            mCurrentId = mPosts.get(mPosts.size() - 1).getId();
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public String getCurrentId() {
        return mCurrentId;
    }
}
