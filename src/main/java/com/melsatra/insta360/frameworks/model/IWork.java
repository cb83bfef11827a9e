/*
 * Contract for a photo or video work, whether held locally or on a camera. It exposes identity,
 * capture metadata, URLs for playback, thumbnails and processing, filter and stabilization
 * settings, and a set of load methods. Each load method hands its result to its own nested
 * listener rather than returning it, and each has a matching isLoading query beside it. Many
 * setters return IWork so calls can be chained. Works are Serializable and Comparable to one
 * another, so they can be stored, passed around and sorted.
 */
package com.melsatra.insta360.frameworks.model;

import android.location.Location;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.rajawali3d.math.Matrix4;

/**
 * Comparable<IWork> lets lists of works be sorted directly, e.g. Collections.sort(works), with the
 * order coming from compareTo below.
 */
public interface IWork extends Serializable, Comparable<IWork> {

    void save();

    void setValid(boolean isValid);

    /**
     * 是否非全景
     */
    boolean isUnPanorama();

    /**
     * @return 123.jpg/123.insp
     */
    String getName();

    /**
     * @return 相机上的123.jpg/123.insp
     */
    String getIdenticalKey();

    long getCreationTime();

    /**
     * Setters like this return IWork so changes can be chained, e.g.
     * work.setCreationTime(t).setSerial(sn).
     */
    IWork setCreationTime(long creationTime);

    long getDurationInMs();

    long getDurationInS();

    long getSize();

    long getFirstGpsTimeStamp();

    double getGyroTimestamp();

    int getWidth();

    int getHeight();

    /**
     * for VR180
     */
    boolean isVR180();

    /**
     * for VR360
     */
    boolean isVR360();

    /**
     * 时间延时拍摄
     */
    boolean isTimeLapse();

    /**
     * 逐格拍摄
     */
    boolean isIntervalShooting();

    /**
     * @return 时间延时拍摄间隔
     */
    int getTimeLapseInterval();

    boolean is50Fps();

    boolean is100Fps();

    /**
     * 是否双路录像
     */
    boolean isDualStream();

    boolean isHDRPhoto();

    boolean isHDRPhotoOn();

    boolean isHDRVideo();

    boolean isPhoto();

    boolean isVideo();

    /**
     * Super RAW
     */
    boolean isRaw();

    /**
     * Log
     */
    boolean isLog();

    boolean is5p7K();

    boolean isLoadingThumbnail();

    boolean isLoadingExtThumbnail();

    boolean isThumbnailExist();

    boolean isLoadingExtraData();

    boolean isLoadingGyro();

    boolean isLoadingGyroSegment();

    boolean isLoadingTimeLapseTimeStamp();

    boolean isLoadingExposureTime();

    /**
     * Returns the concrete ArrayList type, while the paired setter accepts any List.
     */
    ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates();

