/*
 * Holds the settings of one thumbnail export. They are filled through the nested Builder and then
 * read back through getters; ThumbExportManager, for instance, puts getTimeStamp into its error
 * text. The Builder writes straight into one ThumbExportParam that it creates up front. The three
 * filter setters each append a FilterParam instead of replacing one. Any field that no setter
 * touched keeps its Java default: null, 0, 0.0 or false.
 */
package com.melsatra.insta360.export2.thumb;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.export2.render.FilterParam;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

import java.util.ArrayList;
import java.util.List;

/**
 * What a thumbnail export renders: the input, the frame time (ms), the output file and size, the
 * view (fov, distance, view mode), the stabilization and stitching, and the filter passes.
 */
public class ThumbExportParam {

    /**
     * Holds several input paths, kept exactly as given; a null array stays null.
     */
    private String[] inputUrl;
    private int timeStamp;
    private String outputUrl;
    private int targetH;
    private int targetW;
    private double fov;
    private double distance;
    private boolean needGyro;
    private boolean needStitch;
    private boolean panaSource;
    private boolean panoOutPut;
    private int strategyType;
    private boolean waterProofOptimize;
    private boolean useSeamless;
    private int gyroInputType;
    private String offset;
    /**
     * No setter writes offset, preMatrix or initOrientation, and the fields are private, so they
     * stay null in every param the Builder builds.
     */
    private Matrix4 preMatrix;
    private Quaternion initOrientation;
    /**
     * Starts empty and only grows. The filter setters add to it in call order, so the list order
     * is the pass order.
     */
    private final List<FilterParam> filterParams = new ArrayList<>();

    public String[] getInputUrl() {
        return inputUrl;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public String getOutputUrl() {
        return outputUrl;
    }

    public int getTargetW() {
        return targetW;
    }

    public int getTargetH() {
        return targetH;
    }

    public double getFov() {
        return fov;
    }

    public double getDistance() {
        return distance;
    }

    public boolean isNeedGyro() {
        return needGyro;
    }

    public boolean isNeedStitch() {
        return needStitch;
    }

    public boolean isPanaSource() {
        return panaSource;
    }

    public boolean isPanoOutPut() {
        return panoOutPut;
    }

    public int getStrategyType() {
        return strategyType;
    }

    public boolean isWaterProofOptimize() {
        return waterProofOptimize;
    }

    public boolean useSeamless() {
        return useSeamless;
    }

    public int getGyroInputType() {
        return gyroInputType;
    }

    /**
     * The lens offset to stitch with, when the file's own should not be used; null here.
     */
    public String getOffset() {
        return offset;
    }

    /**
     * The correction to apply before the gyro; null keeps the model's own.
     */
    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    /**
     * The view the export starts from; null for the view mode's own.
     */
    public Quaternion getInitOrientation() {
        return initOrientation;
    }

    /**
     * Returns the live list, not a copy, so anything added to it through this reference changes
     * the param too.
     */
    public List<FilterParam> getFilterParams() {
        return filterParams;
    }

    /**
     * Each setter returns the same Builder, so calls chain. A later call to the same scalar setter
     * overwrites the earlier value.
     */
    public static class Builder {

        /**
         * This is the object build hands out, so every setter that writes into it also changes the
         * result.
         */
        private final ThumbExportParam mParam = new ThumbExportParam();

        public Builder setInputUrl(String[] value) {
            mParam.inputUrl = value;
            return this;
        }

        public Builder setTimeStamp(int value) {
            mParam.timeStamp = value;
            return this;
        }

        public Builder setOutputUrl(String value) {
            mParam.outputUrl = value;
            return this;
        }

        public Builder setTargetH(int value) {
            mParam.targetH = value;
            return this;
        }

        public Builder setTargetW(int value) {
            mParam.targetW = value;
            return this;
        }

        public Builder setFov(double value) {
            mParam.fov = value;
            return this;
        }

        public Builder setDistance(double value) {
            mParam.distance = value;
            return this;
        }

        public Builder setNeedGyro(boolean value) {
            mParam.needGyro = value;
            return this;
        }

        public Builder setNeedStitch(boolean value) {
            mParam.needStitch = value;
            return this;
        }

        public Builder setIsPanaSource(boolean value) {
            mParam.panaSource = value;
            return this;
        }

        public Builder setIsPanoOutPut(boolean value) {
            mParam.panoOutPut = value;
            return this;
        }

        public Builder setStrategyType(int value) {
            mParam.strategyType = value;
            return this;
        }

        public Builder setWaterProofOptimize(boolean value) {
            mParam.waterProofOptimize = value;
            return this;
        }

        public Builder setUseSeamless(boolean value) {
            mParam.useSeamless = value;
            return this;
        }

        public Builder setGyroInputType(int value) {
            mParam.gyroInputType = value;
            return this;
        }

        /**
         * Appends rather than replaces. Calling setLutFilter twice adds two passes, and a null
         * filter is still wrapped and added.
         */
        public Builder setLutFilter(GPUImageFilter filter) {
            mParam.filterParams.add(new FilterParam(filter));
            return this;
        }

        /**
         * Uses the same append as the other filter setters. For example, setLutFilter(a) then
         * setStyleFilter(b) gives the pass list [a, b].
         */
        public Builder setStyleFilter(GPUImageFilter filter) {
            mParam.filterParams.add(new FilterParam(filter));
            return this;
        }

        /**
         * The filter is stored as a plain GPUImageFilter inside a FilterParam, so nothing later
         * tells it apart from the other passes.
         */
        public Builder setBeautyFilter(BeautifyTypeFilter filter) {
            mParam.filterParams.add(new FilterParam(filter));
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setter calls made after build
         * still change the returned param.
         */
        public ThumbExportParam build() {
            return mParam;
        }
    }
}
