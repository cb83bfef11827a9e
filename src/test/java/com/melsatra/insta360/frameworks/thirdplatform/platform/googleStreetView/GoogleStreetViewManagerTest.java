/*
 * Checks that publishing a pano photo to Google Street View reports success once and delivers
 * every progress report on the main thread, both through ThirdPlatformManager and by running
 * GoogleStreetViewShareResourcesAsyncTask directly. setUp points the publish base URL at the
 * server started through InstaServer, stores the Google account picked earlier and builds a host
 * screen; each test shares a 700 KiB random photo and waits in
 * assertSharedWithProgressOnTheMainThread. The listener records results and the thread of each
 * onProgress call in fields the wait loop reads.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsatra.insta360.account.ui.login.ShadowAbstractHttpClient;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.live.ui.ShadowGoogleAuthUtil;
import com.melsatra.server.InstaServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * instrumentedPackages lets Robolectric apply ShadowGoogleAuthUtil to classes in
 * com.google.android.gms.auth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class, instrumentedPackages = "com.google.android.gms.auth", shadows = ShadowGoogleAuthUtil.class)
public class GoogleStreetViewManagerTest {

    /**
     * Holds one entry per listener outcome; a successful share leaves exactly "shared".
     */
    private final List<String> mResults = new ArrayList<>();
    /**
     * Records threads, not values, since only the delivering thread is checked.
     */
    private final List<Thread> mProgressThreads = new ArrayList<>();
    private FrameworksActivity mHost;

    @Before
    public void setUp() {
        ((FrameworksApplication) RuntimeEnvironment.getApplication()).mIsAppProcessLaunchedSuccessfully = true;
        // the Street View Publish API is answered by the server replacement, whose HTTP server
        // names the response headers in its own letter case ("X-goog-upload-url")
        System.setProperty("streetview.publish.base", InstaServer.start(0) + "streetview");
        // the Google account the user picked before
        SharedPreferenceUtils.setString("google_street_view_key_account_name", "ada@example.com");
        // Stored together with the account name, before the host screen is built.
        SharedPreferenceUtils.setString("google_street_view_key_account_type", "com.google");
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared so later tests do not reach the server started in setUp.
        System.clearProperty("streetview.publish.base");
    }

    /** A pano photo taken at a place, to be shared. */
    private static File panoPhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pano.jpg");
        // 700 KiB, that is 716800 bytes, from a fixed seed so every run uploads the same data.
        byte[] bytes = new byte[700 * 1024];
        new Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        return photo;
    }

    /** Notes the share's result and the thread of each progress report. */
    private final IThirdPlatformApi.IShareResultListener mListener = new IThirdPlatformApi.IShareResultListener() {
        @Override
        public void onSuccess() {
            mResults.add("shared");
        }

        @Override
        public void onFail(int code, int subCode, String msg) {
            mResults.add("share fail " + code + " " + subCode);
        }

        @Override
        public void onCancel() {
            mResults.add("share cancel");
        }

        @Override
        public void onProgress(float progress) {
            mProgressThreads.add(Thread.currentThread());
        }
    };

    /** Waits for the share's result; it was published, each progress report heard on the main thread. */
    private void assertSharedWithProgressOnTheMainThread() throws Exception {
        // The looper is idled before each 20 ms sleep, for at most 3000 rounds, so results posted
        // to the main thread get delivered.
        for (int i = 0; i < 3000 && mResults.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one outcome, and it is success.
        assertEquals("[shared]", mResults.toString());
        assertFalse(mProgressThreads.isEmpty());
        for (Thread thread : mProgressThreads) {
            // Every report must have run on the main looper's thread, not on the upload's worker
            // thread.
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void aPanoPhotoIsPublishedToStreetViewReportingItsProgressOnTheMainThread() throws Exception {
        IThirdPlatformApi.ShareResourcesParams params = new IThirdPlatformApi.ShareResourcesParams();
        params.mFilePath = panoPhoto().getAbsolutePath();
        params.mIsPhoto = true;
        params.mIsPanorama = true;
        params.mLatitude = 46.5197;
        params.mLongitude = 6.6323;
        params.mCaptureTime = 1500000000123L;
        // The platform value selects the Street View handler inside the manager.
        ThirdPlatformManager.getInstance().shareAsResources(mHost, IThirdPlatformApi.Platform.GOOGLE_STREET_VIEW, params, mListener);
        assertSharedWithProgressOnTheMainThread();
    }

    @Test
    @Config(shadows = ShadowAbstractHttpClient.class)
    public void theUploadTaskReportsItsProgressOnTheMainThread() throws Exception {
        // Street View's own host is reached through the server replacement's proxy.
        new GoogleStreetViewShareResourcesAsyncTask("ya29.token", panoPhoto().getAbsolutePath(), 46.5197, 6.6323, 1500000000123L,
                mListener).execute();
        // The task is given its token, file, coordinates and capture time directly, so the same
        // checks cover it without the manager.
        assertSharedWithProgressOnTheMainThread();
    }
}
