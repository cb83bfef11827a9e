/*
 * Deletes one sample built from an ApiSample and checks the order of what follows. The delete
 * callback comes first with error code 0, then the registered update listener, and the photo
 * sample list ends up empty. Work queued on the realm thread and on the main thread runs only when
 * the test idles their loopers, which it does in that order.
 */
package com.melsatra.insta360one2.model.work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.request.struct.ApiSample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleManagerTest {

    @Test
    public void deletingSamplesRunsOnTheRealmThreadAndTellsTheListeners() {
        ApiSample apiSample = new ApiSample();
        apiSample.setId(3);
        apiSample.setType("photo");
        apiSample.setOrigin("https://example.invalid/samples/sample3.insp");
        final List<String> calls = new ArrayList<>();
        SampleManager manager = SampleManager.getInstance();
        manager.register(() -> calls.add("updated"));

        manager.deleteSampleList(Collections.singletonList(new Sample(apiSample)), errorCode -> calls.add("deleted " + errorCode));
        // The deletion is queued on the realm thread's looper; the main looper is drained after
        // it, so anything posted back runs before the checks.
        shadowOf(FrameworksApplication.getInstance().getRealmThread().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two calls, one from the delete callback and one from the listener, so no
        // listener fires twice.
        assertEquals(2, calls.size());
        assertEquals("deleted 0", calls.get(0));
        assertEquals("updated", calls.get(1));
        assertEquals(0, manager.getSampleList(SampleManager.FileType.PHOTO).size());
    }
}
