/*
 * Exercises Weibo sign-in and pano-photo sharing through ThirdPlatformManager under Robolectric.
 * signIn() starts authorization on mHost and builds the relay activity from the host's next
 * started intent. sharePanoPhoto() signs in, writes a 700 KB random photo, shares it and pumps the
 * main looper until two results are recorded. Listener callbacks append strings to mResults, and
 * progress callbacks note their thread in mProgressThreads. setUp clears any kept Weibo
 * authorization so each test starts signed out. tearDown removes the weibo.multimedia.base system
 * property that the share tests point at a local server.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.server.InstaServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class WeiboManagerTest {

    /**
     * In the share tests the sign-in outcome lands at index 0 and the share outcome at index 1,
     * and sharePanoPhoto waits on that count of two.
     */
    private final List<String> mResults = new ArrayList<>();
    /**
     * Holds the thread each onProgress call ran on, so the test can check where upload progress is
     * delivered.
     */
    private final List<Thread> mProgressThreads = new ArrayList<>();
    private FrameworksActivity mHost;

    @Before
    public void setUp() {
        ((FrameworksApplication) RuntimeEnvironment.getApplication()).mIsAppProcessLaunchedSuccessfully = true;
        // Clears any token kept by an earlier test, so isAuth() is false at the start and the
        // refusal case can assert that it stays false.
        WeiboManager.getInstance().cancelAuth(null);
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Without this, a multimedia base URL set by one test would stay in effect for later tests
        // in the same JVM.
        System.clearProperty("weibo.multimedia.base");
    }

    /** Signs in through the relay screen, as the share and account screens do. */
    private ThirdPartyActionActivity signIn() {
        ThirdPlatformManager.getInstance().authWithPermission(mHost, IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.AuthType.Share,
                new IThirdPlatformApi.IAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        mResults.add("success");
                    }

                    @Override
                    public void onFail(int code, int subCode, String msg) {
                        // The failure string carries msg rather than subCode: for the refused
                        // sign-in it reads "fail -21010 21323", where 21323 is the error_code
                        // extra of the reply.
                        mResults.add("fail " + code + " " + msg);
                    }

                    @Override
                    public void onCancel() {
                        mResults.add("cancel");
                    }
                });
        ThirdPartyActionActivity relay = Robolectric.buildActivity(ThirdPartyActionActivity.class,
                shadowOf(mHost).getNextStartedActivity()).setup().get();
        // Running the main looper's pending work lets the relay start its request before the
        // caller looks for the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        return relay;
    }

    @Test
    public void signInAsksTheWeiboClientKeepsItsTokenAndEndsWithTheErrorOfARefusal() {
        PackageInfo client = new PackageInfo();
        // With a package of this name installed, sign-in is sent to the Weibo client rather than
        // to the web page.
        client.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);

        // The Weibo client refuses the app.
        ThirdPartyActionActivity relay = signIn();
        ShadowActivity.IntentForResult asked = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", asked.intent.getComponent().getPackageName());
        // A reply with an "error" extra counts as a refusal even though the result code is
        // RESULT_OK.
        shadowOf(relay).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("error", "invalid_client").putExtra("error_code", "21323"));
        assertEquals("fail -21010 21323", mResults.get(0));
        assertTrue(relay.isFinishing());
        // A refused sign-in keeps no token.
        assertFalse(WeiboManager.getInstance().isAuth());

        // The user signs in: the token and the name the client gives are kept.
        relay = signIn();
        asked = shadowOf(relay).getNextStartedActivityForResult();
        // The reply carries uid, token, expiry in seconds and userName, and the manager keeps
        // these as the signed-in account.
        shadowOf(relay).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("uid", "5012345678")
                .putExtra("access_token", "2.00token").putExtra("expires_in", "3600").putExtra("userName", "wb_user"));
        assertEquals("success", mResults.get(1));
        assertTrue(WeiboManager.getInstance().isAuth());
        // getName answers from the kept userName before returning, since its entry is asserted at
        // index 2 with no looper pumping in between.
        WeiboManager.getInstance().getName(new IThirdPlatformAccount.IGetNameResultListener() {
            @Override
            public void onSuccess(String name) {
                mResults.add("name " + name);
            }

            @Override
            public void onFail(int code, int subCode, String msg) {
                mResults.add("name fail " + code);
            }
        });
        assertEquals("name wb_user", mResults.get(2));
    }

    @Test
    public void aPanoPhotoGoesUpInSectionsToTheMultimediaApi() throws Exception {
        // Port 0 lets the server take any free port, and the multimedia API base is the returned
        // server address plus "weibo".
        System.setProperty("weibo.multimedia.base", InstaServer.start(0) + "weibo");
        // Without the Weibo client the user signs in on the web page.
        sharePanoPhoto();
        assertEquals("success", mResults.get(0));
        assertEquals("shared", mResults.get(1));
        // the upload's progress is heard on the main thread
        assertFalse(mProgressThreads.isEmpty());
        for (Thread thread : mProgressThreads) {
            // Each progress report must run on the main looper's thread, even though the upload
            // itself happens elsewhere.
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }

    /** Signs in, shares a pano photo to Weibo and waits for the share's result, noting the thread of each progress report. */
    private void sharePanoPhoto() throws Exception {
        signIn();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pano.jpg");
        // 700 × 1024 = 716,800 bytes, filled from a fixed seed so each run uploads the same
        // content.
        byte[] bytes = new byte[700 * 1024];
        new Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        IThirdPlatformApi.ShareResourcesParams params = new IThirdPlatformApi.ShareResourcesParams();
        params.mFilePath = photo.getAbsolutePath();
        params.mIsPhoto = true;
        params.mIsPanorama = true;
        params.mTitle = "Weibo pano";
        // The share is given a selection item carrying the values "everyone" and "Everyone".
        params.mBaseSelectParamsItem = new WbParamsItemItem("everyone", "Everyone");
        ThirdPlatformManager.getInstance().shareAsResources(mHost, IThirdPlatformApi.Platform.WEIBO, params,
                new IThirdPlatformApi.IShareResultListener() {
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
                });
        // Polls for up to 3000 rounds of 20 ms, about 60 s, and runs main-looper work each round
        // so callbacks posted there arrive. If fewer than two results come in, the loop just ends
        // and the caller's get(1) fails.
        for (int i = 0; i < 3000 && mResults.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aShareWhoseSectionsAreNeverAnsweredWithTheFileIdFails() throws Exception {
        // the user signs in with the server replacement's Weibo
        InstaServer.start(0);
        // a multimedia API that takes every section but never answers with the file's fid
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every multimedia request gets a reply: open_init.json returns a file token and a length,
        // and every other path returns only succ true, never the file's fid.
        api.createContext("/2/multimedia/", exchange -> {
            // The request body is read in full before the reply, so the uploading client can
            // finish writing each section.
            exchange.getRequestBody().readAllBytes();
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("open_init.json")
                    ? "{\"fileToken\":\"f1\",\"length\":512}" : "{\"succ\":true}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        api.start();
        // The server is stopped in finally, so its port is freed even if the share throws.
        try {
            System.setProperty("weibo.multimedia.base", "http://127.0.0.1:" + api.getAddress().getPort());
            sharePanoPhoto();
        } finally {
            api.stop(0);
        }
        // With sign-in at index 0, the share outcome at index 1 is code -21002 with subCode -1.
        assertEquals("share fail -21002 -1", mResults.get(1));
    }
}
