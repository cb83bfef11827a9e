/*
 * Collects the settings of one photo export through setters that only store their argument, in
 * package-private fields that ExportManager in the same package reads directly. The photo path
 * uses only the input and output paths, the size, the quality and the panorama-mark flag. Fields
 * never set keep Java defaults (null, 0, false), and the export treats those as keep the decoded
 * size and use its default quality.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import org.rajawali3d.math.Matrix4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A photo export: the input photo rendered in a projection and view to an output photo of a
 * size and JPEG quality, with the processing and metadata the player applies.
 */
public class Request {

    /**
     * A null path makes the export fail with ERROR_INPUT before anything is written.
     */
    String mInput;
    String mOutput;
    /**
     * The photo is scaled only when both width and height are above 0 and the decoded size
     * differs: a 4000x2000 input with 2000x1000 asked is scaled, while width 2000 with height 0
     * keeps 4000x2000.
     */
    int mWidth;
    int mHeight;
    boolean mForegroundTask;
    boolean mFragmentFormat;
    String mNotificationTitle;
    String mNotificationContent;
    int mBitrate;
    int mGyroInputMode;
    CropRect mCropRect;
    Matrix4 mPreMatrix;
    Matrix4 mPostMatrix;
    boolean mRmPurple;
    StickerInfo mSticker;
    boolean mWaterProofOptimize;
    int mColor;
    double mFov;
    double mDistance;
    /**
     * Values above 100 are capped at 100, and 0 or less falls back to 95 for the JPEG encoder.
     */
    int mQuality;
    boolean mBatchProcesses;
    /**
     * When true the panorama mark is written after the JPEG, and a nonzero result from that step
     * turns into ERROR_OUTPUT.
     */
    boolean mNeedPanoInfo;
    String mOffset;
    float mSeekPosition;
    final int mImageModeType;
    /**
     * Filled by setExtraGPUImageFilter, which appends rather than replaces.
     */
    final List<GPUImageFilter> mExtraFilters = new ArrayList<>();
    final Map<String, Object> mMetadata = new HashMap<>();

    /**
     * imageModeType: how the output picture is projected (the player's image modes).
     */
    public Request(int imageModeType) {
        mImageModeType = imageModeType;
    }

    public void setInput(String value) {
        mInput = value;
    }

    public void setOutput(String value) {
        mOutput = value;
    }

    public void setWidth(int value) {
        mWidth = value;
    }

    public void setHeight(int value) {
        mHeight = value;
    }

    public void setForegroundTask(boolean value) {
        mForegroundTask = value;
    }

    public void setFragmentFormat(boolean value) {
        mFragmentFormat = value;
    }

    public void setNotificationTitle(String value) {
        mNotificationTitle = value;
    }

    public void setNotificationContent(String value) {
        mNotificationContent = value;
    }

    public void setBitrate(int value) {
        mBitrate = value;
    }

    public void setGyroInputMode(int value) {
        mGyroInputMode = value;
    }

    public void setCropRect(CropRect value) {
        mCropRect = value;
    }

    public void setPreMatrix(Matrix4 value) {
        mPreMatrix = value;
    }

    public void setPostMatrix(Matrix4 value) {
        mPostMatrix = value;
    }

    public void setRmPurple(boolean value) {
        mRmPurple = value;
    }

    public void setSticker(StickerInfo value) {
        mSticker = value;
    }

    public void setWaterProofOptimize(boolean value) {
        mWaterProofOptimize = value;
    }

    public void setColor(int value) {
        mColor = value;
    }

    public void setFov(double value) {
        mFov = value;
    }

    public void setDistance(double value) {
        mDistance = value;
    }

    public void setQuality(int value) {
        mQuality = value;
    }

    public void setBatchProcesses(boolean value) {
        mBatchProcesses = value;
    }

    public void setNeedPanoInfo(boolean value) {
        mNeedPanoInfo = value;
    }

    public void setOffset(String value) {
        mOffset = value;
    }

    public void setSeekPosition(float value) {
        mSeekPosition = value;
    }

    /**
     * Each call adds one more filter; passing the same filter twice adds it twice.
     */
    public void setExtraGPUImageFilter(GPUImageFilter filter) {
        mExtraFilters.add(filter);
    }

    /**
     * Both overloads share one map, so a later call with the same key replaces the earlier value,
     * whichever type it had.
     */
    public void setMetadata(String key, String value) {
        mMetadata.put(key, value);
    }

    public void setMetadata(String key, Gps value) {
        mMetadata.put(key, value);
    }
}
