/*
 * Tests the album's multi-select preview: three photos, the second already selected, and a cap of
 * two. Tracing the clicks: select on the first makes the selection second then first, which is two
 * and reaches the cap; next twice moves to the third; select there is refused with one toast.
 * Complete then finishes with result 100 and the selected ids in selection order.
 */
package com.melsatra.insta360one2.player.preview;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.player.PlayerPlayerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// the player is a GL view: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class PreviewActivityTest {

    @Test
    public void selectedWorksGoBackInSelectionOrderUpToTheCap() {
        PlayerTestSupport.appStarted();
        IWork first = PlayerTestSupport.photo("IMG_20190102_100000_00_001.insp");
        IWork second = PlayerTestSupport.photo("IMG_20190102_110000_00_002.insp");
        IWork third = PlayerTestSupport.photo("IMG_20190102_120000_00_003.insp");
        // the album's multi-select: the second already chosen, at most two
        PreviewActivity activity = open(PreviewActivity.class, intentOf(host -> PreviewActivity.launch(host, first.getId(),
                Arrays.asList(first, second, third), Collections.singletonList(second), 2)));
        // The player view is a private field, read by reflection so each page's texture load can
        // be simulated on it.
        PlayerPlayerView player = ReflectionHelpers.getField(activity, "mPlayer");
        PlayerTestSupport.textureLoaded(player, first);

        // The first photo joins after the preselected second, so the selection becomes [second,
        // first], two of two.
        click(activity, R.id.preview_select);
        click(activity, R.id.preview_next);
        PlayerTestSupport.textureLoaded(player, second);
        click(activity, R.id.preview_next);
        PlayerTestSupport.textureLoaded(player, third);
        // a third is refused at the cap
        click(activity, R.id.preview_select);
        // Exactly one toast so far, the one from this refusal; the third photo is not added.
        assertEquals(1, AlbumTestSupport.toasts().size());

        click(activity, R.id.preview_complete);
        assertTrue(activity.isFinishing());
        // The result carries the ids in selection order, second then first, not in list order,
        // which would be first then second.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertArrayEquals(new int[]{second.getId(), first.getId()},
                shadowOf(activity).getResultIntent().getIntArrayExtra("key_preview_selected_list"));
    }
}
