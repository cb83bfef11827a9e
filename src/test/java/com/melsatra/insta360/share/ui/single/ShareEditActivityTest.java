package com.melsatra.insta360.share.ui.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.server.InstaServer;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.player.BasePlayerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * One work shared from the album the way the app joins it: the share API with a target, the edit
 * screen (its player preview is a GL view: the host answers as a GLES 2 device without a GL
 * context), the export screen (upload key, store check, export, upload to the object store,
 * created post) and what the target does with the post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShareEditActivityTest.AppOnTheServer.class,
        instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class ShareEditActivityTest {

    /** The app started with its requests pointed at the server replacement (the share module fetches the agreement at start). */
    public static class AppOnTheServer extends One2Application {
        @Override
        public void onCreate() {
            System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
            super.onCreate();
        }
    }

    private static final OkHttpClient HTTP = new OkHttpClient();

    private FrameworksActivity mHost;
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void setUp() {
        PlayerTestSupport.appStarted();
        AccountTestSupport.signIn("lena@mail.example", "lena-pass");
        mHost = open(FrameworksActivity.class, null);
        // The share module has its targets and the latest service agreement (fetched at its start).
        AlbumTestSupport.waitUntil("the share targets", () -> ApiFactory.getInstance().getShareApi().isShareTargetsReady()
                && ShareManager.getInstance().getUpgradeServiceAgreementData() != null);
    }

    @Test
    public void aPhotoSharedAsALinkIsUploadedPostedAndShownWithItsQrCode() throws Exception {
        ShareExportActivity export = shareFromEditScreen("IMG_20190102_100000_00_001.insp", "link", "Lakeside at dawn");

        // The link target opens the link screen from the export screen, which then ends.
        ShareLinkSuccessActivity link = open(ShareLinkSuccessActivity.class, AccountTestSupport.nextStarted(export, ShareLinkSuccessActivity.class));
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
        return open(ShareExportActivity.class, exportIntent);
    }

    /** The edit screen for a photo of the phone and the target, its preview loaded and the text typed. */
    private ShareEditActivity editScreen(String photoName, String target, String text) {
        IWork photo = PlayerTestSupport.photo(photoName);
        ApiFactory.getInstance().getShareApi().shareSingle(mHost, target, photo, null, null, null);
        AlbumTestSupport.idle();
        // The target's sign-in goes through the relay screen (these targets need none), then the edit screen opens.
        open(ThirdPartyActionActivity.class, AccountTestSupport.nextStarted(mHost, ThirdPartyActionActivity.class));
        ShareEditActivity edit = open(ShareEditActivity.class, AccountTestSupport.nextStarted(mHost, ShareEditActivity.class));
        // The player starts on window focus.
        edit.onWindowFocusChanged(true);
        AlbumTestSupport.idle();
        PlayerTestSupport.textureLoaded((BasePlayerView) ReflectionHelpers.getField(edit, "mPlayer"), photo);
        ((EditText) edit.findViewById(R.id.share_edit_extra_description)).setText(text);
        return edit;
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
