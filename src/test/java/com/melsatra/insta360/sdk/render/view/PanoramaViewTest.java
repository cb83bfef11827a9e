package com.melsatra.insta360.sdk.render.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanoramaViewTest {

    @Test
    public void rendererSetsUpOnASourceAndTakesACaptureRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getCacheDir(), "pano.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Insta360PanoRenderer renderer = new Insta360PanoRenderer(context);
        // The view takes no renderer that has not been set up on its sources.
        PanoramaView view = new PanoramaView(context);
        try {
            view.setRenderer(renderer);
            fail();
        } catch (RuntimeException expected) {
            assertNull(view.getRenderer());
        }

        SphericalModel model = new SphericalModel(renderer.getId());
        IRenderEffectStrategy strategy = new FishEyeStrategy();
        renderer.init(SourceFactory.create(image.getPath()), strategy, null, model, new SingleScreen());
        assertEquals(SOURCE_TYPE.IMAGE, renderer.getSourceManager().getCurrentSource().getType());

        // The host reports no texture units, so the picture's texture can't be put on the
        // sphere's material: the sphere gets a plain one to be drawn with.
        model.buildModel(renderer, renderer.getSourceManager().getCurrentSource());
        model.getHolders()[0].setMaterial(new Material());
        // The view's surface would now start a GL thread (EGL, which the host lacks); its steps
        // are run here instead: the surface gets its size, then a frame is drawn.
        renderer.onRenderSurfaceSizeChanged(null, 1080, 720);
        renderer.onRenderFrame(null);
        assertEquals(strategy.getFov(BaseScreen.TYPE_NORMAL), model.getCamera().getFieldOfView(), 1e-6);
        assertEquals(strategy.getCameraDistance(BaseScreen.TYPE_NORMAL), model.getCamera().getZ(), 1e-6);
        // The frame went through the scene to the sphere: a touch at the centre of the screen now
        // finds its points on the sphere.
        Stack<Vector3> points = model.screenPointTo3D(540, 360, new int[]{0, 0, 1080, 720});
        assertNotNull(points);
        assertFalse(points.isEmpty());
        assertEquals(RenderModel.DEFAULT_RADIUS, points.peek().length(), 1);

        // A capture is taken on the GL thread at the next frame. Reading the pixels needs the
        // current EGL context, which the host does not have: the request ends in onFailed, never
        // in onSuccess, and the renderer goes on drawing.
        final Throwable[] failure = new Throwable[1];
        final boolean[] succeeded = new boolean[1];
        assertTrue(renderer.renderAndCapture(400, 200, model, new CaptureCallback() {
            @Override
            public void onBeforeRender() {
            }

            @Override
            public void onSuccess(ByteBuffer buffer) {
                succeeded[0] = true;
            }

            @Override
            public void onFailed(Throwable e) {
                failure[0] = e;
            }
        }));
        assertNull(failure[0]);
        renderer.onRenderFrame(null);
        assertNotNull(failure[0]);
        assertFalse(succeeded[0]);
        renderer.onRenderFrame(null);

        // Destroying the renderer frees its source, its textures and its player.
        renderer.onDestroy();
        assertNull(renderer.getTextureHolder());
        assertNull(renderer.getSourceManager());
    }
}
