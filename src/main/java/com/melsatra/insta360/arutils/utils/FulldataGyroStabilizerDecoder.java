/*
 * Builds per-frame stabilization rotations for a video's gyro track, and does all the heavy work
 * once, in the constructor. The constructor reads the gyro samples and settles the time offset.
 * calculateStabilization then feeds the samples forward, and usually backward, into a
 * GyroStabilizer, and samples its smoothed quaternion at fixed steps into a
 * FootageMotionFilterFIR. getMatrix combines both at an adjusted timestamp into a 4x4 matrix and
 * caches the most recent result. Output needs gyro data plus either the metadata default or
 * forceApply(true), and finalize frees both native objects.
 */
package com.melsatra.insta360.arutils.utils;

import android.os.Looper;
import android.util.Log;

import com.melsatra.algorithm.FootageMotionFilterFIR;
import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;
import com.melsatra.insta360.arutils.math.Quaternion;

import java.util.List;

import okio.ByteString;

public class FulldataGyroStabilizerDecoder implements IGyroStabilizerDecoder {
    private GyroStabilizer stabilizer;
    private FootageMotionFilterFIR motionFilter;
    private boolean defaultApplyed;
    private int gyroType;
    private boolean forceApplied;
    private boolean hasGyroData = false;
    /**
     * Key of the one-entry matrix cache; it starts at Long.MAX_VALUE so an ordinary first
     * timestamp misses it.
     */
    private long lastMatrixTs = Long.MAX_VALUE;
    /**
     * Most recent matrix in the 16-float layout written by copyMatrix4x4; getMatrix hands out only
     * clones of it.
     */
    private final float[] matrix = new float[16];
    /**
     * Scratch buffers shared by calculateStabilization and getMatrix, overwritten on every lookup.
     */
    private double[] quaternion = new double[4];
    private double[] smoothedRotation = new double[4];
    private boolean released;
    private String filePath;
    private int dataType;
    /**
     * Added to the millisecond frame time in getAdjustedTimestamp; it comes from metadata, or from
     * the first sample for one camera type.
     */
    private long timeOffset;
    private ExposureTimeEstimator timeEstimator;
    /**
     * Added as-is to the millisecond value in getAdjustedTimestamp.
     */
    private int delayFrames = 3;

    public FulldataGyroStabilizerDecoder(String filePath) {
        this.filePath = filePath;

        ARObject arObject = ARObject.create(filePath);
        ByteString data = null;
        // Data is read only when the object exists and reports gyro data, and the file is local or
        // this runs off the main thread. Otherwise data stays null, hasGyroData stays false and
        // getMatrix always returns null.
        if (arObject != null && arObject.hasVideoGyroData() && (arObject.isLocalFile() || !isMainThread())) {
            data = arObject.syncParseVideoGyroData();
        } else {
            Log.e("error", "current thread :" + Thread.currentThread().getName() + " file:" + filePath);
        }
        if (data != null) {
            List<GyroInfo> gyroInfos = PBUtils.toGyroInfoList(data);
            defaultApplyed = arObject.isVideoGyroApply();
            timeOffset = arObject.getVideoGyroTimeOffset();
            dataType = arObject.getVideoGyroDataType();
            String cameraType = arObject.getCameraType();
            if (gyroInfos != null && !gyroInfos.isEmpty()) {
                hasGyroData = true;
                // For the camera type checked here, a zero offset is replaced by the first
                // sample's timestamp, so the frame time lines up with the first sample.
                if (cameraType.equals("Insta360 ONE") && timeOffset == 0 && !gyroInfos.isEmpty()) {
                    timeOffset = gyroInfos.get(0).getTimestamp();
                    Log.i("FulldataGyroStabilizer", "Camera type Insta360 ONE, use first gyro timestamp as time offset: " + timeOffset);
                }
                Log.i("FulldataGyroStabilizer", "gyro item count: " + gyroInfos.size() + ", default apply: " + defaultApplyed + ", time offset: " + timeOffset + ", type: " + dataType + " cameraType:" + cameraType + ", first: " + gyroInfos.get(0).getTimestamp());
                Log.i("FulldataGyroStabilizer", "calculate all gyro data, item count: " + gyroInfos.size());
                long start = System.nanoTime();
                // All stabilization work runs here, synchronously, inside the constructor; the
                // surrounding logs time it.
                calculateStabilization(gyroInfos);
                long cost = System.nanoTime() - start;
                Log.i("FulldataGyroStabilizer", "calculate all gyro data, item count: " + gyroInfos.size() + " complete, cost " + cost / 1e6d + " ms");
            } else {
                Log.i("FulldataGyroStabilizer", "gyro infos empty");
                hasGyroData = false;
            }
        } else {
            Log.i("FulldataGyroStabilizer", "no gyro data");
        }

    }

