/*
 * Tests the trim screen as the album's trim helper starts it for a partial download: a hand-built
 * intent with the video id, a range of 0 to 4000 and the download flag. After the texture load it
 * checks that a video without GPS data shows no dashboard item. It then sets the begin and end
 * marks with the buttons and the progress bar and finishes. The result must carry the same work id
 * and the new range, each within 100 of the bar positions.
 */
package com.melsatra.insta360one2.player.trim;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.view.newplayer.BaseNewPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// the player is a GL view: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class PlayerTrimActivityTest {

    @Test
    public void theChosenRangeGoesBackToTheAlbum() {
        PlayerTestSupport.appStarted();
        IWork video = PlayerTestSupport.video("VID_20190102_110000_00_002.insv");
        // as the album's trim helper starts it, for a download of part of the video
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerTrimActivity.class)
                .putExtra(PlayerTrimActivity.KEY_WORK_ID, video.getId())
                .putExtra(PlayerTrimActivity.KEY_TRIM_BEGIN, 0L)
                .putExtra(PlayerTrimActivity.KEY_TRIM_END, 4000L)
                .putExtra("key_trim_download", true);
        PlayerTrimActivity activity = open(PlayerTrimActivity.class, intent);
        // The player view is private and read by reflection; its texture load is simulated before
        // anything is checked.
        BaseNewPlayerView player = ReflectionHelpers.getField(activity, "mPlayerView");
        PlayerTestSupport.textureLoaded(player, video);
        // the video without GPS data shows no dashboard item over it
        assertTrue(player.isShown());
        // Only the children of the dashboard view's first child group are checked; an empty group
        // passes the loop trivially.
        ViewGroup dashboard = (ViewGroup) ((ViewGroup) ReflectionHelpers.getField(player, "mDashBoardView")).getChildAt(0);
        for (int i = 0; i < dashboard.getChildCount(); i++) {
            assertFalse(dashboard.getChildAt(i).isShown());
        }
        PlayerProgressBar bar = activity.findViewById(R.id.activity_player_trim_pb_bar);

        // Clicking begin and then moving the bar to 1000, then end and 3000, yields begin 1000 and
        // end 3000 in the result; idling runs what each update posts before the next click.
        click(activity, R.id.activity_player_trim_btn_begin);
        bar.updateProgress(1000);
        AlbumTestSupport.idle();
        click(activity, R.id.activity_player_trim_btn_end);
        bar.updateProgress(3000);
        AlbumTestSupport.idle();
        click(activity, R.id.activity_player_trim_iv_finish);

        assertTrue(activity.isFinishing());
        assertEquals(PlayerTrimActivity.RESULT_CODE_TRIM_FINISH, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(video.getId(), result.getIntExtra(PlayerTrimActivity.KEY_WORK_ID, -1));
        // A delta of 100 accepts any begin from 900 to 1100 and any end from 2900 to 3100.
        assertEquals(1000, result.getLongExtra(PlayerTrimActivity.KEY_TRIM_BEGIN, -1), 100);
        assertEquals(3000, result.getLongExtra(PlayerTrimActivity.KEY_TRIM_END, -1), 100);
    }
}
