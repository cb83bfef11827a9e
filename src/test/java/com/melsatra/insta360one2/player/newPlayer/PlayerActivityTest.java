/*
 * Each test starts from the same state, built in setUp. The app is started and a 4 s video is
 * placed in the album. The player screen is opened through the album dependency. Its fragment,
 * player view and operation helper are pulled out by reflection, and the source load is finished
 * by hand. Tests drive the screen with clicks and by moving the thumbnail strip with scrollTo.
 * They check the results through the presenter, the operation helper or the views. Times are
 * milliseconds within the 4 s video and are checked to within 100 ms, as scrollTo allows.
 */
package com.melsatra.insta360one2.player.newPlayer;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.playstate.TransformPointHelper;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.app.dependency.AlbumDependencyImpl;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.player.newPlayer.widget.ViewFinderControllerBar;
import com.melsatra.insta360one2.view.bgm.MusicChooseWindow;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360one2.view.newplayer.PlayerNewPlayerView;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// the player is a GL view: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class PlayerActivityTest {

    private IWork mVideo;
    private PlayerActivity mActivity;
    private PlayerFragment mFragment;
    private PlayerNewPlayerView mPlayer;
    // The presenter's helper, which holds the view mode, speed sections, trim and music that the
    // tests check.
    private PlayerOperationHelper mOperations;

    @Before
    public void setUp() {
        PlayerTestSupport.appStarted();
        mVideo = PlayerTestSupport.video("VID_20190102_110000_00_002.insv");
        Intent intent = intentOf(host -> new AlbumDependencyImpl().play(host, 400, AlbumLocation.PHONE, mVideo, Arrays.asList(mVideo), null));
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        mActivity = open(PlayerActivity.class, intent);
        // The screen's first fragment is taken to be the player fragment; the cast fails if
        // another comes first.
        mFragment = (PlayerFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
        mPlayer = ReflectionHelpers.getField(mFragment, "mPlayerView");
        // The load must finish before the tests run, or the player would still be waiting on the
        // renderer for its source.
        PlayerTestSupport.textureLoaded(mPlayer, mVideo);
        // The helper sits two levels deep, as a field of the fragment's presenter.
        mOperations = ReflectionHelpers.getField(ReflectionHelpers.getField(mFragment, "mPresenter"), "mPlayerOperationHelper");
    }

    @Test
    public void viewModesSwitchFromTheScreenSizeButton() {
        INewPlayerView.ViewMode first = mOperations.getViewMode();
        click(mActivity, R.id.new_player_screen_size);
        // Only a change is checked, not which mode follows, so the order of the modes can change
        // freely.
        assertNotEquals(first, mOperations.getViewMode());
    }

    // Native graphics for this test, where the colour of a trim handle's drawable is compared
    // before and after.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speedTrimAndMusicAreEditedAndSaved() {
        click(mActivity, R.id.new_player_edit);
        // speed: a 2x section from the current place to a later one, saved
        click(mActivity, R.id.new_player_edit_speed);
        RecyclerView speeds = mActivity.findViewById(R.id.recyclerView_player_speed);
        // The speed item at adapter position 2 gives the 2x section checked below.
        item(speeds, 2).performClick();
        // The section runs from where the strip was when the speed was chosen, 0 at opening, to
        // 1500.
        scrollTo(1500);
        click(mActivity, R.id.new_player_speed_save);
        click(mActivity, R.id.new_player_edit_back);
        // getCurrentSpeedSectionList holds the edit still being made; after done, the same section
        // is expected in getSpeedSectionList.
        assertEquals(1, mOperations.getCurrentSpeedSectionList().size());
        INewPlayerView.SpeedSection section = mOperations.getCurrentSpeedSectionList().get(0);
        assertEquals(2f, section.getSpeed(), 0);
        assertEquals(0, section.getStartTime());
        assertEquals(1500, section.getEndTime(), 100);

        // trim: the strip moved with the start handle, then with the end handle
        click(mActivity, R.id.new_player_edit_trim);
        click(mActivity, R.id.new_player_trim_start);
        ImageView start = mActivity.findViewById(R.id.new_player_trim_start);
        int editingStart = AppTestSupport.colour(start.getDrawable());
        // Moving the strip while the start handle is selected sets the trim start, 500 here, and
        // later the end to 2500.
        scrollTo(500);
        click(mActivity, R.id.new_player_trim_end);
        // the start button no longer looks as the end being edited
        assertNotEquals(editingStart, AppTestSupport.colour(start.getDrawable()));
        scrollTo(2500);
        click(mActivity, R.id.new_player_edit_back);
        assertEquals(500, mOperations.getTrimStart(), 100);
        assertEquals(2500, mOperations.getTrimEnd(), 100);

        // music: the first track of the bundled list (about 1 s of silence; the host decodes no audio, so its
        // length is given as a phone reads it)
        ShadowMediaMetadataRetriever.addMetadata(new File(mActivity.getCacheDir(), "bgm/oclickloop.mp3").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1045");
        click(mActivity, R.id.new_player_edit_music);
        MusicChooseWindow music = ReflectionHelpers.getField(mFragment, "mMusicChooseWindow");
        assertTrue(music.isShowing());
        // The music list lives in the window's content view, not the activity's, so it is searched
        // there.
        item(music.getContentView().findViewById(R.id.video_edit_music_recyclerview), 1).performClick();
        music.dismiss();
        // Dismissing posts work to the main thread, which has to run before the url is read.
        AlbumTestSupport.idle();
        assertFalse(mOperations.getBgmUrl().isEmpty());

        // done: the edits are the work's now
        click(mActivity, R.id.new_player_edit_done);
        // After done, nothing is pending: the one speed section and the 500 ms trim start now
        // belong to the work.
        assertFalse(mOperations.isTrimEdited() || mOperations.isSpeedSectionEdited());
        assertEquals(1, mOperations.getSpeedSectionList().size());
        assertEquals(500, mOperations.getTrimStart(), 100);
    }

    @Test
    public void theMusicWindowReopenedForATrackNoLongerBundledTakesTheVolume() {
        // a track chosen: the window shows its volume bar and waveform
        ShadowMediaMetadataRetriever.addMetadata(new File(mActivity.getCacheDir(), "bgm/oclickloop.mp3").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1045");
        click(mActivity, R.id.new_player_edit_music);
        MusicChooseWindow music = ReflectionHelpers.getField(mFragment, "mMusicChooseWindow");
        item(music.getContentView().findViewById(R.id.video_edit_music_recyclerview), 1).performClick();
        music.dismiss();
        AlbumTestSupport.idle();
        // the saved track then matches none of the bundled ones (as a work's edits from another version)
        PlayerPresenter presenter = ReflectionHelpers.getField(mFragment, "mPresenter");
        // The saved url is changed straight on the presenter to a path that no bundled track has.
        presenter.setBgmUrl(new File(mActivity.getCacheDir(), "bgm/gone.mp3").getAbsolutePath());
        click(mActivity, R.id.new_player_edit_music);
        assertTrue(music.isShowing());
        // the volume moved and the waveform let go: taken without a track, no crash
        DiscreteSeekBar volume = music.getContentView().findViewById(R.id.video_edit_audio_seekbar);
        // 80 on the bar reads back as a volume of 0.8.
        volume.setProgress(80);
        assertEquals(0.8f, music.getVolume(), 0.001f);
        // A tap as a touch on the screen, then 200 ms of the main looper, lets the waveform's
        // delayed handling run.
        AppTestSupport.tap(music.getContentView().findViewById(R.id.video_edit_music_scrollview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // With no bundled track matching the saved url, the window holds no music, and the tap
        // caused no crash.
        assertNull(music.getMusic());
    }

    @Test
    public void aViewfinderPathAndALookHerePointAreRecorded() {
        PlayerPresenter presenter = ReflectionHelpers.getField(mFragment, "mPresenter");
        // look here: the menu at the middle of the picture, at 1 s
        scrollTo(1000);
        // Free capture opens the long-press menu, whose look-here entry records a point at the
        // strip's time.
        click(mActivity, R.id.new_player_free_capture);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.new_player_long_press_menu).getVisibility());
        click(mActivity, R.id.new_player_lookhere);
        assertEquals(1, presenter.getRecordList().size());
        INewPlayerView.Record point = presenter.getRecordList().get(0);
        // The first record is the look-here point, of type PIVOTPOINT.
        assertEquals(INewPlayerView.Record.Type.PIVOTPOINT, point.getType());

        // viewfinder from 2 s: the record button held while the strip runs to 3 s, then done
        scrollTo(2000);
        click(mActivity, R.id.new_player_free_capture);
        click(mActivity, R.id.new_player_viewfinder);
        // The controller bar's callback is taken by reflection, so press and release are called
        // directly instead of sent as touches.
        ViewFinderControllerBar.Callback recordButton = ReflectionHelpers.getField(mActivity.findViewById(R.id.new_player_view_finder_controller_bar), "mCallback");
        recordButton.onPressStatusChange(true);
        // The player is paused so that the strip stays where scrollTo puts it while the button is
        // held.
        mPlayer.pause(true);
        scrollTo(3000);
        recordButton.onPressStatusChange(false);
        click(mActivity, R.id.new_player_free_capture_done);

        // The viewfinder path is added after the point, as the second record.
        assertEquals(2, presenter.getRecordList().size());
        INewPlayerView.Record path = presenter.getRecordList().get(1);
        assertEquals(INewPlayerView.Record.Type.VIEWFINDER, path.getType());
    }

    @Test
    public void anotherVideoPlayedWithoutRecordedViewsTakesNoneOfThePreviousOnes() {
        // a look-here point recorded at 1 s of this video
        scrollTo(1000);
        click(mActivity, R.id.new_player_free_capture);
        click(mActivity, R.id.new_player_lookhere);
        // The player's helper for recorded views, read by reflection, is what the next video must
        // not inherit.
        TransformPointHelper views = ReflectionHelpers.getField(mPlayer, "mTransformPointHelper");
        // The point recorded at 1000 gives a forced view at 2000, so the helper has one before the
        // switch.
        assertNotNull(views.getTransformPointForced(2000));

        // another video in the same player, with its view mode and no recorded views
        IWork other = PlayerTestSupport.video("VID_20190102_120000_00_003.insv");
        INewPlayerView.PlayerParams params = new INewPlayerView.PlayerParams();
        // Only the view mode is carried over in the params, with no recorded views.
        params.setViewMode(mOperations.getViewMode());
        mPlayer.playWork(other, params);
        // The old views are gone as soon as playWork is called, before the new source has loaded.
        assertNull(views.getTransformPointForced(2000));
        // The other video's load is finished as in setUp.
        PlayerTestSupport.textureLoaded(mPlayer, other);
    }

    @Test
    public void deleteFromThePlayerRemovesTheVideo() {
        // The path is taken before the delete, because the check is on the file and not on the
        // work.
        java.io.File file = new java.io.File(mVideo.getUrlsForPlay()[0]);
        click(mActivity, R.id.new_player_more);
        com.melsatra.insta360one2.player.PlayerSettingPopupWindow more = ReflectionHelpers.getField(mFragment, "mPlayerSettingPopupWindow");
        more.getContentView().findViewById(R.id.popup_player_setting_delete_button).performClick();
        AlbumTestSupport.idle();
        // The delete confirmation is a dialog fragment found under the tag dialog_delete_tag.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("dialog_delete_tag");
        dialog.getDialog().findViewById(R.id.dialog_confirm_btn_primary).performClick();
        // Deleting and closing both happen asynchronously, so each is waited for.
        AlbumTestSupport.waitUntil("the video deleted", () -> !file.exists());
        AlbumTestSupport.waitUntil("the player closed", mActivity::isFinishing);
    }

    @Test
    public void theStopRecordButtonAndTheDashboardShowOnlyWhenTurnedOn() {
        // opened without GPS data: the video, with no follow-this stop button and no dashboard item over it
        assertTrue(mPlayer.isShown());
        // With no GPS data, the smart-track view starts hidden.
        assertFalse(mActivity.findViewById(R.id.new_player_smart_track_view).isShown());
        // The dashboard view's first child holds the item views, and each of them must be hidden.
        ViewGroup dashboard = (ViewGroup) ((ViewGroup) ReflectionHelpers.getField(mPlayer, "mDashBoardView")).getChildAt(0);
        for (int i = 0; i < dashboard.getChildCount(); i++) {
            assertFalse(dashboard.getChildAt(i).isShown());
        }
        // follow this shows it
        click(mActivity, R.id.new_player_free_capture);
        click(mActivity, R.id.new_player_followthis);
        assertTrue(mActivity.findViewById(R.id.new_player_smart_track_view).isShown());
        // and its stop button, above the progress bar, ends it
        AppTestSupport.tap(mActivity.findViewById(R.id.tv_stop_record));
        assertFalse(mActivity.findViewById(R.id.new_player_smart_track_view).isShown());
    }

    @Test
    public void backClosesTheScreenOfAVideoThatCantBeOpened() {
        // a video whose file is gone from the phone by the time it is played
        IWork gone = PlayerTestSupport.video("VID_20190102_120000_00_003.insv");
        // The file is deleted after the work is listed, so the album still offers a video that
        // cannot be read.
        assertTrue(new File(gone.getUrlsForPlay()[0]).delete());
        PlayerActivity activity = open(PlayerActivity.class, intentOf(host -> new AlbumDependencyImpl().play(host, 400, AlbumLocation.PHONE, gone, Arrays.asList(gone), null)));
        PlayerFragment fragment = (PlayerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        PlayerNewPlayerView player = ReflectionHelpers.getField(fragment, "mPlayerView");
        AlbumTestSupport.waitUntil("the source handed to the renderer", () -> player.getWork() != null
                && player.getWork().getId() == gone.getId() && player.isLoadingSource());
        // loadTexture, not textureLoaded, because that one waits for a duration that never comes
        // when the file is missing.
        PlayerTestSupport.loadTexture(player);
        Object videoPlayer = ReflectionHelpers.getField(player, "mInstaARVMediaPlayer");
        // The video player's private state is polled until it reaches ERROR.
        AlbumTestSupport.waitUntil("the player's error", () -> ReflectionHelpers.getField(videoPlayer, "mState") == ISurfacePlayer.PLAYER_STATE.ERROR);
        // The error also ends the worker's wait for the prepare, which Back's release waits for.
        AlbumTestSupport.waitUntil("the worker's wait ended", () -> ReflectionHelpers.getField(videoPlayer, "mWaitingActionTask") == null);

        click(activity, R.id.new_player_back);
        // Back still finishes the screen once the failed prepare has ended the wait.
        assertTrue(activity.isFinishing());
    }

    /** The thumbnail strip moved to this time of the video, as a drag leaves it. */
    private void scrollTo(long ms) {
        PlayerProgressBar bar = mActivity.findViewById(R.id.new_player_progress_bar);
        // Moving the bar posts work to the main thread, and idling runs it before the time is read
        // back.
        bar.updateProgress(ms);
        AlbumTestSupport.idle();
        // The bar's time must land within 100 ms of the request, the same tolerance the tests use.
        assertEquals(ms, bar.getTime(), 100);
    }

    private static View item(RecyclerView list, int position) {
        // The list is not laid out in the host, so it is measured at exactly 1080x400 and laid
        // out. Without this, findViewHolderForAdapterPosition returns null and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
