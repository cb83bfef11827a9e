/*
 * Shares a 360 photo to Facebook end to end under Robolectric. The test fakes an earlier Facebook
 * sign-in and calls shareSingle, so the relay activity signs in and the edit screen is requested.
 * It then builds by hand the ShareParams the edit and export screens would produce and calls the
 * target's share. The result arrives as a ShareResultEvent on the EventBus and is collected by
 * this instance while it is registered. tearDown unregisters it and clears the SDK's token and
 * profile. The upload check compares InstaServer's Graph upload map before and after the share,
 * isolates the one new upload, and matches its bytes to the exported file.
 */
package com.melsatra.insta360.share.model.target;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.server.InstaServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Quaternion;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTarget_FacebookTest {

    @BeforeClass
    public static void server() {
        // The local server is started once for the class, before any test runs.
        AppTestSupport.server();
    }

    /**
     * Filled by onShareResult; read only after the wait for a non-empty list.
     */
    private final List<ShareResultEvent> mResults = new ArrayList<>();

    /**
     * MAIN mode delivers the event on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareResult(ShareResultEvent event) {
        mResults.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Clearing the current token and profile keeps the faked sign-in from carrying into later
        // tests in the same process.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @Test
    public void aPanoPhotoGoesUpThroughTheGraphApiAndTheShareSucceeds() throws Exception {
        PlayerTestSupport.appStarted();
        // On a phone the Facebook SDK's init provider starts it when the app's process starts;
        // Robolectric starts no content provider by itself.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // The user signed in to Facebook before (the sign-in's outcome: a token and the profile).
        AccessToken.setCurrentAccessToken(new AccessToken("EAAshare" + System.nanoTime(), FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("user_link", "user_gender", "user_location"), null, AccessTokenSource.TEST_USER, null, null, null));
        // The profile's id, 10001, matches the user id given to the token above.
        Profile.setCurrentProfile(new Profile("10001", "Ada", null, "Lovelace", "Ada Lovelace", null));
        // The work is loaded from the named .insp file through PlayerTestSupport.
        IWork work = PlayerTestSupport.photo("IMG_20200101_000000_00_001.insp");
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();

        // Sharing the work to Facebook signs in through the relay screen, then opens the edit screen.
        final List<Integer> logins = new ArrayList<>();
        // Only login codes are recorded; the share outcome is checked through the EventBus event
        // instead.
        ApiFactory.getInstance().getShareApi().shareSingle(host, "facebook", work, null, new IShareApi.IOnShareListener() {
            @Override
            public void onCheckSupportShareResult(int errorCode, String targetId, String targetName) {
            }

            @Override
            public void onLoginResult(int errorCode, String targetId, String targetName) {
                logins.add(errorCode);
            }

            @Override
            public void onShareResult(int errorCode, String targetId, String targetName, String error) {
            }
        });
        // Building the started relay activity runs the sign-in; with a current token set, the
        // expected login code is 0.
        Robolectric.buildActivity(ThirdPartyActionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Idling lets the login result reach the listener before it is asserted.
        AlbumTestSupport.idle();
        assertEquals("[0]", logins.toString());
        // After the relay, the next activity the host started must be the edit screen.
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareEditActivity.class.getName(), edit.getComponent().getClassName());

        // What the edit and export screens hand the target: the 360 photo with its caption,
        // exported to the original item's path.
        ShareTarget facebook = ShareManager.getInstance().getShareTarget();
        ShareParams params = new ShareParams();
        params.mWork = work;
        params.mTitle = "Sunrise from the ridge";
        params.mQuaternion = new Quaternion();
        // The item's constructor sets mTargetPath, and the test places the file there.
        ShareItemSingleOriginal original = new ShareItemSingleOriginal(facebook, ShareType.PANORAMA360, params);
        params.mShareItemSingles = new ShareItemSingle[]{original};
        File exported = new File(original.mTargetPath);
        exported.getParentFile().mkdirs();
        // The work's first file is copied to the target path in place of a real export, so the
        // uploaded bytes can be compared with it.
        Files.copy(new File(work.getUrls()[0]).toPath(), exported.toPath());

        // A snapshot taken before the share, so uploads that were already there can be told apart.
        Map<String, byte[]> uploads = InstaServer.graphUploads();
        EventBus.getDefault().register(this);
        // The event id ties the result event to this share call; it is asserted back on the event.
        int eventId = FrameworksApplication.getInstance().getEventId();
        facebook.share(eventId, host, ShareType.PANORAMA360, params);
        // Waits until onShareResult has received at least one event.
        AlbumTestSupport.waitUntil("the share result", () -> !mResults.isEmpty());

        ShareResultEvent result = mResults.get(0);
        assertEquals(eventId, result.getEventId());
        assertEquals(result.getErrorMsg(), 0, result.getErrorCode());
        assertEquals(ShareSingleUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP, result.getShareResult());
        Map<String, byte[]> uploaded = InstaServer.graphUploads();
        // Removing the keys seen before leaves only the uploads made by this share, and exactly
        // one is expected.
        uploaded.keySet().removeAll(uploads.keySet());
        assertEquals(1, uploaded.size());
        assertArrayEquals(Files.readAllBytes(exported.toPath()), uploaded.values().iterator().next());
    }
}
