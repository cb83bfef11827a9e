/*
 * Opens the album share screen for two photos placed in the phone's photo folder and checks that
 * the music picker's choice comes back to it. The test writes two .insp files, waits until
 * FileManager's refresh lists both, and passes them to shareAlbum. It builds the
 * ShareAlbumActivity from the intent the host started. The picker is likewise built from the
 * intent the album starts for a result, and its result is handed back to the album by hand.
 */
package com.melsatra.insta360.share.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ShareAlbumActivityTest {

    @BeforeClass
    public static void server() {
        // The local server is started once for the class.
        AppTestSupport.server();
    }

    @Test
    public void anAlbumOfThePhonesPhotosGetsTheMusicPickedForIt() {
        AlbumTestSupport.appStarted();
        // The bundled tracks play for a second each.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        AlbumTestSupport.writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20200101_000000_00_001.insp", ExtraMetadata.SubMediaType.PHOTO_NORMAL);
        AlbumTestSupport.writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20200101_000001_00_002.insp", ExtraMetadata.SubMediaType.PHOTO_NORMAL);
        // The refresh callback is ignored; completion is detected by polling the list size below.
        FileManager.getInstance().refreshOneWorkList(errorCode -> { });
        AlbumTestSupport.waitUntil("the photos", () -> FileManager.getInstance().getAllLocalWorkList().size() == 2);
        List<IWork> works = new ArrayList<>(FileManager.getInstance().getAllLocalWorkList());

        ApiFactory.getInstance().getShareApi().shareAlbum(host, works, works);
        ShareAlbumActivity album = Robolectric.buildActivity(ShareAlbumActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        AlbumTestSupport.idle();
        // One item per photo, so 2.
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.share_album_recyclerView)).getAdapter().getItemCount());

        // The music picker lists no music and the five album tracks; the pick comes back to the album.
        album.findViewById(R.id.share_album_music_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(album).getNextStartedActivityForResult();
        ShareMusicActivity music = Robolectric.buildActivity(ShareMusicActivity.class, picker.intent).setup().get();
        ListView tracks = music.findViewById(R.id.share_music_list);
        // The picker's list holds 6 entries.
        assertEquals(6, tracks.getAdapter().getCount());
        // The row at position 4 is picked; the test expects "Sunny Day" on the album screen once
        // the result is delivered.
        tracks.performItemClick(null, 4, 4);
        music.findViewById(R.id.share_music_sure).performClick();
        assertTrue(music.isFinishing());
        // The confirm button ends the picker with RESULT_OK and a result intent, which is read
        // back to forward to the album.
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        Intent picked = shadowOf(music).getResultIntent();
        // The picker's result is handed to the album with the same request intent, because the two
        // activities are built separately.
        shadowOf(album).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals("Sunny Day", ((TextView) album.findViewById(R.id.share_album_music_name)).getText().toString());
    }
}
