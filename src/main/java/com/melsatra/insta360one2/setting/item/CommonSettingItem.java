/*
 * Holds the display data and callbacks for one general settings row: title, description, tips, and
 * red-dot, arrow and switch flags. Most setters return the item for chaining, but setTitle does
 * not. The two on-methods forward user actions to listeners that may be absent.
 */
package com.melsatra.insta360one2.setting.item;

public class CommonSettingItem implements SettingItem {

    private String mTitle;
    private String mDesc;
    /**
     * Boolean flags default to false, so a row shows no red dot, arrow or switch unless one is
     * set.
     */
    private boolean mIsShowRedDot;
    private String mTips;
    private boolean mShowArrow;
    private boolean mShowSwitcher;
    private boolean mIsSwitcherOn;
    private OnItemClickListener mOnItemClickListener;
    private OnSwitcherCheckChangeListener mOnSwitcherCheckChangeListener;

    /**
     * Receives the new switch state forwarded by onCheckChange.
     */
    public interface OnSwitcherCheckChangeListener {
        void onCheckChange(boolean isCheck);
    }

    /**
     * Only the title is required; every other field stays null or false until set.
     */
    public CommonSettingItem(String title) {
        mTitle = title;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public CommonSettingItem setDesc(String desc) {
        mDesc = desc;
        return this;
    }

    public String getTips() {
        return mTips;
    }

    public CommonSettingItem setTips(String tips) {
        mTips = tips;
        return this;
    }

    public boolean isShowArrow() {
        return mShowArrow;
    }

    public CommonSettingItem setShowArrow(boolean showArrow) {
        mShowArrow = showArrow;
        return this;
    }

    public boolean isShowSwitcher() {
        return mShowSwitcher;
    }

    public CommonSettingItem setShowSwitcher(boolean showSwitcher) {
        mShowSwitcher = showSwitcher;
        return this;
    }

    public boolean isSwitcherOn() {
        return mIsSwitcherOn;
    }

    /**
     * Stores the switch state only; it does not call the check-change listener.
     */
    public CommonSettingItem setSwitcherOn(boolean switcherOn) {
        mIsSwitcherOn = switcherOn;
        return this;
    }

    public CommonSettingItem setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public CommonSettingItem setOnSwitcherCheckChangeListener(OnSwitcherCheckChangeListener onSwitcherCheckChangeListener) {
        mOnSwitcherCheckChangeListener = onSwitcherCheckChangeListener;
        return this;
    }

    public boolean isShowRedDot() {
        return mIsShowRedDot;
    }

    public CommonSettingItem setShowRedDot(boolean isShowRedDot) {
        this.mIsShowRedDot = isShowRedDot;
        return this;
    }

    /**
     * Called with the switch's new value; the value is dropped when no listener is set.
     */
    public void onCheckChange(boolean isChecked) {
        if (mOnSwitcherCheckChangeListener != null) {
            mOnSwitcherCheckChangeListener.onCheckChange(isChecked);
        }
    }

    /**
     * Forwards the adapter position unchanged, and does nothing without a listener.
     */
    public void onItemClick(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
    }
}
