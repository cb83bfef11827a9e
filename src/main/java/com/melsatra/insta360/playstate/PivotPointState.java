/*
 * Play state whose keyframes are kept sorted by time and read through a SmoothPoints curve built
 * from all keyframes. addPoint re-sorts the list and drops the cached curve, so the next
 * getTransformPoint call rebuilds it from the current keyframes. Lookups return a new point, never
 * a keyframe, except for the single-keyframe case.
 */
package com.melsatra.insta360.playstate;

import com.melsatra.algorithm.SmoothPoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PivotPointState extends PlayState {
    @Override
    public void addPoint(StatePoint point) {
        super.addPoint(point);
        // Sorting by ascending time keeps the last element as the curve's end, which the range
        // check below relies on.
        Collections.sort(mPointList, new Comparator<StatePoint>() {
            @Override
            public int compare(StatePoint o1, StatePoint o2) {
                return (int) (o1.getTime() - o2.getTime());
            }
        });
        // The keyframe set changed, so the cached curve no longer matches it.
        mSmoothPoints = null;
    }

    @Override
    public StatePoint getTransformPoint(long time) {
        // A single keyframe has no curve to build; it answers only its own exact time.
        if (mPointList.size() == 1) {
            if (mPointList.get(0).getTime() == time) {
                return mPointList.get(0);
            } else {
                return null;
            }
        }
        // The curve is built once and cached until addPoint clears it. The field is transient, so
        // it is rebuilt after deserialization.
        if (mSmoothPoints == null) {
            List<SmoothPoints.Point> pointList = new ArrayList<>();
            for (int i = 0; i < mPointList.size(); i++) {
                SmoothPoints.Point smoothPoint = new SmoothPoints.Point();
                smoothPoint.setFov(mPointList.get(i).getFov());
                smoothPoint.setDistance(mPointList.get(i).getDistance());
                smoothPoint.setTime(mPointList.get(i).getTime());
                smoothPoint.setRoll(mPointList.get(i).getRoll());
                smoothPoint.setPitch(mPointList.get(i).getPitch());
                smoothPoint.setYaw(mPointList.get(i).getYaw());
                pointList.add(smoothPoint);
            }
            mSmoothPoints = new SmoothPoints(mContext, pointList);
            mSmoothPoints.prepare();
        }
        // Times after the last keyframe give null; for keyframes at 0 and 2000, time 2500 returns
        // null.
        if (mPointList.size() > 1 && time <= mPointList.get(mPointList.size() - 1).getTime()) {
            SmoothPoints.Point smoothPoint = mSmoothPoints.getPoint(time);
            StatePoint point = new StatePoint();
            point.setDistance(smoothPoint.getDistance());
            point.setTime(time);
            point.setFov(smoothPoint.getFov());
            point.setYaw(smoothPoint.getYaw());
            point.setPitch(smoothPoint.getPitch());
            // roll is always reset to zero
            point.setRoll(0);
            return point;
        }
        return null;
    }
}
