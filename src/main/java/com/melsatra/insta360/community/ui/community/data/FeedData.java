/*
 * Keeps feed items wrapped in FeedInfo rows that add a per-row title expansion flag, and reports
 * them only while visible. AdapterUtils.setFeedData and addFeedData replace or append the items
 * through set and add.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Feed;

import java.util.ArrayList;
import java.util.List;

public class FeedData implements ICommunityData {

    private boolean mIsVisible;
    private List<FeedInfo> mData;

    public FeedData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new ArrayList<>();
    }

    @Override
    public int size() {
        // A hidden section reports zero rows while keeping its items.
        return isVisible() ? mData.size() : 0;
    }

    @Override
    public FeedInfo get(int position) {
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

    public void set(List<Feed> feeds) {
        // Replacing creates new FeedInfo wrappers, so every title returns to collapsed.
        mData.clear();
        add(feeds);
    }

    public void add(List<Feed> feeds) {
        // A null list is treated as empty.
        feeds = feeds == null ? new ArrayList<Feed>() : feeds;
        for (int i = 0; i < feeds.size(); i++) {
            mData.add(new FeedInfo(feeds.get(i)));
        }
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_FEED;
    }

    public class FeedInfo implements ICommunityDataInfo {

        private Feed mFeed;
        /**
         * The expansion flag lives on the wrapper, not on the Feed, so it survives appends but is
         * lost when the section is replaced.
         */
        private boolean mIsTitleExpanded;

        FeedInfo(Feed feed) {
            mFeed = feed;
            this.mIsTitleExpanded = false;
        }

        public Feed getFeed() {
            return mFeed;
        }

        public boolean isTitleExpanded() {
            return mIsTitleExpanded;
        }

        public void setTitleExpanded(boolean expanded) {
            mIsTitleExpanded = expanded;
        }
    }
}
