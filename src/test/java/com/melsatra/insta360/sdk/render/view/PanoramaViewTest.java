package com.melsatra.insta360.sdk.render.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanoramaViewTest {

    @Test
    public void rendererSetsUpOnASourceAndTakesACapture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getCacheDir(), "pano.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Insta360PanoRenderer renderer = new Insta360PanoRenderer(context);
        SphericalModel model = new SphericalModel(renderer.getId());
        IRenderEffectStrategy strategy = new FishEyeStrategy();
        renderer.init(SourceFactory.create(image.getPath()), strategy, null, model, new SingleScreen());
        PanoramaView view = new PanoramaView(context);
        view.setRenderer(renderer);
        assertSame(renderer, view.getRenderer());

        // What the GL thread does: the surface gets its size, then a frame is drawn.
        renderer.onRenderSurfaceSizeChanged(null, 1080, 720);
        renderer.onRenderFrame(null);
        assertEquals(strategy.getFov(BaseScreen.TYPE_NORMAL), model.getCamera().getFieldOfView(), 1e-6);
        assertEquals(strategy.getCameraDistance(BaseScreen.TYPE_NORMAL), model.getCamera().getZ(), 1e-6);

        // A capture of a 400x300 region at half scale is read on the next frame.
        final Bitmap[] captured = new Bitmap[1];
        assertTrue(renderer.captureScreen(new CaptureConfig(100, 200, 400, 300, Bitmap.Config.ARGB_8888, 2, false, 0,
                new CaptureScreenCallback() {
                    @Override
                    public void onCapture(Bitmap b) {
                        captured[0] = b;
                    }
                })));
        renderer.onRenderFrame(null);
        assertNotNull(captured[0]);
        assertEquals(200, captured[0].getWidth());
        assertEquals(150, captured[0].getHeight());
    }
}
