// Stand-in for the maker's native path smoother (com.melsatra.algorithm.SmoothPoints): moving
// averages over view values and quaternions, and a view path through key points (cubic Hermite
// between neighbouring points, so the view eases through each point without a jolt).
package com.melsatra.algorithm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SmoothPoints {

    public static class Point {
        private long mTime;
        private float mFov;
        private float mDistance;
        private float mYaw;
        private float mPitch;
        private float mRoll;

        public long getTime() { return mTime; }
        public void setTime(long time) { mTime = time; }
        public float getFov() { return mFov; }
        public void setFov(float fov) { mFov = fov; }
        public float getDistance() { return mDistance; }
        public void setDistance(float distance) { mDistance = distance; }
        public float getYaw() { return mYaw; }
        public void setYaw(float yaw) { mYaw = yaw; }
        public float getPitch() { return mPitch; }
        public void setPitch(float pitch) { mPitch = pitch; }
        public float getRoll() { return mRoll; }
        public void setRoll(float roll) { mRoll = roll; }
    }

    public static class InsQuat {
        private float mX, mY, mZ, mW;

        public InsQuat(float x, float y, float z, float w) {
            mX = x;
            mY = y;
            mZ = z;
            mW = w;
        }

        public float getX() { return mX; }
        public float getY() { return mY; }
        public float getZ() { return mZ; }
        public float getW() { return mW; }
    }

    private final List<Point> mPoints;
    private float[] mYaws;

    public SmoothPoints(Context context, List<Point> points) {
        mPoints = new ArrayList<>(points);
    }

    /**
     * Unwraps the yaw so the path turns the short way across +-180 degrees.
     */
    public void prepare() {
        mYaws = new float[mPoints.size()];
        for (int i = 0; i < mPoints.size(); i++) {
            float yaw = mPoints.get(i).getYaw();
            if (i > 0) {
                while (yaw - mYaws[i - 1] > 180) {
                    yaw -= 360;
                }
                while (yaw - mYaws[i - 1] < -180) {
                    yaw += 360;
                }
            }
            mYaws[i] = yaw;
        }
    }

    public Point getPoint(long time) {
        if (mYaws == null) {
            prepare();
        }
        Point result = new Point();
        result.setTime(time);
        int n = mPoints.size();
        if (n == 0) {
            return result;
        }
        int i = 0;
        while (i < n - 2 && mPoints.get(i + 1).getTime() <= time) {
            i++;
        }
        if (n == 1 || time <= mPoints.get(0).getTime()) {
            copy(mPoints.get(0), mYaws[0], result);
            return result;
        }
        Point a = mPoints.get(i);
        Point b = mPoints.get(i + 1);
        double span = b.getTime() - a.getTime();
        double t = span <= 0 ? 1 : Math.max(0, Math.min(1, (time - a.getTime()) / span));
        result.setFov((float) hermite(i, t, FOV));
        result.setDistance((float) hermite(i, t, DISTANCE));
        result.setPitch((float) hermite(i, t, PITCH));
        result.setRoll((float) hermite(i, t, ROLL));
        float yaw = (float) hermite(i, t, YAW);
        result.setYaw(((yaw % 360) + 540) % 360 - 180);
        return result;
    }

    private static final int FOV = 0, DISTANCE = 1, YAW = 2, PITCH = 3, ROLL = 4;

    private double value(int i, int field) {
        Point p = mPoints.get(i);
        switch (field) {
            case FOV: return p.getFov();
            case DISTANCE: return p.getDistance();
            case YAW: return mYaws[i];
            case PITCH: return p.getPitch();
            default: return p.getRoll();
        }
    }

    /**
     * Catmull-Rom tangents; an end point uses its one neighbour.
     */
    private double hermite(int i, double t, int field) {
        int n = mPoints.size();
        double p0 = value(i, field), p1 = value(i + 1, field);
        double m0 = (value(Math.min(n - 1, i + 1), field) - value(Math.max(0, i - 1), field)) / (i == 0 ? 1 : 2);
        double m1 = (value(Math.min(n - 1, i + 2), field) - value(i, field)) / (i + 2 > n - 1 ? 1 : 2);
        double t2 = t * t, t3 = t2 * t;
        return (2 * t3 - 3 * t2 + 1) * p0 + (t3 - 2 * t2 + t) * m0 + (-2 * t3 + 3 * t2) * p1 + (t3 - t2) * m1;
    }

    private static void copy(Point from, float yaw, Point to) {
        to.setFov(from.getFov());
        to.setDistance(from.getDistance());
        to.setYaw(yaw);
        to.setPitch(from.getPitch());
        to.setRoll(from.getRoll());
    }

    /**
     * Replaces each value by the mean of the window values centred on it (fewer at the ends).
     */
    public static void movingAverageSmooth(float[] values, int window) {
        float[] src = values.clone();
        int half = window / 2;
        for (int i = 0; i < src.length; i++) {
            float sum = 0;
            int count = 0;
            for (int j = Math.max(0, i - half); j <= Math.min(src.length - 1, i + half); j++) {
                sum += src[j];
                count++;
            }
            values[i] = sum / count;
        }
    }

    /**
     * Replaces each quaternion by the normalised mean of the window around it, each turned to the
     * same hemisphere first.
     */
    public static void smoothQuaternion(List<InsQuat> quats, int window) {
        List<InsQuat> src = new ArrayList<>(quats);
        int half = window / 2;
        for (int i = 0; i < src.size(); i++) {
            InsQuat ref = src.get(i);
            double x = 0, y = 0, z = 0, w = 0;
            for (int j = Math.max(0, i - half); j <= Math.min(src.size() - 1, i + half); j++) {
                InsQuat q = src.get(j);
                double sign = q.mX * ref.mX + q.mY * ref.mY + q.mZ * ref.mZ + q.mW * ref.mW < 0 ? -1 : 1;
                x += sign * q.mX;
                y += sign * q.mY;
                z += sign * q.mZ;
                w += sign * q.mW;
            }
            double len = Math.sqrt(x * x + y * y + z * z + w * w);
            quats.set(i, new InsQuat((float) (x / len), (float) (y / len), (float) (z / len), (float) (w / len)));
        }
    }
}
