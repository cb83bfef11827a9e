/*
 * Shows a settings screen with a QR code image and a save button. Tapping the button decodes a
 * bundled QR drawable and writes it into the device's image gallery through MediaStore. It then
 * sends a media-scanner broadcast and shows a success toast. Other screens open it through the
 * static launch helper.
 */
package com.melsatra.insta360one2.setting.about;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;

public class SettingAboutWechatActivity extends FrameworksActivity {

    /**
     * Opens this screen from any framework activity with an explicit intent that carries no
     * extras, so onCreateByFrameworks reads no arguments.
     */
    public static void launch(FrameworksActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingAboutWechatActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_setting_about_wechat);
        ((TextView)findViewById(R.id.setting_about_contact_wechat_saveButton)).setText(FrameworksStringUtils.getInstance().getString(R.string
            .setting_about_wechat_save_qr));
        ((HeaderBar)findViewById(R.id.setting_about_contact_wechat_headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string
            .setting_about_wechat_header_title));

        SettingAboutWechatActivity activity = this;
        findViewById(R.id.setting_about_contact_wechat_saveButton).setOnClickListener(v -> {
            // Each tap decodes the drawable again and calls insertImage, which adds a new gallery
            // entry, so repeated taps store repeated copies.
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_setting_about_contact_weibo_qr_code);
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "insta360_official_weixin", "qr_code");
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("content://" + Environment
                .getExternalStorageDirectory())));

            activity.showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_about_wechat_save_success)).setType(InstaToast.Type.Success));
        });
    }
}
