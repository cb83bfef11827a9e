/*
 * Models one downloadable sample work, built either from a stored database row or from an API
 * response, which may or may not have its file on local storage. When a file already exists at the
 * sample download folder under the work's name, a LocalWork wraps it, and almost every query and
 * setter forwards to it. Without it, methods fall back to the record's own fields or to fixed
 * defaults. Downloads run through DownloadManager under an event id. While one runs, this object
 * listens on the EventBus, filters progress and result events by that id, and reposts them as
 * work-level events. On success it attaches a LocalWork, which switches every forwarding method
 * over to the file.
 */
package com.melsatra.insta360one2.model.work;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.model.dbstruct.DBSample;
import com.melsatra.insta360one2.request.struct.ApiSample;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rajawali3d.math.Matrix4;

@SuppressWarnings("unused")
public class Sample implements IWork {

    private static final Logger sLogger = Logger.getLogger(Sample.class);

    /**
     * Server-side sample id. equals compares it, and getIdenticalKey hashes it while there is no
     * local file. getId does not return it.
     */
    protected int id;
    private String app;
    private String create_time;
    /**
     * Creation time of the record. getCreationTime returns it and compareTo sorts by it, whether
     * or not a local file exists.
     */
    private long create_timestamp;
    /**
     * Remote thumbnail URL, returned as is by getThumbnailUrl.
     */
    private String thumb;
    /**
     * Remote URL of the full file. Its last path segment names the download file. Before download,
     * its extension decides isVideo and isPhoto.
     */
    private String origin;
    private String type;
    /**
     * Duration in seconds, used only until a local file is attached. getDurationInMs multiplies it
     * by 1000.
     */
    private int duration;
    /**
     * Byte size reported by getSize until a local file is attached.
     */
    private long size;

    /**
     * Wrapper around the downloaded file. It is null until the file exists: init sets it when the
     * file is already on disk, and onDownloadResultEvent sets it after a successful download.
     * Every containLocalWork branch depends on it.
     */
    private LocalWork mLocalWork;

    /**
     * When set on a photo, isSeamlessOn becomes true, and the play offset methods then report no
     * offset.
     */
    private String mSeamlessUrl;

    /**
     * When set on an HDR photo, isHDRPhotoOn becomes true, and the play offset methods then report
     * no offset.
     */
    private String mHDRUrl;

    /**
     * Per-instance id taken from the application's event id source when the object is constructed.
     * getId returns it instead of the record id.
     */
    private final int mWorkId = One2Application.getInstance().getEventId();
    /**
     * Validity flag. Setting it to false through setValid also cancels any running download.
     */
    private boolean mIsValid = true;

    /**
     * -1 means no download is running. Otherwise it holds the id given to DownloadManager, and
     * both subscriber methods use it to ignore events for other downloads.
     */
    private int mDownloadEventId;
    /**
     * Download progress in whole percent, 0 to 100. It is held at 100 once a download succeeds.
     */
    private int mDownloadProgress;

    /**
     * Copies the Realm-backed columns field by field, then attaches an existing local file if
     * there is one.
     */
    public Sample(DBSample rlmSample) {
        this.id = rlmSample.realmGet$id();
        this.app = rlmSample.realmGet$app();
        this.create_time = rlmSample.realmGet$create_time();
        this.create_timestamp = rlmSample.realmGet$create_timestamp();
        this.thumb = rlmSample.realmGet$thumb();
        this.origin = rlmSample.realmGet$origin();
        this.type = rlmSample.realmGet$type();
        this.duration = rlmSample.realmGet$duration();
        this.size = rlmSample.realmGet$size();
        // Must run after origin is copied: init builds the download path from getName, which reads
        // origin while mLocalWork is still null.
        init();
    }

    /**
     * Same field copy as the database constructor, but from the network structure, so both sources
     * yield the same state.
     */
    public Sample(ApiSample sample) {
        this.id = sample.getId();
        this.app = sample.getApp();
        this.create_time = sample.getCreate_time();
        this.create_timestamp = sample.getCreate_timestamp();
        this.thumb = sample.getThumb();
        this.origin = sample.getOrigin();
        this.type = sample.getType();
        this.duration = sample.getDuration();
        this.size = sample.getSize();
        init();
    }

