/*
 * A section header row in the settings list, holding only its title.
 */
package com.melsatra.insta360one2.setting.item;

public class GroupSettingItem implements SettingItem {

    private String mTitle;

    public GroupSettingItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
