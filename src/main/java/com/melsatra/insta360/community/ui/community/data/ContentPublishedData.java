/*
 * Lists published posts as rows, one ContentPublishedInfo per post, in the order they were set or
 * appended. The section is always visible: isVisible returns true, setVisible does nothing, and
 * size is the list length.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class ContentPublishedData implements ICommunityData {

    private List<ContentPublishedInfo> mData;

    public ContentPublishedData() {
        mData = new ArrayList<>();
    }

    public void set(List<Post> posts) {
        mData.clear();
        add(posts);
    }

    public void add(List<Post> posts) {
        // posts is iterated directly, so it must be non-null; a null list throws
        // NullPointerException here.
        for (Post post : posts) {
            mData.add(new ContentPublishedInfo(post));
        }
    }

    @Override
    public int size() {
        return mData.size();
    }

    @Override
    public ICommunityData.ICommunityDataInfo get(int position) {
        return mData.get(position);
    }

    @Override
    public void remove(int position) {
        mData.remove(position);
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_CONTENT_PUBLISHED;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void setVisible(boolean isVisible) {
    }

    public class ContentPublishedInfo implements ICommunityData.ICommunityDataInfo {

        private Post mPost;

        ContentPublishedInfo(Post post) {
            this.mPost = post;
        }

        public Post getPost() {
            return mPost;
        }

        public void setPost(Post post) {
            this.mPost = post;
        }
    }
}
