/*
 * Nickname row that opens NickNameActivity on tap with the current mValue under KEY_NICK_NAME. It
 * renders as text with an arrow and a base line, labelled with the nickname string, and its value
 * comes from setValue.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.user.NickNameActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ProfileItemName extends ProfileItem {

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, NickNameActivity.class);
        intent.putExtra(ProfileItem.KEY_NICK_NAME, mValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }

    public ProfileItemName() {
        mShowArrow = true;
        mType = ProfileItem.TYPE_STRING;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.nickname);
    }
}
