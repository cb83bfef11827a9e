// Stand-in for the maker's native gyro stabilizer (com.melsatra.algorithm.GyroStabilizer). It
// integrates the gyro's turn rate into the camera's orientation over time and smooths that path
// with a centred moving average; the stabilizing rotation for a moment is the turn from the shaky
// orientation to the smooth one. Quaternions are filled as (x, y, z, w).
package com.melsatra.algorithm;

import java.util.ArrayList;
import java.util.List;

public class GyroStabilizer {

    public static class GyroData {
        private double[] mAccel = new double[3];
        private double[] mGyro = new double[3];
        private double mTimestamp;

        public void setAccel(double[] accel) {
            mAccel = accel.clone();
        }

        public void setGyro(double[] gyro) {
            mGyro = gyro.clone();
        }

        /**
         * Seconds.
         */
        public void setTimestamp(double timestamp) {
            mTimestamp = timestamp;
        }
    }

    private final int mGyroType;
    /**
     * Half width of the smoothing window, seconds.
     */
    private final double mHalfWindow;
    private final List<double[]> mTimes = new ArrayList<>();
    private final List<double[]> mRaw = new ArrayList<>();
    private List<double[]> mSmooth;
    private int mAccelFilterWin;

    /**
     * smoothLevel: how strongly the path is smoothed, the half window being a tenth of it in
     * seconds.
     */
    public GyroStabilizer(int gyroType, int smoothLevel) {
        mGyroType = gyroType;
        mHalfWindow = smoothLevel / 10.0;
    }

    public void setCacheSize(int size) {
        if (size > 0 && mRaw.isEmpty()) {
            ((ArrayList<double[]>) mRaw).ensureCapacity(size);
        }
    }

    public void setAccelFilterWin(int win) {
        mAccelFilterWin = win;
    }

    public synchronized void inputGyroData(double[] accel, double[] gyro, double time) {
        double[] q;
        if (mRaw.isEmpty()) {
            q = new double[]{0, 0, 0, 1};
        } else {
            double[] last = mRaw.get(mRaw.size() - 1);
            double dt = time - mTimes.get(mTimes.size() - 1)[0];
            if (dt <= 0) {
                return;
            }
            q = integrate(last, gyro, dt);
        }
        mTimes.add(new double[]{time});
        mRaw.add(q);
        mSmooth = null;
    }

    public void inputGyroData(float[] accel, float[] gyro, double time) {
        inputGyroData(new double[]{accel[0], accel[1], accel[2]}, new double[]{gyro[0], gyro[1], gyro[2]}, time);
    }

    /**
     * The samples fed once more from last to first; the smoothing here is centred already, so
     * they bring nothing new.
     */
    public void inputGyroDataBackward(double[] accel, double[] gyro, double time) {
    }

    public void inputGyroDataBlock(double[] accel, double[] gyro, double time, boolean last) {
        inputGyroData(accel, gyro, time);
    }

    public void endGyroDataBlock() {
        smoothed();
    }

    public void inputGyroDataBatch(GyroData[] batch, boolean doubleSided) {
        for (GyroData data : batch) {
            if (data != null) {
                inputGyroData(data.mAccel, data.mGyro, data.mTimestamp);
            }
        }
        endGyroDataBlock();
    }

    /**
     * The stabilizing rotation at time (seconds).
     */
    public void getSmoothedQuaternion(double[] out, double time) {
        int i = indexAt(time);
        write(out, i < 0 ? null : correction(i));
    }

    public void getSmoothedQuaternion(double[] out, int index) {
        synchronized (this) {
            write(out, index < 0 || index >= mRaw.size() ? null : correction(index));
        }
    }

    /**
     * For bullet time the camera swings round the scene, so the view is held fully still: the
     * rotation undoes the whole turn since the start.
     */
    public void getSmoothedQuaternionOneXBullet(double[] out, double time) {
        int i = indexAt(time);
        write(out, i < 0 ? null : conjugate(mRaw.get(i)));
    }

    /**
     * The stabilizing rotation at time as a row-major 3x3 matrix.
     */
    public void getSmoothedMatrix(double[] out, double time) {
        double[] q = new double[4];
        getSmoothedQuaternion(q, time);
        double x = q[0], y = q[1], z = q[2], w = q[3];
        double[] m = {
                1 - 2 * (y * y + z * z), 2 * (x * y - w * z), 2 * (x * z + w * y),
                2 * (x * y + w * z), 1 - 2 * (x * x + z * z), 2 * (y * z - w * x),
                2 * (x * z - w * y), 2 * (y * z + w * x), 1 - 2 * (x * x + y * y)
        };
        System.arraycopy(m, 0, out, 0, 9);
    }

    public synchronized void release() {
        mTimes.clear();
        mRaw.clear();
        mSmooth = null;
    }

    private synchronized int indexAt(double time) {
        if (mRaw.isEmpty()) {
            return -1;
        }
        int lo = 0, hi = mTimes.size() - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (mTimes.get(mid)[0] <= time) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    private synchronized double[] correction(int i) {
        return multiply(conjugate(mRaw.get(i)), smoothed().get(i));
    }

    private synchronized List<double[]> smoothed() {
        if (mSmooth != null) {
            return mSmooth;
        }
        List<double[]> smooth = new ArrayList<>(mRaw.size());
        int lo = 0, hi = 0;
        for (int i = 0; i < mRaw.size(); i++) {
            double t = mTimes.get(i)[0];
            while (mTimes.get(lo)[0] < t - mHalfWindow) {
                lo++;
            }
            while (hi + 1 < mRaw.size() && mTimes.get(hi + 1)[0] <= t + mHalfWindow) {
                hi++;
            }
            double[] ref = mRaw.get(i);
            double[] sum = new double[4];
            for (int j = lo; j <= hi; j++) {
                double[] q = mRaw.get(j);
                double sign = dot(q, ref) < 0 ? -1 : 1;
                for (int k = 0; k < 4; k++) {
                    sum[k] += sign * q[k];
                }
            }
            smooth.add(normalize(sum));
        }
        mSmooth = smooth;
        return smooth;
    }

    private static void write(double[] out, double[] q) {
        if (q == null) {
            out[0] = out[1] = out[2] = 0;
            out[3] = 1;
        } else {
            System.arraycopy(q, 0, out, 0, 4);
        }
    }

    private static double[] integrate(double[] q, double[] gyro, double dt) {
        double rx = gyro[0] * dt, ry = gyro[1] * dt, rz = gyro[2] * dt;
        double angle = Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (angle < 1e-12) {
            return q.clone();
        }
        double s = Math.sin(angle / 2) / angle;
        return normalize(multiply(q, new double[]{rx * s, ry * s, rz * s, Math.cos(angle / 2)}));
    }

    private static double[] multiply(double[] a, double[] b) {
        double ax = a[0], ay = a[1], az = a[2], aw = a[3];
        double bx = b[0], by = b[1], bz = b[2], bw = b[3];
        return new double[]{
                aw * bx + ax * bw + ay * bz - az * by,
                aw * by - ax * bz + ay * bw + az * bx,
                aw * bz + ax * by - ay * bx + az * bw,
                aw * bw - ax * bx - ay * by - az * bz
        };
    }

    private static double[] conjugate(double[] q) {
        return new double[]{-q[0], -q[1], -q[2], q[3]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
    }

    private static double[] normalize(double[] q) {
        double len = Math.sqrt(dot(q, q));
        if (len == 0) {
            return new double[]{0, 0, 0, 1};
        }
        return new double[]{q[0] / len, q[1] / len, q[2] / len, q[3] / len};
    }
}
