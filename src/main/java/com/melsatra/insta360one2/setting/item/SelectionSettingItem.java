/*
 * Holds one row of a single-choice list, with chained setters. Each item stores only its own
 * checked flag, so keeping just one row checked is up to the code that calls setChecked on the
 * rows.
 */
package com.melsatra.insta360one2.setting.item;

/**
 * Row of a single-choice list: a primary and an optional secondary text, and a check mark on the
 * chosen row.
 */
public class SelectionSettingItem implements SettingItem {

    private String mPrimaryText;
    /**
     * Null until set; a row can be built with the primary text alone.
     */
    private String mSecondaryText;
    private boolean mIsChecked;
    private OnItemClickListener mOnItemClickListener;

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public SelectionSettingItem setPrimaryText(String primaryText) {
        mPrimaryText = primaryText;
        return this;
    }

    public String getSecondaryText() {
        return mSecondaryText;
    }

    public SelectionSettingItem setSecondaryText(String secondaryText) {
        mSecondaryText = secondaryText;
        return this;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public SelectionSettingItem setChecked(boolean checked) {
        mIsChecked = checked;
        return this;
    }

    public SelectionSettingItem setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Forwards the position unchanged, and only when a listener has been set.
     */
    public void onItemClick(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
    }
}
