/*
 * Builds a texture holder for a panorama renderer whose player draws through GL targets and takes
 * two streams. A stub player records in a one-element array which GL target it was last given or
 * had released. The test names both textures, then adds both and resets the secondary one through
 * reflection. It expects the primary's target to remain the player's current target after that
 * sequence.
 */
package com.melsatra.insta360.sdk.render.renderer;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360one2.camera.ui.view.SurfacePlayerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.materials.textures.ATexture;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextureHolderTest {

    @Test
    public void aDualStreamGLTargetPlayerKeepsThePrimaryTargetWhenTheSecondaryComesAndGoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the player draws into one GL target at a time, as InstaAVFramePlayer does
        final GlTarget[] target = new GlTarget[1];
        PlayerDelegate delegate = new PlayerDelegate();
        // Answering true to both questions makes the holder create a secondary texture next to the
        // primary one.
        delegate.setPlayer(new SurfacePlayerAdapter() {
            @Override
            public boolean useGLTarget() {
                return true;
            }

            @Override
            public boolean useDualStream() {
                return true;
            }

            @Override
            public void onCreateGLTarget(GlTarget glTarget) {
                target[0] = glTarget;
            }

            @Override
            public void onReleaseGLTarget(GlTarget glTarget) {
                // A release empties the slot, so a release of the primary target would fail the
                // assertion at the end.
                target[0] = null;
            }
        });
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(context);
        TextureHolder holder = new TextureHolder(renderer.getId(), context, delegate, null, null);
        // initTexture creates the textures, so both getters below return them only after this
        // call.
        holder.initTexture(renderer, SourceFactory.create("/sdcard/clip.mp4"));
        ATexture primary = holder.getTexture();
        ATexture secondary = holder.getSecondaryTexture();
        // named apart even when both are made within the same millisecond
        assertTrue(secondary.getTextureName().startsWith("movie2_"));

        // add and reset are called through reflection, and each add hands that texture's GL target
        // to the player.
        ReflectionHelpers.callInstanceMethod(primary, "add");
        ReflectionHelpers.callInstanceMethod(secondary, "add");
        // Resetting the secondary texture must not take the player's target away from the primary,
        // or replace it.
        ReflectionHelpers.callInstanceMethod(secondary, "reset");
        // The primary's own mGLTarget field has to be the very object that the player holds after
        // the secondary's reset.
        assertSame(ReflectionHelpers.getField(primary, "mGLTarget"), target[0]);
    }
}
