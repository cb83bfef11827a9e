/*
 * Holds the settings of one video export, filled only through the nested Builder: each setter
 * writes one package-private field and returns the Builder, and build hands back the object.
 * ExportManager in this package reads sourceItem when it reports an export, naming the first entry
 * of its fileUrl in the error message, or nothing when sourceItem is null. Settings never set keep
 * Java defaults: null references, 0 numbers and false flags.
 */
package com.melsatra.insta360.export2;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.arvmedia.MediaItem;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a video export renders: the source clip (source type 0: a panorama video, 1: a clip cut
 * from one), the output file and its encoding, the view and its recorded path, stabilization,
 * dashboard overlay, music, filters and watermark, and the metadata written into the file.
 */
public class ExportParam {

    /**
     * May be left null; the export's error message then names no file.
     */
    MediaItem sourceItem;
    /**
     * The Builder stores any int here unchanged; nothing limits it to the two listed source types.
     */
    int sourceType;
    boolean isPanoOutPut;
    boolean isRSCEnable;
    boolean isDirectionalEnable;
    boolean isApplyGyroStabilizer;
    boolean removePurple;
    boolean drifferOptimize;
    StickerInfo stickerInfo;
    /**
     * Stored as the caller's list itself, so later changes to that list show up in this param.
     */
    List<PlayState> playStates;
    CropRect cropRect;
    String outputUrl;
    /**
     * Width, height and bitrate are stored as given, with no check that they are positive.
     */
    int width;
    int height;
    int bitrate;
    /**
     * Held apart from the two fractional-rate flags below; the Builder sets each of the three
     * independently, so both flags can be true together.
     */
    int fps;
    boolean isFragmentFormat;
    double fov;
    double distance;
    long videoMediaDuration;
    int biasTimsMs;
    float sweepTimeMs;
    boolean openMotionBlur;
    boolean waterProofOptimize;
    boolean exportFps29p97;
    boolean exportFps23p98;
    int gyroInputType;
    /**
     * Each dashboard item has its own flag, set independently of the GPS list and start time
     * below.
     */
    boolean dashBoardSpeedEnable;
    boolean dashBoardElevationEnable;
    boolean dashBoardDirectionEnable;
    boolean dashBoardDistanceEnable;
    boolean dashBoardSlopeEnable;
    boolean dashBoardTrackEnable;
    String dashboardElevationTitleText;
    String dashboardSlopeTitleText;
    boolean dashBoardUseInternationalUnitSystem;
    /**
     * Kept as the caller's list, not copied, like playStates.
     */
    List<GpsData> dashBoardGpsDataList;
    long dashBoardGpsStartTime;
    long bgmOffset;
    String bgmUrl;
    float bgmWeight;
    long bgmDuration;
    /**
     * Filters are kept as the given instances, so one filter object set on two params is shared by
     * both.
     */
    GPUImageFilter lutFilter;
    GPUImageFilter styleFilter;
    BeautifyTypeFilter beautyFilter;
    GPUImageSourceOverBlendFilter waterMarkFilter;
    CropRect waterMarkRect;
    int waterMarkResId;
    /**
     * Created with each param and filled only by addMeteData; being final it is never replaced,
     * only added to.
     */
    final Map<String, Object> metaData = new HashMap<>();

    /**
     * Each Builder owns exactly one ExportParam, created with the Builder, and every setter writes
     * straight into it; build does no checking or defaulting.
     */
    public static class Builder {

        private final ExportParam mParam = new ExportParam();

        public Builder(Context context) {
        }

        /**
         * Setters return this so calls chain; setting the same field twice keeps the last value.
         */
        public Builder setSourceItem(MediaItem value) {
            mParam.sourceItem = value;
            return this;
        }

        public Builder setSourceType(int value) {
            mParam.sourceType = value;
            return this;
        }

        public Builder setIsPanoOutPut(boolean value) {
            mParam.isPanoOutPut = value;
            return this;
        }

        public Builder setIsRSCEnable(boolean value) {
            mParam.isRSCEnable = value;
            return this;
        }

        public Builder setIsDirectionalEnable(boolean value) {
            mParam.isDirectionalEnable = value;
            return this;
        }

        public Builder setIsApplyGyroStabilizer(boolean value) {
            mParam.isApplyGyroStabilizer = value;
            return this;
        }

        public Builder setRemovePurple(boolean value) {
            mParam.removePurple = value;
            return this;
        }

        public Builder setDrifferOptimize(boolean value) {
            mParam.drifferOptimize = value;
            return this;
        }

        public Builder setStickerInfo(StickerInfo value) {
            mParam.stickerInfo = value;
            return this;
        }

        public Builder setPlayStates(List<PlayState> value) {
            mParam.playStates = value;
            return this;
        }

