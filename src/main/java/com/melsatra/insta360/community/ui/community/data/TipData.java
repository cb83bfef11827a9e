/*
 * Shows one fixed text tip: the constructor wraps the given string once in a TipInfo that has no
 * setter, so the tip text cannot change afterwards. get returns that same TipInfo for any
 * position, and remove does nothing, which leaves setVisible as the only way to drop the row from
 * the count.
 */
package com.melsatra.insta360.community.ui.community.data;

/**
 * Single-row tip. size() is 1 while visible and 0 otherwise.
 */
public class TipData implements ICommunityData {

    private boolean mIsVisible;
    private TipInfo mTipInfo;

    public TipData(boolean isVisible, String tip) {
        mIsVisible = isVisible;
        mTipInfo = new TipInfo(tip);
    }

    @Override
    public int size() {
        return mIsVisible ? 1 : 0;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        return mTipInfo;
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
        return AdapterData.TYPE_TIP;
    }

    public class TipInfo implements ICommunityDataInfo {

        private String mTip;

        TipInfo(String tip) {
            mTip = tip;
        }

        public String getTip() {
            return mTip;
        }
    }
}
