/*
 * Helpers for camera-path points: smoothing a recorded list, interpolating between two recorded
 * neighbours, and turning a point's yaw, pitch and roll into a quaternion. Orientation is blended
 * as quaternions rather than raw angles, using slerp for interpolation and
 * SmoothPoints.smoothQuaternion for smoothing.
 */
package com.melsatra.insta360.playstate;

import android.util.Log;

import com.melsatra.algorithm.SmoothPoints;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Quaternion;

public class TransformUtils {

    /**
     * Smooths fov, distance and orientation with window 10, writing results back into the same
     * StatePoint objects, so the input points are modified and the returned list holds those same
     * objects.
     */
    public static List<StatePoint> smoothStatePoints(List<StatePoint> srcList) {
        float[] fovValues = new float[srcList.size()];
        float[] distanceValues = new float[srcList.size()];
        List<SmoothPoints.InsQuat> quatsList = new ArrayList<>(srcList.size());
        long[] timeValues = new long[srcList.size()];
        double[][] positionValues = new double[srcList.size()][2];

        StatePoint point;
        for (int i = 0; i < srcList.size(); i++) {
            point = srcList.get(i);
            fovValues[i] = point.getFov();
            distanceValues[i] = point.getDistance();
            Quaternion q = buildQuaternion(point);
            quatsList.add(new SmoothPoints.InsQuat((float) q.x, (float) q.y, (float) q.z, (float) q.w));
            timeValues[i] = point.getTime();
            positionValues[i] = point.getPositionValues();
        }
        SmoothPoints.movingAverageSmooth(fovValues, 10);
        SmoothPoints.movingAverageSmooth(distanceValues, 10);
        SmoothPoints.smoothQuaternion(quatsList, 10);
        List<StatePoint> outList = new ArrayList<>();
        for (int i = 0; i < srcList.size(); i++) {
            point = srcList.get(i);
            // Time and position are written back unchanged from the values read above.
            point.setFov(fovValues[i]);
            point.setDistance(distanceValues[i]);
            SmoothPoints.InsQuat q = quatsList.get(i);
            // Rajawali's Quaternion constructor takes w first, while InsQuat is read here as x, y,
            // z, w.
            Quaternion newQ = new Quaternion(q.getW(), q.getX(), q.getY(), q.getZ());
            point.setRoll((float) newQ.getRoll());
            point.setYaw((float) newQ.getYaw());
            point.setPitch((float) newQ.getPitch());
            point.setTime(timeValues[i]);
            point.setPositionValues(positionValues[i]);
            outList.add(point);
        }
        return outList;
    }

    /**
     * Returns the last point itself on an exact end-time match, otherwise a new point from the
     * segment whose half-open range [start, end) holds the time; times before the first point or
     * after the last give null.
     */
    public static StatePoint buildRecordTranPoint(List<StatePoint> pointList, long time) {
        StatePoint point = null;
        if (time == pointList.get(pointList.size() - 1).getTime()) {
            point = pointList.get(pointList.size() - 1);
        } else {
            StatePoint stpstart, stpend;
            for (int i = 0; i < pointList.size() - 1; i++) {
                stpstart = pointList.get(i);
                stpend = pointList.get(i + 1);
                if (stpend == null) {
                    continue;
                }
                // For points at 1000 and 2000, time 1250 falls here and gives factor 0.25 in
                // smoothHandle.
                if (time >= stpstart.getTime() && time < stpend.getTime()) {
                    point = smoothHandle(time, stpstart, stpend);
                    break;
                }
            }
        }
        return point;
    }

    private static StatePoint smoothHandle(long time, StatePoint stpstart, StatePoint stpend) {
        StatePoint point;
        float factor = 1.0f;
        // The factor is the elapsed fraction of the segment; it stays 1.0 only when both ends are
        // the same object.
        if (stpstart != stpend) {
            long dis = stpend.getTime() - stpstart.getTime();
            factor = (time - stpstart.getTime()) * 1.0f / dis;
        }
        double fov = stpstart.getFov() + (stpend.getFov() - stpstart.getFov()) * factor;
        double distance = stpstart.getDistance() + (stpend.getDistance() - stpstart.getDistance()) * factor;
        // Orientation is slerped between both ends by the same factor used for fov and distance.
        Quaternion stq = buildQuaternion(stpstart);
        Quaternion enq = buildQuaternion(stpend);
        Quaternion fq = Quaternion.slerpAndCreate(stq, enq, factor);
        point = new StatePoint();
        point.setTime(time);
        point.setFov((float) fov);
        point.setDistance((float) distance);
        point.setYaw((float) fq.getYaw());
        point.setPitch((float) fq.getPitch());
        point.setRoll((float) fq.getRoll());
        return point;
    }

    public static Quaternion buildQuaternion(StatePoint point) {
        Quaternion quaternion = new Quaternion();
        // A null point logs an error and gets the default-constructed quaternion.
        if (point == null) {
            Log.e("TransformUtils", "buildQuaternion failed! point is null");
            return quaternion;
        }
        // Stored angles are radians, while fromEuler here is given degrees, so each is scaled by
        // 180/π.
        float yaw = (float) (point.getYaw() * 180.0f / Math.PI);
        float pitch = (float) (point.getPitch() * 180.0f / Math.PI);
        float roll = (float) (point.getRoll() * 180.0f / Math.PI);
        return quaternion.fromEuler(yaw, pitch, roll);
    }
}
