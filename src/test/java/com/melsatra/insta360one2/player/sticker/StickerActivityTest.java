package com.melsatra.insta360one2.player.sticker;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.player.StickerPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// the player is a GL view: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class StickerActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStickerIsPlacedAndItsExportStarts() {
        PlayerTestSupport.appStarted();
        IWork photo = PlayerTestSupport.photo("IMG_20190102_100000_00_001.insp");
        StickerActivity activity = open(StickerActivity.class, intentOf(host -> StickerActivity.launchForResult(host, photo, null, 90, 1, 1006)));
        StickerPlayerView player = ReflectionHelpers.getField(activity, "mPlayer");
        PlayerTestSupport.textureLoaded(player, photo);

        // the first sticker of the first page
        ViewPager pages = activity.findViewById(R.id.sticker_sticker_viewpager);
        layout(pages);
        RecyclerView page = (RecyclerView) pages.getChildAt(0);
        layout(page);
        page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerview_sticker_sticker_image).performClick();
        AlbumTestSupport.idle();
        assertEquals(1, player.getStickerNumber());

        // a swipe to the first group's second page marks its dot apart from the first page's
        pages.setCurrentItem(1);
        ViewGroup dots = activity.findViewById(R.id.sticker_page_indicator);
        assertNotEquals(AppTestSupport.colour(dots.getChildAt(0).getBackground()), AppTestSupport.colour(dots.getChildAt(1).getBackground()));

        // save: the photo with its sticker is rendered to a new JPEG; the button waits for it
        click(activity, R.id.sticker_save);
        assertFalse(activity.findViewById(R.id.sticker_save).isEnabled());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
    }
}
