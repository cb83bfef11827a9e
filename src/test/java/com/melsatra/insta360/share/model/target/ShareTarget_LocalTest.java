package com.melsatra.insta360.share.model.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.ShareTestSupport;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360.share.ui.single.ShareExportActivity;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * "Export to phone": a 360 photo of the album shared to the local target through the edit screen
 * (its player preview is a GL view: the host answers as a GLES 2 device without a GL context) and
 * the export screen; and the export that saving a 360 video to the phone asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShareTestSupport.AppOnTheServer.class,
        instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class ShareTarget_LocalTest {

    private final ShareTestSupport.Screens mScreens = new ShareTestSupport.Screens();

    @Test
    public void aPanoPhotoExportedToThePhoneLandsInTheGalleryAndTheShareSucceeds() {
        FrameworksActivity host = ShareTestSupport.host(mScreens);
        List<String> results = new ArrayList<>();
        ShareEditActivity edit = ShareTestSupport.editScreen(mScreens, host, "local", PlayerTestSupport.photo("IMG_20190103_090000_00_004.insp"), results);

        // Nothing goes to the server, so no service agreement is asked: the export screen opens; its
        // result reaches the edit screen, which ends and reports it to the caller.
        ShareExportActivity export = ShareTestSupport.export(mScreens, edit);
        assertTrue(edit.isFinishing());

        // Success, with the toast naming the phone gallery for the caller to show.
        assertEquals("[0 local " + export.getString(R.string.media_export_finish, export.getString(R.string.phone_gallery)) + "]",
                results.toString());
        // The photo was exported into the phone's camera folder and handed to the media scanner.
        ShareParams shared = ReflectionHelpers.getField(export, "mShareParams");
        File exported = new File(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shared.mShareItemSingles).mTargetPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getAbsolutePath(), exported.getParent());
        assertTrue(exported.getName(), exported.getName().endsWith(".jpg"));
        assertTrue(exported.getPath(), BitmapFactory.decodeFile(exported.getPath()) != null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().toString(), ShadowMediaScannerConnection.getSavedPaths().contains(exported.getPath()));
    }

    @Test
    public void aPanoVideoSavedToThePhoneAsBulletTimeIsExportedWithTheBulletTimeModel() {
        PlayerTestSupport.appStarted();
        ShareParams params = new ShareParams();
        params.mWork = PlayerTestSupport.video("VID_20190102_110000_00_002.insv");
        params.mRatioWidth = 16;
        params.mRatioHeight = 9;

        ShareItemSingleOriginal item = new ShareItemSingleOriginal(new ShareTarget_Local(), ShareType.BULLET_TIME, params);
        assertEquals("OneAndroid.BulletTime", item.buildExportParams().mModel);
    }

    @After
    public void tearDown() {
        mScreens.closeAll();
    }
}
