package com.melsatra.insta360.share.ui.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.ShareTestSupport;
import com.melsatra.insta360.share.model.network.api.ShareApi;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.player.BasePlayerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * One work shared from the album the way the app joins it: the share API with a target, the edit
 * screen (its player preview is a GL view: the host answers as a GLES 2 device without a GL
 * context), the export screen (upload key, store check, export, upload to the object store,
 * created post) and what the target does with the post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShareTestSupport.AppOnTheServer.class,
        instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class ShareEditActivityTest {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private FrameworksActivity mHost;
    private final ShareTestSupport.Screens mScreens = new ShareTestSupport.Screens();

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    @Before
    public void setUp() {
        mHost = ShareTestSupport.host(mScreens);
    }

    @Test
    public void aPhotoSharedAsALinkIsUploadedPostedAndShownWithItsQrCode() throws Exception {
        ShareExportActivity export = shareFromEditScreen("IMG_20190102_100000_00_001.insp", "link", "Lakeside at dawn");

        // The link target opens the link screen from the export screen, which then ends.
        ShareLinkSuccessActivity link = mScreens.open(ShareLinkSuccessActivity.class, AccountTestSupport.nextStarted(export, ShareLinkSuccessActivity.class));
        AlbumTestSupport.waitUntil("the export screen ended", export::isFinishing);
        // 0: the share succeeded.
        assertEquals(0, shadowOf(export).getResultCode());
        String url = ((TextView) link.findViewById(R.id.share_link_success_url)).getText().toString();
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        AlbumTestSupport.idle();
        assertNotNull(((BitmapDrawable) ((ImageView) link.findViewById(R.id.share_link_success_qrcode)).getDrawable()).getBitmap());

        // The post's page has the title and the photo, uploaded to the store as it was exported.
        String page = text(url);
        assertTrue(page, page.contains("Lakeside at dawn"));
        String source = page.substring(page.indexOf("href=\"") + 6, page.indexOf('"', page.indexOf("href=\"") + 6));
        ShareParams shared = ReflectionHelpers.getField(export, "mShareParams");
        File exported = new File(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shared.mShareItemSingles).mTargetPath);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(exported.toPath()), bytes(source)));

        // Copy puts the link on the clipboard.
        link.findViewById(R.id.share_link_success_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getText().toString());
    }

    @Test
    public void aPhotoSharedAsALinkGoesOnWhenTheStoreHasTheObjectItsCheckAsksFor() throws Exception {
        // The store holds the object that the check before the upload asks for (HEAD).
        JSONObject storage = ShareApi.generateUploadKey(new String[]{"probe"}).toBlocking().first().data.getJSONObject("storage");
        String probe = storage.getString("baseUrl") + "TestServerAvailable";
        String auth = "OSS " + storage.getString("appKey") + ":signature";
        try (Response put = HTTP.newCall(new Request.Builder().url(probe).header("Authorization", auth)
                .put(RequestBody.create(MediaType.parse("text/plain"), "ok")).build()).execute()) {
            assertEquals(200, put.code());
        }
        try {
            ShareExportActivity export = shareFromEditScreen("IMG_20190102_150000_00_006.insp", "link", "Probe");

            // The share goes on past the check to the link screen.
            mScreens.open(ShareLinkSuccessActivity.class, AccountTestSupport.nextStarted(export, ShareLinkSuccessActivity.class));
            AlbumTestSupport.waitUntil("the export screen ended", export::isFinishing);
            assertEquals(0, shadowOf(export).getResultCode());
        } finally {
            HTTP.newCall(new Request.Builder().url(probe).header("Authorization", auth).delete().build()).execute().close();
        }
    }

    @Test
    public void aPhotoSharedToTheCommunityIsPostedUnderTheUser() {
        ShareExportActivity export = shareFromEditScreen("IMG_20190102_110000_00_002.insp", "community", "Harbour lights");

        // The export screen stays with its success and a button to see the post.
        AlbumTestSupport.waitUntil("the share done", () -> ((TextView) export.findViewById(R.id.activity_share_export_title_three)).isShown());
        assertEquals(export.getString(R.string.share_insta_community_success_title),
                ((TextView) export.findViewById(R.id.activity_share_export_title_three)).getText().toString());

        InstaApiResult mine = CommunityApi.listMyShare(1, 10).toBlocking().first();
        assertEquals(0, mine.code);
        JSONObject post = mine.data.getJSONArray("list").getJSONObject(0);
        assertEquals("Harbour lights", post.getString("title"));
        assertEquals("community", post.getString("platform"));
        assertTrue(post.getBooleanValue("public"));

        export.findViewById(R.id.activity_share_export_retry).performClick();
        assertTrue(export.isFinishing());
        assertNotNull(shadowOf(export).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheShareStopsAtTheEditScreen() {
        ShareEditActivity edit = editScreen("IMG_20190102_120000_00_003.insp", "link", "Offline");
        shadowOf(edit.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        edit.findViewById(R.id.share_edit_share).performClick();
        assertTrue(AlbumTestSupport.toasts().contains(edit.getString(R.string.network_error)));
        assertNull(shadowOf(edit).getNextStartedActivity());
        // The button is there for another try.
        assertTrue(edit.findViewById(R.id.share_edit_share).isEnabled());
    }

    @Test
    public void aPhotoThatLoadsOpensWithNoFailureAndItsControlsOn() {
        ShareEditActivity edit = editScreen("IMG_20190102_130000_00_004.insp", "link", "Loaded");

        assertFalse(AlbumTestSupport.toasts().contains(edit.getString(R.string.cameraPlayViewModel_play_failed)));
        assertTrue(edit.findViewById(R.id.share_edit_cover).isEnabled());
        assertTrue(edit.findViewById(R.id.share_edit_play_pause).isShown());
    }

    @Test
    public void aPhotoThatFailsToLoadIsReportedAndItsControlsStayOff() {
        ShareTestSupport.share(mHost, "link", PlayerTestSupport.photo("IMG_20190102_140000_00_005.insp"), new ArrayList<>());
        ShareEditActivity edit = ShareTestSupport.editScreenShown(mScreens, mHost);
        BasePlayerView player = ReflectionHelpers.getField(edit, "mPlayer");
        AlbumTestSupport.waitUntil("the source handed to the renderer", player::isLoadingSource);

        // What the renderer's GL thread reports for a source it can't load.
        Insta360PanoRenderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        renderer.getSourceManager().onLoadSourceError(new SourceException(-1, renderer.getSourceManager().getCurrentSource()));
        assertTrue(AlbumTestSupport.toasts().contains(edit.getString(R.string.cameraPlayViewModel_play_failed)));
        assertFalse(edit.findViewById(R.id.share_edit_cover).isEnabled());
        assertFalse(edit.findViewById(R.id.share_edit_play_pause).isShown());
    }

    /**
     * Shares a photo of the phone (a new one: the server keeps what was uploaded) to the target
     * from the edit screen with the text typed, and returns the export screen it opens.
     */
    private ShareExportActivity shareFromEditScreen(String photoName, String target, String text) {
        ShareEditActivity edit = editScreen(photoName, target, text);
        edit.findViewById(R.id.share_edit_share).performClick();
        AlbumTestSupport.idle();
        // The updated service agreement is agreed to first.
        DialogFragment agreement = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog_service_agreement_tag");
        agreement.getDialog().findViewById(R.id.dialog_confirm_btn_primary).performClick();
        Intent exportIntent = AccountTestSupport.nextStarted(edit, ShareExportActivity.class);
        return mScreens.open(ShareExportActivity.class, exportIntent);
    }

    /** The edit screen for a photo of the phone and the target, its preview loaded and the text typed. */
    private ShareEditActivity editScreen(String photoName, String target, String text) {
        ShareEditActivity edit = ShareTestSupport.editScreen(mScreens, mHost, target, PlayerTestSupport.photo(photoName), new ArrayList<>());
        ((EditText) edit.findViewById(R.id.share_edit_extra_description)).setText(text);
        return edit;
    }

    @After
    public void tearDown() {
        mScreens.closeAll();
    }

    private static byte[] bytes(String url) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    private static String text(String url) throws Exception {
        return new String(bytes(url), java.nio.charset.StandardCharsets.UTF_8);
    }
}
