/*
 * Holds the data of one About row. Each setter returns this, so a row can be built in one chained
 * expression. Taps reach the listener through onItemClick.
 */
package com.melsatra.insta360one2.setting.item;

/**
 * Row of the About list: a title, a value, an optional arrow and red dot.
 */
public class AboutSettingItem implements SettingItem {

    private String mTitle;
    private String mValue;
    private boolean mShowArrow;
    private boolean mIsShowRedDot;
    /**
     * Optional; while it is null, onItemClick does nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public String getTitle() {
        return mTitle;
    }

    public AboutSettingItem setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getValue() {
        return mValue;
    }

    public AboutSettingItem setValue(String value) {
        mValue = value;
        return this;
    }

    public boolean isShowArrow() {
        return mShowArrow;
    }

    public AboutSettingItem setShowArrow(boolean showArrow) {
        mShowArrow = showArrow;
        return this;
    }

    public boolean isShowRedDot() {
        return mIsShowRedDot;
    }

    public AboutSettingItem setShowRedDot(boolean isShowRedDot) {
        mIsShowRedDot = isShowRedDot;
        return this;
    }

    public AboutSettingItem setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Passes the position given by the caller straight to the listener, unchanged.
     */
    public void onItemClick(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
    }
}
