/*
 * Presents up to two Work objects for the same capture, one stored locally and one on the camera,
 * as a single IWork. Most getters ask getWorkByPriority, which returns the local work when set and
 * the camera work otherwise, and fall back to a fixed default when both are null. Setters for edit
 * options such as setLutFilter or setSerial write the value into every attached work through
 * getAllWorks. startDownloadCameraWork copies the camera files into local folders with a
 * OneWorkDownloader, then builds a LocalWork, loads its extra data and, on success, attaches it so
 * later reads use the local copy. Changes are announced on the default EventBus as progress,
 * result, update and validity events.
 */
package com.melsatra.insta360one2.model.work;

import android.location.Location;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.math.Matrix4;

/**
 * Combines a local work and a camera work that represent the identical file.
 * The local work takes priority when both are present.
 */
public class OneWork implements IWork {

    private static final Logger sLogger = Logger.getLogger(OneWork.class);

    /**
     * Identity returned by getId and compared first in equals; set once in the constructor from
     * One2Application.getEventId().
     */
    private final int mWorkId;

    // May be null
    private LocalWork mLocalWork;
    // May be null
    private CameraWork mCameraWork;
    /**
     * Starts true; checkValid can turn it false once both works are null, and nothing inside this
     * class sets it back to true, so only an outside setValid(true) can restore it.
     */
    private boolean mIsValid;
    /**
     * Alternate playback source for photos; when set on a photo it replaces the works' own urls in
     * getUrlsForPlay and getUrlsForThumbnail and hides the offset in the ForPlay getters.
     */
    private String mSeamlessUrl;
    /**
     * HDR counterpart of mSeamlessUrl; it is checked before the seamless url, so it wins when both
     * are set, but only counts when the work reports isHDRPhoto.
     */
    private String mHDRUrl;
    /**
     * Non-null only while a download started here is live; cleared in onComplete, onError and
     * stopDownloadCameraWork, and used by isDownloadingCameraWork and the progress getter.
     */
    private OneWorkDownloader mOneWorkDownloader;

    /**
     * Starts valid with no works attached; validity drops only once setLocalWork or setCameraWork
     * leaves both slots null.
     */
    public OneWork() {
        mWorkId = One2Application.getInstance().getEventId();
        mIsValid = true;
    }

