/*
 * Carries the styled text lines for a footer row in the settings list; content stays null until
 * setContent is called.
 */
package com.melsatra.insta360one2.setting.item;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

public class FooterSettingItem implements SettingItem {

    private List<SpannableString> content;

    public List<SpannableString> getContent() {
        return content;
    }

    public void setContent(ArrayList<SpannableString> content) {
        this.content = content;
    }

}
