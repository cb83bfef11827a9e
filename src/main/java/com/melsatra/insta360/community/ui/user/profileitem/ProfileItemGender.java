/*
 * Gender row that keeps one value in two forms: a numeric code to pass on and a localized label to
 * display. setValue parses the code and picks the male, female or not set label. A tap opens
 * GenderActivity with the numeric code under KEY_GENDER.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.user.GenderActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ProfileItemGender extends ProfileItem {

    /**
     * Numeric code from the last setValue call; it stays 0 until setValue runs, so a tap before
     * then sends 0.
     */
    private int mIntValue;

    @Override
    public void setValue(String value) {
        // 0：男，1：女，其他：未设置
        mIntValue = Integer.valueOf(value);
        switch (value) {
            case "0":
                mValue = FrameworksStringUtils.getInstance().getString(R.string.male);
                break;
            case "1":
                mValue = FrameworksStringUtils.getInstance().getString(R.string.female);
                break;
            default:
                mValue = FrameworksStringUtils.getInstance().getString(R.string.not_set);
                break;
        }
    }

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, GenderActivity.class);
        intent.putExtra(ProfileItem.KEY_GENDER, mIntValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }

    public ProfileItemGender() {
        mShowArrow = true;
        mType = ProfileItem.TYPE_STRING;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.gender);
    }
}
