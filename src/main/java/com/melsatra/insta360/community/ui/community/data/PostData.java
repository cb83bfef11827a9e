/*
 * Keeps post rows together with one display mode chosen at construction. add stamps that mode onto
 * every new PostInfo along with its post, and set clears the rows before adding; getPostList
 * returns the posts in stored order. size reports no rows while the section is invisible, without
 * discarding them. Each PostInfo also carries a title-expanded flag, so expansion state is kept
 * per row on the data object itself.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.view.PostView;

import java.util.ArrayList;
import java.util.List;

public class PostData implements ICommunityData {

    private boolean mIsVisible;
    private PostView.Mode mMode;
    private List<PostInfo> mData;

    public PostData(boolean isVisible, PostView.Mode mode) {
        mIsVisible = isVisible;
        mMode = mode;
        mData = new ArrayList<>();
    }

    @Override
    public int size() {
        return isVisible() ? mData.size() : 0;
    }

    @Override
    public PostInfo get(int position) {
        return mData.get(position);
    }

    @Override
    public void remove(int position) {
        mData.remove(position);
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    public void set(List<Post> postList) {
        mData.clear();
        add(postList);
    }

    public void add(List<Post> postList) {
        // A null list counts as empty, so nothing is appended.
        postList = postList == null ? new ArrayList<>() : postList;
        for(int i = 0; i < postList.size(); i++) {
            // The mode is copied into each row at creation. A later setMode on one PostInfo
            // changes that row only, and the section's own mode has no setter.
            mData.add(new PostInfo(mMode, postList.get(i)));
        }
    }

    public List<Post> getPostList() {
        List<Post> postList = new ArrayList<>();
        for(int i = 0; i < mData.size(); i++) {
            postList.add(mData.get(i).getPost());
        }
        return postList;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_POST;
    }

    public class PostInfo implements ICommunityDataInfo {
        private PostView.Mode mMode;
        private Post mPost;
        private boolean mIsTitleExpanded;
        PostInfo(PostView.Mode mode, Post post) {
            mMode = mode;
            mPost = post;
            // Every newly wrapped post starts collapsed, including posts re-added through set.
            mIsTitleExpanded = false;
        }
        public Post getPost() {
            return mPost;
        }
        public void setPost(Post post) {
            mPost = post;
        }
        public boolean isTitleExpanded() {
            return mIsTitleExpanded;
        }
        public void setTitleExpanded(boolean isTitleExpanded) {
            mIsTitleExpanded = isTitleExpanded;
        }
        public PostView.Mode getMode() {
            return mMode;
        }
        public void setMode(PostView.Mode mode) {
            mMode = mode;
        }
    }
}
