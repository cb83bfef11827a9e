/*
 * Turns the gyro samples stored with a video into per-frame stabilization rotations. The
 * constructor parses the video's extra data and, when gyro samples exist, calculateGyroData feeds
 * them into a GyroStabilizer in one of three input modes, then samples the smoothed quaternions at
 * a fixed step into a FootageMotionFilterFIR. The getters convert a frame time in microseconds
 * through ptsUsToGyroTimestamp and query the stabilizer or the footage filter. getMatrix and
 * getQuaternion return null unless gyro data was found and either the file's apply flag or
 * forceApply is set, and they cache their last result by frame time.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.ByteString;

public class BidirectionalGyroStabilizerDecoder implements IGyroStabilizerDecoder {

    private String videoPath;
    private GyroStabilizer stabilizer;
    /**
     * Reused 3x3 buffer that computeMatrix has the stabilizer fill before expanding it into a new
     * 4x4 array.
     */
    private double[] rotationMatrix = new double[9];
    private ExposureTimeEstimator timeCorrector;
    private IGyroStabilizerDecoder.ISegmentInputProgressCallback progressCallback;

    private FootageMotionFilterFIR footageFilter;

    private boolean isForceApplied;
    private boolean isDefaultApplied;

    /**
     * Starts as the file's gyro time offset and may be replaced by the first gyro timestamp in
     * initGyroTimestamps; ptsUsToGyroTimestamp and timeLapsePtsFilter both add it.
     */
    private long timeOffset;
    private boolean isReleased;

    /**
     * First and last gyro timestamps bound the range that calculateGyroData samples into the
     * footage filter.
     */
    private long firstGyroTimestamp;
    private long lastGyroTimestamp;
    private List<Long> timeLapseList;
    private int gyroDataType;
    private boolean isBulletTime;
    /**
     * Long.MAX_VALUE marks "nothing cached yet"; the caches are also null until the first
     * successful call, so the first lookup always computes.
     */
    private long lastPtsUs = Long.MAX_VALUE;
    private long lastQuaternionPtsUs = Long.MAX_VALUE;

    private float[] cachedMatrix = null;
    private double[] cachedQuaternion = null;

    /**
     * 调整陀螺时间(用于画面不同步的补偿), >0往后移动, <0往前移动
     * 单位:毫秒
     */
    protected int mGyroBiasTimeMs = 3;

    /**
     * Stays false until a parse finds samples; every early return in the constructor leaves it
     * false, so the getters then return null.
     */
    private boolean hasGyroData = false;

    public BidirectionalGyroStabilizerDecoder(String videoPath) {
        this(videoPath, 0, false);
    }

    public BidirectionalGyroStabilizerDecoder(String videoPath, int gyroCalcuLation, boolean bulletTime) {
        this(videoPath, gyroCalcuLation, bulletTime, null);
    }

    public BidirectionalGyroStabilizerDecoder(String videoPath, int gyroCalculation, boolean bulletTime, ISegmentInputProgressCallback callback) {
        this(videoPath, gyroCalculation, bulletTime, callback, 0);
    }

    /**
     * defaultSmoothWeight is passed on as the footage filter's minimum time step, where 0 selects
     * the default step.
     */
    public BidirectionalGyroStabilizerDecoder(String videoPath, int gyroCalculation, boolean bulletTime, ISegmentInputProgressCallback callback, double defaultSmoothWeight) {
        this.videoPath = videoPath;
        this.progressCallback = callback;
        this.isBulletTime = bulletTime;
        Log.i("BiGyroStabilizerDecoder", " BidirectionalGyroStabilizerDecoder mIsBulletTime " + isBulletTime);

        long startTime;

        // 获取陀螺数据文件
        ARObject arObject = ARObject.create(videoPath);
        // With no ARObject the decoder is left without a stabilizer or gyro data.
        if (arObject == null) {
            return;
        }

        // 判断当前线程是否是UI线程或是本地视频
        if(!arObject.isLocalFile() && isMainThread()) {
            // A non-local file opened on the main thread is not parsed here, because the parsing
            // below runs through the synchronous syncParse calls.
            return;
        }

        // 解析额外数据文件
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }

        // 解析陀螺数据
        if (arObject.hasVideoGyroData()) {
            // The apply flag, offset and data type must be read before calculateGyroData, since it
            // picks the data version from gyroDataType and initGyroTimestamps only overrides a
            // zero timeOffset.
            isDefaultApplied = arObject.isVideoGyroApply();
            timeOffset = arObject.getVideoGyroTimeOffset();
            gyroDataType = arObject.getVideoGyroDataType();
            Log.i("BiGyroStabilizerDecoder", "calculate all gyro data");
            startTime = System.nanoTime();
            calculateGyroData(arObject, gyroCalculation, bulletTime, defaultSmoothWeight);
            Log.i("BiGyroStabilizerDecoder", "calculate all gyro data complete, cost " + (System.nanoTime() - startTime)/1e6 + " ms");
        } else {
            hasGyroData = false;
            Log.i("BiGyroStabilizerDecoder", "no gyro data");
        }
    }

    protected long getFirstGyroTimestamp() {
        return firstGyroTimestamp;
    }

    /**
     * Idempotent through isReleased; called from finalize.
     */
    private void release() {
        if (isReleased) return;
        isReleased = true;
        if (stabilizer != null) {
            stabilizer.release();
            stabilizer = null;
        }
    }

    /**
     * Runs on the first parsed block or on the full list, depending on the input mode; with a null
     * or empty list it changes nothing.
     */
    private void initGyroTimestamps(List<GyroInfo> gyroInfos, String cameraType) {
        if (gyroInfos == null || gyroInfos.isEmpty()) return;

        // For ONE and EVO sources a zero file offset is replaced by the first gyro timestamp, so
        // frame times are measured from the start of the gyro stream.
        if ("Insta360 ONE".equals(cameraType)
                || MetaUtil.isWorkOfOne2(videoPath)
                || "Insta360 EVO".equals(cameraType)
                || MetaUtil.isWorkOfEVO(videoPath)) {
            if (timeOffset == 0 && !gyroInfos.isEmpty()) {
                timeOffset = gyroInfos.get(0).getTimestamp();
                Log.i("BiGyroStabilizerDecoder", "Camera type Insta360 ONE, use first gyro timestamp as time offset: " + timeOffset);
            }
        }

        firstGyroTimestamp = gyroInfos.get(0).getTimestamp();
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * 计算视频帧对应的转子矩阵
     *
     * @param ptsUs 视频帧时间(微妙)
     * @return 返回4x4转子矩阵
     */
    @Override
    public float[] getMatrix(long ptsUs, boolean isPortrait) {

        if (!isForceApplied && !isDefaultApplied) return null;

        if(!hasGyroData)
            return null;

        // A cache hit returns a copy, so callers cannot alter the cached matrix.
        if(ptsUs == lastPtsUs && cachedMatrix != null) return cachedMatrix.clone();
        // The gyro time is divided by 1000 to match the stabilizer input times, which are gyro
        // timestamps divided by 1e3.
        float[] result = computeMatrix(ptsUsToGyroTimestamp(ptsUs) / 1000.0);
        if(result == null) {
            Log.w("BiGyroStabilizerDecoder", "no matrix at ptsUs: " + ptsUs);
            return null;
        }

        // lastPtsUs is updated only after a matrix is produced.
        lastPtsUs = ptsUs;

        if(cachedMatrix == null)
            cachedMatrix = new float[16];

        // The fresh array goes to the caller and a copy stays in the cache, so later edits by the
        // caller do not reach the cache.
        System.arraycopy(result, 0, cachedMatrix, 0, result.length);
        return result;
    }

    /**
     * 计算视频帧对应的平滑四元数
     *
     * @param ptsUs 视频帧时间(微妙)
     * @return 返回四元数结果
     */
    public double[] getQuaternion(long ptsUs, boolean isPortrait) {
        if (!isForceApplied && !isDefaultApplied) return null;

        if(!hasGyroData)
            return null;

        // On a miss the cache array itself is filled and returned, so the caller's array is
        // overwritten by the next call with a different frame time.
        if(ptsUs == lastQuaternionPtsUs && cachedQuaternion != null) return cachedQuaternion.clone();
        if(cachedQuaternion == null)
            cachedQuaternion = new double[4];
        double sampleTime = ptsUsToGyroTimestamp(ptsUs) / 1000.0;
        stabilizer.getSmoothedQuaternion(cachedQuaternion, sampleTime);
        lastQuaternionPtsUs = ptsUs;
        return cachedQuaternion;
    }

    /**
     * 计算视频帧对应的画面四元数
     *
     * @param ptsUs 视频帧时间(微妙)
     * @return 返回四元数结果
     */
    public double[] getFootageQuaternion(long ptsUs) {
        // footageFilter exists only when calculateGyroData ran to its end; the empty-data and
        // interrupted paths return before creating it. Unlike the other getters, this one ignores
        // the apply flags and allocates a new array on each call.
        if (footageFilter == null) return null;
        double[] q = new double[4];
        double sampleTime = ptsUsToGyroTimestamp(ptsUs) / 1000.0;
        if (isBulletTime) {
            stabilizer.getSmoothedQuaternionOneXBullet(q, sampleTime);
        } else {
            footageFilter.getSmoothedRotation(q, sampleTime);
        }

        return q;
    }

    @Override
    public boolean isDefaultApplyed() {
        return isDefaultApplied;
    }

    /**
     * 强制标记当前视频需要应用陀螺
     *
     * @param isApply true 强制应用陀螺, false 就应用文件中的配置
     */
    @Override
    public void forceApply(boolean isApply) {

        Log.i("BiGyroStabilizerDecoder", "forceApply: " + isApply);

        // Without gyro data the request is ignored, so isForceApplied stays false.
        if (!hasGyroData) {
            Log.w("BiGyroStabilizerDecoder", "no gyro data");
            return;
        }

        isForceApplied = isApply;
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Chooses a data version from the source type and an input mode from type (bullet time forces
     * mode 1), loads the samples into a new stabilizer, then builds the footage filter. The
     * isBulletTime parameter and the field hold the same value, because the constructor sets the
     * field before this call.
     */
    private void calculateGyroData(final ARObject arObject, int type, final boolean isBulletTime, final double minTimeStep) {

        // The first matching check wins; nano data and unrecognized types both get version 1.
        int gyro_data_version;
        if (MetaUtil.isVideoOfOne(videoPath)) {
            gyro_data_version = 0;
        } else if (MetaUtil.isWorkOfOne2(videoPath)) {
            gyro_data_version = 16;
        } else if (MetaUtil.isWorkOfEVOPano(videoPath)) {
            gyro_data_version = 9;
        } else if (MetaUtil.isWorkOfEVO3D(videoPath)) {
            gyro_data_version = 10;
        } else if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
            gyro_data_version = 2;
        } else if (gyroDataType == PBGyroDataType.PBGyroDataType_nano.getValue()) {
            gyro_data_version = 1;
        } else {
            gyro_data_version = 1;
        }
        Log.i("BiGyroStabilizerDecoder", "gyro data type: " + gyro_data_version);

        // Single-sided only for ONE2 or EVO footage at 100 fps; this flag controls the backward
        // pass in mode 0 and is passed to the batch call in mode 1.
        boolean isDoubleSided = true;
        if ((MetaUtil.isWorkOfOne2(videoPath) || MetaUtil.isWorkOfEVO(videoPath)) && MetaUtil.is100fpsVideo(videoPath)) {
            isDoubleSided = false;
        }

        if (this.isBulletTime) {
            type = 1;
        }

        // Mode 2 streams blocks into the stabilizer as they are parsed and keeps one sample in
        // four; the second constructor argument differs for bullet time.
        if (type == 2) {
            if (isBulletTime) {
                stabilizer = new GyroStabilizer(gyro_data_version, 10);
            } else {
                stabilizer = new GyroStabilizer(gyro_data_version, 6);
            }
            // Single-element arrays let the anonymous callback update counters that persist across
            // blocks.
            final int[] block_index = { 0 };
            final int[] gyro_index = { 0 };
            arObject.syncParseVideoGyroData(new ARObject.ParseVideoGyroDataCallback() {
                @Override
                public boolean result(ByteString byteString, int current, int total) {
                    List<GyroInfo> gyros = PBUtils.toGyroInfoList(byteString);
                    // block_index is still zero on any callback before the first non-empty block,
                    // so an empty first block makes this setup run again on the next block and can
                    // switch hasGyroData to true.
                    if (block_index[0] == 0) {
                        stabilizer.setCacheSize(arObject.getVideoGyroCount());
                        stabilizer.setAccelFilterWin(150);
                        hasGyroData = gyros != null && !gyros.isEmpty();
                        initGyroTimestamps(gyros, arObject.getCameraType());
                    }
                    if (!hasGyroData || (gyros == null) || gyros.isEmpty()) {
                        Log.e("BiGyroStabilizerDecoder", "no gyro data");
                        return true;
                    }
                    double[] accel_data = new double[3];
                    double[] gyro_data = new double[3];
                    for (int i = 0; i < gyros.size(); i++) {
                        // The interrupt check runs once per sample; after the parse ends,
                        // endGyroDataBlock is still called on whatever was fed.
                        if (progressCallback != null && progressCallback.onInterruptInput()) {
                            return false;
                        }
                        gyro_index[0]++;
                        // 每4个陀螺数据取1个
                        if ((gyro_index[0] - 1) % 4 != 0) {
                            continue;
                        }
                        GyroInfo info = gyros.get(i);

                        accel_data[0] = info.getGravity_x();
                        accel_data[1] = info.getGravity_y();
                        accel_data[2] = info.getGravity_z();

                        gyro_data[0] = info.getRotation_x();
                        gyro_data[1] = info.getRotation_y();
                        gyro_data[2] = info.getRotation_z();
                        double timeMS = (double)info.getTimestamp() / 1e3;
                        stabilizer.inputGyroDataBlock(accel_data, gyro_data, timeMS, false);
                    }
                    // Taken from the block's last sample even when that sample was skipped by
                    // decimation.
                    lastGyroTimestamp = gyros.get(gyros.size() - 1).getTimestamp();
                    block_index[0] += gyros.size();
                    if (progressCallback != null) {
                        progressCallback.onProgressChanged(current, total, 0);
                    }
                    return true;
                }
            });
            stabilizer.endGyroDataBlock();
        } else if (type == 1) {
            if (isBulletTime) {
                stabilizer = new GyroStabilizer(gyro_data_version, 10);
            } else {
                stabilizer = new GyroStabilizer(gyro_data_version, 8);
            }
            final int[] size = { 0 } ;
            hasGyroData = false;
            final GyroStabilizer.GyroData[][] batchHolder  = new GyroStabilizer.GyroData[1][];
            arObject.syncParseVideoGyroData(new ARObject.ParseVideoGyroDataCallback() {
                @Override
                public boolean result(ByteString byteString, int current, int total) {
                    List<GyroInfo> datas = PBUtils.toGyroInfoList(byteString);
                    if (size[0] == 0) {
                        stabilizer.setCacheSize(arObject.getVideoGyroCount());
                        stabilizer.setAccelFilterWin(150);
                        batchHolder[0] = new GyroStabilizer.GyroData[arObject.getVideoGyroCount()];
                        hasGyroData = datas != null && !datas.isEmpty();
                        initGyroTimestamps(datas, arObject.getCameraType());
                    }
                    if (datas != null && !datas.isEmpty()) {
                        GyroStabilizer.GyroData[] batch = batchHolder[0];
                        for (GyroInfo info : datas) {
                            GyroStabilizer.GyroData data = new GyroStabilizer.GyroData();
                            data.setAccel(new double[] {info.getGravity_x(), info.getGravity_y(), info.getGravity_z()});
                            data.setGyro(new double[] {info.getRotation_x(), info.getRotation_y(), info.getRotation_z()});
                            data.setTimestamp((double) info.getTimestamp() / 1e3);
                            // Samples beyond the declared gyro count are dropped.
                            if (size[0] < batch.length) {
                                batch[size[0]] = data;
                                size[0]++;
                            } else {
                                break;
                            }
                        }
                        // Set from the block's last sample even if the array filled up part-way
                        // through the block.
                        lastGyroTimestamp = datas.get(datas.size() - 1).getTimestamp();
                    }

                    if (progressCallback != null) {
                        progressCallback.onProgressChanged(current, total, 0);
                        // Progress is reported before the interrupt check, unlike mode 2.
                        if (progressCallback.onInterruptInput()) {
                            return false;
                        }
                    }

                    return true;
                }
            });
            // Trims the array to the samples actually stored.
            if (size[0] < batchHolder[0].length) { batchHolder[0] = Arrays.copyOf(batchHolder[0], size[0]); }
            // With no samples stored this returns before the time-lapse data and footage filter
            // are set up, so getFootageQuaternion returns null.
            if (batchHolder.length < 1 || batchHolder[0].length < 1) { return; }
            stabilizer.inputGyroDataBatch(batchHolder[0], isDoubleSided);
        } else if (type == 0) {
            Log.d("BiGyroStabilizerDecoder", "start load gyro ");
            final List<GyroInfo> gyroList = new ArrayList<>();
            arObject.syncParseVideoGyroData(new ARObject.ParseVideoGyroDataCallback() {
                @Override
                public boolean result(ByteString byteString, int current, int total) {
                    List<GyroInfo> gyros = PBUtils.toGyroInfoList(byteString);
                    if (gyros != null && !gyros.isEmpty()) {
                        gyroList.addAll(gyros);
                    }
                    if (progressCallback != null && progressCallback.onInterruptInput()) {
                        return false;
                    }
                    return true;
                }
            });
            if (gyroList.isEmpty()) {
                Log.e("BiGyroStabilizerDecoder", "no gyro data");
                hasGyroData = false;
                return;
            }
            // Here the timestamps come from the complete list instead of the first block.
            initGyroTimestamps(gyroList, arObject.getCameraType());
            int gyroCount = gyroList.size();
            hasGyroData = true;
            if (isBulletTime) {
                stabilizer = new GyroStabilizer(gyro_data_version, 10);
            } else {
                stabilizer = new GyroStabilizer(gyro_data_version, 6);
            }
            stabilizer.setCacheSize(gyroCount);
            double[] accel_data = new double[3];
            double[] gyro_data = new double[3];
            double timeMS = 0;
            Log.d("BiGyroStabilizerDecoder", "start input gyro");
            for (int i = 0; i < gyroCount; i++) {
                GyroInfo info = gyroList.get(i);

                accel_data[0] = info.getGravity_x();
                accel_data[1] = info.getGravity_y();
                accel_data[2] = info.getGravity_z();

                gyro_data[0] = info.getRotation_x();
                gyro_data[1] = info.getRotation_y();
                gyro_data[2] = info.getRotation_z();
                // Air data has x and z negated for both accel and gyro. Only this type applies the
                // flip, in both passes.
                if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                    accel_data[0] = - accel_data[0];
                    accel_data[2] = - accel_data[2];

                    gyro_data[0] = - gyro_data[0];
                    gyro_data[2] = - gyro_data[2];
                }
                timeMS = (double) info.getTimestamp() / 1e3;
                stabilizer.inputGyroData(accel_data, gyro_data, timeMS);
                if (progressCallback != null) {
                    if ((i % 500) == 0) {
                        // When double-sided, each pass fills half of the progress scale: with 2000
                        // samples the forward report at i=1000 gives 500, and the backward report
                        // at i=0 gives 2000.
                        progressCallback.onProgressChanged(isDoubleSided ? (i / 2) : i, gyroCount, 1);
                        if (progressCallback.onInterruptInput()) {
                            // An interrupt returns before the time-lapse data and footage filter
                            // are set up.
                            return;
                        }
                    }
                }
            }
            lastGyroTimestamp = gyroList.get(gyroList.size() - 1).getTimestamp();
            Log.d("BiGyroStabilizerDecoder", "start input reverse gyro");
            if (isDoubleSided) {
                for (int i = gyroCount - 1; i >= 0; i--) {
                    GyroInfo info = gyroList.get(i);

                    accel_data[0] = info.getGravity_x();
                    accel_data[1] = info.getGravity_y();
                    accel_data[2] = info.getGravity_z();

                    gyro_data[0] = info.getRotation_x();
                    gyro_data[1] = info.getRotation_y();
                    gyro_data[2] = info.getRotation_z();
                    if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                        accel_data[0] = - accel_data[0];
                        accel_data[2] = - accel_data[2];

                        gyro_data[0] = - gyro_data[0];
                        gyro_data[2] = - gyro_data[2];
                    }
                    timeMS = (double) info.getTimestamp() / 1e3;
                    stabilizer.inputGyroDataBackward(accel_data, gyro_data, timeMS);
                    if (progressCallback != null) {
                        if ((i % 500) == 0) {
                            progressCallback.onProgressChanged(gyroCount - (i / 2), gyroCount, 1);
                            if (progressCallback.onInterruptInput()) {
                                return;
                            }
                        }
                    }
                }
            }
            Log.d("BiGyroStabilizerDecoder", "start input gyro finish");
        } else {
            Log.e("BiGyroStabilizerDecoder", "input type is unSupport");
        }

        // Runs for every mode that reaches this point, including the unsupported one.
        parseTimeLapseData(arObject);

        footageFilter = new FootageMotionFilterFIR();
        double timeStep = 0.015;
        // A nonzero minTimeStep replaces the 0.015 default.
        if (minTimeStep != 0.0) {
            timeStep = minTimeStep;
        }
        footageFilter.setMinTimeStep(timeStep);
        // The EVO 3D check comes first, so it wins over bullet time.
        if (MetaUtil.isWorkOfEVO3D(videoPath)) {
            footageFilter.setFootageType(2);
        } else if (isBulletTime) {
            footageFilter.setFootageType(5);
        } else {
            footageFilter.setFootageType(1);
        }
        double[] quaternion = new double[4];
        double sampleTime;
        // Uses the same timebase as the stabilizer input. The division keeps the remainder. For
        // example, first 2,000,500 and last 12,000,500 give 2000.5 to 12000.5, about 666,667
        // steps at 0.015.
        double timeEnd = lastGyroTimestamp / 1e3d;
        double timeStart = firstGyroTimestamp / 1e3d;

        // Feeds a smoothed quaternion at each step from the first gyro time up to, but not
        // including, the last; commit is called once after the whole range.
        for (sampleTime = timeStart; sampleTime < timeEnd; sampleTime += timeStep) {
            stabilizer.getSmoothedQuaternion(quaternion, sampleTime);
            footageFilter.feed(quaternion, sampleTime);
        }
        footageFilter.commit();
    }

    /**
     * Always returns a new array, while the 3x3 buffer it goes through is shared.
     */
    private float[] computeMatrix(double timeMs) {
        stabilizer.getSmoothedMatrix(rotationMatrix, timeMs);
        float[] matrix = new float[16];
        toMatrix4x4(rotationMatrix, matrix);
        return matrix;
    }

    private void parseTimeLapseData(ARObject arObject) {
        if (arObject.hasTimeLapseData()) {
            // timeLapseList stays null when the file has no time-lapse data, which turns
            // timeLapsePtsFilter into a pass-through.
            timeLapseList = PBUtils.toTimeLapseData(arObject.syncParseTimeLapseData());
        }
    }

    protected long ptsUsToGyroTimestamp(long ptsUs) {
        // The estimator is created on first use.
        if (timeCorrector == null) {
            timeCorrector = new ExposureTimeEstimator(videoPath);
        }
        // 视频帧时间(微秒)转换为陀螺时间戳(毫秒): 加上时间偏移和偏置, 减去修正值的一半
        return timeOffset + ptsUs / 1_000 + mGyroBiasTimeMs - (timeCorrector.estimateExposureTimeMs(ptsUs / 1_000) / 2);
    }

    protected long timeLapsePtsFilter(long ptsUs) {
        // 如果是延时摄影 需要对pts做时间戳校正
        if (timeLapseList != null && !timeLapseList.isEmpty()) {
            // Shifts the time by the gap between the offset and the first time-lapse timestamp,
            // then picks an entry by dividing the milliseconds by 33.3666… and rounding up from
            // .9.
            ptsUs += (timeOffset - timeLapseList.get(0)) * 1000;
            // For example, with offset 5000, first entry 5000 and ptsUs 100,000: 100 / 33.3667 ≈
            // 2.997, plus 0.1 truncates to index 3.
            int index = (int)((ptsUs / 1000) / 33.36666666666667 + 0.1);
            if (index >= 0 && index < timeLapseList.size()) {
                return (timeLapseList.get(index) - timeOffset) * 1000;
            }
            Log.e("BiGyroStabilizerDecoder", "index error ! bigger than timeLapseList size");
        }
        // An out-of-range index returns the shifted time, not the value passed in.
        return ptsUs;
    }

    protected long getTimeOffsetMs() {
        return timeOffset;
    }

    /**
     * 调整陀螺时间(用于画面不同步的补偿), >0往后移动, <0往前移动
     *
     * @return 返回调整值, 单位:毫秒
     */
    protected int getGyroBiasTimeMs() {
        return mGyroBiasTimeMs;
    }

    private void toMatrix4x4(double[] mat3x3, float[] mat4x4) {
        MatrixUtil.matrix3x3To4x4(mat3x3, mat4x4);
    }
}
