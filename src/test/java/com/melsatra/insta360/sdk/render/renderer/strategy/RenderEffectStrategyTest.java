/*
 * Checks the view-mode strategies: the field of view and camera distance each mode gives for
 * normal and VR screens, and the ranges it allows for turning the view. It also checks the start
 * orientation, turning an identity quaternion through a strategy and reading the result as Euler
 * angles. A second test passes values to the fisheye constructors and checks that a value outside
 * the mode's range is ignored and replaced by the mode's own value.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import static org.junit.Assert.assertEquals;

import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Quaternion;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenderEffectStrategyTest {

    /**
     * EPS is the tolerance for the comparisons of double values.
     */
    private static final double EPS = 1e-6;

    @Test
    public void viewModesSetCameraAndStartView() {
        IRenderEffectStrategy fishEye = new FishEyeStrategy();
        assertEquals(100, fishEye.getFov(BaseScreen.TYPE_NORMAL), EPS);
        assertEquals(650, fishEye.getCameraDistance(BaseScreen.TYPE_NORMAL), EPS);
        // The same fisheye mode gives a different field of view and distance on a VR screen than
        // on a normal one.
        assertEquals(108, fishEye.getFov(BaseScreen.TYPE_VR), EPS);
        assertEquals(375, fishEye.getCameraDistance(BaseScreen.TYPE_VR), EPS);

        // The little star looks straight down: its start view is turned -90 degrees about X.
        IRenderEffectStrategy littleStar = new LittleStarStrategy();
        assertEquals(148, littleStar.getFov(BaseScreen.TYPE_NORMAL), EPS);
        assertEquals(790, littleStar.getMaxCameraDistance(BaseScreen.TYPE_NORMAL), EPS);
        // The identity quaternion starts with no turn, so the Euler angles read back are the
        // strategy's turn alone.
        double[] euler = QuaternionUtils.quaternion2euler(littleStar.changeDefaultOrientation(new Quaternion()));
        assertEquals(-90, Math.toDegrees(euler[2]), 1e-4);
        // Only the third Euler angle changes, and the first one stays at 0.
        assertEquals(0, Math.toDegrees(euler[0]), 1e-4);

        // A head-tracked view is kept level: forcing X to 0 changes the start view.
        littleStar.setDegreeX(0);
        euler = QuaternionUtils.quaternion2euler(littleStar.changeDefaultOrientation(new Quaternion()));
        assertEquals(0, Math.toDegrees(euler[2]), 1e-4);

        IRenderEffectStrategy perspective = new PerspectiveStrategy();
        IRenderEffectStrategy magicBall = new MagicBallStrategy();
        // Perspective lets X go down to -90 degrees.
        assertEquals(-90, perspective.getMinDegreeX(), EPS);
        assertEquals(100, magicBall.getFov(BaseScreen.TYPE_NORMAL), EPS);
    }

    @Test
    public void valuesOutsideAModesRangeAreIgnored() {
        // 120 is above the fisheye's 100 maximum and 700 lies inside its distance range.
        FishEyeStrategy fishEye = new FishEyeStrategy(120, 700);
        // The field of view of 120 is above the maximum of 100, so the default 100 stays.
        assertEquals(100, fishEye.getFov(BaseScreen.TYPE_NORMAL), EPS);
        assertEquals(700, fishEye.getCameraDistance(BaseScreen.TYPE_NORMAL), EPS);
        // The VR distance may only be 375.
        FishEyeStrategy vr = new FishEyeStrategy(90, 700, 100, 400);
        assertEquals(375, vr.getCameraDistance(BaseScreen.TYPE_VR), EPS);
        assertEquals(100, vr.getFov(BaseScreen.TYPE_VR), EPS);
        // Yaw is free unless a mode pins it.
        assertEquals(-Double.MAX_VALUE, fishEye.getMinDegreeY(), 0);
        // A maximum yaw of 0 pins the slow-motion mode's yaw.
        assertEquals(0, new SlomoStrategy().getMaxDegreeY(), 0);
    }
}