    /**
     * Order matters: pick the type, feed forward, optionally feed backward, then resample the
     * stabilizer into the motion filter and commit. getMatrix reads from both objects afterwards.
     * The caller passes a non-empty list, because the first and last samples are read without
     * checks.
     */
    private void calculateStabilization(List<GyroInfo> gyroInfos) {
        // Set from the file's metadata checks and left at 0 when none match; it is copied into the
        // field only after the filter is configured.
        int gyroType = 0;
        if (MetaUtil.isWorkOfOne2(filePath)) {
            gyroType = 16;
        } else if (MetaUtil.isWorkOfEVOPano(filePath)) {
            gyroType = 9;
        } else if (MetaUtil.isWorkOfEVO3D(filePath)) {
            gyroType = 10;
        }
        Log.i("FulldataGyroStabilizer", "gyro data type: " + gyroType);
        stabilizer = new GyroStabilizer(gyroType, 6);
        int size = gyroInfos.size();
        stabilizer.setCacheSize(size);
        double[] gravity = new double[3];
        double[] rotation = new double[3];
        for (int i = 0; i < size; i++) {
            GyroInfo info = gyroInfos.get(i);
            gravity[0] = info.getGravity_x();
            gravity[1] = info.getGravity_y();
            gravity[2] = info.getGravity_z();
            rotation[0] = info.getRotation_x();
            rotation[1] = info.getRotation_y();
            rotation[2] = info.getRotation_z();
            // For the air data type, the x and z axes of both gravity and rotation are negated
            // before input, and y is kept.
            if (dataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                gravity[0] = -gravity[0];
                gravity[2] = -gravity[2];
                rotation[0] = -rotation[0];
                rotation[2] = -rotation[2];
            }

            // Timestamps are divided by 1000, so 12345 becomes 12.345; getMatrix divides its
            // adjusted time by 1000 as well, so both use the same scale.
            double time_point = info.getTimestamp() / 1e3d;
            stabilizer.inputGyroData(gravity, rotation, time_point);
        }
        // Second pass over the samples in reverse order
        if (!MetaUtil.isWorkOfOne2(filePath) || MetaUtil.isWorkOfEVO(filePath)) {
            // Skipped only when isWorkOfOne2 holds and isWorkOfEVO does not; each sample is
            // negated and scaled exactly as in the forward pass.
            for (int i = size - 1; i >= 0; i--) {
                GyroInfo info = gyroInfos.get(i);
                gravity[0] = info.getGravity_x();
                gravity[1] = info.getGravity_y();
                gravity[2] = info.getGravity_z();
                rotation[0] = info.getRotation_x();
                rotation[1] = info.getRotation_y();
                rotation[2] = info.getRotation_z();
                if (dataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                    gravity[0] = -gravity[0];
                    gravity[2] = -gravity[2];
                    rotation[0] = -rotation[0];
                    rotation[2] = -rotation[2];
                }

                double time_point = info.getTimestamp() / 1e3d;
                stabilizer.inputGyroDataBackward(gravity, rotation, time_point);
            }
        }
        if (gyroType == 10) {
            motionFilter = new FootageMotionFilterFIR();
        } else {
            motionFilter = new FootageMotionFilterFIR();
        }
        // The filter is fed at 40 steps per time unit, a step of 0.025. Footage type 2 is used for
        // EVO3D files and 5 for the rest.
        double fps = 40.0;
        double timeStep = 1.0 / fps;
        motionFilter.setMinTimeStep(timeStep);
        if (MetaUtil.isWorkOfEVO3D(filePath)) {
            motionFilter.setFootageType(2);
        } else {
            motionFilter.setFootageType(5);
        }
        this.gyroType = gyroType;
        // This is floating-point division, so the remainder is kept: 12345 becomes 12.345.
        double end = gyroInfos.get(size - 1).getTimestamp() / 1e3d;
        double start = gyroInfos.get(0).getTimestamp() / 1e3d;
        // With a single sample, or equal first and last timestamps, nothing is fed
        // before commit.
        while (start < end) {
            // Example: a first timestamp of 0 and a last of 50 give start 0 and end 0.05, so feeds
            // happen at 0 and 0.025; adding 0.025 again reaches 0.05 and ends the loop.
            stabilizer.getSmoothedQuaternion(quaternion, start);
            motionFilter.feed(quaternion, start);
            start += timeStep;
        }
        // Called once, after every feed and before any getSmoothedRotation lookup in getMatrix.
        motionFilter.commit();
    }

