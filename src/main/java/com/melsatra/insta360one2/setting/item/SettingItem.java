/*
 * Marker type for settings list rows, with a shared click-listener contract.
 */
package com.melsatra.insta360one2.setting.item;

public interface SettingItem {

    interface OnItemClickListener {
        void onItemClick(int position);
    }
}
