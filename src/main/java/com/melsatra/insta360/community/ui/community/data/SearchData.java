/*
 * A single row with no content: SearchInfo has no fields and serves only as the item get returns
 * for any position. size is 1 while visible and 0 otherwise. remove does nothing, so the row is
 * shown or hidden only through setVisible.
 */
package com.melsatra.insta360.community.ui.community.data;

public class SearchData implements ICommunityData {

    private boolean mIsVisible;
    private SearchInfo mData;

    public SearchData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new SearchInfo();
    }

    @Override
    public int size() {
        return mIsVisible ? 1 : 0;
    }

    @Override
    public SearchInfo get(int position) {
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
        return AdapterData.TYPE_SEARCH;
    }

    public class SearchInfo implements ICommunityDataInfo {
    }
}
