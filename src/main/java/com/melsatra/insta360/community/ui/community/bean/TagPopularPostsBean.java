/*
 * Converts a tag's popular posts into Post objects and keeps the id of the last one as the current
 * id, which stays null when the result holds no posts.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetTagPopularPostsResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class TagPopularPostsBean {

    private List<Post> mPosts;
    private String mCurrentId;

    public TagPopularPostsBean(GetTagPopularPostsResultData data) {
        mPosts = new ArrayList<>();
        for (ApiPost post : data.apiPosts) {
            mPosts.add(new Post(post));
        }
        if (mPosts.size() > 0) {
            // With five posts this is the id of the post at index 4.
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
