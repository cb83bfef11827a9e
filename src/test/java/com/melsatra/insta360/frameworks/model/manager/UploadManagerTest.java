/*
 * Checks that appendUpload refuses a request without a security token and whose file is missing,
 * posting an UploadAppendResultEvent on the default EventBus each time without registering a task.
 * Two calls with the same id and params must yield two identical refusals, the second carrying the
 * params object back unchanged.
 */
package com.melsatra.insta360.frameworks.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.UploadAppendResultEvent;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The upload itself goes to the object storage host built from the region
 * ("https://&lt;region&gt;.aliyuncs.com"), so only the checks made before any request are run here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class UploadManagerTest {

    public static class Events {
        public final List<UploadAppendResultEvent> mResults = new ArrayList<>();

        @Subscribe
        public void onResult(UploadAppendResultEvent event) {
            mResults.add(event);
        }
    }

    @Test
    public void appendUploadWithoutCredentialsOrFileIsRefusedEveryTimeWithoutARequest() {
        Events events = new Events();
        // Registered before the calls; the asserts come after unregistering with no wait, so both
        // events must be posted during the calls themselves.
        EventBus.getDefault().register(events);
        UploadParams params = new UploadParams();
        // Never created, so the file is absent at the time of the call.
        params.mFilePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "absent.mp4").getAbsolutePath();
        params.mUploadUrl = "share/1/absent.mp4";
        params.mBucket = "bucket";
        params.mRegion = "region";
        params.mAppKey = "key";
        params.mSecretKey = "secret";
        // no security token, and the file does not exist

        UploadManager.getInstance().appendUpload(7, params);
        // No task was registered for id 7, so asking again is answered again.
        UploadManager.getInstance().appendUpload(7, params);
        EventBus.getDefault().unregister(events);

        // One event per call: the first refusal left nothing behind that would swallow the second.
        assertEquals(2, events.mResults.size());
        UploadAppendResultEvent result = events.mResults.get(1);
        assertEquals(7, result.getEventId());
        assertEquals(FrameworksAppConstants.ErrorCode.UPLOAD_APPEND_FAIL_FOR_INVALID_ARGS, result.getErrorCode());
        // A refusal made before any request has neither an error value nor a position to continue
        // from.
        assertEquals(0, result.getError());
        assertEquals(0, result.getNextPosition());
        // The same params object is handed back, not a copy.
        assertSame(params, result.getUploadParams());
    }
}
