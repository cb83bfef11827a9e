package com.melsatra.insta360.playstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayStateTest {

    private static StatePoint point(long time, float fov, float distance, float yaw) {
        StatePoint point = new StatePoint();
        point.setTime(time);
        point.setFov(fov);
        point.setDistance(distance);
        point.setYaw(yaw);
        return point;
    }

    @Test
    public void recordedViewsMoveTheViewOverTime() {
        // A view finder record: the view zooms from 80 to 120 degrees and turns 0.4 rad to the
        // side over a second.
        ViewFinderState viewFinder = new ViewFinderState();
        viewFinder.setPointList(Arrays.asList(point(1000, 80, 500, 0), point(2000, 120, 700, 0.4f)));
        StatePoint mid = viewFinder.getTransformPoint(1500);
        assertEquals(100, mid.getFov(), 1e-3);
        assertEquals(600, mid.getDistance(), 1e-3);
        assertNull(viewFinder.getTransformPoint(2500));

        // A transition eases in: a quarter of the way through it has moved less than a quarter.
        TransitionState transition = new TransitionState();
        transition.setPointList(Arrays.asList(point(2000, 120, 700, 0), point(3000, 80, 500, 0)));
        assertEquals(120 - 40 * 0.1464, transition.getTransformPoint(2250).getFov(), 0.05);

        // The helper hands each time to the state that covers it, and holds the end of the last
        // one after it.
        TransformPointHelper helper = new TransformPointHelper();
        helper.setStateList(Arrays.<PlayState>asList(viewFinder, transition));
        assertEquals(100, helper.getTransformPoint(1500).getFov(), 1e-3);
        assertNull(helper.getTransformPoint(500));
        assertEquals(80, helper.getTransformPointForced(5000).getFov(), 1e-3);
    }
}
