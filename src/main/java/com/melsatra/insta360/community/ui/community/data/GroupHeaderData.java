/*
 * One section-title row: a GroupHeaderInfo holding a title and a flag for an extra button. size is
 * 1 while visible and 0 when hidden, and get returns the same info object for any position. remove
 * is a no-op, so the header is toggled with setVisible rather than removed.
 */
package com.melsatra.insta360.community.ui.community.data;

public class GroupHeaderData implements ICommunityData {

    private boolean mIsVisible;
    private GroupHeaderInfo mData;

    public GroupHeaderData(boolean isVisible, String title, boolean isExtraBtnVisible) {
        mIsVisible = isVisible;
        mData = new GroupHeaderInfo(title, isExtraBtnVisible);
    }

    @Override
    public int size() {
        return mIsVisible ? 1 : 0;
    }

    @Override
    public GroupHeaderInfo get(int position) {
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
        return AdapterData.TYPE_GROUP_HEADER;
    }

    /**
     * The setters change the shared instance that get returns, so the title and button flag can be
     * updated without rebuilding the header.
     */
    public class GroupHeaderInfo implements ICommunityDataInfo {
        private String mTitle;
        private boolean mIsExtraBtnVisible;

        GroupHeaderInfo(String title, boolean isExtraBtnVisible) {
            mTitle = title;
            mIsExtraBtnVisible = isExtraBtnVisible;
        }
        public void setTitle(String title) {
            mTitle = title;
        }
        public String getTitle() {
            return mTitle;
        }
        public void setExtraBtnVisible(boolean isVisible) {
            mIsExtraBtnVisible = isVisible;
        }
        public boolean isExtraBtnVisible() {
            return mIsExtraBtnVisible;
        }
    }
}
