/*
 * Checks that StatisticsManager uploads the records of every file in a directory in one request
 * and deletes the files only on success. setUp starts a local HTTP server on the collect endpoint
 * that stores each request body and answers with mReply, and points FrameworksRetrofitFactory at
 * it through a system property; upload() then waits for the listener's answer while idling the
 * main looper. A non-zero reply code or an unreachable server must both keep the files and hand
 * the records back through onFail.
 */
package com.melsatra.insta360.frameworks.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class StatisticsManagerTest {

    private HttpServer mServer;
    /**
     * Written by the server's handler thread and read by the test thread, hence the synchronized
     * add.
     */
    private final List<String> mReceived = new ArrayList<>();
    /**
     * Code 0 is the accepted answer; the second test swaps in a non-zero code before uploading.
     */
    private String mReply = "{\"code\":0,\"data\":{}}";
    private File mRecordDir;

    @Before
    public void setUp() throws Exception {
        // The collect endpoint of the app's server, on this machine.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path is relative to the base URL set below.
        mServer.createContext("/data_collection/v1/collect", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // Reads the whole body until end of stream, since read may return fewer bytes than
                // the buffer holds.
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                synchronized (mReceived) {
                    mReceived.add(body.toString("UTF-8"));
                }
            }
            byte[] reply = mReply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        mServer.start();
        // Set before any upload; Retrofit requires a base URL that ends in a slash.
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
        mRecordDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "statistics");
        // The directory must exist before saveToFile and saveStatisticsDataToFile write into it.
        mRecordDir.mkdirs();
    }

    @After
    public void tearDown() {
        // Cleared so later tests fall back to the factory's default base URL.
        System.clearProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY);
        mServer.stop(0);
    }

    @Test
    public void savedRecordsOfAllFilesAreUploadedTogetherAndRemovedAfterwards() throws Exception {
        FileUtils.saveToFile(new File(mRecordDir, "1"), "[{\"event\":\"open\"}]");
        // Adds a second file next to "1": 1 + 2 = 3 records, which must all go out in a single
        // request.
        StatisticsManager.getInstance().saveStatisticsDataToFile("[{\"event\":\"share\"},{\"event\":\"like\"}]", mRecordDir.getAbsolutePath());
        Result result = upload();

        assertEquals(Boolean.TRUE, result.mSuccess);
        assertEquals(1, mReceived.size());
        JSONObject body = JSONObject.parseObject(mReceived.get(0));
        assertEquals("app name for request", body.getString("app"));
        assertEquals(3, body.getJSONArray("records").size());
        // After a successful upload, both record files are gone.
        assertEquals(0, mRecordDir.listFiles().length);
    }

    @Test
    public void aRefusedOrFailedUploadKeepsTheFilesAndHandsTheRecordsBack() throws Exception {
        FileUtils.saveToFile(new File(mRecordDir, "1"), "[{\"event\":\"open\"},{\"event\":\"close\"}]");
        // Any non-zero code counts as a refusal even though HTTP status is 200.
        mReply = "{\"code\":5000,\"msg\":\"busy\"}";
        Result refused = upload();
        assertEquals(Boolean.FALSE, refused.mSuccess);
        // Both records of file "1" come back through onFail.
        assertEquals(2, refused.mReturned.size());
        assertEquals(1, mRecordDir.listFiles().length);

        // Server gone: the same, through the plain error path.
        mServer.stop(0);
        Result failed = upload();
        assertEquals(Boolean.FALSE, failed.mSuccess);
        assertEquals(2, failed.mReturned.size());
        assertEquals(1, mRecordDir.listFiles().length);
    }

    /**
     * mSuccess stays null until a listener method runs, which is what the wait loop in upload()
     * checks.
     */
    private static class Result {
        Boolean mSuccess;
        JSONArray mReturned;
    }

    private Result upload() throws InterruptedException {
        final Result result = new Result();
        StatisticsManager.getInstance().uploadRecord(mRecordDir.getAbsolutePath(), new StatisticsManager.IUploadTaskListener() {
            @Override
            public void onSuccess() {
                result.mSuccess = true;
            }

            @Override
            public void onFail(JSONArray jsonArray) {
                result.mSuccess = false;
                result.mReturned = jsonArray;
            }
        });
        // The request runs on background threads; its answer arrives on the main looper.
        for (int i = 0; i < 3000 && result.mSuccess == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer from the upload", result.mSuccess);
        return result;
    }
}
