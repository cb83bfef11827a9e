/*
 * Renders a GPS telemetry overlay (heading, track, distance, coordinates, elevation, slope and
 * speed) for one playback time. initData keeps the points inside a time window, smooths latitude,
 * longitude and geoid undulation with three Kalman filters, and tracks the coordinate bounds and
 * peak speed. From those it builds normalized track points and a cumulative distance per point.
 * updateView then finds the points around a timestamp, interpolates between them, applies the
 * enable flags and pushes the values into the child views. setScreenRatio must run before
 * updateView, because the coordinate, elevation and slope fields stay null until it picks a layout
 * set.
 */
package com.melsatra.insta360.dashboard;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.extradata.protobuf.GpsData;

import java.util.ArrayList;
import java.util.List;

public class DashBoardView extends RelativeLayout {

    private static final String TAG = "DashBoardView";

    /**
     * Conversion factors: meters to miles for distance, and meters to feet for elevation.
     */
    private static final float M2MI = 0.0006214f;
    private static final float M2FT = 3.28084f;
    private static final float DEFAULT_ACCURACY = 1.0f;
    /**
     * Passed to each KalmanFilter constructor as its time step and noise arguments.
     */
    private static final double TIME_STEP = 0.1;
    private static final double COORDINATE_NOISE = 3.596313778377164e-05;
    private static final double DEG_TO_METER = 111225.0f;
    /**
     * Turns the one-meter DEFAULT_ACCURACY into degrees, about 9e-6, before it is passed to the
     * filters.
     */
    private static final double METER_TO_DEG = 1.0f / DEG_TO_METER;

    private TextView mNoGpsDataTv;
    private ImageView mDirectionImg;
    private TextView mTopLongitudeTv;
    private TextView mTopLatitudeTv;
    private TextView mLeftLongitudeTv;
    private TextView mLeftLatitudeTv;
    private TextView mLongitudeTv;
    private TextView mLatitudeTv;
    private DashBoardTrackView mTrackView;
    private DashBoardSpeedView mSpeedView;
    private TextView mDirectionTv;
    private TextView mLeftElevationTv;
    private TextView mElevationTv;
    private TextView mBottomElevationTv;
    private TextView mLeftElevationTitleTv;
    private TextView mElevationTitleTv;
    private TextView mBottomElevationTitleTv;
    private TextView mLeftSlopTv;
    private TextView mSlopTv;
    private TextView mBottomSlopeTv;
    private TextView mLeftSlopTitleTv;
    private TextView mSlopTitleTv;
    private TextView mBottomSlopeTitleTv;
    private TextView mDistanceTv;

    private String mNoGpsDataText;
    private String mElevationTitleText;
    private String mSlopeTitleText;

    public enum ScreenRatio {
        Ratio16X9,
        Ratio1X1,
        Ratio9X16
    }

    private boolean mInternalSystem = true;
    private boolean mDirectionEnable = false;
    private boolean mElevationEnable = false;
    private boolean mSlopeEnable = false;
    private boolean mSpeedEnable = false;
    private boolean mDistanceEnable = false;
    private boolean mTrackEnable = false;
    private boolean mNoGpsDataEnable = false;

    /**
     * initData clears this first and sets it last, so updateView refuses to run on half-built
     * lists. Being volatile makes the write visible to a thread that calls updateView.
     */
    private volatile boolean mInit = false;
    /**
     * Sentinel that no timestamp will normally match, so the first updateView after initData
     * always redraws.
     */
    private long mPreviousTime = Long.MIN_VALUE;
    private List<GpsData> mGpsDataList = new ArrayList<>();
    private List<Float> mDistanceList = new ArrayList<>();

    /**
     * Sentinels outside any valid coordinate, so the first real point replaces them. mMaxSpeed
     * starts at -999 so any speed is larger.
     */
    private double mMinLat = 999;
    private double mMaxLat = -999;
    private double mMinLong = 999;
    private double mMaxLong = -999;
    private double mMaxSpeed = -999;

    public DashBoardView(Context context) {
        this(context, null);
    }