        public Builder setCropRect(CropRect value) {
            mParam.cropRect = value;
            return this;
        }

        public Builder setOutputUrl(String value) {
            mParam.outputUrl = value;
            return this;
        }

        public Builder setWidth(int value) {
            mParam.width = value;
            return this;
        }

        public Builder setHeight(int value) {
            mParam.height = value;
            return this;
        }

        public Builder setBitrate(int value) {
            mParam.bitrate = value;
            return this;
        }

        public Builder setFps(int value) {
            mParam.fps = value;
            return this;
        }

        public Builder setIsFragmentFormat(boolean value) {
            mParam.isFragmentFormat = value;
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

        public Builder setVideoMediaDuration(long value) {
            mParam.videoMediaDuration = value;
            return this;
        }

        public Builder setBiasTimsMs(int value) {
            mParam.biasTimsMs = value;
            return this;
        }

        public Builder setSweepTimeMs(float value) {
            mParam.sweepTimeMs = value;
            return this;
        }

        public Builder setOpenMotionBlur(boolean value) {
            mParam.openMotionBlur = value;
            return this;
        }

        public Builder setWaterProofOptimize(boolean value) {
            mParam.waterProofOptimize = value;
            return this;
        }

        public Builder setExportFps29p97(boolean value) {
            mParam.exportFps29p97 = value;
            return this;
        }

        public Builder setExportFps23p98(boolean value) {
            mParam.exportFps23p98 = value;
            return this;
        }

        public Builder setGyroInputType(int value) {
            mParam.gyroInputType = value;
            return this;
        }

        public Builder setDashBoardSpeedEnable(boolean value) {
            mParam.dashBoardSpeedEnable = value;
            return this;
        }

        public Builder setDashBoardElevationEnable(boolean value) {
            mParam.dashBoardElevationEnable = value;
            return this;
        }

        public Builder setDashBoardDirectionEnable(boolean value) {
            mParam.dashBoardDirectionEnable = value;
            return this;
        }

        public Builder setDashBoardDistanceEnable(boolean value) {
            mParam.dashBoardDistanceEnable = value;
            return this;
        }

        public Builder setDashBoardSlopeEnable(boolean value) {
            mParam.dashBoardSlopeEnable = value;
            return this;
        }

        public Builder setDashBoardTrackEnable(boolean value) {
            mParam.dashBoardTrackEnable = value;
            return this;
        }

        public Builder setDashboardElevationTitleText(String value) {
            mParam.dashboardElevationTitleText = value;
            return this;
        }

        public Builder setDashboardSlopeTitleText(String value) {
            mParam.dashboardSlopeTitleText = value;
            return this;
        }

        public Builder setDashBoardUseInternationalUnitSystem(boolean value) {
            mParam.dashBoardUseInternationalUnitSystem = value;
            return this;
        }

        public Builder setDashBoardGpsDataList(List<GpsData> value) {
            mParam.dashBoardGpsDataList = value;
            return this;
        }

        public Builder setDashBoardGpsStartTime(long value) {
            mParam.dashBoardGpsStartTime = value;
            return this;
        }

        public Builder setBgmOffset(long value) {
            mParam.bgmOffset = value;
            return this;
        }

        public Builder setBgmUrl(String value) {
            mParam.bgmUrl = value;
            return this;
        }

        public Builder setBgmWeight(float value) {
            mParam.bgmWeight = value;
            return this;
        }

        public Builder setBgmDuration(long value) {
            mParam.bgmDuration = value;
            return this;
        }

        public Builder setLutFilter(GPUImageFilter value) {
            mParam.lutFilter = value;
            return this;
        }

        public Builder setStyleFilter(GPUImageFilter value) {
            mParam.styleFilter = value;
            return this;
        }

        public Builder setBeautyFilter(BeautifyTypeFilter value) {
            mParam.beautyFilter = value;
            return this;
        }

        public Builder setWaterMarkFilter(GPUImageSourceOverBlendFilter value) {
            mParam.waterMarkFilter = value;
            return this;
        }

        public Builder setWaterMarkRect(CropRect value) {
            mParam.waterMarkRect = value;
            return this;
        }

        public Builder setWaterMarkResId(int value) {
            mParam.waterMarkResId = value;
            return this;
        }

        /**
         * Adding a key again replaces its value; values of any type are accepted, and the HashMap
         * also takes null keys and values.
         */
        public Builder addMeteData(String key, Object value) {
            mParam.metaData.put(key, value);
            return this;
        }

        /**
         * Returns the Builder's own instance, not a copy: calling build twice yields the same
         * object, and a setter called after build changes a param already handed out, so one
         * Builder serves one export.
         */
        public ExportParam build() {
            return mParam;
        }
    }
}
