/*
 * Turns one page of a user's liked posts into Post objects in response order and records the page
 * number that came with them. getPosts returns the internal list itself.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.ListUserLikeShareResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class UserLikePostsBean {
    private List<Post> mPosts = new ArrayList<>();

    private int mPage;

    public UserLikePostsBean(ListUserLikeShareResultData listUserLikeShareResultData) {
        for (ApiPost apiPost : listUserLikeShareResultData.postList) {
            mPosts.add(new Post(apiPost));
        }
        mPage = listUserLikeShareResultData.page_number;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }
}
