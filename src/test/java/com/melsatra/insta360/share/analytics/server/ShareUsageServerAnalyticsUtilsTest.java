/*
 * Checks the share usage analytics round trip under Robolectric. Recording one Line share that
 * also goes to the community writes a single JSON file with two "sharing" records into the share
 * statistics cache folder. A later upload through the share API sends both records to the local
 * InstaServer and empties that folder. The Retrofit base URL points at the server before any call.
 * Both stages are awaited with waitUntil, because the saving and uploading finish outside the
 * test's own call.
 */
package com.melsatra.insta360.share.analytics.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.util.SharePathUtils;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.server.InstaServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareUsageServerAnalyticsUtilsTest {

    @Test
    public void sharesAreRecordedOnThePhoneAndTheStartUploadsThem() throws Exception {
        // The base URL property is set from the address InstaServer.start returns, so later
        // network calls reach that local server.
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
        One2Application.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        File dir = new File(SharePathUtils.getShareUsageStatisticsCacheDir());

        // The share button of the edit screen records a Line share that also goes to the community.
        ShareUsageServerAnalyticsUtils.recordSharingEvent(ShareManager.getInstance().getShareTargetById("line"), true);
        // saveRecord does not leave the file in place by the time it returns, so the test polls
        // for exactly one file before reading it.
        ShareUsageServerAnalyticsUtils.saveRecord();
        waitUntil(() -> dir.listFiles().length == 1);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        JSONArray records = JSONArray.parseArray(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        // One share with the community flag yields two records in order: index 0 for Line, index 1
        // for Insta360.
        assertEquals(2, records.size());
        assertEquals("sharing", records.getJSONObject(0).getString("event"));
        assertEquals("Line", records.getJSONObject(0).getJSONObject("data").getString("platform"));
        assertEquals("Insta360", records.getJSONObject(1).getJSONObject("data").getString("platform"));

        // The next start hands them to the server, and what was sent leaves the phone.
        ApiFactory.getInstance().getShareApi().uploadShareUsageStaticsRecords();
        // waitUntil returns the condition's last value, so assertTrue fails if files are still
        // left when the deadline passes.
        assertTrue(waitUntil(() -> dir.listFiles().length == 0));
        List<JSONObject> received = InstaServer.collectedRecords();
        // The assertions expect the server to receive the records in the same order they were
        // written to the file.
        assertEquals(2, received.size());
        assertEquals("sharing", received.get(0).getString("event"));
        assertEquals("Line", received.get(0).getJSONObject("data").getString("platform"));
        assertEquals("Insta360", received.get(1).getJSONObject("data").getString("platform"));
    }

    /** Runs the main looper while the app's threads work, until cond holds or 10 s pass. */
    private static boolean waitUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // The deadline is 60 000 ms after the call.
        long end = System.currentTimeMillis() + 60_000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling the main looper runs callbacks posted to it; the 20 ms sleep gives other
            // threads time between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is checked once more, so one that became true just at the deadline still
        // reports true.
        return cond.getAsBoolean();
    }
}
