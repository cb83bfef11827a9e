/*
 * Opens a bullet-time clip the way the album does, through the album dependency's play. It checks
 * that the intent targets BulletTimeActivity and opens that screen with window focus. It finishes
 * the renderer's source load by hand, because the host has no GL thread. It then presses play,
 * waits until the player reports playing, and checks that back finishes the screen.
 */
package com.melsatra.insta360one2.player.bullettime.view;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.dependency.AlbumDependencyImpl;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// the player is a GL view: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class BulletTimeActivityTest {

    @Test
    public void aBulletTimeClipOpensFromTheAlbumAndPlays() {
        PlayerTestSupport.appStarted();
        IWork clip = PlayerTestSupport.bulletTime("VID_20190102_120000_00_003.insv");
        // play is called on a blank host activity; intentOf returns the intent it started, from
        // the host or else from the application.
        Intent intent = intentOf(host -> new AlbumDependencyImpl().play(host, 400, AlbumLocation.PHONE, clip, Arrays.asList(clip), null));
        assertEquals(BulletTimeActivity.class.getName(), intent.getComponent().getClassName());
        BulletTimeActivity activity = open(BulletTimeActivity.class, intent);
        // The bullet-time player view is the activity's mPlayerView field, read by reflection.
        com.melsatra.insta360one2.view.newplayer.bullettime.BulletTimePlayerNewPlayerView player = ReflectionHelpers.getField(activity, "mPlayerView");
        // Without this the source handed to the renderer never loads, so the play button would
        // have nothing to play.
        PlayerTestSupport.textureLoaded(player, clip);

        click(activity, R.id.bullet_time_play_btn);
        // Playing starts asynchronously after the click, hence a wait rather than an immediate
        // check.
        AlbumTestSupport.waitUntil("playing", player::isPlaying);
        click(activity, R.id.bullet_time_player_back);
        assertTrue(activity.isFinishing());
    }
}
