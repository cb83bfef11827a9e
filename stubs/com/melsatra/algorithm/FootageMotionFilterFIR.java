// Stand-in for the maker's native footage motion filter
// (com.melsatra.algorithm.FootageMotionFilterFIR). It takes the camera's orientation sampled at
// regular steps and gives back that path low-passed with a moving-average (FIR) window, so slow
// intended turns stay and quick ones are evened out. Quaternions are (x, y, z, w).
package com.melsatra.algorithm;

import java.util.ArrayList;
import java.util.List;

public class FootageMotionFilterFIR {

    private double mMinTimeStep = 0.015;
    private int mFootageType = 1;
    private final List<Double> mTimes = new ArrayList<>();
    private final List<double[]> mInput = new ArrayList<>();
    private List<double[]> mOutput = new ArrayList<>();

    public void setMinTimeStep(double step) {
        mMinTimeStep = step;
    }

    /**
     * 1: a normal recording (a one second window); 2: a 3D recording, kept steadier (two
     * seconds).
     */
    public void setFootageType(int type) {
        mFootageType = type;
    }

    public synchronized void feed(double[] quaternion, double time) {
        mTimes.add(time);
        mInput.add(quaternion.clone());
    }

    public synchronized void commit() {
        int half = (int) Math.round(mFootageType * 0.5 / mMinTimeStep);
        List<double[]> out = new ArrayList<>(mInput.size());
        for (int i = 0; i < mInput.size(); i++) {
            double[] ref = mInput.get(i);
            double[] sum = new double[4];
            for (int j = Math.max(0, i - half); j <= Math.min(mInput.size() - 1, i + half); j++) {
                double[] q = mInput.get(j);
                double sign = q[0] * ref[0] + q[1] * ref[1] + q[2] * ref[2] + q[3] * ref[3] < 0 ? -1 : 1;
                for (int k = 0; k < 4; k++) {
                    sum[k] += sign * q[k];
                }
            }
            double len = Math.sqrt(sum[0] * sum[0] + sum[1] * sum[1] + sum[2] * sum[2] + sum[3] * sum[3]);
            out.add(len == 0 ? new double[]{0, 0, 0, 1} : new double[]{sum[0] / len, sum[1] / len, sum[2] / len, sum[3] / len});
        }
        mOutput = out;
    }

    /**
     * The filtered orientation at time, from the sample at or before it; (0, 0, 0, 1) before the
     * first sample or when nothing was committed.
     */
    public synchronized void getSmoothedRotation(double[] out, double time) {
        int index = -1;
        for (int i = 0; i < mTimes.size() && i < mOutput.size(); i++) {
            if (mTimes.get(i) <= time) {
                index = i;
            } else {
                break;
            }
        }
        if (index < 0) {
            out[0] = out[1] = out[2] = 0;
            out[3] = 1;
        } else {
            System.arraycopy(mOutput.get(index), 0, out, 0, 4);
        }
    }

    public synchronized void release() {
        mTimes.clear();
        mInput.clear();
        mOutput.clear();
    }
}
