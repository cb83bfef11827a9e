/*
 * Row labelled with the describe string that opens DescriptionActivity on tap, passing the current
 * mValue as the KEY_DESCRIPTION extra. It renders as text with an arrow and a base line. mValue is
 * only set through setValue, so a tap before that passes a null extra.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.user.DescriptionActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ProfileItemDescription extends ProfileItem {

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, DescriptionActivity.class);
        intent.putExtra(ProfileItem.KEY_DESCRIPTION, mValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }

    public ProfileItemDescription() {
        mShowArrow = true;
        mType = ProfileItem.TYPE_STRING;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.describe);
    }
}
