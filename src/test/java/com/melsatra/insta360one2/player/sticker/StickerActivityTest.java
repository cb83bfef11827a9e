package com.melsatra.insta360one2.player.sticker;

import static com.melsatra.insta360one2.player.PlayerTestSupport.click;
import static com.melsatra.insta360one2.player.PlayerTestSupport.intentOf;
import static com.melsatra.insta360one2.player.PlayerTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.view.player.StickerPlayerView;
import com.megvii.facepp.sdk.Facepp;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.renderer.RajawaliRenderer;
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
    public void aStickerIsPlacedAndItsExportStarts() throws Exception {
        StickerActivity activity = openOnAPhoto();
        StickerPlayerView player = activity.mPlayer;

        // the first sticker of the first page
        ViewPager pages = placeFirstSticker(activity);
        assertEquals(1, player.getStickerNumber());
        // once a frame has drawn it, the screen's selection frame fits the (square) sticker: as tall
        // as it is wide
        drawAFrame(player);
        View frame = activity.findViewById(R.id.sticker_sticker_frame_view);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(frame.getLayoutParams().width, frame.getLayoutParams().height, 2);

        // a swipe to the first group's second page marks its dot apart from the first page's
        pages.setCurrentItem(1);
        ViewGroup dots = activity.findViewById(R.id.sticker_page_indicator);
        assertNotEquals(AppTestSupport.colour(dots.getChildAt(0).getBackground()), AppTestSupport.colour(dots.getChildAt(1).getBackground()));

        // save: the photo with its sticker is rendered to a new JPEG; the button waits for it
        click(activity, R.id.sticker_save);
        assertFalse(activity.findViewById(R.id.sticker_save).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    // the view reads the host's paused clock, so its stickers are all made within one millisecond
    @Config(instrumentedPackages = "com.melsatra.insta360one2.view.player.StickerPlayerView")
    public void eachFaceOfAPhotoKeepsItsSticker() {
        StickerActivity activity = openOnAPhoto();
        StickerPlayerView player = activity.mPlayer;
        // a frame builds the photo's sphere, where faces are placed
        runFrameTasks(player);

        // the detector (a stand-in without detection) found three faces in a 1000 x 500 picture;
        // attaching by face, as the screen's retry does, puts a sticker on each
        ReflectionHelpers.setField(player, "mFaces", Arrays.asList(face(100), face(400), face(700)));
        ReflectionHelpers.setField(player, "mFaceWidth", 1000);
        ReflectionHelpers.setField(player, "mFaceHeight", 500);
        player.attachStickerByFace(Arrays.asList(R.drawable.sticker_img_emoji01));
        runFrameTasks(player);
        assertEquals(3, player.getStickerNumber());

        // all three stay in the render model (its sticker manager keeps one per name)
        Insta360PanoRenderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        Object3D scene = renderer.getRenderModel().getLastNode();
        int drawn = 0;
        for (int i = 0; i < scene.getNumChildren(); i++) {
            drawn += scene.getChildAt(i) instanceof ISticker ? 1 : 0;
        }
        assertEquals(3, drawn);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anExportWhoseJpegCannotBeWrittenFails() {
        StickerActivity activity = openOnAPhoto();
        placeFirstSticker(activity);
        click(activity, R.id.sticker_save);

        // a folder has taken the JPEG's path (the first free name beside the photo) when the
        // rendered frame comes back
        assertTrue(new File(One2PathUtils.getStickerPhotoFolder(), "IMG_20190102_100000_00_001(1).jpg").mkdir());
        ISource source = SourceFactory.create(activity.mPlayer.getWork().getUrlForParse());
        // the capture queued for the GL thread: the host can't read the frame's pixels (no EGL), so
        // the test hands the callback the frame as that thread would
        CaptureCallback capture = PlayerTestSupport.takeFrameTask(activity.mPlayer, CaptureCallback.class);
        assertNotNull("no capture queued", capture);
        capture.onSuccess(ByteBuffer.allocate(source.getWidth() * source.getHeight() * 4));
        assertEquals(StickerActivity.RESULT_CODE_STICKER_SAVE_FAILED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPinchWithLevelFingersResizesThePlacedSticker() {
        StickerActivity activity = openOnAPhoto();
        placeFirstSticker(activity);
        SphericalStickerModel sticker = ReflectionHelpers.getField(activity.mPlayer, "mSphericalSticker");
        double angle = sticker.getAngle();

        // two fingers land side by side on the selected sticker and spread apart, still level
        sticker.onAreaMultiTouched(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 600));
        sticker.onAreaMultiTouched(twoFingers(MotionEvent.ACTION_MOVE, 350, 650));
        assertTrue(sticker.getAngle() > angle);
    }

    /** Two fingers at the same height, at x1 and x2. */
    private static MotionEvent twoFingers(int action, float x1, float x2) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x1;
        coords[0].y = 300;
        coords[1].x = x2;
        coords[1].y = 300;
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static StickerActivity openOnAPhoto() {
        PlayerTestSupport.appStarted();
        IWork photo = PlayerTestSupport.photo("IMG_20190102_100000_00_001.insp");
        StickerActivity activity = open(StickerActivity.class, intentOf(host -> StickerActivity.launchForResult(host, photo, null, 90, 1, 1006)));
        PlayerTestSupport.textureLoaded(activity.mPlayer, photo);
        return activity;
    }

    /** Taps the first sticker of the first page; answers the pages. */
    private static ViewPager placeFirstSticker(StickerActivity activity) {
        ViewPager pages = activity.findViewById(R.id.sticker_sticker_viewpager);
        layout(pages);
        RecyclerView page = (RecyclerView) pages.getChildAt(0);
        layout(page);
        page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerview_sticker_sticker_image).performClick();
        AlbumTestSupport.idle();
        return pages;
    }

    private static Facepp.Face face(int left) {
        Facepp.Face face = new Facepp.Face();
        face.confidence = 0.9f;
        face.rect = new Rect(left, 200, left + 100, 300);
        return face;
    }

    /**
     * The host runs no GL thread (no EGL): this runs what its next frame runs before drawing, the
     * tasks queued for the renderer, then those the render model takes when drawn.
     */
    private static void runFrameTasks(StickerPlayerView player) {
        Insta360PanoRenderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        ReflectionHelpers.callInstanceMethod(RajawaliRenderer.class, renderer, "performFrameTasks");
        ReflectionHelpers.callInstanceMethod(RenderModel.class, renderer.getRenderModel(), "performFrameTasks");
    }

    /**
     * What the GL thread (the host has none: no EGL) does: it builds the photo's sphere (given a
     * plain material, the host having no texture units), takes the surface's size (the view's) and
     * draws a frame; then the screen runs what that frame posted to it.
     */
    private static void drawAFrame(StickerPlayerView player) throws InterruptedException {
        View surface = ReflectionHelpers.getField(player, "mPanoramaView");
        Insta360PanoRenderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        ReflectionHelpers.callInstanceMethod(RajawaliRenderer.class, renderer, "performFrameTasks");
        for (Object3D holder : renderer.getRenderModel().getHolders()) {
            holder.setMaterial(new Material());
        }
        Throwable[] failure = new Throwable[1];
        Thread gl = new Thread(() -> {
            try {
                renderer.onRenderSurfaceSizeChanged(null, surface.getMeasuredWidth(), surface.getMeasuredHeight());
                renderer.onRenderFrame(null);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        gl.start();
        gl.join();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        AlbumTestSupport.idle();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
    }
}