    /**
     * Returns null when neither the default nor a forced apply is in effect, or when no gyro data
     * was loaded. Otherwise it multiplies the stabilizer quaternion by the filter rotation at the
     * adjusted time, converts the product into a 3x3 rotation and widens it to 4x4.
     */
    @Override
    public float[] getMatrix(long timeStampNs, boolean forOutput) {
        if (!forceApplied && !defaultApplyed) {
            return null;
        }
        if (!hasGyroData) {
            return null;
        }
        // One-entry cache. Returning a clone keeps callers from changing the cached array.
        if (timeStampNs == lastMatrixTs) {
            return matrix.clone();
        }
        // Both lookups use the same adjusted time, divided by 1000 to match the sample scale.
        stabilizer.getSmoothedQuaternion(quaternion, getAdjustedTimestamp(timeStampNs) / 1000.0);
        motionFilter.getSmoothedRotation(smoothedRotation, getAdjustedTimestamp(timeStampNs) / 1000.0);

        Quaternion offsetRotationQuaternion = new Quaternion((float) quaternion[0], (float) quaternion[1],
                (float) quaternion[2], (float) quaternion[3]);

        Quaternion smoothedQuaternion = new Quaternion((float) smoothedRotation[0], (float) smoothedRotation[1],
                (float) smoothedRotation[2], (float) smoothedRotation[3]);

        float[] rotation = new float[9];
        // gyroType 10 uses the plain product; every other type also multiplies by a fixed
        // quaternion built from (0, 0, 1, 0) before normalizing.
        if (gyroType == 10) {
            offsetRotationQuaternion.multiply(smoothedQuaternion).normalize().get(rotation, true);
        } else {
            Quaternion rotation_y = new Quaternion(0, 0, 1.0f, 0);
            offsetRotationQuaternion.multiply(smoothedQuaternion).multiply(rotation_y).normalize().get(rotation, true);
        }
        // The cache is filled before the key is set, so the next call with an equal timestamp
        // returns this matrix.
        copyMatrix4x4(rotation, matrix);
        lastMatrixTs = timeStampNs;
        return matrix.clone();
    }

    @Override
    public boolean isDefaultApplyed() {
        return defaultApplyed;
    }

    /**
     * Overrides the metadata default. It is ignored when no gyro data was loaded, so getMatrix
     * keeps returning null.
     */
    @Override
    public void forceApply(boolean apply) {
        Log.i("FulldataGyroStabilizer", "forceApply: " + apply);
        if (!hasGyroData) {
            Log.w("FulldataGyroStabilizer", "no gyro data");
            return;
        }
        forceApplied = apply;
    }

    /**
     * Widens a 3x3 into 16 floats: each triple of rotation fills the first three slots of a 4-slot
     * group (rotation[3..5] goes to matrix[4..6]), slots 3, 7, 11, 12, 13 and 14 become 0, and
     * slot 15 becomes 1.
     */
    private void copyMatrix4x4(float[] rotation, float[] matrix) {
        matrix[0] = rotation[0];
        matrix[1] = rotation[1];
        matrix[2] = rotation[2];
        matrix[3] = 0;

        matrix[4] = rotation[3];
        matrix[5] = rotation[4];
        matrix[6] = rotation[5];
        matrix[7] = 0;

        matrix[8] = rotation[6];
        matrix[9] = rotation[7];
        matrix[10] = rotation[8];
        matrix[11] = 0;

        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = 0;
        matrix[15] = 1;
    }

    /**
     * Frees the native stabilizer and filter; the released flag turns a second call into a no-op.
     * Only finalize calls it.
     */
    private void release() {
        if (released) {
            return;
        }
        released = true;

        if (stabilizer != null) {
            stabilizer.release();
            stabilizer = null;
        }
        if (motionFilter != null) {
            motionFilter.release();
            motionFilter = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * The argument divided by 1000, plus timeOffset and delayFrames, minus half the estimator's
     * value; the estimator is created on first use. Example: 2,000,000 with an offset of 500 and
     * an estimate of 10 gives 2000 + 500 + 3 - 5 = 2498.
     */
    private long getAdjustedTimestamp(long ptsNs) {
        if (timeEstimator == null) {
            timeEstimator = new ExposureTimeEstimator(filePath);
        }
        long ptsMs = ptsNs / 1000;
        return ptsMs + timeOffset + delayFrames - timeEstimator.estimate(ptsMs) / 2;
    }
}