    /**
     * Orders newest first: a larger creation time returns -1, so it sorts earlier. Example: works
     * with times 200 and 100 compare as -1 from the 200 side, so an ascending sort puts it first.
     * A OneWork with no attached work reports time 0.
     */
    @Override
    public int compareTo(@Nonnull IWork another) {
        if (this.getCreationTime() > another.getCreationTime()) {
            return -1;
        } else if (this.getCreationTime() == another.getCreationTime()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return "mLocalWork: " + mLocalWork
                + ", mCameraWork: " + mCameraWork
                + ", mHDRUrl: " + mHDRUrl
                + ", mSeamLessWork: " + mSeamlessUrl;
    }

    /**
     * Two OneWorks match only when their ids agree and each slot pair is either both null or equal
     * by Work.equals.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OneWork)) {
            return false;
        }

        if (other == this) {
            return true;
        }

        OneWork otherOneWork = (OneWork) other;
        // The id check runs before the slot comparison, so two wrappers holding equal works but
        // created separately, with different ids, are never equal.
        if (otherOneWork.getId() != this.getId()) {
            return false;
        }

        CameraWork otherCameraWork = otherOneWork.getCameraWork();
        LocalWork otherLocalWork = otherOneWork.getLocalWork();
        // Each branch covers one null pattern of this object's slots, so equals is only ever
        // called on a non-null work of this object.
        if (mLocalWork == null) {
            if (mCameraWork == null) {
                return otherLocalWork == null &&
                        otherCameraWork == null;
            } else {
                return otherLocalWork == null &&
                        mCameraWork.equals(otherCameraWork);
            }
        } else {
            if (mCameraWork == null) {
                return mLocalWork.equals(otherLocalWork) &&
                        otherCameraWork == null;
            } else {
                return mLocalWork.equals(otherLocalWork) &&
                        mCameraWork.equals(otherCameraWork);
            }
        }
    }

    @Override
    public int getId() {
        return mWorkId;
    }

    /**
     * Guards run in order: no camera work reports CAMERA_WORK_DOWNLOAD_FAIL_FOR_NULL, an attached
     * local work reports success with code 0 without downloading, and a download already running
     * returns silently with no event.
     */
    @Override
    public void startDownloadCameraWork() {
        // CameraWork is null
        if (mCameraWork == null) {
            sLogger.d("CameraWork is null!!!");
            sendDownloadResultEvent(One2AppConstants.ErrorCode.CAMERA_WORK_DOWNLOAD_FAIL_FOR_NULL);
            return;
        }

        // LocalWork non null, we do not download it anymore
        if (mLocalWork != null) {
            sLogger.d("LocalWork already downloaded");
            sendDownloadResultEvent(0);
            return;
        }

        // Downloading
        if (isDownloadingCameraWork()) {
            sLogger.d("LocalWork already downloading");
            return;
        }

        sLogger.d("download CameraWork start, urls: " + Arrays.toString(mCameraWork.getUrls()));

        // Builds one save path per file: the folder for the media kind plus the camera's file name
        // at that index. Bullet time is tested first, so a bullet-time work that also reports
        // photo or video still goes to the bullet time folder.
        ArrayList<String> savePathStrings = new ArrayList<>();
        // The file count comes from getDownloadMaxIndex. Example: an interval-shooting work with 3
        // camera urls yields only the path for index 0.
        for (int i = 0; i < getDownloadMaxIndex(); i++) {
            String saveFolderPath = null;
            if (isBulletTime()) {
                saveFolderPath = One2PathUtils.getBulletTimeFolder();
            } else if (isPhoto()) {
                saveFolderPath = One2PathUtils.getPhotoFolder();
            } else if (isVideo()) {
                saveFolderPath = One2PathUtils.getVideoFolder();
            }
            savePathStrings.add(saveFolderPath + mCameraWork.getName(i));
        }
        // The callbacks below turn downloader progress into progress events and turn the finished
        // files into a LocalWork.
        mOneWorkDownloader = new OneWorkDownloader(this, savePathStrings, new OneWorkDownloader.IOneWorkDownloadCallback() {
            @Override
            public void onProgress(IWork oneWork, ArrayList<String> urlStrings, int progress) {
                sendDownloadProgressEvent(progress);
            }

            @Override
            public void onComplete(IWork oneWork, ArrayList<String> pathStrings) {
                // Cleared first, so isDownloadingCameraWork reports false while the new LocalWork
                // is still loading its extra data.
                mOneWorkDownloader = null;

                // Copies the downloaded paths into an array in list order, since LocalWork is
                // built from a String array.
                String[] paths = new String[pathStrings.size()];
                for (int i = 0; i < pathStrings.size(); i++) {
                    paths[i] = pathStrings.get(i);
                }

                LocalWork localWork = new LocalWork(paths);
                // The local copy is attached only when its extra data loads with code 0, so a file
                // whose metadata fails to load never replaces the camera work. The result event
                // carries the load's code either way.
                localWork.loadExtraData(new ILoadExtraDataListener() {
                    @Override
                    public void onExtraDataLoadFinish(int errorCode, byte[] extraData) {
                        if (errorCode == 0) {
                            setLocalWork(localWork);
                            // Runs after setLocalWork, so the file manager receives this OneWork
                            // with the local work already in place.
                            FileManager.getInstance().addOrRefreshOneWork(OneWork.this);
                        }
                        sendDownloadResultEvent(errorCode);
                    }
                });
            }

            @Override
            public void onError(IWork oneWork, ArrayList<String> urlStrings, int errorCode) {
                // Dropping the downloader lets a later startDownloadCameraWork call begin again
                // instead of hitting the downloading guard.
                mOneWorkDownloader = null;

                sendDownloadResultEvent(errorCode);
            }
        });

        // Started only after the field is assigned, so isDownloadingCameraWork can see this
        // download as soon as it runs.
        mOneWorkDownloader.startDownload();
    }

    /**
     * Interval shooting downloads a single file; every other kind downloads one file per camera
     * url. Only called after startDownloadCameraWork has checked that mCameraWork is non-null.
     */
    private int getDownloadMaxIndex() {
        if (isIntervalShooting()) {
            return 1;
        } else {
            return mCameraWork.getUrls().length;
        }
    }

    @Override
    public boolean isDownloadingCameraWork() {
        if (mOneWorkDownloader != null) {
            return mOneWorkDownloader.isDownloadingCameraWork();
        } else {
            return false;
        }
    }

    /**
     * Stops the running download and drops the downloader; no result event is posted for a stopped
     * download.
     */
    @Override
    public void stopDownloadCameraWork() {
        if (isDownloadingCameraWork()) {
            if (mOneWorkDownloader != null) {
                mOneWorkDownloader.stopDownload();
                mOneWorkDownloader = null;
            }
        }
    }

    /**
     * Returns -1 with an error log whenever no downloader is held, including after a download has
     * completed or failed, since both paths clear the field.
     */
    @Override
    public int getDownloadCameraWorkProgress() {
        if (mOneWorkDownloader != null) {
            return mOneWorkDownloader.getDownloadCameraWorkProgress();
        } else {
            sLogger.e("work is not downloading!");
            return -1;
        }
    }

    /**
     * Progress events always carry error code 0; failures go out only as result events.
     */
    private void sendDownloadProgressEvent(int progress) {
        WorkDownloadProgressEvent event = new WorkDownloadProgressEvent(FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_PROGRESS);
        event.setWork(this);
        event.setProgress(progress);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Result events carry 0 for success or the error code from the guard, the downloader or the
     * extra data load.
     */
    private void sendDownloadResultEvent(int errorCode) {
        WorkDownloadResultEvent event = new WorkDownloadResultEvent(FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_RESULT);
        event.setWork(this);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    /**
     * Posted after the seamless or HDR url changes and after a save in which at least one work
     * succeeded.
     */
    private void sendUpdateEvent() {
        WorkUpdateEvent event = new WorkUpdateEvent(FrameworksAppConstants.Constants.EVENT_ID_WORK_UPDATE);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean containLocalWork() {
        return mLocalWork != null;
    }

    @Override
    public boolean containCameraWork() {
        return mCameraWork != null;
    }

    /**
     * Like the other delegating getters, this answers a fixed default when neither work is
     * attached and otherwise asks the local work first, then the camera work.
     */
    @Override
    public boolean isLoadingExtraData() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isLoadingExtraData();
    }

    @Override
    public boolean hasExtraData() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().hasExtraData();
    }

    @Override
    public byte[] getExtraData() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getExtraData();
    }

    /**
     * Passing null can mark the work invalid through checkValid if the camera slot is also empty;
     * setting a non-null work never restores validity.
     */
    public void setLocalWork(LocalWork localWork) {
        mLocalWork = localWork;
        checkValid();
    }

    public LocalWork getLocalWork() {
        return mLocalWork;
    }

    /**
     * A null camera work cancels any running download before the validity check.
     */
    public void setCameraWork(CameraWork cameraWork) {
        mCameraWork = cameraWork;
        if (mCameraWork == null) {
            stopDownloadCameraWork();
        }
        checkValid();
    }

    public CameraWork getCameraWork() {
        return mCameraWork;
    }

    /**
     * One-way check: it can only set validity to false, and setValid posts a WorkValidChangeEvent
     * each time it runs.
     */
    private void checkValid() {
        if (mLocalWork == null && mCameraWork == null) {
            setValid(false);
        }
    }

    /**
     * With no work attached, the listener is called at once with WORK_PARSE_FAIL_FOR_LOST_FILE and
     * null data; a null listener is skipped. The other load methods below follow the same pattern
     * with their own listener callbacks.
     */
    @Override
    public void loadExtraData(ILoadExtraDataListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onExtraDataLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_FAIL_FOR_LOST_FILE, null);
            }
            return;
        }
        getWorkByPriority().loadExtraData(listener);
    }

    @Override
    public boolean isLoadingThumbnail() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isLoadingThumbnail();
    }

    @Override
    public void loadThumbnail(ILoadThumbnailListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onThumbnailLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_FAIL_FOR_LOST_FILE, null);
            }
            return;
        }
        getWorkByPriority().loadThumbnail(listener);
    }

    @Override
    public boolean isLoadingExtThumbnail() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isLoadingExtThumbnail();
    }

    @Override
    public void loadExtThumbnail(ILoadExtThumbnailListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onExtThumbnailLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_FAIL_FOR_LOST_FILE, null);
            }
            return;
        }
        getWorkByPriority().loadExtThumbnail(listener);
    }

    /**
     * Reports false regardless of whether a loadExposureTime call is running.
     */
    @Override
    public boolean isLoadingExposureTime() {
        return false;
    }


    @Override
    public void loadExposureTime(ILoadExposureTimeListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onLoadExposureTimeFinish(One2AppConstants.ErrorCode.WORK_PARSE_FAIL_FOR_LOST_FILE, null);
            }
            return;
        }
        getWorkByPriority().loadExposureTime(listener);
    }

    @Override
    public boolean isLoadingGyro() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isLoadingGyro();
    }

    @Override
    public void loadGyro(ILoadGyroListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onGyroLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_FAIL_FOR_LOST_FILE, null);
            }
            return;
        }
        getWorkByPriority().loadGyro(listener);
    }

    @Override
    public boolean isLoadingGyroSegment() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isLoadingGyroSegment();
    }

    @Override
    public void loadGyroSegment(ILoadGyroSegmentListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onGyroSegmentLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_FAIL_FOR_LOST_FILE, null);
            }
            return;
        }
        getWorkByPriority().loadGyroSegment(listener);
    }

    @Override
    public boolean isLoadingTimeLapseTimeStamp() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isLoadingTimeLapseTimeStamp();
    }

    @Override
    public void loadTimeLapseTimeStamp(ILoadTimeLapseTimeStampListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onTimeLapseTimeStampLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_FAIL_FOR_LOST_FILE, null);
            }
            return;
        }
        getWorkByPriority().loadTimeLapseTimeStamp(listener);
    }

    @Override
    public boolean isLoadingGps() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isLoadingGps();
    }

    @Override
    public void loadGps(ILoadGpsListener listener) {
        if (getWorkByPriority() == null) {
            if (listener != null) {
                listener.onGpsDataLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_FAIL_FOR_LOST_FILE, null);
            }
            return;
        }
        getWorkByPriority().loadGps(listener);
    }

    /**
     * 0 when no work is attached; otherwise the priority work's value.
     */
    @Override
    public long getFirstGpsTimeStamp() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getFirstGpsTimeStamp();
    }

    @Override
    public long getFirstGpsTimeStampFormatted(List<GpsData> pbGpsList) {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getFirstGpsTimeStampFormatted(pbGpsList);
    }

    /**
     * Concatenates the seamless flag, the HDR flag and the priority work's key. Example: a photo
     * with only an HDR url gives "falsetrue" followed by the work's key, so changing either url
     * changes the key. It is empty when no work is attached.
     */
    @Override
    public String getIdenticalKey() {
        if (getWorkByPriority() == null) {
            return "";
        }

        String key = "";
        key += isSeamlessOn();
        key += isHDRPhotoOn();
        key += getWorkByPriority().getIdenticalKey();

        return key;
    }

    /**
     * Posts a WorkValidChangeEvent on every call, even when the value does not change.
     */
    @Override
    public void setValid(boolean valid) {
        mIsValid = valid;

        WorkValidChangeEvent event = new WorkValidChangeEvent(FrameworksAppConstants.Constants.EVENT_ID_WORK_VALID_CHANGE);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Needs both a photo and a seamless url; a video with a seamless url set still reports false.
     */
    @Override
    public boolean isSeamlessOn() {
        return isPhoto() && mSeamlessUrl != null;
    }

    @Override
    public void setSeamlessUrl(String seamlessUrl) {
        mSeamlessUrl = seamlessUrl;
        sendUpdateEvent();
    }

    @Override
    public String getSeamlessUrl() {
        return mSeamlessUrl;
    }

    /**
     * All three must hold: a photo, marked HDR by its work, with an HDR url set.
     */
    @Override
    public boolean isHDRPhotoOn() {
        return isPhoto() && isHDRPhoto() &&
                mHDRUrl != null;
    }

    /**
     * Stores the url and posts an update event; a null url turns isHDRPhotoOn back off.
     */
    @Override
    public void setHDRUrl(String hdrUrl) {
        mHDRUrl = hdrUrl;
        sendUpdateEvent();
    }

    @Override
    public String getHDRUrl() {
        return mHDRUrl;
    }

    /**
     * Saves each attached work and posts one update event after all have reported, if at least one
     * succeeded. Example: the local save fails and the camera save succeeds, so finishCount
     * reaches 2 with isSuccess true and the event fires. With no works attached the loop never
     * runs and no event is posted.
     */
    @Override
    public void save() {
        final List<Work> works = getAllWorks();
        Work.IWorkSaveListener listener = new Work.IWorkSaveListener() {
            private int finishCount = 0;
            private boolean isSuccess = false;

            @Override
            public void onSaveResult(Work work, int errorCode) {
                sLogger.d("work save result"
                        + ", work: " + work.toString()
                        + ", errorCode: " + errorCode);

                finishCount++;
                if (errorCode == 0) {
                    isSuccess = true;
                }

                // Compared with >= against the size of the list captured at save time, so the
                // event fires once the last expected result arrives.
                if (finishCount >= works.size()) {
                    if (isSuccess) {
                        sendUpdateEvent();
                    }
                }
            }
        };

        for (int i = 0; i < works.size(); i++) {
            works.get(i).save(listener);
        }
    }

    /**
     * Local work wins over camera work; null only when both slots are empty, which every caller
     * checks before delegating.
     */
    private Work getWorkByPriority() {
        if (mLocalWork != null) {
            return mLocalWork;
        } else {
            return mCameraWork;
        }
    }

    /**
     * Lists the local work first, then the camera work, skipping nulls; the list is empty when
     * neither is attached.
     */
    private List<Work> getAllWorks() {
        List<Work> works = new ArrayList<>();
        if (mLocalWork != null) {
            works.add(mLocalWork);
        }
        if (mCameraWork != null) {
            works.add(mCameraWork);
        }
        return works;
    }

    @Override
    public String getName() {
        if (getWorkByPriority() == null) {
            return "";
        }
        return getWorkByPriority().getName();
    }

    @Override
    public String getUrlForParse() {
        if (getWorkByPriority() == null) {
            return "";
        }
        return getWorkByPriority().getUrlForParse();
    }

    /**
     * With no work attached it returns a one-element array holding an empty string rather than an
     * empty array, so index 0 can still be read.
     */
    @Override
    public String[] getUrls() {
        if (getWorkByPriority() == null) {
            return new String[] { "" };
        } else {
            return getWorkByPriority().getUrls();
        }
    }

    /**
     * Precedence is the HDR url, then the seamless url, then the priority work's play urls.
     * Example: an HDR photo with both urls set plays only mHDRUrl.
     */
    @Override
    public String[] getUrlsForPlay() {
        if (isHDRPhotoOn()) {
            return new String[] { mHDRUrl };
        }
        if (isSeamlessOn()) {
            return new String[] { mSeamlessUrl };
        }

        if (getWorkByPriority() == null) {
            return new String[] { "" };
        } else {
            return getWorkByPriority().getUrlsForPlay();
        }
    }

    /**
     * Same precedence as getUrlsForPlay with an extra step: an existing thumbnail is preferred
     * over the work's own play urls.
     */
    @Override
    public String[] getUrlsForThumbnail() {

        if (isHDRPhotoOn()) {
            return new String[] { mHDRUrl };
        }
        if (isSeamlessOn()) {
            return new String[] { mSeamlessUrl };
        }
        if (isThumbnailExist()) {
            return new String[] {getThumbnailUrl()};
        }
        if (getWorkByPriority() == null) {
            return new String[] { "" };
        } else {
            return getWorkByPriority().getUrlsForPlay();
        }
    }

    /**
     * -1 marks that no work is attached; getFileGroupIndex uses the same value.
     */
    public int getSubMediaType() {
        if (getWorkByPriority() == null) {
            return -1;
        }

        return getWorkByPriority().getSubMediaType();
    }

    public int getFileGroupIndex() {
        if (getWorkByPriority() == null) {
            return -1;
        }

        return getWorkByPriority().getFileGroupIndex();
    }

    public String getFileGroupIdentify() {
        if (getWorkByPriority() == null) {
            return null;
        }

        return getWorkByPriority().getFileGroupIdentify();
    }

    @Override
    public boolean isVideo() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isVideo();
    }

    @Override
    public boolean isPhoto() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isPhoto();
    }

    @Override
    public boolean isUnPanorama() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isUnPanorama();
    }

    @Override
    public boolean isRaw() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isRaw();
    }

    @Override
    public boolean isLog() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isLog();
    }

    @Override
    public boolean is5p7K() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().is5p7K();
    }

    @Override
    public boolean is50Fps() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().is50Fps();
    }

    @Override
    public boolean is100Fps() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().is100Fps();
    }

    @Override
    public boolean isBulletTime() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isBulletTime();
    }

    /**
     * Fixed answers that do not depend on the attached works: never VR180, always VR360.
     */
    @Override
    public boolean isVR180() {
        return false;
    }

    @Override
    public boolean isVR360() {
        return true;
    }

    @Override
    public boolean isDualStream() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isDualStream();
    }

    @Override
    public boolean isHDRPhoto() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isHDRPhoto();
    }

    @Override
    public boolean isHDRVideo() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isHDRVideo();
    }

    @Override
    public boolean isIntervalShooting() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isIntervalShooting();
    }

    @Override
    public boolean isTimeLapse() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isTimeLapse();
    }

    /**
     * -1 size marks that no work is attached.
     */
    @Override
    public long getSize() {
        if (getWorkByPriority() == null) {
            return -1;
        }

        return getWorkByPriority().getSize();
    }

    /**
     * Defaults to 1 when no work is attached.
     */
    @Override
    public float getSpeedFactor() {
        if (getWorkByPriority() == null) {
            return 1;
        }

        return getWorkByPriority().getSpeedFactor();
    }

    @Override
    public boolean isGyroAutoEnabled() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isGyroAutoEnabled();
    }

    /**
     * Writes into every attached work so both copies agree while both are present; returns this
     * for chaining, as do the other setters of this kind below.
     */
    @Override
    public OneWork setGyroAutoEnabled(boolean gyroAutoEnabled) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGyroAutoEnabled(gyroAutoEnabled);
        }
        return this;
    }

    /**
     * Returns a new Matrix4 when no work is attached; getEulerMatrix does the same.
     */
    @Override
    public Matrix4 getGyroAutoMatrix() {
        if (getWorkByPriority() == null) {
            return new Matrix4();
        }

        return getWorkByPriority().getGyroAutoMatrix();
    }

    @Override
    public OneWork setEuler(Euler euler) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setEuler(euler);
        }
        return this;
    }

    @Override
    public Matrix4 getEulerMatrix() {
        if (getWorkByPriority() == null) {
            return new Matrix4();
        }

        return getWorkByPriority().getEulerMatrix();
    }

    @Override
    public boolean isEulerEnabled() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isEulerEnabled();
    }

    @Override
    public boolean isLogoEnabled() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isLogoEnabled();
    }

    @Override
    public OneWork setLogoEnabled(boolean logoEnabled) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setLogoEnabled(logoEnabled);
        }
        return this;
    }

    /**
     * Falls back to the original filter singleton when no work is attached; getStyleFilter does
     * the same with its own singleton.
     */
    @Override
    public LutFilter getLutFilter() {
        if (getWorkByPriority() == null) {
            return LutFilterOriginal.getInstance();
        }

        return getWorkByPriority().getLutFilter();
    }

    @Override
    public IWork setLutFilter(LutFilter filter) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setLutFilter(filter);
        }
        return this;
    }

    @Override
    public StyleFilter getStyleFilter() {
        if (getWorkByPriority() == null) {
            return StyleFilterOriginal.getInstance();
        }

        return getWorkByPriority().getStyleFilter();
    }


    @Override
    public OneWork setStyleFilter(StyleFilter filter) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setStyleFilter(filter);
        }
        return this;
    }

    @Override
    public int getBeautyFilterLevel() {
        if (getWorkByPriority() == null) {
            return 0;
        }

        return getWorkByPriority().getBeautyFilterLevel();
    }

    @Override
    public OneWork setBeautyFilterLevel(int level) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setBeautyFilterLevel(level);
        }
        return this;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isAntiShakeEnabled();
    }

    /**
     * Defaults to NORMAL when no work is attached.
     */
    @Override
    public AntiShakeMode getAntiShakeMode() {
        if (getWorkByPriority() == null) {
            return AntiShakeMode.NORMAL;
        }

        return getWorkByPriority().getAntiShakeMode();
    }

    @Override
    public OneWork setAntiShakeMode(AntiShakeMode antiShakeMode) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setAntiShakeMode(antiShakeMode);
        }
        return this;
    }

    @Override
    public boolean isRemovePurpleBoundary() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isRemovePurpleBoundary();
    }

    @Override
    public OneWork setRemovePurpleBoundary(boolean removePurpleBoundary) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setRemovePurpleBoundary(removePurpleBoundary);
        }
        return this;
    }

    @Override
    public int getBitrate() {
        if (getWorkByPriority() == null) {
            return 0;
        }

        return getWorkByPriority().getBitrate();
    }

    @Override
    public int getWidth() {
        if (getWorkByPriority() == null) {
            return 0;
        }

        return getWorkByPriority().getWidth();
    }

    @Override
    public int getHeight() {
        if (getWorkByPriority() == null) {
            return 0;
        }

        return getWorkByPriority().getHeight();
    }

    @Override
    public String getSerial() {
        if (getWorkByPriority() == null) {
            return null;
        }

        return getWorkByPriority().getSerial();
    }

    @Override
    public OneWork setSerial(String serial) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setSerial(serial);
        }
        return this;
    }

    @Override
    public Gps getGps() {
        if (getWorkByPriority() == null) {
            return null;
        }

        return getWorkByPriority().getGps();
    }

    /**
     * Accepts an Android Location even though getGps returns a Gps; each Work receives the
     * Location as given.
     */
    @Override
    public OneWork setGps(Location gps) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGps(gps);
        }
        return this;
    }

    @Override
    public boolean hasOffset() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().hasOffset();
    }

    /**
     * False while a seamless or HDR url is the play source, since that source replaces the works'
     * files; otherwise the same as hasOffset.
     */
    @Override
    public boolean hasOffsetForPlay() {
        if (isSeamlessOn()) {
            return false;
        }
        if (isHDRPhotoOn()) {
            return false;
        }

        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().hasOffset();
    }

    @Override
    public String getOffset() {
        if (getWorkByPriority() == null) {
            return null;
        }

        return getWorkByPriority().getOffset();
    }

    /**
     * Null while a seamless or HDR url is the play source; otherwise the priority work's offset,
     * the same as getOffset.
     */
    @Override
    public String getOffsetForPlay() {
        if (isSeamlessOn()) {
            return null;
        }
        if (isHDRPhotoOn()) {
            return null;
        }

        if (getWorkByPriority() == null) {
            return null;
        }

        return getWorkByPriority().getOffset();
    }

    @Override
    public String getConvertedOriginalOffset() {
        if (getWorkByPriority() == null) {
            return null;
        }

        return getWorkByPriority().getConvertedOriginalOffset();
    }

    @Override
    public String getMediaOffset() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getMediaOffset();
    }

    /**
     * Writes the media offset into every attached work; getMediaOffset reads it back from the
     * priority work.
     */
    @Override
    public IWork setMediaOffset(String mediaOffset) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setMediaOffset(mediaOffset);
        }
        return this;
    }

    @Override
    public String getOriginalOffset() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getOriginalOffset();
    }

    @Override
    public OneWork setOriginalOffset(String offset) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOriginalOffset(offset);
        }
        return this;
    }

    @Override
    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        if (getWorkByPriority() == null) {
            return new ArrayList<>();
        }
        return getWorkByPriority().getOffsetConvertStates();
    }

    @Override
    public OneWork setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertState) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOffsetConvertStates(offsetConvertState);
        }
        return this;
    }

    @Override
    public boolean isWaterProofOn() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().isWaterProofOn();
    }

    @Override
    public String getCameraType() {
        if (getWorkByPriority() == null) {
            return null;
        }

        return getWorkByPriority().getCameraType();
    }

    @Override
    public OneWork setCameraType(String cameraType) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setCameraType(cameraType);
        }
        return this;
    }

    @Override
    public OneWork setIP(String ip) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setIP(ip);
        }
        return this;
    }

    /**
     * compareTo sorts on this value; it is 0 when no work is attached.
     */
    @Override
    public long getCreationTime() {
        if (getWorkByPriority() == null) {
            return 0;
        }

        return getWorkByPriority().getCreationTime();
    }

    @Override
    public OneWork setCreationTime(long creationTime) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setCreationTime(creationTime);
        }
        return this;
    }

    @Override
    public ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        if (getWorkByPriority() == null) {
            return null;
        }

        return getWorkByPriority().getWindowCropInfo();
    }

    @Override
    public boolean useCustomizedRollingShutterParams() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().useCustomizedRollingShutterParams();
    }

    @Override
    public boolean inputGyroBySegment() {
        if (getWorkByPriority() == null) {
            return false;
        }

        return getWorkByPriority().inputGyroBySegment();
    }

    @Override
    public double getRollingShutterTime() {
        if (getWorkByPriority() == null) {
            return 0.0d;
        }

        return getWorkByPriority().getRollingShutterTime();
    }

    @Override
    public double getGyroTimestamp() {
        if (getWorkByPriority() == null) {
            return 0.0d;
        }

        return getWorkByPriority().getGyroTimestamp();
    }

    /**
     * Maps to the work's getTimelapseInterval; 0 when no work is attached.
     */
    @Override
    public int getTimeLapseInterval() {
        if (getWorkByPriority() == null) {
            return 0;
        }

        return getWorkByPriority().getTimelapseInterval();
    }

    @Override
    public int getFps() {
        if (getWorkByPriority() == null) {
            return 0;
        }

        return getWorkByPriority().getFps();
    }

    @Override
    public long getDurationInS() {
        if (getWorkByPriority() == null) {
            return 0;
        }

        return getWorkByPriority().getDurationInS();
    }

    @Override
    public long getDurationInMs() {
        if (getWorkByPriority() == null) {
            return 0;
        }

        return getWorkByPriority().getDurationInMs();
    }

    @Override
    public String getFwVersion() {
        if (getWorkByPriority() == null) {
            return null;
        }

        return getWorkByPriority().getFwVersion();
    }

    @Override
    public OneWork setFwVersion(String fwVersion) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setFwVersion(fwVersion);
        }
        return this;
    }

    /**
     * getUrlsForThumbnail checks this before falling back to the work's play urls.
     */
    @Override
    public boolean isThumbnailExist() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isThumbnailExist();
    }

    @Override
    public String getThumbnailUrl() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getThumbnailUrl();
    }

    // Intentionally a no-op
    @Override
    @Deprecated
    public OneWork setOffset(String offset) {
        return this;
    }
}
