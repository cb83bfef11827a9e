/*
 * Clears the flag that marks the player tutorial as seen, then plays a video from a blank album
 * activity. The first screen started must be PlayerIntroduceActivity. That screen loads the
 * bundled introduction page with a language parameter and sets the flag as it opens. Closing it
 * finishes the screen, and the album then has PlayerActivity started for result with the video's
 * id.
 */
package com.melsatra.insta360one2.player.introduce;

import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.dependency.AlbumDependencyImpl;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.player.newPlayer.PlayerActivity;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerIntroduceActivityTest {

    @Test
    public void theFirstVideoShowsTheIntroductionThenThePlayer() throws Exception {
        PlayerTestSupport.appStarted();
        // appStarted sets the flag to true, so it is cleared afterwards to act as the first video.
        SharedPreferenceUtils.setBoolean("NEW_PLAYER_INTRODUCED", false);
        IWork video = PlayerTestSupport.video("VID_20190102_110000_00_002.insv");
        // A plain activity stands in for the album, so the intents started from it can be read
        // back through its shadow.
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        new AlbumDependencyImpl().play(album, 400, AlbumLocation.PHONE, video, Arrays.asList(video), null);
        Intent introduce = shadowOf(album).getNextStartedActivity();
        assertEquals(PlayerIntroduceActivity.class.getName(), introduce.getComponent().getClassName());

        ActivityController<PlayerIntroduceActivity> controller = Robolectric.buildActivity(PlayerIntroduceActivity.class, introduce).setup();
        PlayerIntroduceActivity activity = controller.get();
        WebView page = activity.findViewById(R.id.introduce_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the prefix is checked, because the lang value follows the device language.
        assertTrue(url.startsWith("file:///android_asset/new_player_introduce/index.html?lang="));
        // read returns -1 for an empty or missing stream, so a first byte above 0 shows the page
        // is bundled with content.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("new_player_introduce/index.html")) {
            assertTrue(in.read() > 0);
        }
        // The flag is already true before the page is closed, so a second video would skip the
        // introduction even if this one is not closed.
        assertTrue(SharedPreferenceUtils.getBoolean("NEW_PLAYER_INTRODUCED", false));

        // the page's close: the player opens for the video
        activity.findViewById(R.id.introduce_close_view).performClick();
        assertTrue(activity.isFinishing());
        // The screen is taken through to destroy before the album is checked for the player's
        // intent.
        controller.pause().stop().destroy();
        // The player is started for result from the album activity, not from the introduction
        // screen.
        Intent player = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // A -1 default tells a missing work_id extra apart from the video's real id.
        assertEquals(video.getId(), player.getIntExtra("work_id", -1));
    }
}
