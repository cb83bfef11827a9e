/*
 * Robolectric tests that drive the live-platform chooser and the capture screen end to end against
 * servers started for the class. Each chooser test opens LiveChoiceActivity on one platform's tab
 * with choosePlatform, signs in or types an address, and confirms. It then checks the platform and
 * live info that LiveManager stored for the LIVE capture mode. Tests that go on air call goLive,
 * which connects the camera, opens the capture screen and presses the shutter. They then read the
 * camera SDK's push request by reflection. LiveManager and the Facebook SDK keep static state
 * shared by all tests in the process, so tearDown resets every platform's info, the token, the
 * profile and the default platform.
 */
package com.melsatra.insta360one2.live.ui;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.WebDialog;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.FbLiveInfo;
import com.melsatra.insta360one2.live.liveinfo.RtmpLiveInfo;
import com.melsatra.insta360one2.live.liveinfo.WbLiveInfo;
import com.melsatra.insta360one2.live.liveinfo.YtLiveInfo;

import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.StartCaptureWithoutStorage;
import com.melsatra.server.InstaServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics and the instrumented renderer packages let the capture screen's 3D preview run
 * on the JVM. ShadowGraphRequest changes how the Facebook SDK opens its Graph connections for
 * every test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class, ShadowGraphRequest.class})
