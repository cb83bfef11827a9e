/*
 * Robolectric tests of the GPS dashboard overlay drawn on a video. They check speed, distance,
 * track position, heading and coordinates at a given playback time, the no-GPS state before the
 * first fix, and the Kalman filter that smooths the fixes. Each test builds GpsData with fix,
 * loads the list with initData, calls updateView for a time and reads back the child views.
 * Overlay flags, the unit system and the screen ratio are set before initData; measure and layout
 * run only in the test that checks view sizes.
 */
package com.melsatra.insta360.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.melsatra.extradata.protobuf.GpsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashBoardViewTest {

    /**
     * Builds a fix that is marked valid. The course is always 90 degrees, which shows as east
     * below, and the height argument goes into the geoid undulation field.
     */
    private static GpsData fix(long time, double lat, double lng, float speed, double height) {
        GpsData data = new GpsData();
        data.setUTCTimeMs(time);
        data.setLatitude(lat);
        data.setLongitude(lng);
        data.setGroundSpeed(speed);
        data.setGroundCrouse(90);
        data.setGeoidUndulation(height);
        data.setVaild(true);
        return data;
    }

    /**
     * Three fixes one second apart, with the speed peaking at 20 m/s on the middle one.
     */
    private static List<GpsData> track() {
        List<GpsData> list = new ArrayList<>();
        // Heading east along the equator: 0.001 degrees of longitude is about 111 m.
        list.add(fix(1000, 0, 0, 10, 100));
        list.add(fix(2000, 0, 0.001, 20, 110));
        list.add(fix(3000, 0, 0.002, 10, 120));
        return list;
    }

    @Test
    public void showsSpeedDistanceTrackAndHeadingAtATime() {
        DashBoardView view = new DashBoardView(RuntimeEnvironment.getApplication());
        view.setScreenRatio(DashBoardView.ScreenRatio.Ratio16X9);
        view.setSpeedViewEnable(true);
        view.setDistanceViewEnable(true);
        view.setTrackViewEnable(true);
        view.setDirectionViewEnable(true);
        // true selects metric units, as the km/h and KM checks show; switching to false later
        // gives miles.
        view.setUnitSystem(true);
        view.initData(track(), 0, 10000);

        // Time 2000 is the middle fix, the one at the track's top speed.
        view.updateView(2000, false);
        // laid out at the size the player gives it for a 16:9 video
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 720);

        DashBoardSpeedView speed = view.findViewById(R.id.speed_view);
        DashBoardTrackView trackView = view.findViewById(R.id.track_view);
        TextView distance = view.findViewById(R.id.distance_tv);
        assertEquals(View.VISIBLE, speed.getVisibility());
        // Filtered 20 m/s is 72 km/h, and the gauge is full at the top speed of the track.
        assertTrue(speed.getSpeedText(), speed.getSpeedText().endsWith("km/h"));
        assertEquals(1f, speed.getFraction(), 0.05f);
        // The fixes are smoothed first, so the second one lies short of the 111 m it was measured
        // at, but still east of the start.
        String km = distance.getText().toString();
        assertEquals("white on the dark player", Color.WHITE, distance.getCurrentTextColor());
        assertTrue(km, km.endsWith("KM"));
        // Strips the unit and converts kilometres to metres: for example, 0.05KM becomes 50, which
        // is inside the 20 to 115 m window.
        double metres = Double.parseDouble(km.replace("KM", "")) * 1000;
        assertTrue(km, metres > 20 && metres < 115);
        float[] at = trackView.getCurrentPosition();
        // The middle fix lies well inside the track view's horizontal span, between 0.1 and 0.9 of
        // it.
        assertTrue(at[0] > 0.1f && at[0] < 0.9f);
        // The compass arrow shows, turned east, above its text.
        View arrow = view.findViewById(R.id.direction_img);
        TextView heading = view.findViewById(R.id.direction_tv);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertTrue(arrow.getWidth() > 0 && arrow.getHeight() > 0 && arrow.getBottom() <= heading.getTop());
        // The arrow's rotation is exactly the fixes' course of 90 degrees.
        assertEquals(90f, arrow.getRotation(), 0f);
        assertEquals("90°E", heading.getText().toString());

        // Imperial units turn the distance into miles.
        view.setUnitSystem(false);
        // After the switch to imperial units, updating again at the same time redraws the distance
        // in miles.
        view.updateView(2000, true);
        assertTrue(distance.getText().toString().endsWith("miles"));
    }

    @Test
    public void showsSouthernAndWesternCoordinatesAsPlainDegreesMinutesSeconds() {
        List<GpsData> list = new ArrayList<>();
        // Two identical fixes. 33.5 degrees is 33°30', and 70.25 degrees is 70°15'. The negative
        // signs appear as S and W rather than as a minus.
        list.add(fix(1000, -33.5, -70.25, 0, 100));
        list.add(fix(2000, -33.5, -70.25, 0, 100));
        DashBoardView view = new DashBoardView(RuntimeEnvironment.getApplication());
        view.setScreenRatio(DashBoardView.ScreenRatio.Ratio16X9);
        view.setDirectionViewEnable(true);
        view.initData(list, 0, 10000);

        // 1500 falls between the two fixes.
        view.updateView(1500, false);

        assertEquals("33°30'0\"S", ((TextView) view.findViewById(R.id.top_latitude)).getText().toString());
        assertEquals("70°15'0\"W", ((TextView) view.findViewById(R.id.top_longitude)).getText().toString());
    }

    @Test
    public void hidesTheOverlaysBeforeTheFirstFix() {
        DashBoardView view = new DashBoardView(RuntimeEnvironment.getApplication());
        view.setScreenRatio(DashBoardView.ScreenRatio.Ratio16X9);
        view.setSpeedViewEnable(true);
        view.setNoGpsDataEnable(true);
        view.initData(track(), 0, 10000);

        // 500 comes before the first fix at 1000, so the speed overlay is hidden and the no-GPS
        // label shows.
        view.updateView(500, false);

        assertEquals(View.INVISIBLE, view.findViewById(R.id.speed_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_gps_data).getVisibility());
    }

    @Test
    public void kalmanFilterFollowsMeasurements() {
        KalmanFilter filter = new KalmanFilter(0.1, 3.6e-5);
        filter.setState(0, 0, 1e-5);
        // Fifty rounds of measuring 1.0 and then predicting with zero input bring the estimate to
        // within 1e-3 of the measurement.
        for (int i = 1; i <= 50; i++) {
            filter.update(1.0, 1e-5);
            filter.predict(0);
        }
        // A constant measurement pulls the estimate onto it.
        assertEquals(1.0, filter.getPosition(), 1e-3);
    }
}
