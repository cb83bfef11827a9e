package com.melsatra.insta360.share.model.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.melsatra.insta360.share.model.single.ShareType;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * A 360 photo of the album shared as a file to Instagram, a platform that takes an intent, through
 * the edit screen (its player preview is a GL view: the host answers as a GLES 2 device without a
 * GL context) and the export screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShareTarget_InstagramTest.PhoneWithInstagram.class,
        instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"},
        shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class, ShareTarget_InstagramTest.ShadowMediaScanner.class})
public class ShareTarget_InstagramTest {

    /** The app on the server replacement, on a phone where Instagram is installed. */
    public static class PhoneWithInstagram extends One2Application {
        @Override
        public void onCreate() {
            System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
            PackageInfo instagram = new PackageInfo();
            instagram.packageName = "com.instagram.android";
            shadowOf(getPackageManager()).installPackage(instagram);
            super.onCreate();
        }
    }

    /** The phone's media scanner: it adds each file to the media store and answers with its content uri. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowMediaScanner {
        static final Map<Uri, String> sScanned = new HashMap<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), sScanned.size() + 1);
                sScanned.put(uri, path);
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }

    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Test
    public void aLittleStarPhotoGoesToInstagramAsAStreamForItsPackage() {
        PlayerTestSupport.appStarted();
        AccountTestSupport.signIn("lena@mail.example", "lena-pass");
        FrameworksActivity host = open(FrameworksActivity.class, null);
        AlbumTestSupport.waitUntil("the share targets", () -> ApiFactory.getInstance().getShareApi().isShareTargetsReady()
                && ShareManager.getInstance().getUpgradeServiceAgreementData() != null);
        IWork photo = PlayerTestSupport.photo("IMG_20190103_100000_00_005.insp");

        final List<String> results = new ArrayList<>();
        ApiFactory.getInstance().getShareApi().shareSingle(host, "instagram", photo, null, null, new IShareApi.IOnShareListener() {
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
        BasePlayerView player = ReflectionHelpers.getField(edit, "mPlayer");
        PlayerTestSupport.textureLoaded(player, photo);

        // The little star tab (Instagram takes no 360 photo).
        RecyclerView tabs = edit.findViewById(R.id.share_edit_type);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tabs.layout(0, 0, 1080, tabs.getMeasuredHeight());
        int littleStar = ShareSingleUtils.getShareTypeList(ShareManager.getInstance().getShareTarget(), photo).indexOf(ShareType.LITTLE_STAR);
        tabs.findViewHolderForAdapterPosition(littleStar).itemView.performClick();
        AlbumTestSupport.idle();
        // The preview switches to the little star view of the photo.
        player = ReflectionHelpers.getField(edit, "mPlayer");
        PlayerTestSupport.textureLoaded(player, photo);

        edit.findViewById(R.id.share_edit_share).performClick();
        AlbumTestSupport.idle();
        // The photo is not uploaded to the server, so no service agreement is asked: the export screen opens.
        Intent exportIntent = AccountTestSupport.nextStarted(edit, ShareExportActivity.class);
        ShareExportActivity export = open(ShareExportActivity.class, exportIntent);
        AlbumTestSupport.waitUntil("the export screen ended", export::isFinishing);
        // The export screen's result reaches the edit screen, which ends and reports it to the caller.
        shadowOf(edit).receiveResult(exportIntent, shadowOf(export).getResultCode(), shadowOf(export).getResultIntent());
        assertTrue(edit.isFinishing());
        assertEquals("[0 instagram null]", results.toString());

        // The system share, limited to Instagram, carries the exported photo as its stream.
        ShareParams shared = ReflectionHelpers.getField(export, "mShareParams");
        assertEquals(ShareType.LITTLE_STAR, ReflectionHelpers.getField(export, "mShareType"));
        File exported = new File(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shared.mShareItemSingles).mTargetPath);
        assertTrue(exported.getPath(), exported.length() > 0);
        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(exported.getPath(), ShadowMediaScanner.sScanned.get(stream));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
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
