/*
 * Models a placeholder row: one row while visible and none while hidden, always backed by the same
 * EmptyInfo. AdapterUtils.setEmptyData switches its visibility and status.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.frameworks.ui.widget.EmptyView;

public class EmptyData implements ICommunityData {

    private boolean mIsVisible;
    private EmptyInfo mData;

    public EmptyData(boolean isVisible, int height) {
        mIsVisible = isVisible;
        // Starts in EMPTY status with the caller's height; AdapterUtils.getDefaultEmptyHeight
        // computes a full-screen value.
        mData = new EmptyInfo(EmptyView.Status.EMPTY, height);
    }

    @Override
    public int size() {
        return mIsVisible ? 1 : 0;
    }

    @Override
    public EmptyInfo get(int position) {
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
        return AdapterData.TYPE_EMPTY;
    }

    public class EmptyInfo implements ICommunityDataInfo {

        private int mHeight;
        private EmptyView.Status mStatus;
        /**
         * There is no extra button text until setExtraBtnText is called.
         */
        private String mExtraBtnText = null;

        EmptyInfo(EmptyView.Status status, int height) {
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

        public void setExtraBtnText(String text) {
            mExtraBtnText = text;
        }

        public String getExtraBtnText() {
            return mExtraBtnText;
        }
    }
}
