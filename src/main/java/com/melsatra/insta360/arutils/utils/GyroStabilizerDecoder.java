/*
 * Produces per-frame stabilization matrices for a video, with optional time-lapse remapping. When
 * the file is local, or the constructor runs off the main thread, parseGyroData feeds the gyro
 * samples into a GyroStabilizer: mode 2 streams the parts and feeds every fourth sample, mode 0
 * collects everything and then feeds it all. buildMotionFilter then samples the stabilizer into a
 * FootageMotionFilterFIR between the first and last sample times, and parseTimeLapse loads the
 * recorded frame times. getMatrix maps a pts through the time-lapse table and the offset
 * adjustment, builds a 4x4 matrix and caches the last one.
 */
package com.melsatra.insta360.arutils.utils;

import android.os.Looper;
import android.util.Log;

import com.melsatra.algorithm.FootageMotionFilterFIR;
import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;
import com.melsatra.insta360.arutils.math.Quaternion;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class GyroStabilizerDecoder implements IGyroStabilizerDecoder {
    private GyroStabilizer stabilizer;
    private FootageMotionFilterFIR motionFilter;
    /**
     * Per-sample vectors reused by feedGyroInfo.
     */
    private float[] gravity = new float[3];
    private float[] rotation = new float[3];
    /**
     * Scratch buffers for buildMatrix, overwritten on each call.
     */
    private double[] rotationMatrix = new double[9];
    private float[] matrix3x3 = new float[9];
    private double[] quaternion = new double[4];
    private double[] smoothedQuaternion = new double[4];
    private boolean hasGyroData;
    private boolean defaultApplyed;
    private int dataType;
    private long timeOffset;
    private int gyroType;
    /**
     * Cache key: the unmapped pts and the ignoreTimelapse flag of the last matrix built.
     */
    private long lastPtsUs = Long.MAX_VALUE;
    private boolean lastIgnoreTimelapse;
    private final float[] matrix = new float[16];
    /**
     * Bounds of the resampling loop in buildMotionFilter. Both stay 0 when nothing was fed, so
     * that loop does not run.
     */
    private long firstGyroTs;
    private long lastGyroTs;
    /**
     * Added as-is to the millisecond value in getAdjustedTimestamp.
     */
    private long frameDelay = 3;
    private boolean released;
    /**
     * Recorded time-lapse timestamps, or null when the file has none; mapTimeLapsePts indexes into
     * it.
     */
    private List<Long> timeLapseList;
    private IGyroStabilizerDecoder.ISegmentInputProgressCallback progressCallback;
    private ExposureTimeEstimator timeEstimator;
    /**
     * Set from the sub media type before parsing; it makes the stabilizer get 10 instead of 6 as
     * its second argument.
     */
    private boolean bulletTime;
    private boolean forceApplied;
    private String filePath;

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Same as the full constructor with step 0.0 (replaced by 0.015 in buildMotionFilter),
     * directional matrices off and no progress callback.
     */
    public GyroStabilizerDecoder(String filePath, int mode) {
        this(filePath, mode, 0.0, false, null);
    }

    public GyroStabilizerDecoder(String filePath, int mode, double motionFilterTimeStep, boolean directionalEnable,
                                 IGyroStabilizerDecoder.ISegmentInputProgressCallback progressCallback) {
        this.filePath = filePath;
        this.progressCallback = progressCallback;
        directionalEnabled = directionalEnable;
        ARObject arObject = ARObject.create(filePath);
        // Missing metadata is parsed synchronously, but only off the main thread.
        if (arObject != null && !arObject.hasExtraMetaData()) {
            if (!isMainThread()) {
                arObject.syncParse();
            }
        }
        // The three steps must keep this order, because buildMotionFilter samples the stabilizer
        // fed by parseGyroData and uses its first and last timestamps. They are skipped when
        // arObject is null, or when a non-local file is opened on the main thread, which leaves
        // hasGyroData false.
        if (arObject != null && (arObject.isLocalFile() || !isMainThread())) {
            bulletTime = arObject.getSubMediaType() == ExtraMetadata.SubMediaType.VIDEO_BULLETTIME.getValue();
            Log.i("GyroStabilizerDecoder", "GyroStabilizerDecoder mBulletTime " + bulletTime);
            Log.i("GyroStabilizerDecoder", "calculate all gyro data");
            long start = System.nanoTime();
            parseGyroData(arObject, mode);
            buildMotionFilter(motionFilterTimeStep);
            parseTimeLapse(arObject);
            long cost = System.nanoTime() - start;
            Log.i("GyroStabilizerDecoder", "calculate all gyro data complete, cost " + cost / 1e6d + " ms");
            // Starts equal to the metadata default; forceApply can change it later.
            forceApplied = defaultApplyed;
        } else {
            Log.i("GyroStabilizerDecoder", "no gyro data");
        }

    }

    /**
     * Field initializers run before the constructor body whatever their position, so this one does
     * not overwrite the constructor's assignment.
     */
    private boolean directionalEnabled = false;

    /**
     * Switches buildMatrix between the filter-combined path and the plain stabilizer matrix. The
     * getMatrix cache is keyed only on pts and flag, so a repeated pts after a switch still
     * returns the earlier matrix.
     */
    public void setDirectionalEnable(boolean directionalEnable) {
        directionalEnabled = directionalEnable;
    }


    /**
     * Frees the native stabilizer once; only finalize calls it.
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
    }


    /**
     * Creates the stabilizer if needed, then feeds samples according to mode. Any mode other than
     * 0 or 2 feeds nothing, which leaves hasGyroData false.
     */
    private void parseGyroData(final ARObject arObject, int mode) {
        if (stabilizer == null) {
            int gyroType = 1;
            if (MetaUtil.isVideoOfOne(filePath)) {
                gyroType = 0;
            } else if (MetaUtil.isWorkOfOne2(filePath)) {
                gyroType = 16;
            } else if (MetaUtil.isWorkOfEVOPano(filePath)) {
                gyroType = 9;
            } else if (MetaUtil.isWorkOfEVO3D(filePath)) {
                gyroType = 9;
            } else {
                if (dataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                    gyroType = 2;
                } else if (dataType == PBGyroDataType.PBGyroDataType_nano.getValue()) {
                    gyroType = 1;
                } else {
                    gyroType = 1;
                }
            }


            // Bullet-time clips pass 10 as the second constructor argument, all others pass 6.
            if (bulletTime) {
                stabilizer = new GyroStabilizer(gyroType, 10);
            } else {
                stabilizer = new GyroStabilizer(gyroType, 6);
            }

        }
        if (mode == 2) {
            // One-element arrays let the anonymous callback update counters that persist across
            // parts.
            final int[] totalCount = {0};
            final int[] currentProcessedCount = {0};
            arObject.syncParseVideoGyroData(new ARObject.ParseVideoGyroDataCallback() {
                @Override
                public boolean result(ByteString part, int currentProcessed, int totalProcessed) {
                    List<GyroInfo> list = PBUtils.toGyroInfoList(part);

                    // This runs on the first part that has samples. An empty first part leaves
                    // totalCount at 0 and hasGyroData false, so the next part runs this block
                    // again.
                    if (totalCount[0] == 0) {
                        stabilizer.setCacheSize(arObject.getVideoGyroCount());
                        stabilizer.setAccelFilterWin(150);
                        hasGyroData = list != null && !list.isEmpty();
                        defaultApplyed = arObject.isVideoGyroApply();
                        timeOffset = arObject.getVideoGyroTimeOffset();
                        dataType = arObject.getVideoGyroDataType();
                        if (list != null && !list.isEmpty()) {
                            firstGyroTs = list.get(0).getTimestamp();
                        }
                        if (list == null || list.isEmpty()) {
                            forceApplied = false;
                        }
                    }
                    if (hasGyroData && list != null && !list.isEmpty()) {
                        totalCount[0] += list.size();
                        for (int i = 0; i < list.size(); i++) {
                            if (progressCallback != null) {
                                // An interrupt returns false to the parser partway through a part,
                                // before lastGyroTs is updated; endGyroDataBlock still runs
                                // afterwards.
                                if (progressCallback.onInterruptInput()) {
                                    return false;
                                }
                            }

                            // only every fourth sample is fed to the stabilizer
                            currentProcessedCount[0]++;
                            // The counter spans parts. With a first part of 6 samples, its indices
                            // 0 and 4 are fed, and the next part feeds from its index 2 (overall
                            // sample 9).
                            if ((currentProcessedCount[0] - 1) % 4 == 0) {
                                feedGyroInfo(list.get(i));
                            }

                        }

                        // Taken from each part's last sample, fed or not, so the filter range
                        // reaches the end of the stream.
                        lastGyroTs = list.get(list.size() - 1).getTimestamp();
                    }


                    if (progressCallback != null) {
                        progressCallback.onProgressChanged(currentProcessed, totalProcessed, 0);
                    }
                    return true;
                }
            });
            // Closes stabilizer input once streaming returns, including after an interrupt.
            stabilizer.endGyroDataBlock();
        } else if (mode == 0) {
            // Mode 0 buffers every sample first, so all stabilizer input happens after parsing
            // ends.
            final List<GyroInfo> infos = new ArrayList<>();
            arObject.syncParseVideoGyroData(new ARObject.ParseVideoGyroDataCallback() {
                @Override
                public boolean result(ByteString part, int currentProcessed, int totalProcessed) {
                    List<GyroInfo> list = PBUtils.toGyroInfoList(part);
                    if (list != null && !list.isEmpty()) {
                        infos.addAll(list);
                    }
                    if (progressCallback != null) {
                        progressCallback.onProgressChanged(currentProcessed, totalProcessed, 0);
                        if (progressCallback.onInterruptInput()) {
                            return false;
                        }
                    }
                    return true;
                }
            });
            // Metadata is read once every part has arrived, and unlike mode 2 every sample is fed.
            stabilizer.setCacheSize(arObject.getVideoGyroCount());
            hasGyroData = !infos.isEmpty();
            defaultApplyed = arObject.isVideoGyroApply();
            timeOffset = arObject.getVideoGyroTimeOffset();
            dataType = arObject.getVideoGyroDataType();
            if (hasGyroData && !infos.isEmpty()) {
                firstGyroTs = infos.get(0).getTimestamp();
                lastGyroTs = infos.get(infos.size() - 1).getTimestamp();
                for (int i = 0; i < infos.size(); i++) {
                    feedGyroInfo(infos.get(i));
                    if (progressCallback != null) {
                        // Progress is reported every 500 samples with stage 1. An interrupt stops
                        // feeding but leaves lastGyroTs at the final sample, so the filter still
                        // spans the full range.
                        if (i % 500 == 0) {
                            progressCallback.onProgressChanged(i, infos.size(), 1);
                            if (progressCallback.onInterruptInput()) {
                                break;
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * Resamples the stabilizer's smoothed quaternion into the filter from firstGyroTs to
     * lastGyroTs at the given step, then commits. It must run after parseGyroData.
     */
    private void buildMotionFilter(double motionFilterTimeStep) {
        motionFilter = new FootageMotionFilterFIR();
        // 0.0 selects the default step of 0.015. Example: a first timestamp of 0 and a last of 30
        // give feeds at 0 and 0.015, and 0.03 ends the loop.
        if (motionFilterTimeStep == 0.0) {
            motionFilterTimeStep = 0.015;
        }
        motionFilter.setMinTimeStep(motionFilterTimeStep);
        // Footage type 2 is used for EVO3D files and 1 otherwise.
        if (MetaUtil.isWorkOfEVO3D(filePath)) {
            motionFilter.setFootageType(2);
        } else {
            motionFilter.setFootageType(1);
        }

        double[] quaternion = new double[4];
        // Floating-point division keeps the remainder.
        double end = lastGyroTs / 1e3d;
        double start = firstGyroTs / 1e3d;
        while (start < end) {
            stabilizer.getSmoothedQuaternion(quaternion, start);
            motionFilter.feed(quaternion, start);
            start += motionFilterTimeStep;
        }
        motionFilter.commit();
    }

    /**
     * Without time-lapse data the list stays null, and mapTimeLapsePts returns its input
     * unchanged.
     */
    private void parseTimeLapse(final ARObject arObject) {
        if (arObject.hasTimeLapseData()) {
            timeLapseList = PBUtils.toTimeLapseData(arObject.syncParseTimeLapseData());
        }
    }


    // Maps a playback pts onto the recorded time-lapse timestamps
    private long mapTimeLapsePts(long ptsUs) {
        // Shifts the pts by the gap between timeOffset and the first recorded time, then takes a
        // frame index at 33.3667 ms per frame, adding 0.1 before truncation. It returns that
        // frame's recorded time minus timeOffset, times 1000.
        if (timeLapseList != null && !timeLapseList.isEmpty()) {
            long delta = (timeOffset - timeLapseList.get(0)) * 1000;
            ptsUs += delta;
            long inputPtsMs = ptsUs / 1000;
            double timeLapseMsPerFrame = 33.36666666666667;

            // Example: with equal offsets, a pts of 100,000 gives 100 ms, 100 / 33.3667 + 0.1 ≈
            // 3.097, so index 3; if entry 3 is 1500 and the offset is 1000, the result is 500,000.
            // The cast truncates toward zero, so -0.499 also gives index 0. An out-of-range index
            // logs and returns the shifted pts.
            int index = (int) (inputPtsMs / timeLapseMsPerFrame + 0.1);
            if (index >= 0 && index < timeLapseList.size()) {
                ptsUs = (timeLapseList.get(index) - timeOffset) * 1000;
                return ptsUs;
            } else {
                Log.e("GyroStabilizerDecoder", "index error ! bigger than timeLapseList size");
            }
            return ptsUs;
        } else {
            return ptsUs;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * The pts divided by 1000, plus timeOffset and frameDelay, minus half the exposure estimate;
     * the estimator is built on first use. Example: 2,000,000 with an offset of 500 and an
     * estimate of 10 gives 2498.
     */
    private long getAdjustedTimestamp(long ptsUs) {
        if (timeEstimator == null) {
            timeEstimator = new ExposureTimeEstimator(filePath);
        }
        long ptsMs = ptsUs / 1000;
        return ptsMs + timeOffset + frameDelay - timeEstimator.estimate(ptsMs) / 2;
    }

    /**
     * Feeds one sample. parseGyroData normally builds the stabilizer first; only this fallback
     * branch assigns the gyroType field that buildMatrix checks.
     */
    private void feedGyroInfo(GyroInfo info) {
        if (stabilizer == null) {
            if (MetaUtil.isVideoOfOne(filePath)) {
                gyroType = 0;
            } else if (MetaUtil.isWorkOfOne2(filePath)) {
                gyroType = 16;
            } else if (MetaUtil.isWorkOfEVOPano(filePath)) {
                gyroType = 9;
            } else if (MetaUtil.isWorkOfEVO3D(filePath)) {
                gyroType = 9;
            } else {
                if (dataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                    gyroType = 2;
                } else if (dataType == PBGyroDataType.PBGyroDataType_nano.getValue()) {
                    gyroType = 1;
                } else {
                    gyroType = 1;
                }
            }


            if (bulletTime) {
                stabilizer = new GyroStabilizer(gyroType, 10);
            } else {
                stabilizer = new GyroStabilizer(gyroType, 6);
            }

        }
        gravity[0] = (float) info.getGravity_x();
        gravity[1] = (float) info.getGravity_y();
        gravity[2] = (float) info.getGravity_z();
        rotation[0] = (float) info.getRotation_x();
        rotation[1] = (float) info.getRotation_y();
        rotation[2] = (float) info.getRotation_z();
        // For the air data type, x and z of both vectors are negated. Timestamps are divided by
        // 1000, the same scale buildMotionFilter and getMatrix use.
        if (dataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
            gravity[0] = -gravity[0];
            gravity[2] = -gravity[2];
            rotation[0] = -rotation[0];
            rotation[2] = -rotation[2];
        }

        double time_point = info.getTimestamp() / 1e3d;
        stabilizer.inputGyroData(gravity, rotation, time_point);
    }

    /**
     * Returns a fresh 16-float array. With directional matrices on and a filter present, it
     * multiplies the stabilizer quaternion by the filter rotation, plus a fixed (0, 0, 1, 0)
     * quaternion unless gyroType is 10, then normalizes and widens the 3x3 result. Otherwise it
     * widens the stabilizer's own smoothed 3x3 matrix.
     */
    private float[] buildMatrix(double time_point) {
        float[] matrix = new float[16];
        if (directionalEnabled && motionFilter != null) {
            stabilizer.getSmoothedQuaternion(quaternion, time_point);
            motionFilter.getSmoothedRotation(smoothedQuaternion, time_point);
            Quaternion offsetRotation_t = new Quaternion((float) quaternion[0], (float) quaternion[1],
                    (float) quaternion[2], (float) quaternion[3]);
            Quaternion smoothedRotation_t = new Quaternion((float) smoothedQuaternion[0], (float) smoothedQuaternion[1],
                    (float) smoothedQuaternion[2], (float) smoothedQuaternion[3]);

            if (gyroType == 10) {
                offsetRotation_t.multiply(smoothedRotation_t).normalize().get(matrix3x3, true);
            } else {
                Quaternion rotation_y = new Quaternion(0, 0, 1.0f, 0);
                offsetRotation_t.multiply(smoothedRotation_t).multiply(rotation_y).normalize().get(matrix3x3, true);
            }

            copyMatrix4x4(matrix3x3, matrix);
        } else {
            stabilizer.getSmoothedMatrix(rotationMatrix, time_point);
            convertMatrix3x3To4x4(rotationMatrix, matrix);
        }
        return matrix;
    }


    /**
     * Returns null unless a default or forced apply is in effect and gyro data exists;
     * ignoreTimelapse skips the time-lapse remap. A cache miss returns the fresh array and keeps a
     * copy; a hit returns a clone of that copy.
     */
    @Override
    public float[] getMatrix(long ptsUs, boolean ignoreTimelapse) {
        if (!forceApplied && !defaultApplyed) {
            return null;
        }
        if (!hasGyroData) {
            return null;
        }
        if (ptsUs == lastPtsUs && ignoreTimelapse == lastIgnoreTimelapse) {
            return matrix.clone();
        }
        long mappedPtsUs = ignoreTimelapse ? ptsUs : mapTimeLapsePts(ptsUs);
        double time_point = getAdjustedTimestamp(mappedPtsUs) / 1e3d;
        float[] curMatrix = buildMatrix(time_point);
        if (curMatrix == null) {
            Log.w("GyroStabilizerDecoder", "no matrix at ptsUs: " + mappedPtsUs);
            return null;
        }
        // The key stores the unmapped pts, the same value the check above compares.
        lastPtsUs = ptsUs;
        lastIgnoreTimelapse = ignoreTimelapse;
        System.arraycopy(curMatrix, 0, matrix, 0, curMatrix.length);
        return curMatrix;
    }

    @Override
    public boolean isDefaultApplyed() {
        return defaultApplyed;
    }

    /**
     * Ignored when no gyro data was loaded, so getMatrix keeps returning null.
     */
    @Override
    public void forceApply(boolean apply) {
        Log.i("GyroStabilizerDecoder", "forceApply: " + apply);
        if (!hasGyroData) {
            Log.w("GyroStabilizerDecoder", "no gyro data");
            return;
        }
        forceApplied = apply;
    }

    /**
     * Hands the double 3x3 to MatrixUtil for widening into the float 4x4.
     */
    private static void convertMatrix3x3To4x4(double[] matrix3x3, float[] matrix4x4) {
        MatrixUtil.matrix3x3To4x4(matrix3x3, matrix4x4);
    }

    /**
     * Each triple of rotation fills the first three slots of a 4-slot group (rotation[3..5] goes
     * to matrix[4..6]); slots 3, 7, 11, 12, 13 and 14 become 0, and slot 15 becomes 1.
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
}
