/*
 * Drives the trim downloader singleton with real files in a temporary folder and collects its
 * callbacks in a Result. startDownload returns a task id, or -1 when it refuses a request
 * outright. A request it accepts reports its outcome later through onComplete or onError, so
 * waitFor polls until either one arrives. The tests check a normal range copy, a request without
 * an end time, and an input file that does not exist.
 */
package com.melsatra.insta360.sdk.trimdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrimDownloaderTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Result counts completions and errors and keeps the output list and first timestamp of the
     * last completion.
     */
    private static class Result implements TrimDownloader.TrimDownloadCallback {
        int completed;
        int errors;
        ArrayList<String> output;
        /**
         * The value -1 means no completion has set a timestamp yet.
         */
        long firstTimestamp = -1;

        @Override
        public void onCanceled(int taskId) {
        }

        @Override
        public void onComplete(int taskId, ArrayList<String> outputUrl, long firstTimestampMs) {
            completed++;
            output = outputUrl;
            firstTimestamp = firstTimestampMs;
        }

        @Override
        public void onError(int taskId, TrimExportError error) {
            errors++;
        }

        @Override
        public void onProgressChange(int taskId, double progress) {
        }
    }

    private static void waitFor(Result result) throws InterruptedException {
        // The loop polls up to 1200 times, every 10 ms, which gives about 12 seconds, and stops as
        // soon as any completion or error has been counted.
        for (int i = 0; i < 1200 && result.completed + result.errors == 0; i++) {
            Thread.sleep(10);
            // Running the tasks queued on the main looper lets callbacks posted to the main thread
            // reach the Result.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void downloadsTheRangeIntoTheOutput() throws Exception {
        File in = mFolder.newFile("VID_1.insv");
        // The input is 200,000 bytes, each of them 7, so the copy can be compared byte for byte.
        byte[] data = new byte[200_000];
        Arrays.fill(data, (byte) 7);
        Files.write(in.toPath(), data);
        File out = new File(mFolder.getRoot(), "VID_1_trim.insv");
        Result result = new Result();
        // The range asked for runs from 2000 to 5000 ms.
        TrimDownloadParam param = new TrimDownloadParam.Builder(new ArrayList<>(Arrays.asList(in.getPath())),
                new ArrayList<>(Arrays.asList(out.getPath()))).startTime(2000).endTime(5000).callback(result).build();

        int id = TrimDownloader.getInstance().startDownload(param);
        waitFor(result);

        assertTrue(id > 0);
        assertEquals(1, result.completed);
        assertEquals(Arrays.asList(out.getPath()), result.output);
        // The reported first timestamp is the start time of 2000.
        assertEquals(2000, result.firstTimestamp);
        // The output holds every byte of the input, not just part of it.
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void badRequestsAreRefusedOrReported() throws Exception {
        Result refused = new Result();
        TrimDownloadParam noEnd = new TrimDownloadParam.Builder(new ArrayList<>(Arrays.asList("a")),
                new ArrayList<>(Arrays.asList("b"))).endTime(0).callback(refused).build();
        // An end time of 0 is refused at once with -1, so no callback arrives for it.
        assertEquals(-1, TrimDownloader.getInstance().startDownload(noEnd));

        Result missing = new Result();
        TrimDownloadParam noInput = new TrimDownloadParam.Builder(
                new ArrayList<>(Arrays.asList(new File(mFolder.getRoot(), "gone.insv").getPath())),
                new ArrayList<>(Arrays.asList(new File(mFolder.getRoot(), "out.insv").getPath())))
                .endTime(1000).callback(missing).build();
        // A missing input is still accepted and gets an id, and the failure only shows up later.
        assertNotEquals(-1, TrimDownloader.getInstance().startDownload(noInput));
        waitFor(missing);
        // The failure is reported exactly once, through onError, and onComplete is never called.
        assertEquals(1, missing.errors);
        assertEquals(0, missing.completed);
    }
}