    IWork setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates);

    float getSpeedFactor();

    boolean isLoadingGps();

    boolean hasExtraData();

    boolean isValid();

    byte[] getExtraData();

    int getFps();

    /**
     * @return 视频码率
     */
    int getBitrate();

    int getId();

    /**
     * @return 返回相机销售类型
     */
    String getCameraType();

    IWork setCameraType(String cameraType);

    /**
     * @return 相机名
     */
    String getSerial();

    IWork setSerial(String mediaSN);

    ExtraMetadata.WindowCropInfo getWindowCropInfo();

    /**
     * 是否有自拍杆
     */
    boolean hasOffset();

    boolean useCustomizedRollingShutterParams();

    /**
     * 返回16进制的自拍杆中心点
     */
    String getConvertedOriginalOffset();

    String getOffset();

    String getMediaOffset();

    IWork setMediaOffset(String mMediaOffset);

    /**
     * 用于播放的自拍杆中心点，如果原文件的自拍杆中心点用不了，则填入另一个看起来比较对的（如在小曲率上拍摄），以求得到更平滑的效果
     */
    String getOffsetForPlay();

    String getOriginalOffset();

    IWork setOffset(String offset);

    IWork setOriginalOffset(String offset);

    double getRollingShutterTime();

    /**
     * The result is handed to ILoadGyroListener.onGyroLoadFinish as a status code and raw bytes
     * rather than being returned; isLoadingGyro is the paired query.
     */
    void loadGyro(ILoadGyroListener listener);

    Matrix4 getEulerMatrix();

    /**
     * Two orientation matrices exist: the Euler one, tied to setEuler and isEulerEnabled, and this
     * auto-level one, tied to setGyroAutoEnabled and isGyroAutoEnabled.
     */
    Matrix4 getGyroAutoMatrix();

    /**
     * 有无自己写的自动校平（非euler）
     */
    boolean isGyroAutoEnabled();

    IWork setGyroAutoEnabled(boolean mapAutoEnabled);

    boolean isEulerEnabled();

    IWork setEuler(Euler euler);

    /**
     * Segmented gyro loading uses a listener that gets per-segment progress (index out of total)
     * and a finish call carrying an error string instead of bytes; inputGyroBySegment is the
     * related query.
     */
    void loadGyroSegment(ILoadGyroSegmentListener listener);

    void loadTimeLapseTimeStamp(ILoadTimeLapseTimeStampListener listener);

    /**
     * 加载毛玻璃视频缩略图
     */
    void loadExtThumbnail(ILoadExtThumbnailListener listener);

    /**
     * 加载视频缩略图
     */
    void loadThumbnail(ILoadThumbnailListener listener);

    /**
     * 加载Media的EXT数据(Serialized)
     */
    void loadExtraData(ILoadExtraDataListener listener);

    void loadExposureTime(ILoadExposureTimeListener listener);

    void loadGps(ILoadGpsListener listener);

    Gps getGps();

    IWork setGps(Location location);

    /**
     * Takes a caller-supplied list of GpsData samples instead of reading stored GPS, unlike
     * getFirstGpsTimeStamp.
     */
    long getFirstGpsTimeStampFormatted(List<GpsData> accGps);

    boolean inputGyroBySegment();

    /**
     * @return Gl Lut Filter
     */
    LutFilter getLutFilter();

    IWork setLutFilter(LutFilter lutFilter);

    /**
     * @return Gl Style Filter
     */
    StyleFilter getStyleFilter();

    IWork setStyleFilter(StyleFilter styleFilter);

    int getBeautyFilterLevel();

    IWork setBeautyFilterLevel(int beautyFilterType);

    String getFwVersion();

    IWork setFwVersion(String fwVersion);

    /**
     * @return 本地拍摄视频/照片的url，可使用File new一下
     */
    String[] getUrls();

    /**
     * @return 用于播放Media的url
     */
    String[] getUrlsForPlay();

    String[] getUrlsForThumbnail();

    String getUrlForParse();

    /**
     * @return 纯详情页的url
     */
    String getThumbnailUrl();

    /**
     * @return 用于后处理Media的url
     */
    String getHDRUrl();

    void setHDRUrl(String hdrUrl);

    String getSeamlessUrl();

    void setSeamlessUrl(String seamlessUrl);

    /**
     * 是否将 purple boundary 去掉
     */
    boolean isRemovePurpleBoundary();

    IWork setRemovePurpleBoundary(boolean removePurpleBoundary);

    /**
     * The download takes no listener argument; its state is read through isDownloadingCameraWork
     * and getDownloadCameraWorkProgress, and it is halted with stopDownloadCameraWork.
     */
    void startDownloadCameraWork();

    boolean isDownloadingCameraWork();

    void stopDownloadCameraWork();

    boolean containLocalWork();

    boolean containCameraWork();

    AntiShakeMode getAntiShakeMode();

    IWork setAntiShakeMode(AntiShakeMode antiShakeMode);

    boolean isAntiShakeEnabled();

    boolean isWaterProofOn();

    boolean isSeamlessOn();

    boolean isBulletTime();

    boolean hasOffsetForPlay();

    boolean isLogoEnabled();

    IWork setLogoEnabled(boolean isLogoEnabled);

    int getDownloadCameraWorkProgress();

    IWork setIP(String ip);

    @Override
    boolean equals(Object work);

    @Override
    String toString();

    int compareTo(@Nonnull IWork iWork);


    /**
     * Each single-callback load listener receives an int status code plus its payload as a byte
     * array.
     */
    interface ILoadGpsListener {
        void onGpsDataLoadFinish(int code, byte[] data);
    }

    interface ILoadGyroListener {
        void onGyroLoadFinish(int code, byte[] data);
    }

    interface ILoadGyroSegmentListener {
        boolean onGyroSegmentLoadProgress(int index, int total);

        void onGyroSegmentLoadFinish(int code, String errMsg);
    }

    interface IDownloadCameraWorkListener {
        void onResult(int resultCode);

        void onProgress(int progress);
    }

    interface ILoadTimeLapseTimeStampListener {
        void onTimeLapseTimeStampLoadFinish(int code, byte[] data);
    }

    interface ILoadExtThumbnailListener {
        void onExtThumbnailLoadFinish(int code, byte[] data);
    }

    interface ILoadThumbnailListener {
        void onThumbnailLoadFinish(int code, byte[] data);
    }

    interface ILoadExtraDataListener {
        void onExtraDataLoadFinish(int code, byte[] data);
    }

    interface ILoadExposureTimeListener {
        void onLoadExposureTimeFinish(int code, byte[] data);
    }

    /**
     * Values returned by getAntiShakeMode; isAntiShakeEnabled and isBulletTime are separate
     * boolean queries beside it.
     */
    enum AntiShakeMode {
        NONE, NORMAL, DIRECTIONAL, BULLET_TIME
    }

}
