/*
 * Drives a QQ Zone photo share through ThirdPlatformManager from a Robolectric host activity and
 * checks how the relay screen ends each share. share() builds photo params for a file path and
 * turns each listener callback into a string in mResults, so the test reads outcomes by index in
 * call order. The test shares once with no QQ package installed and once after installing one into
 * the shadow package manager. Each time, it builds the ThirdPartyActionActivity that the host
 * started from the host's next started intent. In the second share it answers the relay's outgoing
 * intent to finish the share.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.qzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class QzoneManagerTest {

    /**
     * Shared by both shares in the one test: index 0 holds the outcome of the share without QQ,
     * and index 1 holds the outcome of the share with QQ.
     */
    private final List<String> mResults = new ArrayList<>();

    private void share(FrameworksActivity host, String path) {
        IThirdPlatformApi.ShareResourcesParams params = new IThirdPlatformApi.ShareResourcesParams();
        params.mFilePath = path;
        params.mIsPhoto = true;
        // Every outcome string is appended to mResults, so a test must check entries in the order
        // the shares were made.
        ThirdPlatformManager.getInstance().shareAsResources(host, IThirdPlatformApi.Platform.QZONE, params,
                new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        mResults.add("shared");
                    }

                    @Override
                    public void onFail(int code, int subCode, String msg) {
                        mResults.add("fail " + code + " " + subCode);
                    }

                    @Override
                    public void onCancel() {
                        mResults.add("cancel");
                    }

                    // Progress is ignored, so mResults only ever holds final outcomes.
                    @Override
                    public void onProgress(float progress) {
                    }
                });
    }

    @Test
    public void aPhotoGoesToQqAsAFileAndQqsReplyEndsTheShare() throws Exception {
        ((FrameworksApplication) RuntimeEnvironment.getApplication()).mIsAppProcessLaunchedSuccessfully = true;
        // setup() takes the activity through create, start and resume, so it can start the relay
        // activity.
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "flat.jpg");
        // Writes a four-byte file so the shared path names a real file on disk.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }

        // Without QQ the share fails at once.
        share(host, photo.getAbsolutePath());
        // The share runs through this relay activity, which is built from the intent the host
        // started.
        ThirdPartyActionActivity relay = Robolectric.buildActivity(ThirdPartyActionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The failure string joins code and subCode, here -21201 and -6, after "fail ".
        assertEquals("fail -21201 -6", mResults.get(0));
        assertTrue(relay.isFinishing());

        // With QQ the photo goes to it as a file, and QQ's reply ends the share.
        PackageInfo qq = new PackageInfo();
        // A PackageInfo with QQ's package name is all the shadow package manager needs to list QQ
        // as installed.
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        share(host, photo.getAbsolutePath());
        relay = Robolectric.buildActivity(ThirdPartyActionActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The relay hands the photo to QQ with an intent started for a result.
        ShadowActivity.IntentForResult sent = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        // The photo is passed as a file Uri of the same path that was shared.
        assertEquals(Uri.fromFile(photo), sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Answering with RESULT_OK and a "ret" extra of 0 produces the "shared" entry at index 1.
        shadowOf(relay).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("ret", 0));
        assertEquals("shared", mResults.get(1));
        assertTrue(relay.isFinishing());
    }
}
