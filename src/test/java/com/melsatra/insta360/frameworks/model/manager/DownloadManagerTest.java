/*
 * Checks DownloadManager and DownloadManager2 against a local HTTP server, from a successful
 * download through refusals to a server-side failure. setUp registers a mounted storage volume
 * under the app's files directory, serves a fixed random file and binds the downloader's service
 * inside this process; the Events subscriber collects the result and progress events posted on the
 * default EventBus. waitUntil polls while idling the main looper, because the downloader's
 * callbacks run there. Later asserts index mResults by position, so the order of the calls in the
 * test matters.
 */
package com.melsatra.insta360.frameworks.model.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class DownloadManagerTest {

    /**
     * 200 KiB, that is 204800 bytes; the content is filled from a fixed seed in setUp, so every
     * run serves the same bytes.
     */
    private final byte[] mContent = new byte[200 * 1024];
    private HttpServer mServer;
    private File mDir;
    private final Events mEvents = new Events();

    public static class Events {
        public final List<DownloadResultEvent> mResults = new ArrayList<>();
        public final List<DownloadProgressEvent> mProgress = new ArrayList<>();

        @Subscribe
        public void onResult(DownloadResultEvent event) {
            mResults.add(event);
        }

        @Subscribe
        public void onProgress(DownloadProgressEvent event) {
            mProgress.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mDir = new File(app.getFilesDir(), "storage");
        // Gives the code under test a mounted primary volume rooted at mDir, so paths it builds on
        // external storage land under the test's files directory.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary", mDir, mDir,
                "internal", true, false, true, false, false, 0, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        // Seed 7 makes the content repeatable, so a mismatch in the byte comparison below points
        // to the download rather than to the data.
        new Random(7).nextBytes(mContent);
        // A file server on this machine.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/files/splash.zip", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/zip");
            // The exact length goes out as Content-Length, so the downloader knows the total size
            // up front.
            exchange.sendResponseHeaders(200, mContent.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mContent);
            }
        });
        mServer.start();
        // The downloader's service, bound in this process.
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is created by Robolectric and its binder registered for the component, so
        // binding to SeparateProcessService returns this instance within the test process.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
        EventBus.getDefault().register(mEvents);
    }

    @After
    public void tearDown() {
        // Without this, the default EventBus would keep delivering to a previous test's
        // subscriber.
        EventBus.getDefault().unregister(mEvents);
        mServer.stop(0);
    }

    /**
     * A null path leaves mUri null, which is how the invalid-arguments refusal is reached; each
     * target file goes under mDir/app/.
     */
    private DownloadParams params(String path, String name) {
        DownloadParams params = new DownloadParams();
        params.mUri = path == null ? null : Uri.parse("http://127.0.0.1:" + mServer.getAddress().getPort() + path);
        params.mFilePath = new File(mDir, "app/" + name).getAbsolutePath();
        return params;
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 20 ms sleep, so about 60 s of real time, each round also
        // advancing the main looper by 20 ms.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // The downloader hands its callbacks to the main looper with a short delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void downloadsThroughTheCacheAndReportsRefusalsAndFailuresByCode() throws Exception {
        DownloadParams params = params("/files/splash.zip", "splash.zip");
        // The id 41 travels with the request and returns in the result event.
        DownloadManager.getInstance().startDownload(41, params);
        waitUntil(() -> !mEvents.mResults.isEmpty());

        DownloadResultEvent result = mEvents.mResults.get(0);
        assertEquals(41, result.getEventId());
        assertEquals(0, result.getErrorCode());
        assertArrayEquals(mContent, Files.readAllBytes(new File(params.mFilePath).toPath()));
        // mCachePath is not set by params(), so this reads whatever path the params hold after the
        // download; no splash.zip copy may remain there.
        assertFalse(new File(params.mCachePath, "splash.zip").exists());
        assertFalse(mEvents.mProgress.isEmpty());
        // The first progress event already reports received bytes.
        assertTrue(mEvents.mProgress.get(0).getSoFarBytes() > 0);

        // The listener form downloads the same way.
        final List<String> calls = new ArrayList<>();
        // DownloadManager2 reports through the listener instead of the EventBus; progress is
        // ignored here.
        DownloadManager2.getInstance().startDownload(42, params("/files/splash.zip", "splash2.zip"), new DownloadManager2.OnDownloadListener() {
            @Override
            public void progress(int eventId, long soFarBytes, long totalBytes) {
            }

            @Override
            public void completed(int eventId) {
                calls.add("completed " + eventId);
            }

            @Override
            public void error(int eventId, int code) {
                calls.add("error " + code);
            }
        });
        // The completion callback only runs while waitUntil idles the main looper.
        waitUntil(() -> !calls.isEmpty());
        assertEquals("completed 42", calls.get(0));
        // The second target must hold all 204800 bytes.
        assertEquals(mContent.length, new File(mDir, "app/splash2.zip").length());

        // Refusals, each with its code. The target exists already:
        DownloadParams existing = params("/files/splash.zip", "old.zip");
        // A file already at the target path is what makes the first refusal happen.
        FileUtils.saveToFile(new File(existing.mFilePath), "old");
        DownloadManager.getInstance().startDownload(1, existing);
        // No uri.
        DownloadManager.getInstance().startDownload(2, params(null, "none.zip"));
        // Wi-Fi only, while the phone is on mobile data.
        DownloadParams wifiOnly = params("/files/splash.zip", "wifi.zip");
        // This refusal depends on the test environment not reporting a Wi-Fi connection.
        wifiOnly.mOnlyDownloadWithWifi = true;
        DownloadManager.getInstance().startDownload(3, wifiOnly);
        // Four results right after the calls, with no waiting: the first download plus three
        // refusals answered synchronously; the listener download of id 42 adds no event here.
        assertEquals(4, mEvents.mResults.size());
        assertEquals(FrameworksAppConstants.ErrorCode.DOWNLOAD_FILE_EXISTED, mEvents.mResults.get(1).getErrorCode());
        assertEquals(FrameworksAppConstants.ErrorCode.DOWNLOAD_INVALID_ARGS, mEvents.mResults.get(2).getErrorCode());
        assertEquals(FrameworksAppConstants.ErrorCode.DOWNLOAD_FAIL_FOR_WIFI_LIMIT, mEvents.mResults.get(3).getErrorCode());

        // The server has no such file: -13000, and no partial file is left behind.
        DownloadParams missing = params("/files/missing.zip", "missing.zip");
        // The server has no context matching this path, so it answers 404.
        DownloadManager.getInstance().startDownload(4, missing);
        // Unlike the refusals, this failure needs a server round trip, so the test waits for the
        // fifth result.
        waitUntil(() -> mEvents.mResults.size() == 5);
        assertEquals(-13000, mEvents.mResults.get(4).getErrorCode());
        // Neither the target nor a copy in the cache directory may remain after the failed
        // download.
        assertFalse(new File(missing.mFilePath).exists());
        assertFalse(new File(missing.mCachePath, "missing.zip").exists());
    }
}