public class LiveChoiceActivityTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test of the class, so all tests share the same server.
        AppTestSupport.server();
    }

    // Typed into the chooser and expected back unchanged as the path of the camera's push request.
    private static final String RTMP_URL = "rtmp://127.0.0.1:1935/live/one2";

    // Kept so tearDown can take the capture screen through its lifecycle; it stays null in tests
    // that only open the chooser.
    private ActivityController<CaptureActivity> mCapture;

    @Before
    public void setUp() {
        // Set first, so that anything reading camera.host later in setup or in the test sees the
        // loopback address.
        System.setProperty("camera.host", "127.0.0.1");
        CameraTestSupport.appStarted();
        // INTERNET is granted at install on a phone; Robolectric grants no permission by itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone is on a Wi-Fi network (not the camera's)
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Type Wi-Fi, subtype 0, available, connected: the app sees a usable network that is not
        // the camera's.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On a phone the Facebook SDK's init provider starts it when the app's process starts;
        // Robolectric starts no content provider by itself.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @After
    public void tearDown() {
        // Tests that never built the capture screen leave this null; the pause, stop, destroy
        // order is the lifecycle a phone runs.
        if (mCapture != null) {
            mCapture.pause().stop().destroy();
        }
        // LiveManager's per-platform info outlives a test; clearing all four platforms lets the
        // next test start from "Not linked" and from no stored address.
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_RTMP, null);
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_FACEBOOK, null);
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_WEIBO, null);
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_YOUTUBE, null);
        // The SDK's current token and profile are static, so a signed-in state would otherwise
        // carry over.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // Only the Weibo test sets this, but clearing it always costs nothing.
        System.clearProperty("weibo.api.base");
        // Facebook is put back as the chosen platform, because the RTMP test relies on it as the
        // starting value before it confirms.
        LiveManager.setPlatform(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_FACEBOOK);
        // Done last, after the capture screen that used the camera is destroyed.
        CameraTestSupport.disconnect();
    }

    // Opens the chooser for the LIVE mode and clicks the tab whose position equals the given
    // LiveManager platform constant, so the tab order must match those constants. The tab views
    // are the children of live_tab's first child. Idling the main looper runs the work the tab
    // switch posted before the caller looks at the page.
    private LiveChoiceActivity choosePlatform(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChoiceActivity.class);
        intent.putExtra(LiveChoiceActivity.CAPTURE_MODE, CaptureActivity.CaptureMode.LIVE);
        LiveChoiceActivity activity = Robolectric.buildActivity(LiveChoiceActivity.class, intent).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.live_tab)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // Asserting the field is shown proves the RTMP tab is selected before typing. Idling after the
    // confirm click lets the chooser apply or refuse the address before the caller checks
    // isFinishing.
    private void typeRtmpUrlAndConfirm(LiveChoiceActivity activity, String url) {
        EditText address = activity.findViewById(R.id.invitation_et);
        assertTrue(address.isShown());
        address.setText(url);
        activity.findViewById(R.id.live_sure).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The live tab of the capture screen, with the camera on the adapter, pushing once the shutter is pressed. */
    private CaptureActivity goLive() {
        // The camera is connected before the capture screen is built, so the screen finds it
        // already there.
        CameraTestSupport.connectOverAdapter();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("key_capture_mode", CaptureActivity.CaptureMode.LIVE.toString());
        mCapture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // The capture screen is given window focus, as a shown screen has on a phone.
        mCapture.windowFocusChanged(true);
        CaptureActivity capture = mCapture.get();
        // The shutter is pressed only once the preview reports OPENED. The helper then waits until
        // the camera's working type turns to LIVE.
        waitUntil(() -> One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED);
        capture.findViewById(R.id.capture_shutter).performClick();
        waitUntil(() -> One2Camera.getInstance().getCameraWorkingType() == One2Camera.CameraWorkingType.LIVE);
        return capture;
    }

    @Test
    public void customRtmpLiveRefusesAnEmptyAddressAndPushesToTheOneTypedIn() {
        LiveChoiceActivity choice = choosePlatform(LiveManager.PLATFORM_RTMP);
        typeRtmpUrlAndConfirm(choice, "rtmp://");
        assertFalse(choice.isFinishing());
        typeRtmpUrlAndConfirm(choice, "  ");
        assertFalse(choice.isFinishing());
        assertEquals(LiveManager.PLATFORM_FACEBOOK, LiveManager.getPlatform(CaptureActivity.CaptureMode.LIVE));

        typeRtmpUrlAndConfirm(choice, RTMP_URL);
        assertTrue(choice.isFinishing());
        assertEquals(LiveManager.PLATFORM_RTMP, LiveManager.getPlatform(CaptureActivity.CaptureMode.LIVE));
        assertEquals(RTMP_URL, ((RtmpLiveInfo) LiveManager.getLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_RTMP)).url);

        goLive();
        // the camera pushes its stream to the address
        assertTrue(One2Camera.getInstance().isLiving());
        // The push request the camera SDK holds carries exactly the typed address.
        assertEquals(RTMP_URL, pushTarget().path);
    }

    /** The shutter pressed while live: the dialog that asks whether to stop. */
    private static ConfirmDialog askToStop(CaptureActivity capture) {
        capture.findViewById(R.id.capture_shutter).performClick();
        ShadowLooper.idleMainLooper();
        // Applies the pending dialog commit so the tag lookup finds it; the result is null if the
        // shutter showed no dialog.
        capture.getSupportFragmentManager().executePendingTransactions();
        return (ConfirmDialog) capture.getSupportFragmentManager().findFragmentByTag("showExitLiveDialog");
    }

    /** What the capture screen asked the camera to push (the request as the camera SDK got it). */
    private static StartCaptureWithoutStorage pushTarget() {
        // Reads the private mOneCamera of the One2Camera singleton, then that object's private
        // mLive. Any missing field turns into an AssertionError, so the test fails instead of
        // throwing a checked exception.
        try {
            Field sdk = One2Camera.class.getDeclaredField("mOneCamera");
            sdk.setAccessible(true);
            Field live = OneCamera.class.getDeclaredField("mLive");
            live.setAccessible(true);
            return (StartCaptureWithoutStorage) live.get(sdk.get(One2Camera.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void stoppingALiveAsksForConfirmation() {
        // The platform and its address are stored directly, skipping the chooser, so this test
        // starts from a configured RTMP live.
        LiveManager.setPlatform(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_RTMP);
        RtmpLiveInfo info = new RtmpLiveInfo();
        info.url = RTMP_URL;
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_RTMP, info);
        CaptureActivity capture = goLive();

        ConfirmDialog dialog = askToStop(capture);
        assertNotNull(dialog);
        // still live until the user confirms
        assertEquals(One2Camera.CameraWorkingType.LIVE, One2Camera.getInstance().getCameraWorkingType());
        // The dialog's primary button is the one that confirms stopping.
        View stop = dialog.getView().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary);
        AppTestSupport.tap(stop);
        // Stopping is asynchronous, so the test waits for the working type to leave LIVE before
        // reading the path.
        waitUntil(() -> One2Camera.getInstance().getCameraWorkingType() != One2Camera.CameraWorkingType.LIVE);
        // the camera reports the push it has ended
        assertEquals(RTMP_URL, One2Camera.getInstance().getLivePath());
    }

    @Test
    public void theLiveButtonOpensTheChoiceWhereFacebookSignInShowsTheUser() {
        CameraTestSupport.connectOverAdapter();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("key_capture_mode", CaptureActivity.CaptureMode.LIVE.toString());
        mCapture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // The live-platform button starts the chooser. The chooser is built from the very intent
        // the capture screen started, so it gets the same extras.
        mCapture.get().findViewById(R.id.capture_live_platform).performClick();
        LiveChoiceActivity choice = Robolectric.buildActivity(LiveChoiceActivity.class, shadowOf(mCapture.get()).getNextStartedActivity()).setup().get();
        // the SDK runs with the app's id from the manifest
        assertEquals(choice.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId());

        // no account is linked yet
        assertEquals("Not linked", ((TextView) choice.findViewById(R.id.tv_fb_account)).getText().toString());
        // the account row signs in through the relay screen: the read permissions, then the live one
        choice.findViewById(R.id.rl_fb_account).performClick();
        // The relay screen is built from the intent the account row started.
        ThirdPartyActionActivity relay = Robolectric.buildActivity(ThirdPartyActionActivity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
        // one session of the user on the page: its token, with the live permission granted on top the second time
        String token = "EAAsignin" + System.nanoTime();
        // The first round grants only the read scopes; the second adds publish_video, as the relay
        // asks for the live permission after the read ones.
        signInOnFacebookPage(relay, token, "user_link,user_gender,user_location");
        signInOnFacebookPage(relay, token, "user_link,user_gender,user_location,publish_video");
        TextView account = choice.findViewById(R.id.tv_fb_account);
        // The account label changes only after the Graph answers come back, so the test polls
        // until the label starts with "Facebook user ".
        waitUntil(() -> account.getText().toString().startsWith("Facebook user "));
        // The share-to row appears only once an account is signed in.
        assertTrue(choice.findViewById(R.id.rl_fb_share_to).isShown());
    }

    @Test
    public void theYoutubePageShowsItsLabelBesideTheLinkedAccount() {
        // With no YouTube info stored, the account label reads "Not linked".
        TextView account = choosePlatform(LiveManager.PLATFORM_YOUTUBE).findViewById(R.id.tv_yt_account);
        assertEquals("Not linked", account.getText().toString());

        // the Google account picked on the YouTube page
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_YOUTUBE,
                new YtLiveInfo("ada.lovelace.analytical.engine@example.com", "com.google"));
        // The chooser is opened again so it reads the account stored just above when it is
        // created.
        LiveChoiceActivity choice = choosePlatform(LiveManager.PLATFORM_YOUTUBE);
        TextView label = choice.findViewById(R.id.fragment_yt_live_tv1);
        // AppTestSupport checks that the label is readable and lies apart from the account text
        // beside it.
        AppTestSupport.assertReadable(label);
        AppTestSupport.assertApart(label, choice.findViewById(R.id.tv_yt_account));
    }

    @Test
    public void unlinkingFacebookShowsItsStatusReadably() {
        // A token that already holds publish_video, so the account row acts as linked and tapping
        // it asks to unlink.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAunlink" + System.nanoTime(), FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("publish_video"), null, AccessTokenSource.TEST_USER, null, null, null));
        LiveChoiceActivity choice = choosePlatform(LiveManager.PLATFORM_FACEBOOK);
        AppTestSupport.tap(choice.findViewById(R.id.rl_fb_account));
        // Applies the dialog commit so the confirm dialog can be found by its tag.
        choice.getSupportFragmentManager().executePendingTransactions();
        ConfirmDialog ask = (ConfirmDialog) choice.getSupportFragmentManager().findFragmentByTag("FbCancelPermissionDialog");
        AppTestSupport.tap(ask.getView().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary));

        // while unlinking: the turning ring over its text
        Dialog unlinking = ShadowDialog.getLatestDialog();
        TextView text = unlinking.findViewById(R.id.tv_unbind_desc);
        assertEquals(choice.getString(R.string.unbinding), text.getText().toString());
        AppTestSupport.assertReadable(text);
        AppTestSupport.assertApart(unlinking.findViewById(R.id.pb_unbinding), text);

        // the relay screen revokes the permissions on Graph; then the result's image over its text
        Robolectric.buildActivity(ThirdPartyActionActivity.class, shadowOf(choice).getNextStartedActivity()).setup();
        // Waits until a different dialog has become the latest, which is the result dialog that
        // follows the progress one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != unlinking);
        Dialog unlinked = ShadowDialog.getLatestDialog();
        TextView result = unlinked.findViewById(R.id.tv_unbind_desc);
        assertEquals(choice.getString(R.string.unbind_success), result.getText().toString());
        AppTestSupport.assertReadable(result);
        AppTestSupport.assertApart(unlinked.findViewById(R.id.iv_result), result);
    }

    /**
     * The relay screen starts FacebookActivity for its result; its sign-in page (the service's) is answered as for a
     * user who signs in and grants the scopes: it redirects to the SDK's address with the token.
     */
    private static void signInOnFacebookPage(Activity relay, String token, String grantedScopes) {
        // The relay's next start for a result must be FacebookActivity; its intent is kept so the
        // result can be delivered against it.
        ShadowActivity.IntentForResult started = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        // the caller, as a phone tells an activity started for a result
        shadowOf(facebook.get()).setCallingActivity(relay.getComponentName());
        // Setup comes after the calling activity is set, so the caller is in place when the
        // activity is created.
        facebook.setup();
        ShadowLooper.idleMainLooper();
        // The sign-in page lives in the private webView field of the WebDialog the SDK shows.
        WebView page = ReflectionHelpers.getField((WebDialog) ShadowDialog.getLatestDialog(), "webView");
        // The page's address carries redirect_uri and e2e, which the answer must echo back for the
        // SDK to accept it.
        Uri asked = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // A signed request is "sig." followed by its URL-safe, unpadded, unwrapped Base64 payload,
        // here a JSON object with the user id.
        String signedRequest = "sig." + Base64.encodeToString("{\"user_id\":\"10001\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // Calling the page's client with the redirect address plus a fragment acts as the page
        // redirecting after sign-in. expires_in of 5184000 seconds is 5184000 / 86400 = 60 days.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, asked.getQueryParameter("redirect_uri") + "#access_token=" + token
                + "&expires_in=5184000&granted_scopes=" + grantedScopes + "&signed_request=" + signedRequest + "&e2e=" + asked.getQueryParameter("e2e"));
        ShadowLooper.idleMainLooper();
        // Hands FacebookActivity's result code and data back to the relay, as the system does when
        // an activity started for a result finishes.
        shadowOf(relay).receiveResult(started.intent, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void facebookLiveIsSetUpAndShowsItsCommentsAndReactions() throws Exception {
        // the user has signed in to Facebook (the sign-in's outcome: a token for the live permission and the profile)
        AccessToken.setCurrentAccessToken(new AccessToken("EAAtoken" + System.nanoTime(), FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("publish_video"), null, AccessTokenSource.TEST_USER, null, null, null));
        // The profile is set next to the token, so the account label can show the user's full name
        // without fetching it.
        Profile.setCurrentProfile(new Profile("10001", "Ada", null, "Lovelace", "Ada Lovelace", null));
        LiveChoiceActivity choice = choosePlatform(LiveManager.PLATFORM_FACEBOOK);
        // Idling lets the chooser apply the signed-in state to its views.
        ShadowLooper.idleMainLooper();
        assertEquals("Ada Lovelace", ((TextView) choice.findViewById(R.id.tv_fb_account)).getText().toString());
        assertTrue(choice.findViewById(R.id.rl_fb_share_to).isShown());
        ((EditText) choice.findViewById(R.id.ed_fb_title)).setText("Sunrise from the ridge");
        // With an account and a title, confirming finishes the chooser and selects Facebook.
        choice.findViewById(R.id.live_sure).performClick();
        assertTrue(choice.isFinishing());
        assertEquals(LiveManager.PLATFORM_FACEBOOK, LiveManager.getPlatform(CaptureActivity.CaptureMode.LIVE));

        // going live creates the live video on Graph, and the camera pushes to its stream address
        CaptureActivity capture = goLive();
        // The live id exists only after going live, when the live video was created on Graph and
        // stored in FbLiveInfo.
        String liveId = ((FbLiveInfo) LiveManager.getLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_FACEBOOK)).liveId;
        // Fetching the video back shows the typed title became its description and its secure
        // stream URL became the camera's push path.
        JSONObject video = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + liveId).executeAndWait().getJSONObject();
        assertEquals("Sunrise from the ridge", video.getString("description"));
        assertEquals(video.getString("secure_stream_url"), pushTarget().path);

        // viewers comment and react; the panel over the preview polls them
        InstaServer.commentOnLiveVideo(liveId, "Grace", "What a view!");
        InstaServer.commentOnLiveVideo(liveId, "Alan", "Hello from Manchester");
        InstaServer.reactToLiveVideo(liveId, "Grace", "LOVE");
        InstaServer.reactToLiveVideo(liveId, "Alan", "LIKE");
        View view = capture.getSupportFragmentManager().findFragmentById(R.id.fl_live_dynamic_container).getView();
        TextView comments = view.findViewById(R.id.comments_count);
        TextView reactions = view.findViewById(R.id.reactions_count);
        // The panel gets these by polling, so the test waits until both counters read "2".
        waitUntil(() -> comments.getText().toString().equals("2") && reactions.getText().toString().equals("2"));
        RecyclerView list = view.findViewById(R.id.rv_commend_list);
        // the comments lie apart from the live's timer
        TextView timer = capture.findViewById(R.id.capture_time_counter);
        AppTestSupport.assertReadable(timer);
        AppTestSupport.assertApart(timer, list);
        // Adapter position 0 holds the first comment posted.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Grace", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("What a view!", ((TextView) first.findViewById(R.id.etv_comment)).getText().toString());
    }

    @Test
    public void weiboLiveIsSetUpAndGoesOnAir() throws Exception {
        // Weibo calls go to the test server under its "weibo" path; tearDown clears this property.
        System.setProperty("weibo.api.base", InstaServer.start(0) + "weibo");
        LiveChoiceActivity choice = choosePlatform(LiveManager.PLATFORM_WEIBO);
        // not signed in: confirming is refused
        choice.findViewById(R.id.live_sure).performClick();
        assertFalse(choice.isFinishing());

        choice.findViewById(R.id.rl_weibo_account).performClick();
        TextView account = choice.findViewById(R.id.tv_weibo_account);
        // the sign-in runs in the relay screen that the tap opens
        Intent signIn = shadowOf(choice).getNextStartedActivity();
        assertEquals(ThirdPartyActionActivity.class.getName(), signIn.getComponent().getClassName());
        // Building the relay screen runs the Weibo sign-in, which then fills the account label.
        Robolectric.buildActivity(ThirdPartyActionActivity.class, signIn).setup();
        // the user signed in to Weibo, as Weibo knows them
        waitUntil(() -> account.getText().toString().equals("Lakeside Lens"));
        ((EditText) choice.findViewById(R.id.ed_weibo_title)).setText("Night market");
        choice.findViewById(R.id.live_sure).performClick();
        assertTrue(choice.isFinishing());
        assertEquals(LiveManager.PLATFORM_WEIBO, LiveManager.getPlatform(CaptureActivity.CaptureMode.LIVE));
        WbLiveInfo info = (WbLiveInfo) LiveManager.getLiveInfo(CaptureActivity.CaptureMode.LIVE, LiveManager.PLATFORM_WEIBO);
        // The stored title is the typed text with "#" and more appended; the summary equals that
        // full title.
        assertTrue(info.mTitle, info.mTitle.startsWith("Night market#"));
        assertEquals(info.mTitle, info.mSummary);

        // going live creates a live room on Weibo, and the camera pushes to the address it gave
        CaptureActivity capture = goLive();
        // Exactly one room is on air, and its address is the one the camera pushes to.
        assertEquals(Collections.singletonList(pushTarget().path), new ArrayList<>(InstaServer.weiboLivesOnAir().values()));
        // Weibo lives stop only after 10 s; then the room ends, and the live's summary comes from Weibo
        AppTestSupport.tap(askToStop(capture).getView().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary));
        // The first confirmed stop comes too soon and leaves the camera live.
        assertEquals(One2Camera.CameraWorkingType.LIVE, One2Camera.getInstance().getCameraWorkingType());
        // Ten real seconds pass so the minimum duration is over; idling for 250 ms then runs
        // main-looper work that came due meanwhile.
        Thread.sleep(10000);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        AppTestSupport.tap(askToStop(capture).getView().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary));
        // The second confirmed stop ends the room; the summary dialog is looked up in the platform
        // fragment manager, not the support one.
        waitUntil(() -> InstaServer.weiboLivesOnAir().isEmpty() && capture.getFragmentManager().findFragmentByTag("WeiboLiveDialog") != null);
        // with the user's Weibo picture in place of the default avatar
        FbLiveDialog summary = (FbLiveDialog) capture.getFragmentManager().findFragmentByTag("WeiboLiveDialog");
        // The avatar must come from a drawable that was not built from the default avatar
        // resource, which means the user's Weibo picture was loaded.
        waitUntil(() -> summary.mIvAvatar.getDrawable() != null
                && shadowOf(summary.mIvAvatar.getDrawable()).getCreatedFromResId() != R.drawable.ic_avatar_default_64);
    }
}
