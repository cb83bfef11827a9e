package com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsatra.insta360.account.ui.login.ShadowAbstractHttpClient;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.server.InstaServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class, shadows = ShadowAbstractHttpClient.class)
public class GoogleStreetViewShareResourcesAsyncTaskTest {

    private final List<String> mResults = new ArrayList<>();
    private final List<Thread> mProgressThreads = new ArrayList<>();

    @Test
    public void anUploadReportsItsProgressOnTheMainThread() throws Exception {
        // Street View's own host is reached through the server replacement's proxy.
        InstaServer.start(0);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pano.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            byte[] bytes = new byte[300 * 1024];
            new Random(7).nextBytes(bytes);
            out.write(bytes);
        }
        new GoogleStreetViewShareResourcesAsyncTask("ya29.token", photo.getAbsolutePath(), 46.5197, 6.6323, 1500000000123L,
                new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        mResults.add("shared");
                    }

                    @Override
                    public void onFail(int code, int subCode, String msg) {
                        mResults.add("share fail " + code);
                    }

                    @Override
                    public void onCancel() {
                        mResults.add("share cancel");
                    }

                    @Override
                    public void onProgress(float progress) {
                        mProgressThreads.add(Thread.currentThread());
                    }
                }).execute();
        for (int i = 0; i < 3000 && mResults.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[shared]", mResults.toString());
        assertFalse(mProgressThreads.isEmpty());
        for (Thread thread : mProgressThreads) {
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }
}
