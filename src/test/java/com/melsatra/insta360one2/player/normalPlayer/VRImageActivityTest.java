/*
 * Checks the path from the normal player to the VR image screen. A photo is opened directly with
 * PlayerActivity.launch, and the VR item of the settings popup is tapped. The intent that item
 * starts is captured and checked to target VRImageActivity, then opened by the test itself. On
 * that screen VR must be enabled once the texture loads, and back finishes the screen at once.
 */
package com.melsatra.insta360one2.player.normalPlayer;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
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
public class VRImageActivityTest {

    @Test
    public void thePhotoOpensInVrFromThePlayerSettings() {
        PlayerTestSupport.appStarted();
        IWork photo = PlayerTestSupport.photo("IMG_20190102_100000_00_001.insp");
        // The player is launched directly with the phone location and the photo's id passed in
        // both id arguments, not through the album dependency.
        PlayerActivity player = open(PlayerActivity.class, intentOf(host -> PlayerActivity.launch(host, AlbumLocation.PHONE, photo.getId(), photo.getId())));
        PlayerTestSupport.textureLoaded(player.mPlayer, photo);

        click(player, R.id.player_settings);
        player.mPlayerSettingPopupWindow.getContentView().findViewById(R.id.popup_player_setting_vr_item).performClick();
        // The shadow records the started intent instead of running it, so the test opens
        // VRImageActivity itself from that intent.
        Intent vr = shadowOf(player).getNextStartedActivity();
        assertEquals(VRImageActivity.class.getName(), vr.getComponent().getClassName());

        VRImageActivity activity = open(VRImageActivity.class, vr);
        PlayerTestSupport.textureLoaded(activity.mPlayerView, photo);
        assertTrue(activity.mPlayerView.isVREnabled());
        // Unlike the VR video screen, back here finishes at once, without first turning to
        // portrait.
        click(activity, R.id.player_vr_image_back);
        assertTrue(activity.isFinishing());
    }
}
