/*
 * Runs a custom logo through the whole logo screen: picking the custom type, adding a gallery
 * image, cropping it, choosing it and deleting it. The test plays the gallery's part by feeding
 * results back through the activity's shadow. It plays the crop screen's part by writing a file
 * and building a `CropActivity` on the intent the logo screen sent. The crop result passes a path
 * in the logo cache folder back to the logo screen, which makes it the current logo. Deleting
 * through the confirmation dialog then removes it from the custom list and from disk.
 */
package com.melsatra.insta360one2.setting.logo;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.model.logo.Logo;
import com.melsatra.insta360one2.model.logo.LogoManager;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
// the logo preview is a GL player: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class ChooseLogoActivityTest {

    @Test
    public void aCustomLogoIsImportedCroppedChosenAndDeleted() throws IOException {
        CameraTestSupport.appStarted();
        ChooseLogoActivity activity = Robolectric.buildActivity(ChooseLogoActivity.class).setup().get();
        // The screen gets window focus as a shown window would, since the test builds it without a
        // real window.
        activity.onWindowFocusChanged(true);
        RecyclerView types = activity.findViewById(R.id.setting_choose_logo_typeRecyclerView);
        RecyclerView logos = activity.findViewById(R.id.setting_choose_logo_recyclerView);

        // the custom type: nothing made yet, so its tip shows and the add button leads the list
        row(types, Logo.LogoType.CUSTOM.ordinal()).performClick();
        assertEquals("CUSTOM", SharedPreferenceUtils.getString("LOGO_TYPE", null));
        // The no-custom tip shows because no custom logo exists yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_choose_logo_tv_no_custom_tip).getVisibility());

        // add: the gallery is asked for an image, and the picked one goes to the crop screen
        row(logos, 0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A real temp file stands in place of the gallery pick, so the URI the crop screen gets
        // points to an existing file.
        Uri picked = Uri.fromFile(File.createTempFile("picked", ".jpg"));
        // Delivers the pick to the screen under the pick intent's request, which is what moves it
        // on to the crop screen.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The crop output name is the MD5 of the picked URI's string plus ".jpg" in the origin
        // image cache, so the same image always maps to the same cropped file.
        File cropped = new File(One2PathUtils.getLogoOriginImgCacheFolder(), MD5Util.getMD5String(picked.toString()) + ".jpg");
        assertEquals(Uri.fromFile(cropped), crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));

        // the crop screen wrote its square; it keeps it among the custom logos and answers with its path
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // Any bytes will do here; the test only needs a file to exist at the output path.
            out.write(new byte[]{1, 2, 3});
        }
        // `get()` without `setup()` builds the crop screen without running its lifecycle, so only
        // `setResultUri` runs.
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).get();
        cropActivity.setResultUri(Uri.fromFile(cropped), 1f, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        Intent cropResult = shadowOf(cropActivity).getResultIntent();
        File logoFile = new File(cropResult.getStringExtra("custom_logo_path"));
        assertTrue(logoFile.exists());
        // The kept logo lives in the logo cache folder, not in the origin image cache that the
        // crop output uses.
        assertEquals(new File(One2PathUtils.getLogoCacheFolder()).getAbsoluteFile(), logoFile.getParentFile().getAbsoluteFile());
        // Returning the crop result under the crop intent lets the logo screen add the logo and
        // make it current.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, cropResult);

        Logo logo = LogoManager.getInstance().getCurrentLogo();
        assertEquals(logoFile.getAbsolutePath(), logo.getLogoId());
        // Exactly one custom logo exists after one import.
        assertEquals(1, LogoManager.getInstance().getLogoList(Logo.LogoType.CUSTOM).size());

        // apply the edit, then delete the logo: it leaves the list and its file goes
        activity.findViewById(R.id.setting_choose_logo_tv_apply).performClick();
        activity.findViewById(R.id.setting_choose_logo_ibtn_delete).performClick();
        // The dialog fragment is added later, so the test polls for its tag before confirming.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_choose_logo_delete_logo") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_choose_logo_delete_logo");
        dialog.getDialog().findViewById(R.id.dialog_confirm_btn_primary).performClick();

        assertEquals(0, LogoManager.getInstance().getLogoList(Logo.LogoType.CUSTOM).size());
        // Deleting removes the file from disk as well as the entry from the list.
        assertFalse(logoFile.exists());
    }

    // Unlike the language test's helper, this one does not scroll, because the rows used here lie
    // at the top of their lists.
    private static View row(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
