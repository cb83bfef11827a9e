package com.melsatra.insta360.community.ui.community.bean;

/**
 * One row of a popup menu: its title and icon.
 */
public class MenuItem {

    private String mTitle;
    private int mResourceId;

    public MenuItem(String title, int resourceId) {
        mTitle = title;
        mResourceId = resourceId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
