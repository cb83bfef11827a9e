package com.melsatra.insta360.sdk.render.controller;

/**
 * Estimates the phone's orientation from its gyroscope and accelerometer. The gyroscope's turn
 * rate is integrated into the orientation; each accelerometer sample pulls the estimated "up" a
 * little toward the measured gravity, so the drift of the integration cannot build up. The notify
 * hears how the phone is held: first once, then with every accelerometer sample, as the angle
 * (0 to 359 degrees, -1 when the phone lies flat) by which it is turned from upright.
 */
public class OrientationEKFNew {

    /**
     * Share of the gap between estimated and measured gravity closed by each accelerometer
     * sample.
     */
    private static final double ACC_GAIN = 0.02;
    private static final double NS2S = 1e-9;

    public interface OrientationEKFNotify {
        void firstAccelNotify(int angle);

        void onAccelNotify(int angle);
    }

    private OrientationEKFNotify mNotify;
    /**
     * Orientation quaternion (w, x, y, z) turning phone coordinates into world coordinates.
     */
    private final double[] mQ = new double[4];
    private final double[] mLastGyro = new double[3];
    private long mLastGyroTimestamp;
    private boolean mAligned;

    public OrientationEKFNew() {
        reset();
    }

    public void setNotify(OrientationEKFNotify notify) {
        mNotify = notify;
    }

    public synchronized void reset() {
        mQ[0] = 1;
        mQ[1] = mQ[2] = mQ[3] = 0;
        mLastGyro[0] = mLastGyro[1] = mLastGyro[2] = 0;
        mLastGyroTimestamp = 0;
        mAligned = false;
    }

    public synchronized void processGyro(float[] gyro, long timestampNs) {
        if (mLastGyroTimestamp != 0) {
            double dt = (timestampNs - mLastGyroTimestamp) * NS2S;
            if (dt > 0 && dt < 1) {
                rotateBy(mQ, gyro[0] * dt, gyro[1] * dt, gyro[2] * dt);
            }
        }
        mLastGyro[0] = gyro[0];
        mLastGyro[1] = gyro[1];
        mLastGyro[2] = gyro[2];
        mLastGyroTimestamp = timestampNs;
    }

    /**
     * acc is the sample in the tracker's axes, raw the phone's own axes (for the holding angle).
     */
    public synchronized void processAcc(float[] acc, long timestampNs, float[] raw) {
        double norm = Math.sqrt(acc[0] * acc[0] + acc[1] * acc[1] + acc[2] * acc[2]);
        if (norm > 1e-6) {
            // measured up in phone coordinates, and the estimated up (world z) in phone coordinates
            double[] measured = {acc[0] / norm, acc[1] / norm, acc[2] / norm};
            double[] estimated = rotateVector(conjugate(mQ), new double[]{0, 0, 1});
            double gain = mAligned ? ACC_GAIN : 1;
            // the turn (in phone coordinates) taking the measured up onto the estimated one;
            // applied to the orientation it brings the estimated up onto the measured one
            double[] axis = cross(measured, estimated);
            double sin = Math.sqrt(dot(axis, axis));
            double angle = Math.atan2(sin, dot(measured, estimated)) * gain;
            if (sin > 1e-9) {
                rotateBy(mQ, axis[0] / sin * angle, axis[1] / sin * angle, axis[2] / sin * angle);
            }
        }
        int holdAngle = holdingAngle(raw);
        if (mNotify != null) {
            if (!mAligned) {
                mNotify.firstAccelNotify(holdAngle);
            } else {
                mNotify.onAccelNotify(holdAngle);
            }
        }
        mAligned = true;
    }

    /**
     * The orientation secondsAhead from the last gyro sample, turning on at the last turn rate,
     * as a column-major 4x4 matrix that turns world coordinates into phone coordinates.
     */
    public synchronized double[] getPredictedGLMatrix(double secondsAhead) {
        double[] q = mQ.clone();
        rotateBy(q, mLastGyro[0] * secondsAhead, mLastGyro[1] * secondsAhead, mLastGyro[2] * secondsAhead);
        double[] c = conjugate(q);
        double w = c[0], x = c[1], y = c[2], z = c[3];
        return new double[]{
                1 - 2 * (y * y + z * z), 2 * (x * y + w * z), 2 * (x * z - w * y), 0,
                2 * (x * y - w * z), 1 - 2 * (x * x + z * z), 2 * (y * z + w * x), 0,
                2 * (x * z + w * y), 2 * (y * z - w * x), 1 - 2 * (x * x + y * y), 0,
                0, 0, 0, 1
        };
    }

    /**
     * How far the phone is turned from upright, as the screen's orientation listener counts it;
     * -1 when it lies nearly flat.
     */
    static int holdingAngle(float[] raw) {
        if (raw == null || raw.length < 3) {
            return -1;
        }
        double x = -raw[0], y = -raw[1], z = -raw[2];
        if ((x * x + y * y) * 4 < z * z) {
            return -1;
        }
        int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
        while (angle >= 360) {
            angle -= 360;
        }
        while (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * q = q * (turn by the rotation vector (rx, ry, rz) in phone coordinates).
     */
    private static void rotateBy(double[] q, double rx, double ry, double rz) {
        double angle = Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (angle < 1e-12) {
            return;
        }
        double s = Math.sin(angle / 2) / angle;
        double[] d = {Math.cos(angle / 2), rx * s, ry * s, rz * s};
        double[] r = multiply(q, d);
        double len = Math.sqrt(dot4(r, r));
        for (int i = 0; i < 4; i++) {
            q[i] = r[i] / len;
        }
    }

    private static double[] multiply(double[] a, double[] b) {
        return new double[]{
                a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3],
                a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2],
                a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1],
                a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0]
        };
    }

    private static double[] conjugate(double[] q) {
        return new double[]{q[0], -q[1], -q[2], -q[3]};
    }

    private static double[] rotateVector(double[] q, double[] v) {
        double[] r = multiply(multiply(q, new double[]{0, v[0], v[1], v[2]}), conjugate(q));
        return new double[]{r[1], r[2], r[3]};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double dot4(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
    }
}
