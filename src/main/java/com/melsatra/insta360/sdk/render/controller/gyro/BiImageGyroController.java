/*
 * Computes one smoothed orientation for a still image from the gyro samples recorded with it. The
 * samples come either from the file at the path or from the caller. They are converted into
 * acceleration, rotation and time arrays and fed through a GyroStabilizer, first forward and then
 * backward, before the smoothed quaternion is read. The result is kept in mQuaternion, which the
 * base class applies to the holders; when no data is available it stays the identity.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.os.Looper;
import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;
import com.melsatra.insta360.arutils.utils.MetaUtil;

import java.util.List;

import okio.ByteString;

import org.rajawali3d.math.Quaternion;

public class BiImageGyroController extends BaseImageGyroController {

    private static final String TAG = "BiImageGyroController";

    private GyroStabilizer mStabilizer;
    /**
     * Starts as identity, so every early return in the constructors leaves the view unrotated.
     */
    private Quaternion mQuaternion = new Quaternion();
    /**
     * Time origin that is subtracted from each sample timestamp.
     */
    private double mGyroTime;

    public BiImageGyroController(String path) {
        ARObject o = ARObject.create(path);
        // A missing file object or missing gyro data leaves mQuaternion at identity.
        if (o == null || !o.hasVideoGyroData()) {
            Log.i(TAG, "no gyro data");
            return;
        }

        ByteString gyroData = o.syncParseVideoGyroData();
        int gyroType = o.getVideoGyroDataType();

        // set gyro time
        mGyroTime = o.getFirstFrameTimestamp();

        // mGyroTime is already set at this point, even when no data follows.
        if (gyroData == null) return;

        List<GyroInfo> gyroInfos = PBUtils.toGyroInfoList(gyroData);

        long t = System.nanoTime();
        calculateAllGyroData(gyroInfos, path, gyroType);
        double cost = (System.nanoTime() - t) / 1e6;
        Log.i(TAG, "calculate all gyro data, item count: " + gyroInfos.size() + " complete, cost " + cost + " ms");

        if (gyroInfos.isEmpty()) {
            Log.i(TAG, "gyro infos empty");
            return;
        }
    }

    /**
     * Skips reading the file but still uses path to choose the stabilizer type. Null or empty data
     * returns before mGyroTime is set.
     */
    public BiImageGyroController(String path, ByteString gyroData, double gyroTime, int gyroType) {
        if (gyroData == null) return;

        List<GyroInfo> gyroInfos = PBUtils.toGyroInfoList(gyroData);
        if (gyroInfos == null || gyroInfos.isEmpty()) {
            Log.i(TAG, "gyro infos empty");
            return;
        }

        mGyroTime = gyroTime;

        calculateAllGyroData(gyroInfos, path, gyroType);
    }

    @Override
    public Quaternion getGyroQuaternion() {
        return mQuaternion;
    }

    /**
     * The camera-model checks on the path take precedence. Only when none of them match does the
     * protobuf type decide, and any type other than air gets the same value as nano.
     */
    private void calculateAllGyroData(List<GyroInfo> infos, String workPath, int protobufGyroType) {
        // stabilizer data type for the camera model that produced the work
        int gyroType;
        if (MetaUtil.isVideoOfOne(workPath)) {
            gyroType = 0;
        } else if (MetaUtil.isWorkOfOne2(workPath)) {
            gyroType = 16;
        } else if (MetaUtil.isWorkOfEVOPano(workPath)) {
            gyroType = 9;
        } else if (MetaUtil.isWorkOfEVO3D(workPath)) {
            gyroType = 10;
        } else {
            if (protobufGyroType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                gyroType = 2;
            } else if (protobufGyroType == PBGyroDataType.PBGyroDataType_nano.getValue()) {
                gyroType = 1;
            } else {
                gyroType = 1;
            }
        }

        Log.i(TAG, "gyro data type: " + gyroType);

        mStabilizer = new GyroStabilizer(gyroType, 6);

        int size = infos.size();

        double[][] accelerationArray = new double[size][3];
        double[][] gyroArray = new double[size][3];
        double[] timestampArray = new double[size];

        // The cache is sized to the full sample count before any sample is input.
        mStabilizer.setCacheSize(size);

        for (int i = 0; i < size; i++) {
            GyroInfo info = infos.get(i);

            accelerationArray[i][0] = info.getGravity_x();
            accelerationArray[i][1] = info.getGravity_y();
            accelerationArray[i][2] = info.getGravity_z();

            gyroArray[i][0] = info.getRotation_x();
            gyroArray[i][1] = info.getRotation_y();
            gyroArray[i][2] = info.getRotation_z();

            // For air data, the x and z axes of both acceleration and rotation are negated before
            // use.
            if (protobufGyroType == PBGyroDataType.PBGyroDataType_air.getValue()){
                accelerationArray[i][0] = -accelerationArray[i][0];
                accelerationArray[i][2] = -accelerationArray[i][2];
                gyroArray[i][0] = -gyroArray[i][0];
                gyroArray[i][2] = - gyroArray[i][2];
            }

            // For example, a timestamp of 5000 with mGyroTime 3000 gives 2.0.
            timestampArray[i] = (info.getTimestamp() - mGyroTime) / 1000;

            mStabilizer.inputGyroData(accelerationArray[i],
                        gyroArray[i],
                        timestampArray[i]);
        }

        // The second pass feeds the same samples from last to first, and only after the forward
        // pass has finished.
        for (int i = size - 1; i >= 0; i--) {
            mStabilizer.inputGyroDataBackward(accelerationArray[i],
                    gyroArray[i],
                    timestampArray[i]);
        }

        double[] quaternionArray = new double[4];
        mStabilizer.getSmoothedQuaternion(quaternionArray, 0);

        // The stabilizer fills x, y, z, w in that order, while Rajawali's constructor takes w
        // first, so index 3 comes first.
        mQuaternion = new Quaternion(
                quaternionArray[3],
                quaternionArray[0],
                quaternionArray[1],
                quaternionArray[2]);

        // w=0, z=1 is a half turn about the z axis; multiply composes it onto mQuaternion in
        // place.
        Quaternion quaternion = new Quaternion(
                0,
                0,
                0,
                1);
        mQuaternion.multiply(quaternion);
    }

    private boolean isMainThread() {
        // True only on the thread whose looper is the main looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