    /**
     * Clears the download state, then checks the path a download would write to. If a file is
     * already there from an earlier download, it wraps that file so the sample counts as local
     * straight away.
     */
    private void init() {
        mDownloadEventId = -1;
        mDownloadProgress = 0;

        // mLocalWork is still null here, so the name comes from origin. For example, origin
        // x/y/IMG_1.insp gives the download folder followed by IMG_1.insp.
        String filePath = getDownloadPath();
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                mLocalWork = new LocalWork(filePath);
            }
        }
    }

    /**
     * Plain concatenation of the folder and the name. Once a LocalWork is attached, getName comes
     * from it, so the path then follows the local file's name.
     */
    private String getDownloadPath() {
        return One2PathUtils.getSampleDownloadFolder() + getName();
    }

    /**
     * Orders works newest first. For example, if this work has creation time 200 and the other has
     * 100, the method returns -1, so this one sorts ahead. Equal times return 0.
     */
    @Override
    public int compareTo(@Nonnull IWork work) {
        if (getCreationTime() > work.getCreationTime()) {
            return -1;
        } else if (getCreationTime() == work.getCreationTime()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return "mLocalWork: " + mLocalWork + ", origin: " + origin + ", mSeamLessWork: " + mSeamlessUrl;
    }

    /**
     * Two samples must share the record id. When this sample has a local file, their LocalWork
     * objects must also be equal. Without a local file, the id alone decides.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Sample)) {
            return false;
        }
        Sample other = (Sample) obj;
        if (mLocalWork == null) {
            return id == other.id;
        } else {
            return id == other.id && mLocalWork.equals(other.mLocalWork);
        }
    }

    /**
     * Returns the per-instance id, not the server-side sample id.
     */
    @Override
    public int getId() {
        return mWorkId;
    }

    /**
     * The checks run in a fixed order. An empty origin posts a failure result. An attached file
     * posts a success result with code 0. A download already running returns silently, with no
     * event. Only then does a new download start.
     */
    @Override
    public void startDownloadCameraWork() {
        if (TextUtils.isEmpty(origin)) {
            sLogger.d("origin is null!!!");
            sendDownloadResultEvent(One2AppConstants.ErrorCode.SAMPLE_DOWNLOAD_FAIL_FOR_NULL);
            return;
        }

        if (mLocalWork != null) {
            sLogger.d("LocalWork already downloaded");
            sendDownloadResultEvent(0);
            return;
        }

        if (isDownloadingCameraWork()) {
            sLogger.d("LocalWork already downloading");
            return;
        }

        sLogger.d("download origin start, url: " + origin);

        // Subscribing before the download starts means the progress and result events for the new
        // id reach the handlers below. The guard prevents registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A fresh non-negative id marks the download as running and tags the manager's events for
        // this sample.
        mDownloadEventId = FrameworksApplication.getInstance().getEventId();
        DownloadParams params = new DownloadParams();
        // The target is the same path init checks, so a Sample built later for the same origin
        // finds the file and attaches it.
        params.mFilePath = getDownloadPath();
        params.mOnlyDownloadWithWifi = false;
        params.mUri = Uri.parse(origin);
        DownloadManager.getInstance().startDownload(mDownloadEventId, params);
    }

    /**
     * Running exactly while the event id is non-negative. Success, failure and
     * stopDownloadCameraWork all reset it to -1.
     */
    @Override
    public boolean isDownloadingCameraWork() {
        return mDownloadEventId >= 0;
    }

    /**
     * Cancels the manager's download and resets the id. Any later event still carrying the old id
     * no longer matches, so both handlers ignore it.
     */
    @Override
    public void stopDownloadCameraWork() {
        if (isDownloadingCameraWork()) {
            DownloadManager.getInstance().stopDownload(mDownloadEventId);
            mDownloadEventId = -1;
        }
    }

    @Override
    public int getDownloadCameraWorkProgress() {
        return mDownloadProgress;
    }

    /**
     * Reposts progress as a work-level event naming this sample, with error code 0.
     */
    private void sendDownloadProgressEvent(int progress) {
        WorkDownloadProgressEvent event = new WorkDownloadProgressEvent(FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_PROGRESS);
        event.setWork(this);
        event.setProgress(progress);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Reposts the final outcome as a work-level event naming this sample. Code 0 means success;
     * any other value comes from the manager or from the empty-origin check.
     */
    private void sendDownloadResultEvent(int errorCode) {
        WorkDownloadResultEvent event = new WorkDownloadResultEvent(FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_RESULT);
        event.setWork(this);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    /**
     * Delivered on the main thread, like the result handler, so the two never update the progress
     * and id fields at the same time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        if (mDownloadEventId != event.getEventId()) {
            return;
        }

        // The ratio is computed in double and truncated to int. For example, 999 of 1000 bytes
        // gives 99.9, stored as 99; 512 of 2048 gives 25.
        mDownloadProgress = (int) ((double) event.getSoFarBytes() / event.getTotalBytes() * 100);
        sLogger.v("origin download progress, uri: " + event.getDownloadParams().mUri + ", file path: "
                + event.getDownloadParams().mFilePath + ", so far bytes: " + event.getSoFarBytes() +
                ", total bytes: " + event.getTotalBytes() + ", progress: " + mDownloadProgress);

        sendDownloadProgressEvent(mDownloadProgress);
    }

    /**
     * Finishes a download for this sample only. It unsubscribes first, records the outcome, clears
     * the running id, then reposts the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        if (mDownloadEventId != event.getEventId()) {
            return;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // On success, the LocalWork wraps the path carried in the event's params, which is the
        // path startDownloadCameraWork requested. From then on, the forwarding methods read the
        // downloaded file.
        if (event.getErrorCode() == 0) {
            sLogger.d("origin download finish, uri: " + event.getDownloadParams().mUri + ", file path: "
                    + event.getDownloadParams().mFilePath);

            mDownloadProgress = 100;
            mLocalWork = new LocalWork(event.getDownloadParams().mFilePath);
        } else {
            sLogger.d("origin download error, uri: " + event.getDownloadParams().mUri + ", file path: "
                    + event.getDownloadParams().mFilePath + ", errorCode: " + event.getErrorCode());
        }

        // Cleared on both success and failure, so a failed download can be started again.
        mDownloadEventId = -1;
        sendDownloadResultEvent(event.getErrorCode());
    }

    @Override
    public boolean containLocalWork() {
        return mLocalWork != null;
    }

    @Override
    public boolean isLoadingExtraData() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingExtraData();
        } else {
            return false;
        }
    }

    @Override
    public boolean hasExtraData() {
        if (containLocalWork()) {
            return mLocalWork.hasExtraData();
        } else {
            return false;
        }
    }

    @Override
    public byte[] getExtraData() {
        if (containLocalWork()) {
            return mLocalWork.getExtraData();
        } else {
            return null;
        }
    }

    /**
     * Without a local file, the listener is told at once, on the caller's thread, with a parse
     * error code and null data. A null listener gets no call. The other load methods below follow
     * the same pattern.
     */
    @Override
    public void loadExtraData(ILoadExtraDataListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadExtraData(listener);
        } else if (listener != null) {
            listener.onExtraDataLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR, null);
        }
    }

    @Override
    public boolean isLoadingThumbnail() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingThumbnail();
        } else {
            return false;
        }
    }

    @Override
    public void loadThumbnail(ILoadThumbnailListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadThumbnail(listener);
        } else if (listener != null) {
            listener.onThumbnailLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR, null);
        }
    }

    @Override
    public boolean isLoadingExtThumbnail() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingExtThumbnail();
        } else {
            return false;
        }
    }

    @Override
    public void loadExtThumbnail(ILoadExtThumbnailListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadExtThumbnail(listener);
        } else if (listener != null) {
            listener.onExtThumbnailLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_ERROR, null);
        }
    }

    @Override
    public boolean isLoadingExposureTime() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingExposureTime();
        } else {
            return false;
        }
    }

    @Override
    public void loadExposureTime(ILoadExposureTimeListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadExposureTime(listener);
        } else if (listener != null) {
            listener.onLoadExposureTimeFinish(One2AppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_ERROR, null);
        }
    }

    @Override
    public boolean isLoadingGyro() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingGyro();
        } else {
            return false;
        }
    }

    @Override
    public void loadGyro(ILoadGyroListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadGyro(listener);
        } else if (listener != null) {
            listener.onGyroLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_ERROR, null);
        }
    }

    @Override
    public boolean isLoadingGyroSegment() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingGyroSegment();
        } else {
            return false;
        }
    }

    @Override
    public void loadGyroSegment(ILoadGyroSegmentListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadGyroSegment(listener);
        } else if (listener != null) {
            listener.onGyroSegmentLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_ERROR, null);
        }
    }

    @Override
    public boolean isLoadingTimeLapseTimeStamp() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingTimeLapseTimeStamp();
        } else {
            return false;
        }
    }

    @Override
    public void loadTimeLapseTimeStamp(ILoadTimeLapseTimeStampListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadTimeLapseTimeStamp(listener);
        } else if (listener != null) {
            listener.onTimeLapseTimeStampLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_TIME_LAPSE_TIMESTAMP_ERROR, null);
        }
    }

    @Override
    public boolean isLoadingGps() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingGps();
        } else {
            return false;
        }
    }

    @Override
    public void loadGps(ILoadGpsListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadGps(listener);
        } else if (listener != null) {
            listener.onGpsDataLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_GPS_ERROR, null);
        }
    }

    /**
     * Returns 0 when there is no local file to read GPS data from.
     */
    @Override
    public long getFirstGpsTimeStamp() {
        if (containLocalWork()) {
            return mLocalWork.getFirstGpsTimeStamp();
        } else {
            return 0;
        }
    }

    @Override
    public long getFirstGpsTimeStampFormatted(List<GpsData> gpsList) {
        if (containLocalWork()) {
            return mLocalWork.getFirstGpsTimeStampFormatted(gpsList);
        } else {
            return 0;
        }
    }

    /**
     * Without a local file, the key is the MD5 of the id written in decimal; for id 42, it is the
     * MD5 of the string 42. After download, LocalWork supplies the key, so the key can change at
     * that moment.
     */
    @Override
    public String getIdenticalKey() {
        if (containLocalWork()) {
            return mLocalWork.getIdenticalKey();
        } else {
            return MD5Util.getMD5String("" + id);
        }
    }

    /**
     * Posts a change event on every call, even when the state is unchanged. Marking the sample
     * invalid also stops a running download.
     */
    @Override
    public void setValid(boolean state) {
        mIsValid = state;

        if (!mIsValid) { // 非有效
            stopDownloadCameraWork();
        }

        WorkValidChangeEvent event = new WorkValidChangeEvent(FrameworksAppConstants.Constants.EVENT_ID_WORK_VALID_CHANGE);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public boolean isSeamlessOn() {
        // Before download, isPhoto is judged from origin's extension.
        return isPhoto() && mSeamlessUrl != null;
    }

    @Override
    public void setSeamlessUrl(String seamlessUrl) {
        mSeamlessUrl = seamlessUrl;
    }

    @Override
    public String getSeamlessUrl() {
        return mSeamlessUrl;
    }

    @Override
    public boolean isHDRPhotoOn() {
        // isHDRPhoto is false without a local file, so this is always false before download, even
        // when an HDR URL is set.
        return isPhoto() && isHDRPhoto() && mHDRUrl != null;
    }

    @Override
    public void setHDRUrl(String hdrUrl) {
        mHDRUrl = hdrUrl;
    }

    @Override
    public String getHDRUrl() {
        return mHDRUrl;
    }

    /**
     * Does nothing without a local file. On a successful save, it posts an update event naming
     * this Sample rather than the LocalWork the listener receives.
     */
    @Override
    public void save() {
        if (containLocalWork()) {
            mLocalWork.save(new Work.IWorkSaveListener() {
                @Override
                public void onSaveResult(Work work, int errorCode) {
                    sLogger.d("work save result, work: " + work.toString() + ", errorCode: " + errorCode);

                    if (errorCode == 0) {
                        WorkUpdateEvent event = new WorkUpdateEvent(FrameworksAppConstants.Constants.EVENT_ID_WORK_UPDATE);
                        event.setWork(Sample.this);
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }
    }

    /**
     * 删除本地下载文件
     */
    void delete() {
        // The path is built from getName. With a LocalWork attached, that name comes from the
        // local file.
        FileUtils.fullDelete(new File(getDownloadPath()));
    }

    /**
     * Without a local file, the name is the last path segment of origin. For example,
     * x/y/VID_1.insv gives VID_1.insv.
     */
    @Override
    public String getName() {
        if (containLocalWork()) {
            return mLocalWork.getName();
        } else {
            // A null origin gives an empty array, so the method returns null. An origin with no
            // slash gives a one-element array, so the whole string is returned.
            String[] names = origin == null ? new String[0] : origin.split("/");
            return names.length == 0 ? origin : names[names.length - 1];
        }
    }

    /**
     * Returns null before download, because parsing needs a local file.
     */
    @Override
    public String getUrlForParse() {
        if (containLocalWork()) {
            return mLocalWork.getUrlForParse();
        } else {
            return null;
        }
    }

    /**
     * Before download, the only URL is the remote origin, wrapped in a one-element array.
     */
    @Override
    public String[] getUrls() {
        if (containLocalWork()) {
            return mLocalWork.getUrls();
        } else {
            return new String[]{origin};
        }
    }

    @Override
    public String[] getUrlsForPlay() {
        if (containLocalWork()) {
            return mLocalWork.getUrlsForPlay();
        } else {
            return new String[]{origin};
        }
    }

    /**
     * With a local file, this returns the local work's play URLs. Otherwise it returns the remote
     * origin, the same as getUrls.
     */
    @Override
    public String[] getUrlsForThumbnail() {
        if (containLocalWork()) {
            return mLocalWork.getUrlsForPlay();
        } else {
            return new String[]{origin};
        }
    }

    /**
     * Before download, the answer comes only from origin through
     * FrameworksSystemUtils.isMp4OrInsv.
     */
    @Override
    public boolean isVideo() {
        if (containLocalWork()) {
            return mLocalWork.isVideo();
        } else {
            return FrameworksSystemUtils.isMp4OrInsv(origin);
        }
    }

    @Override
    public boolean isPhoto() {
        if (containLocalWork()) {
            return mLocalWork.isPhoto();
        } else {
            return FrameworksSystemUtils.isJpegOrInspOrPng(origin);
        }
    }

    /**
     * This and the capture-mode flags below report false until a local file can be inspected.
     */
    @Override
    public boolean isUnPanorama() {
        if (containLocalWork()) {
            return mLocalWork.isUnPanorama();
        } else {
            return false;
        }
    }

    @Override
    public boolean isRaw() {
        if (containLocalWork()) {
            return mLocalWork.isRaw();
        } else {
            return false;
        }
    }

    @Override
    public boolean isLog() {
        if (containLocalWork()) {
            return mLocalWork.isLog();
        } else {
            return false;
        }
    }

    @Override
    public boolean is50Fps() {
        if (containLocalWork()) {
            return mLocalWork.is50Fps();
        } else {
            return false;
        }
    }

    @Override
    public boolean is100Fps() {
        if (containLocalWork()) {
            return mLocalWork.is100Fps();
        } else {
            return false;
        }
    }

    @Override
    public boolean isBulletTime() {
        if (containLocalWork()) {
            return mLocalWork.isBulletTime();
        } else {
            return false;
        }
    }

    @Override
    public boolean is5p7K() {
        if (containLocalWork()) {
            return mLocalWork.is5p7K();
        } else {
            return false;
        }
    }

    @Override
    public boolean isDualStream() {
        if (containLocalWork()) {
            return mLocalWork.isDualStream();
        } else {
            return false;
        }
    }

    @Override
    public boolean isHDRPhoto() {
        if (containLocalWork()) {
            return mLocalWork.isHDRPhoto();
        } else {
            return false;
        }
    }

    @Override
    public boolean isHDRVideo() {
        if (containLocalWork()) {
            return mLocalWork.isHDRVideo();
        } else {
            return false;
        }
    }

    @Override
    public boolean isIntervalShooting() {
        if (containLocalWork()) {
            return mLocalWork.isIntervalShooting();
        } else {
            return false;
        }
    }

    @Override
    public boolean isTimeLapse() {
        if (containLocalWork()) {
            return mLocalWork.isTimeLapse();
        } else {
            return false;
        }
    }

    /**
     * With a local file, reports the local size. Otherwise it reports the size from the record.
     */
    @Override
    public long getSize() {
        if (containLocalWork()) {
            return mLocalWork.getSize();
        } else {
            return size;
        }
    }

    /**
     * 1.0 means normal playback speed, the default when no file is available.
     */
    @Override
    public float getSpeedFactor() {
        if (containLocalWork()) {
            return mLocalWork.getSpeedFactor();
        } else {
            return 1.0f;
        }
    }

    @Override
    public boolean isVR180() {
        return false;
    }

    /**
     * Samples are always treated as 360-degree content and never as VR180.
     */
    @Override
    public boolean isVR360() {
        return true;
    }

    @Override
    public boolean isGyroAutoEnabled() {
        if (containLocalWork()) {
            return mLocalWork.isGyroAutoEnabled();
        } else {
            return false;
        }
    }

    /**
     * This setter and the others like it change nothing without a local file, but still return
     * this, so chained calls keep working.
     */
    @Override
    public IWork setGyroAutoEnabled(boolean enabled) {
        if (containLocalWork()) {
            mLocalWork.setGyroAutoEnabled(enabled);
        }
        return this;
    }

    /**
     * Without a local file, returns a new Matrix4 on each call, so callers may modify it without
     * affecting later calls.
     */
    @Override
    public Matrix4 getGyroAutoMatrix() {
        if (containLocalWork()) {
            return mLocalWork.getGyroAutoMatrix();
        } else {
            return new Matrix4();
        }
    }

    @Override
    public IWork setEuler(Euler euler) {
        if (containLocalWork()) {
            mLocalWork.setEuler(euler);
        }
        return this;
    }

    @Override
    public Matrix4 getEulerMatrix() {
        if (containLocalWork()) {
            return mLocalWork.getEulerMatrix();
        } else {
            return new Matrix4();
        }
    }

    @Override
    public boolean isEulerEnabled() {
        if (containLocalWork()) {
            return mLocalWork.isEulerEnabled();
        } else {
            return false;
        }
    }

    @Override
    public boolean isLogoEnabled() {
        if (containLocalWork()) {
            return mLocalWork.isLogoEnabled();
        } else {
            return false;
        }
    }

    @Override
    public IWork setLogoEnabled(boolean enabled) {
        if (containLocalWork()) {
            mLocalWork.setLogoEnabled(enabled);
        }
        return this;
    }

    /**
     * Without a local file, returns the shared original-filter instance rather than null.
     */
    @Override
    public LutFilter getLutFilter() {
        if (containLocalWork()) {
            return mLocalWork.getLutFilter();
        } else {
            return LutFilterOriginal.getInstance();
        }
    }

    @Override
    public IWork setLutFilter(LutFilter lutFilter) {
        if (containLocalWork()) {
            mLocalWork.setLutFilter(lutFilter);
        }
        return this;
    }

    @Override
    public StyleFilter getStyleFilter() {
        if (containLocalWork()) {
            return mLocalWork.getStyleFilter();
        } else {
            return StyleFilterOriginal.getInstance();
        }
    }

    @Override
    public IWork setStyleFilter(StyleFilter styleFilter) {
        if (containLocalWork()) {
            mLocalWork.setStyleFilter(styleFilter);
        }
        return this;
    }

    /**
     * Always false: gyro data is never fed by segment for a sample.
     */
    @Override
    public boolean inputGyroBySegment() {
        return false;
    }

    @Override
    public int getBeautyFilterLevel() {
        if (containLocalWork()) {
            return mLocalWork.getBeautyFilterLevel();
        } else {
            return 0;
        }
    }

    @Override
    public IWork setBeautyFilterLevel(int beautyFilterLevel) {
        if (containLocalWork()) {
            mLocalWork.setBeautyFilterLevel(beautyFilterLevel);
        }
        return this;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        if (containLocalWork()) {
            return mLocalWork.isAntiShakeEnabled();
        } else {
            return false;
        }
    }

    /**
     * Without a local file, returns NONE rather than null.
     */
    @Override
    public AntiShakeMode getAntiShakeMode() {
        if (containLocalWork()) {
            return mLocalWork.getAntiShakeMode();
        } else {
            return AntiShakeMode.NONE;
        }
    }

    @Override
    public IWork setAntiShakeMode(AntiShakeMode antiShakeMode) {
        if (containLocalWork()) {
            mLocalWork.setAntiShakeMode(antiShakeMode);
        }
        return this;
    }

    @Override
    public boolean isRemovePurpleBoundary() {
        if (containLocalWork()) {
            return mLocalWork.isRemovePurpleBoundary();
        } else {
            return false;
        }
    }

    @Override
    public IWork setRemovePurpleBoundary(boolean removePurpleBoundary) {
        if (containLocalWork()) {
            mLocalWork.setRemovePurpleBoundary(removePurpleBoundary);
        }
        return this;
    }

    @Override
    public int getBitrate() {
        if (containLocalWork()) {
            return mLocalWork.getBitrate();
        } else {
            return 0;
        }
    }

    /**
     * Width and height are 0 until a local file can report them.
     */
    @Override
    public int getWidth() {
        if (containLocalWork()) {
            return mLocalWork.getWidth();
        } else {
            return 0;
        }
    }

    @Override
    public int getHeight() {
        if (containLocalWork()) {
            return mLocalWork.getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public String getSerial() {
        if (containLocalWork()) {
            return mLocalWork.getSerial();
        } else {
            return null;
        }
    }

    @Override
    public IWork setSerial(String serial) {
        if (containLocalWork()) {
            mLocalWork.setSerial(serial);
        }
        return this;
    }

    @Override
    public Gps getGps() {
        if (containLocalWork()) {
            return mLocalWork.getGps();
        } else {
            return null;
        }
    }

    @Override
    public IWork setGps(Location location) {
        if (containLocalWork()) {
            mLocalWork.setGps(location);
        }
        return this;
    }

    @Override
    public boolean hasOffset() {
        if (containLocalWork()) {
            return mLocalWork.hasOffset();
        } else {
            return false;
        }
    }

    /**
     * Seamless mode is checked first, then HDR photo mode; either one means there is no offset for
     * playback. Only after both does the local file's offset flag apply.
     */
    @Override
    public boolean hasOffsetForPlay() {
        if (isSeamlessOn()) {
            return false;
        }

        if (isHDRPhotoOn()) {
            return false;
        }

        if (containLocalWork()) {
            return mLocalWork.hasOffset();
        } else {
            return false;
        }
    }

    @Override
    public String getOffset() {
        if (containLocalWork()) {
            return mLocalWork.getOffset();
        } else {
            return null;
        }
    }

    /**
     * Mirrors hasOffsetForPlay: returns null in seamless or HDR photo mode, and otherwise the
     * local file's offset.
     */
    @Override
    public String getOffsetForPlay() {
        if (isSeamlessOn()) {
            return null;
        }

        if (isHDRPhotoOn()) {
            return null;
        }

        if (containLocalWork()) {
            return mLocalWork.getOffset();
        } else {
            return null;
        }
    }

    @Override
    public String getConvertedOriginalOffset() {
        if (containLocalWork()) {
            return mLocalWork.getConvertedOriginalOffset();
        } else {
            return null;
        }
    }

    @Override
    public String getMediaOffset() {
        if (containLocalWork()) {
            return mLocalWork.getMediaOffset();
        } else {
            return null;
        }
    }

    @Override
    public IWork setMediaOffset(String mediaOffset) {
        if (containLocalWork()) {
            mLocalWork.setMediaOffset(mediaOffset);
        }
        return this;
    }

    @Override
    public String getOriginalOffset() {
        if (containLocalWork()) {
            return mLocalWork.getOriginalOffset();
        } else {
            return null;
        }
    }

    /**
     * Ignores its argument and changes nothing. Offsets are set through setOriginalOffset and
     * setMediaOffset instead.
     */
    @Deprecated
    @Override
    public IWork setOffset(String offset) {
        return this;
    }

    @Override
    public IWork setOriginalOffset(String originalOffset) {
        if (containLocalWork()) {
            mLocalWork.setOriginalOffset(originalOffset);
        }
        return this;
    }

    @Override
    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        if (containLocalWork()) {
            return mLocalWork.getOffsetConvertStates();
        } else {
            return null;
        }
    }

    @Override
    public IWork setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates) {
        if (containLocalWork()) {
            mLocalWork.setOffsetConvertStates(offsetConvertStates);
        }
        return this;
    }

    @Override
    public boolean isWaterProofOn() {
        if (containLocalWork()) {
            return mLocalWork.isWaterProofOn();
        } else {
            return false;
        }
    }

    @Override
    public String getCameraType() {
        if (containLocalWork()) {
            return mLocalWork.getCameraType();
        } else {
            return null;
        }
    }

    @Override
    public IWork setCameraType(String cameraType) {
        if (containLocalWork()) {
            mLocalWork.setCameraType(cameraType);
        }
        return this;
    }

    @Override
    public IWork setIP(String ip) {
        if (containLocalWork()) {
            mLocalWork.setIP(ip);
        }
        return this;
    }

    @Override
    public String getFwVersion() {
        if (containLocalWork()) {
            return mLocalWork.getFwVersion();
        } else {
            return null;
        }
    }

    @Override
    public IWork setFwVersion(String fwVersion) {
        if (containLocalWork()) {
            mLocalWork.setFwVersion(fwVersion);
        }
        return this;
    }

    /**
     * Always the record's timestamp, even when a local file is attached.
     */
    @Override
    public long getCreationTime() {
        return create_timestamp;
    }

    /**
     * Forwards only to the local file. It changes neither getCreationTime nor ordering by
     * compareTo.
     */
    @Override
    public IWork setCreationTime(long firstGpsTime) {
        if (containLocalWork()) {
            mLocalWork.setCreationTime(firstGpsTime);
        }
        return this;
    }

    @Override
    public ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        if (containLocalWork()) {
            return mLocalWork.getWindowCropInfo();
        } else {
            return null;
        }
    }

    @Override
    public boolean useCustomizedRollingShutterParams() {
        if (containLocalWork()) {
            return mLocalWork.useCustomizedRollingShutterParams();
        } else {
            return false;
        }
    }

    @Override
    public double getRollingShutterTime() {
        if (containLocalWork()) {
            return mLocalWork.getRollingShutterTime();
        } else {
            return 0;
        }
    }

    @Override
    public double getGyroTimestamp() {
        if (containLocalWork()) {
            return mLocalWork.getGyroTimestamp();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when there is no local file to read the interval from.
     */
    @Override
    public int getTimeLapseInterval() {
        if (containLocalWork()) {
            return mLocalWork.getTimelapseInterval();
        } else {
            return 0;
        }
    }

    /**
     * A local file supplies its own rate. Otherwise, a photo by origin's extension gives 0, and
     * anything else gives 30, including an origin whose extension matches neither a photo nor a
     * video.
     */
    @Override
    public int getFps() {
        if (containLocalWork()) {
            return mLocalWork.getFps();
        } else if (isPhoto()) {
            return 0;
        } else {
            return 30;
        }
    }

    /**
     * Always false: a sample never refers to a file on a camera.
     */
    @Override
    public boolean containCameraWork() {
        return false;
    }

    @Override
    public long getDurationInS() {
        if (containLocalWork()) {
            return mLocalWork.getDurationInS();
        } else {
            return duration;
        }
    }

    /**
     * Without a local file, converts the record's seconds. For example, 15 gives 15000. The
     * multiplication is done in int, then widened to long.
     */
    @Override
    public long getDurationInMs() {
        if (containLocalWork()) {
            return mLocalWork.getDurationInMs();
        } else {
            return duration * 1000;
        }
    }

    /**
     * Always the record's thumbnail URL, whether or not a local file exists.
     */
    @Override
    public String getThumbnailUrl() {
        return thumb;
    }

    /**
     * Always true, so callers treat the remote thumbnail URL as usable.
     */
    @Override
    public boolean isThumbnailExist() {
        return true;
    }

}
