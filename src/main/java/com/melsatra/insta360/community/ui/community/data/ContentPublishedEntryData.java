/*
 * Describes a single entry row with no data: size is always 1 and get always returns null. The
 * visible flag starts false and is stored, but size does not read it.
 */
package com.melsatra.insta360.community.ui.community.data;

public class ContentPublishedEntryData implements ICommunityData {

    private boolean mVisible = false;

    @Override
    public int size() {
        return 1;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        return null;
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_CONTENT_PUBLISHED_ENTRY;
    }

    @Override
    public void remove(int position) {

    }
}
