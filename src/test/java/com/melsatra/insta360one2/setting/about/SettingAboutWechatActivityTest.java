/*
 * Checks that the save button on the QR code screen stores the image in the device gallery. It
 * presses the button and then inspects the content resolver's shadow. It expects exactly one
 * insert, into external images, with a JPEG MIME type.
 */
package com.melsatra.insta360one2.setting.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;

import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutWechatActivityTest {

    @Test
    public void saveInsertsTheQrCodeIntoTheGallery() {
        CameraTestSupport.appStarted();
        SettingAboutWechatActivity activity = Robolectric.buildActivity(SettingAboutWechatActivity.class).setup().get();

        // The click runs the save path at once; the assertions below read the insert it recorded.
        activity.findViewById(R.id.setting_about_contact_wechat_saveButton).performClick();

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Exactly one insert is expected, so a second write from a single tap would also fail
        // here.
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }
}
