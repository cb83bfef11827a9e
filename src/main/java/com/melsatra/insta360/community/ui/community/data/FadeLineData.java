/*
 * Supplies one fade-line row with no data: size is always 1, get returns the same empty
 * FadeLineInfo, and setVisible is ignored.
 */
package com.melsatra.insta360.community.ui.community.data;

public class FadeLineData implements ICommunityData {

    private FadeLineInfo mFadeLineInfo;

    public FadeLineData() {
        mFadeLineInfo = new FadeLineInfo();
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public ICommunityData.ICommunityDataInfo get(int position) {
        return mFadeLineInfo;
    }

    @Override
    public void remove(int position) {

    }

    @Override
    public void setVisible(boolean isVisible) {

    }

    @Override
    public boolean isVisible() {
        // Always reports not visible even though size stays 1, so code reading isVisible sees
        // false while the row still counts.
        return false;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int getType() {
        return AdapterData.TYPE_FADE_LINE;
    }

    public class FadeLineInfo implements ICommunityDataInfo {

    }
}
