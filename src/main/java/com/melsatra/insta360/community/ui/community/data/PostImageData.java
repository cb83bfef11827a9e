/*
 * Post rows for image display, each built with the section's select mode and display mode plus its
 * post, with a selected flag that starts false. set clears the rows and then calls add;
 * getPostList returns the posts in stored order. Unlike the fixed sections, getHeaderId returns
 * the value passed to the constructor instead of -1. size is 0 while hidden even though the rows
 * are kept.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.view.PostImageView;

import java.util.ArrayList;
import java.util.List;

public class PostImageData implements ICommunityData {

    private boolean mIsVisible;
    private PostImageView.SelectMode mSelectMode;
    private PostImageView.Mode mMode;
    private List<PostImageInfo> mData;
    private int mHeaderId;

    public PostImageData(boolean isVisible, PostImageView.SelectMode selectMode, PostImageView.Mode mode, int headerType) {
        mIsVisible = isVisible;
        mSelectMode = selectMode;
        mMode = mode;
        mData = new ArrayList<>();
        // Stored unchanged and reported by getHeaderId.
        mHeaderId = headerType;
    }

    @Override
    public int size() {
        return mIsVisible ? mData.size() : 0;
    }

    @Override
    public PostImageInfo get(int position) {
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

    @Override
    public int getHeaderId() {
        return mHeaderId;
    }

    public void set(List<Post> postList) {
        mData.clear();
        add(postList);
    }

    public void add(List<Post> postList) {
        // A null list is treated as empty.
        postList = postList == null ? new ArrayList<>() : postList;
        for(int i = 0; i < postList.size(); i++) {
            // Each row gets the section's select and display modes at the moment it is added. Rows
            // can change their select mode individually through setSelectMode.
            mData.add(new PostImageInfo(mSelectMode, mMode, postList.get(i)));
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
    public int getType() {
        return AdapterData.TYPE_POST_IMAGE;
    }

    /**
     * The display mode is fixed per row: it has a getter but no setter.
     */
    public class PostImageInfo implements ICommunityDataInfo {
        private PostImageView.Mode mMode;
        private PostImageView.SelectMode mSelectMode;
        private Post mPost;
        private boolean mIsSelected;
        PostImageInfo(PostImageView.SelectMode selectMode, PostImageView.Mode mode, Post post) {
            mMode = mode;
            mSelectMode = selectMode;
            mPost = post;
            // Rows start unselected, so calling set again drops any selection, because the old row
            // objects are discarded.
            mIsSelected = false;
        }
        public Post getPost() {
            return mPost;
        }
        public void setPost(Post post) {
            mPost = post;
        }
        public boolean isSelected() {
            return mIsSelected;
        }
        public void setSelected(boolean isSelected) {
            mIsSelected = isSelected;
        }
        public PostImageView.SelectMode getSelectMode() {
            return mSelectMode;
        }
        public void setSelectMode(PostImageView.SelectMode selectMode) {
            mSelectMode = selectMode;
        }
        public PostImageView.Mode getMode() {
            return mMode;
        }
    }
}
