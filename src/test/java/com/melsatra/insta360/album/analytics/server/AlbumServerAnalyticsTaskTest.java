package com.melsatra.insta360.album.analytics.server;

import static com.melsatra.insta360.album.AlbumTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.melsatra.extradata.protobuf.ExtraMetadata.SubMediaType;
import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.utils.One2PathUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.server.InstaServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AlbumServerAnalyticsTaskTest {

    @Test
    public void capturedFilesAreUploadedInBatchesOfTwenty() {
        List<IWork> photos = phonePhotos(45, "20190106");
        assertEquals(45, photos.size());

        // The server takes at most 20 files a request: 45 photos go up in three requests, each photo
        // once, and the time saved after the last one is the newest photo's.
        upload();
        List<JSONObject> batches = InstaServer.captureItemUploads();
        List<String> sent = new ArrayList<>();
        for (JSONObject batch : batches) {
            JSONArray files = batch.getJSONArray("files");
            for (int i = 0; i < files.size(); i++) {
                sent.add(files.getJSONObject(i).getString("file_name"));
            }
        }
        assertEquals(3, batches.size());
        assertEquals(20, batches.get(1).getJSONArray("files").size());
        assertEquals(45, sent.size());
        for (IWork photo : photos) {
            assertEquals(1, sent.stream().filter(photo.getName()::equals).count());
        }
        long newest = photos.get(0).getCreationTime();
        assertEquals(newest, SharedPreferenceUtils.getLong("album_pone_photo_last_upload_create_time", 0));

        // The next run has nothing newer to send.
        upload();
        assertEquals(3, InstaServer.captureItemUploads().size());
    }

    @Test
    public void aReplyThatArrivesAtOnceStillSavesTheNewestTime() {
        List<IWork> photos = phonePhotos(3, "20190107");

        // The request and its reply run on the task's own thread, so the reply is handled before
        // the call that sent it returns.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        AndroidSchedulers.reset();
        try {
            upload();
        } finally {
            RxJavaHooks.reset();
            RxAndroidPlugins.getInstance().reset();
            AndroidSchedulers.reset();
            // The next case counts the uploads from a fresh server.
            InstaServer.stop();
        }
        assertEquals(photos.get(0).getCreationTime(), SharedPreferenceUtils.getLong("album_pone_photo_last_upload_create_time", 0));
    }

    /** The app started with this many photos taken on this day on the phone, as the album lists them. */
    private static List<IWork> phonePhotos(int count, String day) {
        AlbumTestSupport.appStarted();
        ApiFactory.getInstance().getAlbumApi();
        for (int i = 0; i < count; i++) {
            AlbumTestSupport.writeLocalWork(One2PathUtils.getPhotoFolder(),
                    String.format(Locale.US, "IMG_%s_10%02d00_00_%03d.insp", day, i, 100 + i), SubMediaType.PHOTO_NORMAL);
        }
        final int[] refreshed = {1};
        Album.getInstance().getDependency().refreshWorkList(code -> refreshed[0] = code);
        waitUntil("the phone photos", () -> refreshed[0] == 0);
        return Album.getInstance().getDependency().getWorkList(AlbumLocation.PHONE, AlbumType.PHOTO);
    }

    private static void upload() {
        final int[] result = {1};
        new AlbumServerAnalyticsTask(code -> result[0] = code).execute();
        waitUntil("the upload", () -> result[0] != 1);
        assertEquals(0, result[0]);
    }
}
