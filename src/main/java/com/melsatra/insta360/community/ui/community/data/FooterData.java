/*
 * Single footer row whose only state is a FooterInfo holding a FooterView status and a background
 * color. Both constructors start the status at LOADING. Callers then change the status or color on
 * the object returned by get, which is the same instance for any position. size is 1 when visible
 * and 0 otherwise, and remove does nothing, because the row is never deleted, only hidden.
 */
package com.melsatra.insta360.community.ui.community.data;

import android.graphics.Color;

import com.melsatra.insta360.community.ui.community.view.FooterView;

public class FooterData implements ICommunityData {

    private boolean mIsVisible;
    private FooterInfo mData;

    public FooterData(boolean isVisible) {
        mIsVisible = isVisible;
        // The one-argument constructor parses a fixed hex color string into an ARGB int for the
        // background.
        mData = new FooterInfo(FooterView.Status.LOADING, Color.parseColor("#F2F2F2"));
    }

    public FooterData(boolean isVisible, int backgroundColor) {
        mIsVisible = isVisible;
        mData = new FooterInfo(FooterView.Status.LOADING, backgroundColor);
    }

    @Override
    public int size() {
        return mIsVisible ? 1 : 0;
    }

    @Override
    public FooterInfo get(int position) {
        return mData;
    }

    @Override
    public void remove(int position) {
        // do nothing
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
        return AdapterData.TYPE_FOOTER;
    }

    public class FooterInfo implements ICommunityDataInfo {
        private FooterView.Status mStatus;
        private int mBackgroundColor;

        FooterInfo(FooterView.Status status, int backgroundColor) {
            this.mStatus = status;
            this.mBackgroundColor = backgroundColor;
        }

        public FooterView.Status getStatus() {
            return mStatus;
        }

        public void setStatus(FooterView.Status status) {
            mStatus = status;
        }

        public int getBackgroundColor() {
            return mBackgroundColor;
        }

        public void setBackgroundColor(int mBackgroundColor) {
            this.mBackgroundColor = mBackgroundColor;
        }
    }
}
