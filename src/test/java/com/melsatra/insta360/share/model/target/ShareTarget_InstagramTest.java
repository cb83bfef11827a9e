package com.melsatra.insta360.share.model.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.ShareTestSupport;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360.share.ui.single.ShareExportActivity;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.player.BasePlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    public static class PhoneWithInstagram extends ShareTestSupport.AppOnTheServer {
        @Override
        public void onCreate() {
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

    private final ShareTestSupport.Screens mScreens = new ShareTestSupport.Screens();

    @Test
    public void aLittleStarPhotoGoesToInstagramAsAStreamForItsPackage() {
        FrameworksActivity host = ShareTestSupport.host(mScreens);
        IWork photo = PlayerTestSupport.photo("IMG_20190103_100000_00_005.insp");
        List<String> results = new ArrayList<>();
        ShareEditActivity edit = ShareTestSupport.editScreen(mScreens, host, "instagram", photo, results);

        // The little star tab (Instagram takes no 360 photo).
        RecyclerView tabs = edit.findViewById(R.id.share_edit_type);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tabs.layout(0, 0, 1080, tabs.getMeasuredHeight());
        int littleStar = ShareSingleUtils.getShareTypeList(ShareManager.getInstance().getShareTarget(), photo).indexOf(ShareType.LITTLE_STAR);
        tabs.findViewHolderForAdapterPosition(littleStar).itemView.performClick();
        AlbumTestSupport.idle();
        // The preview switches to the little star view of the photo.
        PlayerTestSupport.textureLoaded((BasePlayerView) ReflectionHelpers.getField(edit, "mPlayer"), photo);

        // The photo is not uploaded to the server, so no service agreement is asked: the export screen
        // opens; its result reaches the edit screen, which ends and reports it to the caller.
        ShareExportActivity export = ShareTestSupport.export(mScreens, edit);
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

    @After
    public void tearDown() {
        mScreens.closeAll();
    }
}
