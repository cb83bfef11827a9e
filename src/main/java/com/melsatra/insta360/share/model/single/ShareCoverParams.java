package com.melsatra.insta360.share.model.single;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

import java.io.Serializable;

/**
 * The custom cover picked in ShareCoverActivity: the exported frame, the preview ratio it was
 * taken at, and the view (fov, distance, gesture matrix and rotation, video position) that
 * ShareEditActivity restores and the cover export renders.
 */
public class ShareCoverParams implements Serializable {
    public String mCoverSourcePath;
    public int mRatioWidth;
    public int mRatioHeight;
    public double mFov;
    public double mDistance;
    public Matrix4 mExtraMatrix;
    public Quaternion mQuaternion;
    public int mSeekPosition;

    @Override
    public String toString() {
        return "ShareCoverParams{" +
                "mCoverSourcePath='" + mCoverSourcePath + '\'' +
                ", mRatioWidth=" + mRatioWidth +
                ", mRatioHeight=" + mRatioHeight +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mQuaternion=" + mQuaternion +
                ", mSeekPosition=" + mSeekPosition +
                '}';
    }
}
