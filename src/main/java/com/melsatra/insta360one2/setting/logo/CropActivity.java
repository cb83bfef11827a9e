package com.melsatra.insta360one2.setting.logo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;

/**
 * Crops a picked image into a square custom logo. The crop is written to the given cache file, then
 * moved into the customized logo folder; the result (request code 69) carries its path under
 * "custom_logo_path".
 */
public class CropActivity extends UCropActivity {

    public static void launch(Activity activity, Uri source, File cropFile) {
        Intent intent = UCrop.of(source, Uri.fromFile(cropFile))
                .withAspectRatio(1, 1)
                .getIntent(activity);
        intent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(intent, UCrop.REQUEST_CROP);
    }

    @Override
    protected void setResultUri(Uri uri, float resultAspectRatio, int imageWidth, int imageHeight) {
        File logoFile = new File(One2PathUtils.getLogoCacheFolder(), System.currentTimeMillis() + ".jpg");
        if (FileUtils.move(new File(uri.getPath()), logoFile, true)) {
            setResult(RESULT_OK, new Intent().putExtra("custom_logo_path", logoFile.getAbsolutePath()));
        } else {
            setResultError(new IOException("can not save the custom logo to " + logoFile));
        }
    }
}