    public DashBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dash_board, this);
        mNoGpsDataTv = (TextView) findViewById(R.id.no_gps_data);
        mDirectionImg = (ImageView) findViewById(R.id.direction_img);
        mTopLongitudeTv = (TextView) findViewById(R.id.top_longitude);
        mTopLatitudeTv = (TextView) findViewById(R.id.top_latitude);
        mLeftLongitudeTv = (TextView) findViewById(R.id.left_longitude);
        mLeftLatitudeTv = (TextView) findViewById(R.id.left_latitude);
        mTrackView = (DashBoardTrackView) findViewById(R.id.track_view);
        mDirectionTv = (TextView) findViewById(R.id.direction_tv);
        mSpeedView = (DashBoardSpeedView) findViewById(R.id.speed_view);
        mBottomElevationTv = (TextView) findViewById(R.id.bottom_elevation);
        mBottomElevationTitleTv = (TextView) findViewById(R.id.bottom_elevation_title);
        mBottomSlopeTv = (TextView) findViewById(R.id.bottom_slope);
        mBottomSlopeTitleTv = (TextView) findViewById(R.id.bottom_slope_title);
        mLeftElevationTv = (TextView) findViewById(R.id.left_elevation);
        mLeftElevationTitleTv = (TextView) findViewById(R.id.left_elevation_title);
        mLeftSlopTv = (TextView) findViewById(R.id.left_slope);
        mLeftSlopTitleTv = (TextView) findViewById(R.id.left_slope_title);
        mDistanceTv = (TextView) findViewById(R.id.distance_tv);
    }

    /**
     * Input must be in time order: the loop keeps the last point before startTime, breaks at the
     * first point after endTime, and skips points with the same time as the last kept one. On null
     * or empty input it returns with mInit still false, so updateView logs an error and returns.
     */
    public void initData(List<GpsData> gpsDataList, long startTime, long endTime) {
        mInit = false;
        if (gpsDataList == null || gpsDataList.isEmpty()) {
            return;
        }
        mGpsDataList.clear();
        mMinLat = 999;
        mMaxLat = -999;
        mMinLong = 999;
        mMaxLong = -999;
        mMaxSpeed = -999;
        final KalmanFilter latKF = new KalmanFilter(TIME_STEP, COORDINATE_NOISE);
        final KalmanFilter longKF = new KalmanFilter(TIME_STEP, COORDINATE_NOISE);
        final KalmanFilter geoidKF = new KalmanFilter(TIME_STEP, COORDINATE_NOISE);

        boolean firstPoint = true;
        GpsData prevGps = null;
        GpsData before = null;
        GpsData after = null;
        for (GpsData gpsData : gpsDataList) {
            if (!gpsData.isVaild()) {
                continue;
            }
            if (gpsData.getUTCTimeMs() < startTime) {
                before = gpsData;
                continue;
            } else if (gpsData.getUTCTimeMs() > endTime) {
                after = gpsData;
                break;
            }
            if (prevGps != null) {
                if (gpsData.getUTCTimeMs() == prevGps.getUTCTimeMs()) {
                    continue;
                }
            }
            mGpsDataList.add(gpsData);
            if (firstPoint) {
                // The first kept point seeds each filter with its raw value and zero velocity, so
                // it is stored unsmoothed.
                latKF.setState(gpsData.getLatitude(), 0, DEFAULT_ACCURACY * METER_TO_DEG);
                longKF.setState(gpsData.getLongitude(), 0, DEFAULT_ACCURACY * METER_TO_DEG);
                geoidKF.setState(gpsData.getGeoidUndulation(), 0, DEFAULT_ACCURACY * METER_TO_DEG);
                mMinLat = gpsData.getLatitude();
                mMaxLat = gpsData.getLatitude();
                mMinLong = gpsData.getLongitude();
                mMaxLong = gpsData.getLongitude();
                firstPoint = false;
                prevGps = gpsData;
                filterGps(gpsData);
                continue;
            }
            // Each filter is corrected with the new reading and then predicted. The position read
            // after that overwrites the field on the caller's GpsData object.
            latKF.update(gpsData.getLatitude(), DEFAULT_ACCURACY * METER_TO_DEG);
            latKF.predict(0);
            gpsData.setLatitude(latKF.getPosition());

            longKF.update(gpsData.getLongitude(), DEFAULT_ACCURACY * METER_TO_DEG);
            longKF.predict(0);
            gpsData.setLongitude(longKF.getPosition());

            geoidKF.update(gpsData.getGeoidUndulation(), DEFAULT_ACCURACY * METER_TO_DEG);
            geoidKF.predict(0);
            gpsData.setGeoidUndulation(geoidKF.getPosition());

            prevGps = gpsData;

            filterGps(gpsData);
        }

        // When no point falls inside the window, the bounds collapse to the nearest outside point,
        // preferring the earlier one.
        if (mGpsDataList.isEmpty()) {
            GpsData gps = before == null ? after : before;
            if (gps != null) {
                mMinLat = gps.getLatitude();
                mMaxLat = gps.getLatitude();
                mMinLong = gps.getLongitude();
                mMaxLong = gps.getLongitude();
            }
        }

        // The outside points are added raw at both ends, so interpolation and the track can reach
        // the window edges.
        if (before != null) {
            mGpsDataList.add(0, before);
            // 同时过滤边界点的经纬度范围
            filterGps(before);
        }
        if (after != null) {
            mGpsDataList.add(after);
            // 同时过滤边界点的经纬度范围
            filterGps(after);
        }

        // 轨迹绘制
        double widthInM = (mMaxLat - mMinLat);
        // These spans are differences of degrees: latitude for widthInM and longitude for
        // heightInM.
        double heightInM = (mMaxLong - mMinLong);
        // The sizes come from the declared LayoutParams values, not the measured size of the view.
        int trackViewWidth = mTrackView.getLayoutParams().width;
        int trackViewHeight = mTrackView.getLayoutParams().height;
        // Gives both axes the same degrees per pixel by widening the narrower span and shifting
        // its minimum by half the added amount, which keeps the track centred. Example: spans of
        // 0.02 on both axes in a view 400 wide and 200 tall give 1e-4 and 5e-5. The longitude span
        // then becomes 1e-4*400=0.04, and mMinLong moves down by 0.01.
        double lineHeightToWidth = widthInM / trackViewHeight;
        double lineWidthToHeight = heightInM / trackViewWidth;
        if (lineHeightToWidth > lineWidthToHeight) {
            double heightInM1 = lineHeightToWidth * trackViewWidth;
            double offset = (heightInM1 - heightInM) / 2;
            mMinLong = mMinLong - offset;
            heightInM = heightInM1;
        } else if (lineHeightToWidth < lineWidthToHeight) {
            double widthInM1 = lineWidthToHeight * trackViewHeight;
            double offset = (widthInM1 - widthInM) / 2;
            mMinLat = mMinLat - offset;
            widthInM = widthInM1;
        }

        List<DashBoardTrackView.TrackPoint> trackPointList = new ArrayList<>();
        for (GpsData gpsData : mGpsDataList) {
            // x comes from longitude and y from latitude, scaled into 0.1..0.9 to leave a 10%
            // margin on each side. A point in the middle of a span maps to 0.5*0.8+0.1=0.5.
            DashBoardTrackView.TrackPoint point = new DashBoardTrackView.TrackPoint((float) ((gpsData.getLongitude() - mMinLong) / heightInM * 0.8f + 0.1f), (float) ((gpsData.getLatitude() - mMinLat) / widthInM * 0.8f + 0.1f), gpsData.getUTCTimeMs());
            trackPointList.add(point);
        }
        mTrackView.setTrackPointList(trackPointList);

        float distance = 0;
        // Cumulative meters from the first stored point, one entry per entry in mGpsDataList, so
        // updateView can look distances up by the same index.
        mDistanceList = new ArrayList<>(mGpsDataList.size());
        for (int i = 0; i < mGpsDataList.size(); i++) {
            if (i > 0) {
                float[] results = new float[1];
                GpsData gpsData0 = mGpsDataList.get(i - 1);
                GpsData gpsData1 = mGpsDataList.get(i);
                Location.distanceBetween(gpsData0.getLatitude(), gpsData0.getLongitude(), gpsData1.getLatitude(), gpsData1.getLongitude(), results);
                distance += results[0];
            }
            mDistanceList.add(distance);
        }
        // The peak also counts the boundary points, because filterGps runs on them too.
        mSpeedView.setMaxValue((float) mMaxSpeed);
        // Resetting this forces the next updateView to redraw, even for an unchanged timestamp.
        mPreviousTime = Long.MIN_VALUE;
        mInit = true;
    }

    /**
     * Hides the previously chosen set and then picks left, top or bottom views for the ratio.
     * Ratio1X1 takes the final branch. Titles stored before a set existed are applied here,
     * because their setters had no view to write to.
     */
    public void setScreenRatio(ScreenRatio screenRatio) {
        if (mLongitudeTv != null) {
            mLongitudeTv.setVisibility(View.GONE);
        }
        if (mLatitudeTv != null) {
            mLatitudeTv.setVisibility(View.GONE);
        }
        if (mElevationTv != null) {
            mElevationTv.setVisibility(View.GONE);
        }
        if (mElevationTitleTv != null) {
            mElevationTitleTv.setVisibility(View.GONE);
        }
        if (mSlopTv != null) {
            mSlopTv.setVisibility(View.GONE);
        }
        if (mSlopTitleTv != null) {
            mSlopTitleTv.setVisibility(View.GONE);
        }
        if (screenRatio == ScreenRatio.Ratio9X16) {
            mLongitudeTv = mLeftLongitudeTv;
            mLatitudeTv = mLeftLatitudeTv;
            mElevationTv = mLeftElevationTv;
            mElevationTitleTv = mLeftElevationTitleTv;
            mSlopTv = mLeftSlopTv;
            mSlopTitleTv = mLeftSlopTitleTv;
        } else if (screenRatio == ScreenRatio.Ratio16X9) {
            mLongitudeTv = mTopLongitudeTv;
            mLatitudeTv = mTopLatitudeTv;
            mElevationTv = mBottomElevationTv;
            mElevationTitleTv = mBottomElevationTitleTv;
            mSlopTv = mBottomSlopeTv;
            mSlopTitleTv = mBottomSlopeTitleTv;
        } else {
            mLongitudeTv = mTopLongitudeTv;
            mLatitudeTv = mTopLatitudeTv;
            mElevationTv = mLeftElevationTv;
            mElevationTitleTv = mLeftElevationTitleTv;
            mSlopTv = mLeftSlopTv;
            mSlopTitleTv = mLeftSlopTitleTv;
        }

        if (!TextUtils.isEmpty(mElevationTitleText)) {
            mElevationTitleTv.setText(mElevationTitleText);
        }

        if (!TextUtils.isEmpty(mSlopeTitleText)) {
            mSlopTitleTv.setText(mSlopeTitleText);
        }
    }

    /**
     * Maps a width:height pair to output pixels by cross-multiplying. For example, {18,32} gives
     * 18*16=288 and 32*9=288, so 1080x1920. A wide ratio within 0.001 of 2.35 gives 1280x544. A
     * null or short array returns {0,0}.
     */
    public int[] getViewSize(int[] ratio) {
        int[] viewSize = new int[2];
        if (ratio != null && ratio.length >= 2) {
            if (ratio[0] * 16 == ratio[1] * 9) {
                viewSize[0] = 1080;
                viewSize[1] = 1920;
            } else if (ratio[0] == ratio[1]) {
                viewSize[0] = 1080;
                viewSize[1] = 1080;
            } else if (ratio[0] * 9 == ratio[1] * 16) {
                viewSize[0] = 1280;
                viewSize[1] = 720;
            } else if (Math.abs((1.0f * ratio[0] / ratio[1]) - 2.35f) < 0.001f) {
                viewSize[0] = 1280;
                viewSize[1] = 544;
            } else {
                // 暂时不支持的宽高比，默认1:1
                viewSize[0] = 1080;
                viewSize[1] = 1080;
                Log.e(TAG, "don't support this screen ratio!!! ratio = " + ratio[0] + " : " + ratio[1]);
            }
        }
        return viewSize;
    }

    public void setNoGpsDataText(String noGpsDataText) {
        mNoGpsDataText = noGpsDataText;
        if (mNoGpsDataTv != null) {
            mNoGpsDataTv.setText(mNoGpsDataText);
        }
    }

    public void setElevationTitleText(String elevationTitleText) {
        mElevationTitleText = elevationTitleText;
        if (mElevationTitleTv != null) {
            mElevationTitleTv.setText(mElevationTitleText);
        }
    }

    public void setSlopeTitleText(String slopeTitleText) {
        mSlopeTitleText = slopeTitleText;
        if (mSlopTitleTv != null) {
            mSlopTitleTv.setText(mSlopeTitleText);
        }
    }

    /**
     * The enable flags are only stored here. They are read on the next updateView.
     */
    public void setDirectionViewEnable(boolean enable) {
        mDirectionEnable = enable;
    }

    public void setElevationViewEnable(boolean enable) {
        mElevationEnable = enable;
    }

    public void setSlopeViewEnable(boolean enable) {
        mSlopeEnable = enable;
    }

    public void setSpeedViewEnable(boolean enable) {
        mSpeedEnable = enable;
    }

    public void setDistanceViewEnable(boolean enable) {
        mDistanceEnable = enable;
    }

    public void setTrackViewEnable(boolean enable) {
        mTrackEnable = enable;
    }

    public void setNoGpsDataEnable(boolean enable) {
        mNoGpsDataEnable = enable;
    }

    /**
     * Distance and elevation pick up the unit on their next redraw. The speed view is told
     * directly.
     */
    public void setUnitSystem(boolean internalSystem) {
        mInternalSystem = internalSystem;
        mSpeedView.setInternalUnit(internalSystem);
    }

    /**
     * changeRatio forces a redraw even when the timestamp has not moved.
     */
    public void updateView(long timestamp, boolean changeRatio) {
        if (!mInit) {
            Log.e(TAG, "update view failed : need init first");
            return;
        }
        if (mGpsDataList == null || mGpsDataList.isEmpty()) {
            Log.e(TAG, "update view failed : gps data list is null");
            return;
        }
        if (mPreviousTime == timestamp && !changeRatio) {
            return;
        }
        mPreviousTime = timestamp;
        int index = -1;
        int pastIndex = -1;
        float ratio;
        // index ends at the last point strictly before timestamp, and pastIndex at the last point
        // more than 1000 ms before it. Example: points at 0, 500, 1000 and 1500 with timestamp
        // 1200 give ms values 1200, 700, 200 and -300, so index=2 and pastIndex=0.
        for (int i = 0; i < mGpsDataList.size(); i++) {
            long ms = timestamp - mGpsDataList.get(i).getUTCTimeMs();
            if (ms <= 0) {
                break;
            }
            if (ms > 1000) {
                pastIndex = i;
            }
            index = i;
        }
        // A timestamp at or before the first point falls back to that point.
        if (index < 0) {
            index = 0;
        }
        int indexAfter = index + 1;

        // At the last point there is nothing after it, so ms is 0 and ratio is 0, which holds the
        // last values.
        if (indexAfter >= mGpsDataList.size()) {
            indexAfter = index;
        }
        if (pastIndex < 0) {
            pastIndex = 0;
        }

        GpsData currentGps = mGpsDataList.get(index);
        GpsData currentGpsAfter = mGpsDataList.get(indexAfter);
        GpsData currentGpsPast = mGpsDataList.get(pastIndex);
        long ms = currentGpsAfter.getUTCTimeMs() - currentGps.getUTCTimeMs();
        long after_ms = timestamp - currentGps.getUTCTimeMs();
        if (ms > 0) {
            // ratio is the share of the gap that has elapsed. In the example above, 200/500 gives
            // 0.4.
            ratio = 1.0f * after_ms / ms;
        } else {
            ratio = 0.0f;
        }

        int crouse = (int) currentGps.getGroundCrouse();
        float distance = mDistanceList.get(index);

        float[] results = {0};
        double lat = currentGps.getLatitude();
        double lng = currentGps.getLongitude();
        double geoidUndulation = currentGps.getGeoidUndulation();
        float[] results2 = {0};
        // Slope is the elevation change over the horizontal distance from the point more than a
        // second back. It is not interpolated, and it stays 0 when that distance is 0.
        Location.distanceBetween(currentGpsPast.getLatitude(), currentGpsPast.getLongitude(), currentGps.getLatitude(), currentGps.getLongitude(), results2);
        double slope = 0;
        if (results2[0] != 0) {
            slope = (currentGps.getGeoidUndulation() - currentGpsPast.getGeoidUndulation()) * 1.0 / results2[0];
        }
        double speed = currentGps.getGroundSpeed();
        // Interpolation only runs when the current point lies before the timestamp, so a fallback
        // to index 0 shows the first point unchanged.
        if (currentGps.getUTCTimeMs() < timestamp) {
            // IEEEremainder gives the signed short difference, so the heading turns the short way
            // across north. The double modulo maps negative results into 0..359. Example: from 350
            // to 10 at ratio 0.5, the difference -340 becomes 20, and 350+10=360 becomes 0.
            crouse = (int) (((Math.IEEEremainder(currentGpsAfter.getGroundCrouse() - currentGps.getGroundCrouse(), 360) * ratio + currentGps.getGroundCrouse()) % 360 + 360) % 360);

            Location.distanceBetween(currentGps.getLatitude(), currentGps.getLongitude(), currentGpsAfter.getLatitude(), currentGpsAfter.getLongitude(), results);
            distance += results[0] * ratio;

            lat += (currentGpsAfter.getLatitude() - currentGps.getLatitude()) * ratio;
            lng += (currentGpsAfter.getLongitude() - currentGps.getLongitude()) * ratio;
            geoidUndulation += (currentGpsAfter.getGeoidUndulation() - currentGps.getGeoidUndulation()) * ratio;
            speed += (currentGpsAfter.getGroundSpeed() - currentGps.getGroundSpeed()) * ratio;
        }
        // False before the first stored point. That hides the readouts and lets the no-data text
        // show instead.
        boolean gpsDataVisible = timestamp >= mGpsDataList.get(0).getUTCTimeMs();
        mDirectionImg.setVisibility(mDirectionEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mDirectionTv.setVisibility(mDirectionEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mTrackView.setVisibility(mTrackEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mDistanceTv.setVisibility(mDistanceEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mLatitudeTv.setVisibility(mDirectionEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mLongitudeTv.setVisibility(mDirectionEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mElevationTv.setVisibility(mElevationEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mElevationTitleTv.setVisibility(mElevationEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mSlopTv.setVisibility(mSlopeEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mSlopTitleTv.setVisibility(mSlopeEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mSpeedView.setVisibility(mSpeedEnable && gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        mNoGpsDataTv.setVisibility(mNoGpsDataEnable && !gpsDataVisible ? View.VISIBLE : View.INVISIBLE);
        updateDirection(crouse);
        updateTrackView(timestamp);
        updateDistanceView(distance);
        updateLatLong(lat, lng);
        updateElevation(geoidUndulation);
        updateSlope(slope);
        updateSpeedView(speed);
    }

    private void filterGps(GpsData gpsData) {
        // Only one of each pair of else-if branches runs. This holds because the first point seeds
        // min and max equal.
        mMaxSpeed = Math.max(mMaxSpeed, gpsData.getGroundSpeed());
        if (gpsData.getLatitude() > mMaxLat) {
            mMaxLat = gpsData.getLatitude();
        } else if (gpsData.getLatitude() < mMinLat) {
            mMinLat = gpsData.getLatitude();
        }
        if (gpsData.getLongitude() > mMaxLong) {
            mMaxLong = gpsData.getLongitude();
        } else if (gpsData.getLongitude() < mMinLong) {
            mMinLong = gpsData.getLongitude();
        }
    }

    /**
     * angle/22.5 splits the circle into 22.5° slices. N covers below 22.5 and from 337.5 up, and
     * every other label covers two slices, so 45°. For example, 100 gives 4.44, which is E.
     */
    private void updateDirection(int angle) {
        mDirectionImg.setRotation(angle);
        String text = "";
        float crouse = (float) (angle / 22.5);
        if (crouse >= 15 || crouse < 1) {
            //北
            text = angle + "°N";
        } else if (crouse >= 1 && crouse < 3) {
            //北偏东
            text = angle + "°NE";
        } else if (crouse >= 3 && crouse < 5) {
            //东
            text = angle + "°E";
        } else if (crouse >= 5 && crouse < 7) {
            //东偏南
            text = angle + "°SE";
        } else if (crouse >= 7 && crouse < 9) {
            //南
            text = angle + "°S";
        } else if (crouse >= 9 && crouse < 11) {
            //南偏西
            text = angle + "°SW";
        } else if (crouse >= 11 && crouse < 13) {
            //西
            text = angle + "°W";
        } else if (crouse >= 13 && crouse < 15) {
            //西偏北
            text = angle + "°NW";
        }
        mDirectionTv.setText(text);
    }

    private void updateTrackView(long timestamp) {
        mTrackView.updateTime(timestamp);
    }

    private void updateDistanceView(float distance) {
        String unitStr;
        float f;
        // Meters become kilometres or miles with two decimals. String.format uses the default
        // locale, so the decimal separator can vary.
        if (mInternalSystem) {
            unitStr = "%.2f" + "KM";
            f = distance / 1000;
        } else {
            unitStr = "%.2f" + "miles";
            f = M2MI * distance;
        }
        mDistanceTv.setText(String.format(unitStr, f));
    }

    /**
     * Converts decimal degrees to truncated degrees, minutes and seconds. For example, 31.2304
     * gives 31°, 0.2304*60=13.824 gives 13', and 0.824*60=49.44 gives 49", so 31°13'49"N. Exactly
     * zero gets S or W, because the test is > 0.
     */
    private void updateLatLong(double latitude, double longitude) {
        // latitude
        int latD = (int) Math.abs(latitude);
        double latM = (Math.abs(latitude) - latD) * 60;
        int latMInt = (int) latM;
        int latS = (int) ((latM - latMInt) * 60);
        String latStr = latD + "°" + latMInt + "\'" + latS + "\"" + (latitude > 0 ? "N" : "S");
        // longitude
        int longD = (int) Math.abs(longitude);
        double longMDouble = (Math.abs(longitude) - longD) * 60;
        int longM = (int) longMDouble;
        int longS = (int) ((longMDouble - longM) * 60);
        String longStr = longD + "°" + longM + "\'" + longS + "\"" + (longitude > 0 ? "E" : "W");
        mLatitudeTv.setText(latStr);
        mLongitudeTv.setText(longStr);
    }

    /**
     * Shows the interpolated geoid undulation in meters, or converted to feet.
     */
    private void updateElevation(double altitude) {
        String unitStr;
        if (mInternalSystem) {
            unitStr = "%.2f" + "M";
        } else {
            altitude = M2FT * altitude;
            unitStr = "%.2f" + "ft";
        }
        mElevationTv.setText(String.format(unitStr, altitude));
    }

    private void updateSlope(double slope) {
        // Clamped to ±1, so the text runs from -100% to 100%. For example, 0.053 shows 5.3%.
        if (slope > 1.0) {
            slope = 1.0;
        }
        if (slope < -1.0) {
            slope = -1.0;
        }
        mSlopTv.setText(String.format("%.1f", 100 * slope) + "%");
    }

    private void updateSpeedView(double currentValue) {
        // The value is passed unconverted. The unit set through setInternalUnit is left to the
        // speed view.
        mSpeedView.setCurrentValue((float) currentValue);
    }

}
