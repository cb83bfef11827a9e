/*
 * Holds the banner section: at most one row, shown only while the section is visible and holds at
 * least one banner. Every position maps to the same BannerInfo, whose pixel size is fixed when the
 * section is built.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.util.CommunityUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerData implements ICommunityData {

    private boolean mIsVisible;
    private BannerInfo mData;

    public BannerData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new BannerInfo();
    }

    @Override
    public int size() {
        // Reports zero rows when hidden or when the banner list is empty, so setting an empty or
        // null list hides the row.
        return (mIsVisible && mData.getBanners().size() > 0) ? 1 : 0;
    }

    @Override
    public BannerInfo get(int position) {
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
        return AdapterData.TYPE_BANNER;
    }

    public class BannerInfo implements ICommunityDataInfo {

        private List<Banner> mBanners;
        private int mBannerWidth;
        private int mBannerHeight;

        BannerInfo() {
            mBanners = new ArrayList<>();
            int widgetWidth = CommunityUtils.getScreenSize()[0];
            // The height keeps a 148:360 ratio to the screen width using integer division, e.g. a
            // width of 1080 gives 444. Both sizes are computed once here and don't follow later
            // screen changes.
            int widgetHeight = widgetWidth * 148 / 360;
            mBannerWidth = widgetWidth;
            mBannerHeight = widgetHeight;
        }

        public List<Banner> getBanners() {
            return mBanners;
        }

        public void setBanners(List<Banner> banners) {
            this.mBanners = banners == null ? new ArrayList<Banner>() : banners;
        }

        public int getBannerWidth() {
            return mBannerWidth;
        }

        public int getBannerHeight() {
            return mBannerHeight;
        }
    }
}
