/*
 * Drives the VR video screen end to end on the host: the app is started, a video is registered,
 * and the screen is opened through its own launch helper with only the work id. Once the texture
 * load is simulated, the test checks that VR is on and that the play button toggles playback. It
 * then checks the two-step close: back only asks for portrait, and only the portrait configuration
 * change finishes the screen.
 */
package com.melsatra.insta360one2.player.newPlayer;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the player is a GL view: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class VRVideoActivityTest {

    @Test
    public void theVideoPlaysInVrAndClosesThroughPortrait() {
        PlayerTestSupport.appStarted();
        IWork video = PlayerTestSupport.video("VID_20190102_110000_00_002.insv");
        // The intent is the one the launch helper builds for a host; the test then starts the
        // activity from it, so the extras the screen reads are exactly the helper's.
        VRVideoActivity activity = open(VRVideoActivity.class, intentOf(host -> VRVideoActivity.launch(host, video.getId())));
        // Nothing checks VR state or playback until the texture load for this video has been
        // simulated on the player view.
        PlayerTestSupport.textureLoaded(activity.mPlayerView, video);
        assertTrue(activity.mPlayerView.isVREnabled());

        // the video starts by itself once prepared; the play button pauses it and plays it again
        AlbumTestSupport.waitUntil("playing", activity.mPlayerView::isPlaying);
        click(activity, R.id.player_vr_video_play);
        assertFalse(activity.mPlayerView.isPlaying());
        click(activity, R.id.player_vr_video_play);
        assertTrue(activity.mPlayerView.isPlaying());

        // back turns the screen to portrait first; the portrait turn closes it
        click(activity, R.id.player_vr_video_back);
        // After back, the screen has only asked for sensor portrait and is still open, so closing
        // depends on the configuration change below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        // A copy of the current configuration with only the orientation changed, delivered by hand
        // so the test decides when the turn arrives.
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(portrait);
        assertTrue(activity.isFinishing());
    }
}
