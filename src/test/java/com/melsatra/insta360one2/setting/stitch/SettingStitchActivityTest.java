/*
 * Drives the stitch calibration screen against StandInCamera: four captures taken one step at a
 * time lead to the apply panel. Confirming must move the camera's media_offset off
 * FACTORY_MEDIA_OFFSET, keep origin_offset on it and finish the activity. A second instance of the
 * screen then resets media_offset to the factory value. The camera state carries over between the
 * two instances within the test, and tearDown disconnects it.
 */
package com.melsatra.insta360one2.setting.stitch;

import static com.melsatra.insta360.album.AlbumTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.ui.ShadowGlCapabilities;
import com.melsatra.insta360one2.camera.ui.ShadowGlRenderer;
import com.melsatra.onecamera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode runs the real Android drawing code. instrumentedPackages is what lets
 * Robolectric apply the two GL shadows to Rajawali classes, which it would not otherwise
 * instrument.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the result preview is a GL player: the host answers as a GLES 2 device without a GL context
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class SettingStitchActivityTest {

    @After
    public void tearDown() {
        CameraTestSupport.disconnect();
    }

    @Test
    public void fourCapturesGiveAnOffsetThatIsAppliedAndThenReset() {
        // the app started with its downloader, which fetches the captures from the camera
        AlbumTestSupport.appStarted();
        CameraTestSupport.connectOverAdapter();
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist and are laid out before the lookups below.
        SettingStitchActivity activity = Robolectric.buildActivity(SettingStitchActivity.class).setup().get();
        View capture = activity.findViewById(R.id.setting_stitch_activity_capture);
        TextView step = activity.findViewById(R.id.setting_stitch_activity_tv_step);

        for (int i = 1; i <= 4; i++) {
            // An effectively final copy of i, since the lambda cannot capture the changing loop
            // variable.
            int n = i;
            // A click goes in only once the button is enabled and the label reads step n, which
            // keeps each click on its own step. The expected label comes from the same string
            // resource, with n as its argument.
            waitUntil("step " + n, () -> capture.isEnabled()
                    && FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_step, n).equals(step.getText().toString()));
            capture.performClick();
        }
        View apply = activity.findViewById(R.id.setting_stitch_activity_apply_container);
        waitUntil("the computed offset", () -> apply.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.setting_stitch_activity_apply_sure).performClick();
        waitUntil("the offset applied", () -> !StandInCamera.FACTORY_MEDIA_OFFSET.equals(StandInCamera.getInstance().getOption("media_offset")));
        String computed = (String) StandInCamera.getInstance().getOption("media_offset");
        assertNotEquals(null, computed);
        waitUntil("the origin kept", () -> StandInCamera.FACTORY_MEDIA_OFFSET.equals(StandInCamera.getInstance().getOption("origin_offset")));
        // Applying also closes the screen.
        assertTrue(activity.isFinishing());

        // a later visit resets the camera to the offset it had before
        SettingStitchActivity again = Robolectric.buildActivity(SettingStitchActivity.class).setup().get();
        // The reset is checked on the camera, not on the activity: media_offset goes back to the
        // factory value and origin_offset still equals it.
        again.findViewById(R.id.setting_stitch_activity_reset).performClick();
        waitUntil("the offset reset", () -> StandInCamera.FACTORY_MEDIA_OFFSET.equals(StandInCamera.getInstance().getOption("media_offset")));
        assertEquals(StandInCamera.FACTORY_MEDIA_OFFSET, StandInCamera.getInstance().getOption("origin_offset"));
    }
}
