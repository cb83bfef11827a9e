/*
 * Holds a title and value for a timer setting row, with chainable setters for both. Clicks reach
 * onItemClick, which forwards the position to the listener if one is set.
 */
package com.melsatra.insta360one2.setting.item;

public class TimerSettingItem implements SettingItem {

    private String title;
    private String value;
    private OnItemClickListener mOnItemClickListener;

    public String getTitle() {
        return title;
    }

    public TimerSettingItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getValue() {
        return value;
    }

    public TimerSettingItem setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * Unlike the other setters, this one is not chainable.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void onItemClick(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
    }
}
