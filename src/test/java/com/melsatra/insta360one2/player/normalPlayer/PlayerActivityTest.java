/*
 * Tests the normal player screen opened the way the album opens it, through the album dependency's
 * play call with a two-photo list. The tests check which controls a photo shows, stepping along
 * that list with next and previous, cycling perspectives, applying style and beauty filters, and
 * deleting through the settings popup and its confirm dialog. setUp starts the app and registers
 * both photos before each test. openFromAlbum is the shared entry: it builds the intent through
 * the album path, checks that it targets this activity, and simulates the first texture load.
 */
package com.melsatra.insta360one2.player.normalPlayer;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.dependency.AlbumDependencyImpl;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360one2.view.popupwindow.StyleFilterPopupWindow;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// the player is a GL view: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class PlayerActivityTest {

    // The album list in order, mFirst then mSecond, so the first has no previous and the second
    // has no next.
    private IWork mFirst;
    private IWork mSecond;

    @Before
    public void setUp() {
        // The app is started before the photos are registered; the photo helpers come after it.
        PlayerTestSupport.appStarted();
        mFirst = PlayerTestSupport.photo("IMG_20190102_100000_00_001.insp");
        mSecond = PlayerTestSupport.photo("IMG_20190102_110000_00_002.insp");
    }

    private PlayerActivity openFromAlbum(IWork work) {
        // The intent comes from the album's play path, given the work to show and its neighbours
        // list; the assert below checks that this path picks PlayerActivity.
        Intent intent = intentOf(host -> new AlbumDependencyImpl().play(host, 400, AlbumLocation.PHONE, work, Arrays.asList(mFirst, mSecond), null));
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        PlayerActivity activity = open(PlayerActivity.class, intent);
        // Every caller starts from a player whose first texture load, for the requested work, has
        // already been simulated.
        PlayerTestSupport.textureLoaded(activity.mPlayer, work);
        return activity;
    }

    @Test
    public void aPhotoOpensFromTheAlbumAndItsNeighbourFollowsOnNext() {
        PlayerActivity activity = openFromAlbum(mFirst);
        // Compared through same(), that is by id, not by reference.
        assertTrue(same(activity.mWork, mFirst));
        // a photo: the sticker and filter buttons, no video controls
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_sticker).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_video_control).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_previous).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_next).getVisibility());

        // Next moves to mSecond, the last of the two, so afterwards previous shows and next hides;
        // the texture load is simulated before the shown work is checked.
        click(activity, R.id.player_next);
        PlayerTestSupport.textureLoaded(activity.mPlayer, mSecond);
        assertTrue(same(activity.mWork, mSecond));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_previous).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_next).getVisibility());

        // Previous returns to mFirst; only its texture load is checked here.
        click(activity, R.id.player_previous);
        PlayerTestSupport.textureLoaded(activity.mPlayer, mFirst);
    }

    @Test
    public void perspectivesCycleAndFiltersApplyToThePlayer() {
        PlayerActivity activity = openFromAlbum(mFirst);
        TextView perspective = activity.findViewById(R.id.player_perspective_text);

        // Four clicks walk the whole cycle: the first gives PerspectiveStrategy, the second
        // LittleStarStrategy, the third the magic ball, and the fourth returns to the player's
        // initial strategy, compared by class.
        click(activity, R.id.player_perspective);
        assertTrue(activity.mPlayer.getRenderEffectStrategy() instanceof PerspectiveStrategy);
        click(activity, R.id.player_perspective);
        assertTrue(activity.mPlayer.getRenderEffectStrategy() instanceof LittleStarStrategy);
        click(activity, R.id.player_perspective);
        click(activity, R.id.player_perspective);
        // after the magic ball the cycle is back at the player's own fish eye
        assertEquals(activity.mPlayer.getRenderInitEffectStrategy().getClass(), activity.mPlayer.getRenderEffectStrategy().getClass());
        assertFalse(perspective.getText().toString().isEmpty());

        // the filter button opens the style and beauty pickers; a pick goes to the player
        click(activity, R.id.player_filter);
        // Both popups are private fields of the activity, read by reflection.
        StyleFilterPopupWindow style = ReflectionHelpers.getField(activity, "mStyleFilterPopupWindow");
        BeautyFilterPopupWindow beauty = ReflectionHelpers.getField(activity, "mBeautyFilterPopupWindow");
        assertTrue(style.isShowing() && beauty.isShowing());
        // The style filter is compared by reference, so any new filter object after the pick
        // counts as applied.
        Object plain = activity.mPlayer.getStyleFilter();
        item(style.getContentView().findViewById(R.id.popup_style_filter_recyclerview), 2).findViewById(R.id.recyclerview_style_filter_item_image).performClick();
        assertNotSame(plain, activity.mPlayer.getStyleFilter());
        int level = activity.mPlayer.getBeautyFilterLevel();
        // Row 3 of the beauty picker; the test only needs the level to differ from the one read
        // before the click.
        item(beauty.getContentView().findViewById(R.id.popup_beauty_filter_recyclerview), 3).findViewById(R.id.recyclerview_beauty_filter_item_image).performClick();
        assertTrue(level != activity.mPlayer.getBeautyFilterLevel());

        // A second click on the filter button closes the pickers; only the style popup is checked.
        click(activity, R.id.player_filter);
        assertFalse(style.isShowing());
    }

    @Test
    public void deleteRemovesThePhotoAndShowsTheNextOne() {
        PlayerActivity activity = openFromAlbum(mFirst);
        // The photo's first play URL is its file on disk; it must exist first so that the later
        // wait for its absence shows the delete worked.
        File file = new File(mFirst.getUrlsForPlay()[0]);
        assertTrue(file.exists());

        click(activity, R.id.player_settings);
        assertTrue(activity.mPlayerSettingPopupWindow.isShowing());
        activity.mPlayerSettingPopupWindow.getContentView().findViewById(R.id.popup_player_setting_delete_button).performClick();
        // Idling lets the dialog fragment be added before it is looked up by its tag.
        AlbumTestSupport.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_delete_tag");
        dialog.getDialog().findViewById(R.id.dialog_confirm_btn_primary).performClick();

        // Deletion finishes asynchronously, so the test polls for the file to disappear instead of
        // asserting at once.
        AlbumTestSupport.waitUntil("the photo deleted", () -> !file.exists());
        // After the delete the player moves on to mSecond and stays open rather than finishing.
        PlayerTestSupport.textureLoaded(activity.mPlayer, mSecond);
        assertFalse(activity.isFinishing());
    }

    // False when nothing is shown yet; work must not be null. Works match when their ids are
    // equal.
    private static boolean same(IWork shown, IWork work) {
        return shown != null && shown.getId() == work.getId();
    }

    // Measured and laid out at an exact 1080 x 400 so the list binds its rows; a position that
    // does not fit in that area has no holder, and the dereference below then throws.
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
