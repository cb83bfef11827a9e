/*
 * Opens the dashboard screen for a 4 s video through its own launch helper and finishes the
 * player's source load by hand. It then turns on two overlay items, switches the units and
 * confirms. The edits are read back through a new PlayerOperationHelper for the same work, so the
 * checks see what was stored rather than the screen's in-memory state.
 */
package com.melsatra.insta360one2.player.dashboard.view;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.player.newPlayer.PlayerOperationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the player is a GL view: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class DashBoardActivityTest {

    @Test
    public void chosenOverlaysAndUnitsAreSavedWithTheVideo() {
        PlayerTestSupport.appStarted();
        IWork video = PlayerTestSupport.video("VID_20190102_110000_00_002.insv");
        // The work id is all the launch helper gets; the screen finds the video from it.
        DashBoardActivity activity = open(DashBoardActivity.class, intentOf(host -> DashBoardActivity.launchForResult(host, video.getId(), 1)));
        // The player view is found by its id here, not by reflection.
        PlayerTestSupport.textureLoaded(activity.findViewById(R.id.dash_board_new_player_view), video);

        // speed and track on, then imperial units, then confirm
        AdapterView<?> items = activity.findViewById(R.id.dash_board_item_group);
        // The view argument is null; the item listener gets positions 0 and 5 with equal ids.
        items.performItemClick(null, 0, 0);
        items.performItemClick(null, 5, 5);
        // One press from the default units gives the BRITISH system checked below.
        click(activity, R.id.dash_board_unit_btn);
        click(activity, R.id.dash_board_sure);
        // Confirming finishes the screen, which is where the edits are expected to be saved.
        assertTrue(activity.isFinishing());

        // the video's saved edits, as the player reads them next time
        PlayerOperationHelper saved = new PlayerOperationHelper();
        // The work is fetched again by id, so nothing carries over from the screen's own objects.
        saved.setWork(WorkFactory.get(video.getId()));
        // resumeRecord loads the stored edits into the new helper before the getters are read.
        saved.resumeRecord();
        assertTrue(saved.isDashBoardSpeedOn());
        assertTrue(saved.isDashBoardTrackOn());
        // Elevation was never clicked, so it staying off shows that only the chosen items were
        // turned on.
        assertFalse(saved.isDashBoardElevationOn());
        assertEquals(INewPlayerView.UnitSystem.BRITISH, saved.getDashBoardUnitSystem());
    }
}
