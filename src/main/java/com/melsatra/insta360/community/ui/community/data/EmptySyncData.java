/*
 * Holds a second placeholder row under KEY_EMPTY_SYNC, built like EmptyData but without extra
 * button text: one row while visible, backed by a single EmptySyncInfo.
 * AdapterUtils.setEmptySyncData only toggles its visibility, so its status stays EMPTY unless
 * setStatus is called.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.frameworks.ui.widget.EmptyView;

public class EmptySyncData implements ICommunityData {

    private boolean mIsVisible;
    private EmptySyncInfo mData;

    public EmptySyncData(boolean isVisible, int height) {
        mIsVisible = isVisible;
        // Status starts as EMPTY with the caller's height.
        mData = new EmptySyncInfo(EmptyView.Status.EMPTY, height);
    }

    @Override
    public int size() {
        // Size follows only the visible flag, and get ignores its position.
        return mIsVisible ? 1 : 0;
    }

    @Override
    public EmptySyncInfo get(int position) {
        return mData;
    }

    @Override
    public void remove(int position) {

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
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_EMPTY_SYNC;
    }

    public class EmptySyncInfo implements ICommunityDataInfo {

        private int mHeight;
        private EmptyView.Status mStatus;

        EmptySyncInfo(EmptyView.Status status, int height) {
            mStatus = status;
            mHeight = height;
        }

        public EmptyView.Status getStatus() {
            return mStatus;
        }

        public void setStatus(EmptyView.Status status) {
            mStatus = status;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(int height) {
            mHeight = height;
        }
    }
}
