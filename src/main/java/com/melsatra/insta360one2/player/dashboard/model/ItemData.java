/*
 * Holds one dashboard toggle entry: a title, a normal and a selected icon resource, and a
 * selection flag. The icon and text-color getters pick their resource from that flag, so flipping
 * it with changeSelectState changes what they return.
 */
package com.melsatra.insta360one2.player.dashboard.model;

import android.support.annotation.DrawableRes;

import com.melsatra.insta360one2.R;

public class ItemData {

    String mItemTitle;

    @DrawableRes int mNormalIconResId;
    @DrawableRes int mSelectedIconResId;

    boolean mSelected;

    public ItemData(String itemTitle, int iconId, int selectedIconId, boolean selected) {
        mItemTitle = itemTitle;
        mNormalIconResId = iconId;
        mSelectedIconResId = selectedIconId;
        mSelected = selected;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    public int getIconResId() {
        if (mSelected) {
            return mSelectedIconResId;
        } else {
            return mNormalIconResId;
        }
    }

    /**
     * Returns a color resource id, not a resolved color value.
     */
    public int getTextColor() {
        if (mSelected) {
            return R.color.dash_board_item_color_a;
        } else {
            return R.color.dash_board_item_color_n;
        }
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void changeSelectState() {
        mSelected = !mSelected;
    }
}
