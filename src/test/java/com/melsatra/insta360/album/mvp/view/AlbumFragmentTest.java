/*
 * Drives MainActivity's album tab under Robolectric against a camera held in memory and a test
 * server. Works are written into phone folders or onto the camera's card, the album is launched at
 * a location and type, and the main looper is pumped until the pages list them. Every test starts
 * from a fresh app state and an erased card and disconnects the camera afterwards, so no files or
 * connections carry between tests. AlbumTestSupport finds the album fragment and its page per type
 * and lays a page's grid out on a fixed screen so its cells bind. The tests cover listing by tab,
 * opening the player and trim screens, deletion, downloads with progress, and hidden server
 * samples.
 */
package com.melsatra.insta360.album.mvp.view;

import static com.melsatra.insta360.album.AlbumTestSupport.albumFragment;
import static com.melsatra.insta360.album.AlbumTestSupport.cell;
import static com.melsatra.insta360.album.AlbumTestSupport.launchAlbum;
import static com.melsatra.insta360.album.AlbumTestSupport.layout;
import static com.melsatra.insta360.album.AlbumTestSupport.metadata;
import static com.melsatra.insta360.album.AlbumTestSupport.names;
import static com.melsatra.insta360.album.AlbumTestSupport.page;
import static com.melsatra.insta360.album.AlbumTestSupport.waitUntil;
import static com.melsatra.insta360.album.AlbumTestSupport.writeLocalWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata.SubMediaType;
import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.widget.AlbumDownloadDialog;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.model.work.SampleManager;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.player.trim.PlayerTrimActivity;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.view.albumEmptyView.CameraAlbumConnectEmptyView;
import com.melsatra.onecamera.StandInCamera;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumFragmentTest {

    @Before
    public void setUp() {
        // appStarted points the base URL at a freshly started test server, registers phone storage
        // and empties the album folders; erasing the card leaves the camera side empty too.
        AlbumTestSupport.appStarted();
        StandInCamera.getInstance().eraseCard();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never connected, so a connection made by
        // cameraConnected can't reach the next test.
        CameraTestSupport.disconnect();
    }

    @Test
    public void phoneAlbumListsTheWorksOfEachTypeUnderItsTab() {
        File photo = writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20190102_100000_00_001.insp", SubMediaType.PHOTO_NORMAL);
        File video = writeLocalWork(One2PathUtils.getVideoFolder(), "VID_20190102_110000_00_002.insv", SubMediaType.VIDEO_NORMAL);
        // Each work goes into its type's folder with the matching sub media type in its metadata,
        // giving every page one work to list.
        File bulletTime = writeLocalWork(One2PathUtils.getBulletTimeFolder(), "VID_20190102_120000_00_003.insv", SubMediaType.VIDEO_BULLETTIME);

        MainActivity activity = launchAlbum(AlbumLocation.PHONE, AlbumType.PHOTO);
        AlbumFragment album = albumFragment(activity);
        // The wait covers the photo and bullet-time pages; the video page is checked after its tab
        // is selected.
        waitUntil("the phone works", () -> names(page(album, AlbumType.PHOTO).getAllWorkList()).contains(photo.getName())
                && names(page(album, AlbumType.BULLET_TIME).getAllWorkList()).contains(bulletTime.getName()));
        // The video was written to the video folder, so the photo page must not list it.
        assertFalse(names(page(album, AlbumType.PHOTO).getAllWorkList()).contains(video.getName()));

        TabLayout tabs = album.getView().findViewById(R.id.album_fragment_tab_layout_tabs);
        ViewPager pager = album.getView().findViewById(R.id.album_fragment_vp_container);
        // Selecting a tab moves the pager to the same index, 1 for video and 2 for bullet time
        // here; the idle lets the page change run before the pager is read.
        tabs.getTabAt(1).select();
        AlbumTestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList(video.getName()), names(page(album, AlbumType.VIDEO).getAllWorkList()));
        tabs.getTabAt(2).select();
        AlbumTestSupport.idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList(bulletTime.getName()), names(page(album, AlbumType.BULLET_TIME).getAllWorkList()));
    }

    @Test
    public void cameraAlbumListsTheCameraFiles() {
        // The camera is connected before the files are written and the album launched after, so
        // the camera pages load a card holding exactly one photo and one video.
        AlbumTestSupport.cameraConnected();
        String photo = StandInCamera.getInstance().takePhoto(metadata(SubMediaType.PHOTO_NORMAL), false);
        String video = StandInCamera.getInstance().writeVideo(3000, metadata(SubMediaType.VIDEO_NORMAL));

        MainActivity activity = launchAlbum(AlbumLocation.CAMERA, AlbumType.PHOTO);
        AlbumFragment album = albumFragment(activity);
        waitUntil("the camera works", () -> page(album, AlbumType.PHOTO).getAllWorkList().size() == 1
                && page(album, AlbumType.VIDEO).getAllWorkList().size() == 1);
        assertEquals(new File(photo).getName(), page(album, AlbumType.PHOTO).getAllWorkList().get(0).getName());
        assertEquals(new File(video).getName(), page(album, AlbumType.VIDEO).getAllWorkList().get(0).getName());
        // A file found only on the camera reports a camera work and no local work.
        assertTrue(page(album, AlbumType.PHOTO).getAllWorkList().get(0).containCameraWork());
        assertFalse(page(album, AlbumType.PHOTO).getAllWorkList().get(0).containLocalWork());

        // Shown on its tab, the video's metadata and thumbnail are fetched from the camera.
        ((TabLayout) album.getView().findViewById(R.id.album_fragment_tab_layout_tabs)).getTabAt(1).select();
        // The work is held across the wait, so the thumbnail and extra data checked below belong
        // to this same object.
        IWork onCamera = page(album, AlbumType.VIDEO).getAllWorkList().get(0);
        // The video's thumbnail is fetched only once its cell binds, so the condition lays the
        // grid out again on every poll.
        waitUntil("the video's thumbnail", () -> layout(page(album, AlbumType.VIDEO)) != null && onCamera.isThumbnailExist());
        assertTrue(onCamera.hasExtraData());
        // The ring laid over its thumbnail leaves the picture inside it to be seen.
        Bitmap ring = ((RoundedDrawable) ((ImageView) cell(page(album, AlbumType.VIDEO), 0)
                .findViewById(R.id.recycler_view_item_album_type_data_item_riv_thumbnail_ring)).getDrawable()).getSourceBitmap();
        // A zero alpha at the ring bitmap's centre means the ring drawable leaves the thumbnail
        // visible in its middle.
        assertEquals(0, Color.alpha(ring.getPixel(ring.getWidth() / 2, ring.getHeight() / 2)));
    }

    @Test
    public void emptyCameraAlbumViewLeavesEventBusWhenRemovedAndReturnsUpToDate() {
        AlbumTestSupport.cameraConnected();
        MainActivity activity = launchAlbum(AlbumLocation.CAMERA, AlbumType.PHOTO);
        AlbumFragment album = albumFragment(activity);
        AlbumTypeFragment photos = page(album, AlbumType.PHOTO);
        // With an empty card the page's first child is a CameraAlbumConnectEmptyView, which is
        // registered on the default EventBus while attached.
        waitUntil("the empty camera album", () -> layout(photos).getChildAt(0) instanceof CameraAlbumConnectEmptyView);
        View empty = layout(photos).getChildAt(0);
        assertTrue(EventBus.getDefault().isRegistered(empty));

        // Switching to the phone album takes the view off the window: it no longer hears storage events.
        ((RadioButton) album.getView().findViewById(R.id.album_fragment_rb_phone_album)).setChecked(true);
        // Checking the phone radio takes the view off the window; laying out on each poll lets the
        // detach happen, after which it must no longer be registered.
        waitUntil("the empty view removed", () -> layout(photos) != null && !empty.isAttachedToWindow());
        assertFalse(EventBus.getDefault().isRegistered(empty));

        // Back on the camera album the same view listens again and shows the card as it is now.
        ((RadioButton) album.getView().findViewById(R.id.album_fragment_rb_camera_album)).setChecked(true);
        // Going back to the camera album must reattach the same view instance, not a new one, and
        // register it on the bus again.
        waitUntil("the empty view back", () -> layout(photos).getChildAt(0) == empty);
        assertTrue(EventBus.getDefault().isRegistered(empty));
        // The title is read after the reattach, so the empty-card text shows the view refreshed on
        // return.
        assertEquals("Connect has SD card empty photo title", ((TextView) empty.findViewById(
                com.melsatra.insta360one2.R.id.recycler_view_item_album_type_camera_album_connect_empty_tv_tile)).getText().toString());
    }

    @Test
    public void tappingAPhoneWorkOpensItInThePlayer() {
        File photo = writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20190103_100000_00_004.insp", SubMediaType.PHOTO_NORMAL);
        MainActivity activity = launchAlbum(AlbumLocation.PHONE, AlbumType.PHOTO);
        AlbumTypeFragment photos = page(albumFragment(activity), AlbumType.PHOTO);
        // The wait also requires extra data on the photo, so the tap lands on a fully loaded work.
        waitUntil("the photo with its metadata", () -> layout(photos) != null && names(photos.getAllWorkList()).contains(photo.getName())
                && photos.getAllWorkList().get(names(photos.getAllWorkList()).indexOf(photo.getName())).hasExtraData());
        // The position is looked up by name rather than assumed to be 0, since the phone list can
        // also hold other entries such as the server's samples.
        int at = names(photos.getAllWorkList()).indexOf(photo.getName());

        cell(photos, at).findViewById(R.id.recycler_view_item_album_type_data_item_fl_container).performClick();

        // The player is started for a result, and the test checks its class, request code 400 and
        // the tapped work's id in the work_id extra.
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.melsatra.insta360one2.player.normalPlayer.PlayerActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(400, player.requestCode);
        assertEquals(photos.getAllWorkList().get(at).getId(), player.intent.getIntExtra("work_id", -1));
    }

    @Test
    public void selectedWorksAreDeletedFromThePhoneAndFromTheCamera() {
        File first = writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20190104_100000_00_005.insp", SubMediaType.PHOTO_NORMAL);
        File second = writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20190104_110000_00_006.insp", SubMediaType.PHOTO_NORMAL);
        AlbumTestSupport.cameraConnected();
        String onCamera = StandInCamera.getInstance().takePhoto(metadata(SubMediaType.PHOTO_NORMAL), false);

        MainActivity activity = launchAlbum(AlbumLocation.PHONE, AlbumType.PHOTO);
        AlbumFragment album = albumFragment(activity);
        AlbumTypeFragment photos = page(album, AlbumType.PHOTO);
        waitUntil("the two phone photos", () -> names(photos.getAllWorkList()).containsAll(Arrays.asList(first.getName(), second.getName())));

        // A long press starts the selection; a tap adds the second photo.
        int firstAt = names(photos.getAllWorkList()).indexOf(first.getName());
        int secondAt = names(photos.getAllWorkList()).indexOf(second.getName());
        // A long press enters selection with the first photo; in that mode a plain tap adds to the
        // selection instead of opening the player.
        cell(photos, firstAt).findViewById(R.id.recycler_view_item_album_type_data_item_fl_container).performLongClick();
        cell(photos, secondAt).findViewById(R.id.recycler_view_item_album_type_data_item_fl_container).performClick();
        assertEquals(2, photos.getSelectedWorkList().size());
        album.getView().findViewById(R.id.album_fragment_iv_delete).performClick();
        // confirm idles for the dialog fragment to be added, taps its primary button, then idles
        // again so the delete starts.
        confirm(activity, "dialog_delete_files");

        // Deletion must remove both files from disk, not only their entries, before the list is
        // checked.
        waitUntil("the phone files deleted", () -> !first.exists() && !second.exists());
        assertFalse(names(photos.getAllWorkList()).contains(first.getName()));

        // The same on the camera tab: the camera no longer has the file.
        ((RadioButton) album.getView().findViewById(R.id.album_fragment_rb_camera_album)).setChecked(true);
        // The camera radio reloads the same page from the camera, so photos now holds camera
        // works.
        waitUntil("the camera photo", () -> names(photos.getAllWorkList()).contains(new File(onCamera).getName()));
        // Position 0 is used because the camera list holds only the one photo, which the isEmpty
        // check at the end relies on.
        cell(photos, 0).findViewById(R.id.recycler_view_item_album_type_data_item_fl_container).performLongClick();
        album.getView().findViewById(R.id.album_fragment_iv_delete).performClick();
        confirm(activity, "dialog_delete_files");
        // An empty card listing shows the delete reached the camera and did not only drop the
        // entry.
        waitUntil("the camera file deleted", () -> StandInCamera.getInstance().listFiles(0).isEmpty());
        assertTrue(photos.getAllWorkList().isEmpty());
    }

    @Test
    public void selectedCameraVideoIsDownloadedWholeIntoThePhoneAlbumWithProgress() throws Exception {
        AlbumTestSupport.cameraConnected();
        // The video is written 4000 ms long, which the copy's contents check below relies on.
        String video = new File(StandInCamera.getInstance().writeVideo(4000, metadata(SubMediaType.VIDEO_NORMAL))).getName();
        MainActivity activity = launchAlbum(AlbumLocation.CAMERA, AlbumType.VIDEO);
        AlbumFragment album = albumFragment(activity);
        AlbumTypeFragment videos = page(album, AlbumType.VIDEO);
        waitUntil("the camera video", () -> names(videos.getAllWorkList()).contains(video));

        cell(videos, 0).findViewById(R.id.recycler_view_item_album_type_data_item_fl_container).performLongClick();
        // Long-pressing selects the one video, and the download button acts on that selection.
        album.getView().findViewById(R.id.album_fragment_ll_download).performClick();
        // The progress dialog counts the files.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlbumDownloadDialog);
        // The dialog text is read straight after the click, before any looper run, and counts one
        // file out of one.
        assertEquals("Downloading 1 of 1", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_download_tv_description)).getText().toString());

        // The copy lands in the phone album, which the album then shows.
        File copy = new File(One2PathUtils.getVideoFolder(), video.replace(".insv", "(1).insv"));
        // The page lists the copy, named with (1) before its extension, because the album has
        // moved to the phone location, which the radio check below confirms.
        waitUntil("the copy in the phone album", () -> names(videos.getAllWorkList()).contains(copy.getName()));
        // the video, then the extra data the file carries at its end
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).startsWith("video 4000 ms\n"));
        // After the download the phone radio is checked, the dialog is closed, and the toast
        // reports one success and no failure.
        assertTrue(((RadioButton) album.getView().findViewById(R.id.album_fragment_rb_phone_album)).isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AlbumTestSupport.toasts().contains("1 downloaded, 0 failed"));
    }

    @Test
    public void aCameraVideoShowsItsLengthAndTheDeleteDialogItsSize() {
        AlbumTestSupport.cameraConnected();
        String video = new File(StandInCamera.getInstance().writeVideo(4000, metadata(SubMediaType.VIDEO_NORMAL))).getName();
        MainActivity activity = launchAlbum(AlbumLocation.CAMERA, AlbumType.VIDEO);
        AlbumFragment album = albumFragment(activity);
        AlbumTypeFragment videos = page(album, AlbumType.VIDEO);
        waitUntil("the camera video with its metadata", () -> layout(videos) != null && names(videos.getAllWorkList()).contains(video)
                && videos.getAllWorkList().get(0).hasExtraData());
        AlbumTestSupport.idle();
        // 4000 ms is shown on the cell as 00:04.
        assertEquals("00:04", ((TextView) cell(videos, 0).findViewById(R.id.recycler_view_item_album_type_data_item_tv_duration)).getText().toString());

        // 4 s at the camera's 64 KB a second, and the metadata the file carries
        cell(videos, 0).findViewById(R.id.recycler_view_item_album_type_data_item_fl_container).performLongClick();
        album.getView().findViewById(R.id.album_fragment_iv_delete).performClick();
        AlbumTestSupport.idle();
        // The delete dialog is found by its tag after idling, as confirm does, but only read and
        // never confirmed, so nothing is deleted.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_delete_files");
        String description = ((TextView) dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_tv_description)).getText().toString();
        // 4 s at 64 KB a second is 256 KB, and 256 / 1024 gives the 0.25 the description must
        // contain; the assert passes the whole text as its message.
        assertTrue(description, description.contains("(0.25M)"));
    }

    @Test
    // the trim screen's player is a GL view: the host answers as a GLES 2 device without a GL context
    @Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
    public void cameraVideoTrimmedOnTheTrimScreenIsDownloadedIntoThePhoneAlbum() {
        AlbumTestSupport.cameraConnected();
        // A 12000 ms video, so the trim screen first shows 00:12.
        String video = new File(StandInCamera.getInstance().writeVideo(12000, metadata(SubMediaType.VIDEO_NORMAL))).getName();
        MainActivity activity = launchAlbum(AlbumLocation.CAMERA, AlbumType.VIDEO);
        AlbumTypeFragment videos = page(albumFragment(activity), AlbumType.VIDEO);
        waitUntil("the camera video with its metadata", () -> layout(videos) != null && names(videos.getAllWorkList()).contains(video)
                && videos.getAllWorkList().get(0).hasExtraData());

        // Tapping a video that is only on the camera opens the trim screen on the whole 12 s
        // video; 3 s to 8 s of it is chosen there and downloaded.
        IWork work = videos.getAllWorkList().get(0);
        // Tapping a video that is only on the camera starts the trim screen for a result, where a
        // phone work started the player.
        cell(videos, 0).findViewById(R.id.recycler_view_item_album_type_data_item_fl_container).performClick();
        ShadowActivity.IntentForResult trim = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayerTrimActivity.class.getName(), trim.intent.getComponent().getClassName());
        PlayerTrimActivity screen = PlayerTestSupport.open(PlayerTrimActivity.class, trim.intent);
        // textureLoaded gets the screen's private player view, read by reflection, together with
        // the work; only after that does the length field show 00:12.
        PlayerTestSupport.textureLoaded(ReflectionHelpers.getField(screen, "mPlayerView"), work);
        TextView length = screen.findViewById(com.melsatra.insta360one2.R.id.activity_player_trim_tv_duration);
        assertEquals("00:12", length.getText().toString());
        PlayerProgressBar bar = screen.findViewById(com.melsatra.insta360one2.R.id.activity_player_trim_pb_bar);
        PlayerTestSupport.click(screen, com.melsatra.insta360one2.R.id.activity_player_trim_btn_begin);
        // Begin is pressed and the bar moved to 3000 ms, then end is pressed and the bar moved to
        // 8000 ms; each idle lets the screen take the position, and 8000 − 3000 = 5000 ms shows as
        // 00:05.
        bar.updateProgress(3000);
        AlbumTestSupport.idle();
        PlayerTestSupport.click(screen, com.melsatra.insta360one2.R.id.activity_player_trim_btn_end);
        bar.updateProgress(8000);
        AlbumTestSupport.idle();
        assertEquals("00:05", length.getText().toString());
        PlayerTestSupport.click(screen, com.melsatra.insta360one2.R.id.activity_player_trim_iv_finish);
        // The trim screen's result code and intent are handed to MainActivity through
        // receiveResult against the original request, which is how the trimmed download begins.
        shadowOf(activity).receiveResult(trim.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The copy's metadata, as read from the file: from 3 s, 5 s long.
        File copy = new File(One2PathUtils.getVideoFolder(), video.replace(".insv", "(1).insv"));
        waitUntil("the trimmed copy in the phone album", () -> names(videos.getAllWorkList()).contains(copy.getName()));
        ARObject.destroy(ARObject.create(copy.getAbsolutePath()));
        ARObject saved = ARObject.create(copy.getAbsolutePath());
        // The start is the first frame's timestamp less the gyro time offset, to within 100 ms of
        // 3000; a total time of 5 matches 3 s to 8 s.
        assertEquals(3000, saved.getFirstFrameTimestamp() - saved.getVideoGyroTimeOffset(), 100);
        assertEquals(5, saved.getTotalTime());
    }

    @Test
    public void serverSamplesAreListedAndADeletedOneStaysHidden() {
        MainActivity activity = launchAlbum(AlbumLocation.PHONE, AlbumType.PHOTO);
        AlbumFragment album = albumFragment(activity);
        AlbumTypeFragment photos = page(album, AlbumType.PHOTO);
        // No works were written, so p1.jpg can only come from the test server's sample list,
        // listed on the phone photo page.
        waitUntil("the server's sample", () -> names(photos.getAllWorkList()).contains("p1.jpg"));
        int at = names(photos.getAllWorkList()).indexOf("p1.jpg");
        assertTrue(Album.getInstance().getDependency().isSample(photos.getAllWorkList().get(at)));
        // A sample counts as the dependency's sample and has no local file.
        assertFalse(photos.getAllWorkList().get(at).containLocalWork());

        cell(photos, at).findViewById(R.id.recycler_view_item_album_type_data_item_fl_container).performLongClick();
        album.getView().findViewById(R.id.album_fragment_iv_delete).performClick();
        confirm(activity, "dialog_delete_files");
        // Deleting a sample hides it from the list, since there is no phone file to remove.
        waitUntil("the sample hidden", () -> !names(photos.getAllWorkList()).contains("p1.jpg"));

        // The server still lists it; the next refresh keeps it hidden.
        final int[] refreshed = {1};
        SampleManager.getInstance().refreshSamples(code -> refreshed[0] = code);
        waitUntil("the refresh", () -> refreshed[0] != 1);
        // The refresh must end with code 0, so the check below follows a refresh that succeeded.
        assertEquals(0, refreshed[0]);
        AlbumTestSupport.idle();
        // The idle lets the refreshed list reach the page; p1.jpg must still be absent, so the
        // hidden state outlasts a refresh.
        assertFalse(names(photos.getAllWorkList()).contains("p1.jpg"));
    }

    /**
     * Idles for the dialog fragment to be added, finds it by tag, taps its primary button, and
     * idles again so the confirmed action starts before the caller's wait.
     */
    private static void confirm(MainActivity activity, String tag) {
        AlbumTestSupport.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        AppTestSupport.tap(dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary));
        AlbumTestSupport.idle();
    }
}
