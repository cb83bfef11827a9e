/*
 * Calls add() twice on one VideoStreamingTexture, then reads private fields by reflection to check
 * that the VideoTexture from the first call has its mCallback cleared. The test runs with a plain
 * Application instead of the app's own.
 */
package org.rajawali3d.materials.textures;

import static org.junit.Assert.assertNull;

import android.app.Application;

import com.melsatra.arvmedia.previewer.VideoTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoStreamingTextureTest {

    @Test
    public void addingAgainReleasesThePreviousVideoTextureWithoutAnInitCallback() throws Exception {
        VideoStreamingTexture texture = new VideoStreamingTexture("owner", "movie", null, videoTexture -> { });
        texture.add();
        VideoTexture first = ReflectionHelpers.getField(texture, "mVideoTexture");

        texture.add();
        // a released video texture no longer calls back when it renders
        assertNull(ReflectionHelpers.getField(first, "mCallback"));
    }
}
