package com.melsatra.insta360.community.ui.user;

import android.net.Uri;

import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.yalantis.ucrop.UCropActivity;

/**
 * uCrop's crop screen for a new avatar: once the picture is cropped and saved, the file is uploaded
 * as the signed-in user's avatar. The profile reloads when the upload's CommunityUserUpdateEvent
 * arrives.
 */
public class CropPortraitActivity extends UCropActivity {

    @Override
    protected void setResultUri(Uri uri, float resultAspectRatio, int imageWidth, int imageHeight) {
        CommunityController.getInstance().uploadAvatar(FrameworksApplication.getInstance().getEventId(), uri.getPath());
        super.setResultUri(uri, resultAspectRatio, imageWidth, imageHeight);
    }
}
