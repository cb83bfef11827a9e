package com.melsatra.insta360.community.ui.community.data;

/**
 * One section of a community list (posts, banners, footer ...): its rows, whether it shows, its
 * sticky header id and the view type its rows use.
 */
public interface ICommunityData {

    int size();

    ICommunityDataInfo get(int position);

    void remove(int position);

    void setVisible(boolean isVisible);

    boolean isVisible();

    int getHeaderId();

    int getType();

    /**
     * What one row of a section shows.
     */
    interface ICommunityDataInfo {
    }
}
