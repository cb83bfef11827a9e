package com.melsatra.insta360.share.model.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360.share.ui.single.ShareExportActivity;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.player.BasePlayerView;
import com.melsatra.server.InstaServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * "Export to phone": a 360 photo of the album shared to the local target through the edit screen
 * (its player preview is a GL view: the host answers as a GLES 2 device without a GL context) and
 * the export screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShareTarget_LocalTest.AppOnTheServer.class,
        instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class ShareTarget_LocalTest {

    /** The app started with its requests pointed at the server replacement (the share module fetches the agreement at start). */
    public static class AppOnTheServer extends One2Application {
        @Override
        public void onCreate() {
            System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
            super.onCreate();
        }
    }

    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Test
    public void aPanoPhotoExportedToThePhoneLandsInTheGalleryAndTheShareSucceeds() {
        PlayerTestSupport.appStarted();
        AccountTestSupport.signIn("lena@mail.example", "lena-pass");
        FrameworksActivity host = open(FrameworksActivity.class, null);
        AlbumTestSupport.waitUntil("the share targets", () -> ApiFactory.getInstance().getShareApi().isShareTargetsReady()
                && ShareManager.getInstance().getUpgradeServiceAgreementData() != null);
        IWork photo = PlayerTestSupport.photo("IMG_20190103_090000_00_004.insp");

        final List<String> results = new ArrayList<>();
        ApiFactory.getInstance().getShareApi().shareSingle(host, "local", photo, null, null, new IShareApi.IOnShareListener() {
            @Override
            public void onCheckSupportShareResult(int errorCode, String targetId, String targetName) {
            }

            @Override
            public void onLoginResult(int errorCode, String targetId, String targetName) {
            }

            @Override
            public void onShareResult(int errorCode, String targetId, String targetName, String error) {
                results.add(errorCode + " " + targetId + " " + error);
            }
        });
        AlbumTestSupport.idle();
        open(ThirdPartyActionActivity.class, AccountTestSupport.nextStarted(host, ThirdPartyActionActivity.class));
        ShareEditActivity edit = open(ShareEditActivity.class, AccountTestSupport.nextStarted(host, ShareEditActivity.class));
        edit.onWindowFocusChanged(true);
        AlbumTestSupport.idle();
        PlayerTestSupport.textureLoaded((BasePlayerView) ReflectionHelpers.getField(edit, "mPlayer"), photo);

        edit.findViewById(R.id.share_edit_share).performClick();
        AlbumTestSupport.idle();
        // Nothing goes to the server, so no service agreement is asked: the export screen opens.
        Intent exportIntent = AccountTestSupport.nextStarted(edit, ShareExportActivity.class);
        ShareExportActivity export = open(ShareExportActivity.class, exportIntent);
        AlbumTestSupport.waitUntil("the export screen ended", export::isFinishing);
        // The export screen's result reaches the edit screen, which ends and reports it to the caller.
        shadowOf(edit).receiveResult(exportIntent, shadowOf(export).getResultCode(), shadowOf(export).getResultIntent());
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

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(0, controller);
        return controller.get();
    }

    /** The screens are closed, so that none stays on the event bus the app keeps across tests. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : mOpened) {
            controller.close();
        }
    }
}
