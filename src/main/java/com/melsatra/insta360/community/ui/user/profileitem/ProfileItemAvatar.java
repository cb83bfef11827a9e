package com.melsatra.insta360.community.ui.user.profileitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.user.ProfileActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ProfileItemAvatar extends ProfileItem {

    /**
     * Picks a picture from the gallery; ProfileActivity crops the pick and the crop screen uploads
     * it.
     */
    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, ProfileActivity.SELECT_CUSTOM_AVATAR);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }

    /**
     * Shows an arrow and loads the value as the avatar image.
     */
    public ProfileItemAvatar() {
        mShowArrow = true;
        mType = ProfileItem.TYPE_IMAGE;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.avatar);
    }
}
