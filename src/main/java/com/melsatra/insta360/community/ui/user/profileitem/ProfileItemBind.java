/*
 * Text row without an arrow whose tap has no effect; it still draws the base line.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;

public class ProfileItemBind extends ProfileItem {

    @Override
    public void onClick(Context context) {

    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }

    public ProfileItemBind() {
        mType = ProfileItem.TYPE_STRING;
        mShowArrow = false;
    }
}
