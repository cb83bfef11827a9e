/*
 * Converts one page of the user's unlisted shares into Post objects, in result order, and keeps
 * the page number reported by that result.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.ListMyUnlistShareResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class ContentPublishedsBean {

    private List<Post> mPosts;
    private int mPage;

    public ContentPublishedsBean(ListMyUnlistShareResultData data) {
        mPosts = new ArrayList<>();
        for (ApiPost post : data.list) {
            mPosts.add(new Post(post));
        }
        // Taken as is from the result, whether or not the list was empty.
        mPage = data.page_number;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }
}
