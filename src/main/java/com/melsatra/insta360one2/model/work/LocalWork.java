/*
 * Represents one media file, or a group of files, stored on the device, and works out its facts
 * lazily. Name, size, video or photo type, panorama status and creation time are computed from the
 * file path or the file system on first call and cached in fields; frame rate is worked out on
 * each call when the base class has none. The inherited mARObject holds the metadata: save writes
 * it back, and each load method wraps an asynchronous ARObject parse in an RxJava Observable. Each
 * load applies a timeout, switches to the Android main thread and reports to a listener as a
 * result code plus bytes, where 0 means success and failures carry an ErrorCodeException code.
 * Each load sets an inherited in-progress flag when it starts work and clears it on either
 * outcome.
 */
package com.melsatra.insta360one2.model.work;

import android.os.SystemClock;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.utils.ErrorCodeException;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.PanoramaFileFilter;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The first url is the file that every single-file query parses; the other urls only matter to
 * size, playback and per-index naming.
 */
public class LocalWork extends Work {

    /**
     * Written into mARObject as its version just before each commit in save.
     */
    private static final int EXTRA_DATA_VERSION = 1;
    private static final Logger sLogger = Logger.getLogger(LocalWork.class);

    /**
     * Cached by getName; null until the first call.
     */
    private String mFileName;
    /**
     * Sum of all url file lengths; 0 doubles as "not computed", so a total of 0 bytes is
     * recalculated on every call.
     */
    private long mSize;
    /**
     * Tri-state cache: null means not yet checked, so the file is inspected once and the answer
     * reused.
     */
    private Boolean mIsUnPanorama = null;
    /**
     * Shared by isVideo and isPhoto, which fill it with different extension tests; whichever runs
     * first fixes the answer for both.
     */
    private Boolean mIsVideo = null;

    /**
     * Single-file work; the url becomes the only entry of mUrls through the base constructor.
     */
    public LocalWork(String url) {
        super(url);
    }

    public LocalWork(String[] urls) {
        super(urls);
    }

    @Override
    public boolean equals(Object obj) {
        // Two works are equal when their url arrays match element by element in the same order; a
        // different order or count makes them unequal, and instanceof already rejects null.
        if (obj != null && obj instanceof LocalWork) {
            LocalWork localWork = (LocalWork) obj;
            return Arrays.equals(getUrls(), localWork.getUrls());
        }
        return false;
    }

    @Override
    public void save(Work.IWorkSaveListener saveListener) {
        // The version is set before the commit so the committed data carries it.
        mARObject.setVersion(EXTRA_DATA_VERSION);
        mARObject.commit(3);
        // When a thumbnail exists, the same metadata is converted to ExtraMetadata and copied into
        // a second ARObject opened on the thumbnail path, so both carry the same data. For a file
        // that is not insp or insv, isThumbnailExist returns true and getThumbnailUrl returns the
        // file itself, so the copy goes to an ARObject on the same path.
        if (isThumbnailExist()) {
            ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(mARObject);
            ARObject thumbOptimizeObj = ARObject.create(getThumbnailUrl());
            ARObject.readFromExtraMetadata(extraMetadata, thumbOptimizeObj);
            thumbOptimizeObj.commit(3);
        }
        // Result 0 is reported on the calling thread once both commits return.
        if (saveListener != null) {
            saveListener.onSaveResult(this, 0);
        }
    }

    @Override
    public String getName() {
        // Name of the first url, for example /sdcard/DCIM/IMG_1.insp gives IMG_1.insp; computed
        // once and then reused.
        if (mFileName == null) {
            mFileName = new File(getUrlForParse()).getName();
        }
        return mFileName;
    }

    @Override
    protected String getName(int index) {
        // Not cached, unlike getName(); the index must be within mUrls or an
        // ArrayIndexOutOfBoundsException follows.
        return new File(mUrls[index]).getName();
    }

    @Override
    public String getUrlForParse() {
        // Every single-file query in this class reads this first url.
        return mUrls[0];
    }

    @Override
    public String[] getUrlsForPlay() {
        // HDR photos and interval shots play only from the first url; other works get the mUrls
        // array itself, not a copy.
        if (isHDRPhoto()) {
            return new String[]{mUrls[0]};
        } else if (isIntervalShooting()) {
            return new String[]{mUrls[0]};
        } else {
            return mUrls;
        }
    }

    @Override
    public boolean isVideo() {
        // Decided only by the first url's extension, then cached.
        if (mIsVideo == null) {
            // 非全景文件可能是视频也可能是图片,需要判断后缀才行
            mIsVideo = FrameworksSystemUtils.isMp4OrInsv(getUrlForParse());
        }
        return mIsVideo;
    }

    @Override
    public boolean isPhoto() {
        // A file that the isJpegOrInspOrPng test rejects is cached as video, so this returns false
        // for it.
        if (mIsVideo == null) {
            // 非全景文件可能是视频也可能是图片,需要判断后缀才行
            mIsVideo = !FrameworksSystemUtils.isJpegOrInspOrPng(getUrlForParse());
        }
        return !mIsVideo;
    }

    @Override
    public boolean isUnPanorama() {
        // PanoramaFileFilter judges the first url's File; the inverse of its answer is cached.
        if (mIsUnPanorama == null) {
            mIsUnPanorama = !PanoramaFileFilter.isPanorama(new File(getUrlForParse()));
        }
        return mIsUnPanorama;
    }

    @Override
    public long getSize() {
        // Adds up File.length of every url; for example, files of 100 and 150 bytes give 250.
        // File.length is 0 for a missing file, so a missing part adds nothing.
        if (mSize == 0) {
            for (String url : getUrls()) {
                mSize += new File(url).length();
            }
        }
        return mSize;
    }

    @Override
    public long getCreationTime() {
        // A value at or below 0 means unset, so a chain that ends in 0 is tried again on the next
        // call.
        if (mCreationTime <= 0) {
            // 如果是非全景文件，拍摄时间取文件的最后修改时间
            if (isUnPanorama()) {
                mCreationTime = new File(getUrlForParse()).lastModified();
            } else {
                // Panoramas try three sources in order: a time parsed from the file name, then the
                // one stored in mARObject, then the file's last-modified time. Each later source
                // is used only when the earlier one gave 0 or less.
                mCreationTime = parseFileNameForCreationTime(getName());
                if (mCreationTime <= 0) {
                    mCreationTime = mARObject.getCreationTime();
                    if (mCreationTime <= 0) {
                        mCreationTime = new File(getUrlForParse()).lastModified();
                    }
                }
            }
        }
        return mCreationTime;
    }

    @Override
    public int getFps() {
        // A positive rate from the base class wins, so the file is opened only when the base class
        // has none.
        int fps = super.getFps();
        if (fps > 0) {
            return fps;
        }
        // A source is built from the first url; only a VideoSource yields a rate, rounded to the
        // nearest int (29.97 becomes 30). Any other source gives 0.
        ISource source = SourceFactory.create(getUrlForParse());
        if (source instanceof VideoSource) {
            VideoSource videoSource = (VideoSource) source;
            return (int) Math.round(videoSource.getFps());
        }
        return 0;
    }

    @Override
    public void loadExtraData(IWork.ILoadExtraDataListener loadExtraDataListener) {
        // Data already parsed is returned at once, on the caller's thread, as protobuf-encoded
        // ExtraMetadata with code 0; no loading flag is touched.
        if (hasExtraData()) {
            if (loadExtraDataListener != null) {
                loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
            }
            return;
        }

        // The flag and start time are set before subscribing; both subscriber callbacks clear the
        // flag again.
        mIsLoadingExtraData = true;
        mLoadExtraMetaDataStartTime = SystemClock.uptimeMillis();

        // Observable.just gives one trigger. If parsing already finished, the chain goes straight
        // to getLoadMetadataRetrieverObservable; otherwise asyncParse runs first and its callback
        // emits once and completes, which then flatMaps to that same observable. The whole chain
        // must emit within 3000 ms, or timeout switches to an Observable that errors with
        // WORK_PARSE_EXTRA_DATA_TIME_OUT.
        Observable.just((Void) null).flatMap(empty -> {
                    if (isExtraDataParseFinish()) {
                        return getLoadMetadataRetrieverObservable();
                    } else {
                        return Observable.create(new Observable.OnSubscribe<Void>() {
                            @Override
                            public void call(Subscriber<? super Void> subscriber) {
                                // The parsed ByteString is ignored; the callback only signals that
                                // parsing ended, and the data is read later from mARObject.
                                mARObject.asyncParse(byteString -> {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                });
                            }
                        }).flatMap(o -> getLoadMetadataRetrieverObservable());
                    }
                }).timeout(3000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The flag is cleared first for every error. An ErrorCodeException, the
                        // timeout included, passes its own code; any other Throwable has its stack
                        // trace logged frame by frame and is reported as
                        // WORK_PARSE_EXTRA_DATA_ERROR. The data argument is null in both cases.
                        mIsLoadingExtraData = false;
                        printLoadExtraMetaDataLog("error parse arobject");
                        if (e instanceof ErrorCodeException) {
                            if (loadExtraDataListener != null) {
                                loadExtraDataListener.onExtraDataLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadExtraDataListener != null) {
                                loadExtraDataListener.onExtraDataLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(Void empty) {
                        // Runs on the main thread because of observeOn; the bytes are re-encoded
                        // from mARObject at this point rather than taken from the emission.
                        mIsLoadingExtraData = false;
                        printLoadExtraMetaDataLog("success");
                        if (loadExtraDataListener != null) {
                            loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
                        }
                    }
                });
    }

    @Override
    public void loadThumbnail(IWork.ILoadThumbnailListener loadThumbnailListener) {
        // Thumbnail bytes come from asyncParseThumbnailData. A null result becomes
        // WORK_PARSE_THUMBNAIL_ERROR, and no answer within 5000 ms becomes
        // WORK_PARSE_THUMBNAIL_TIME_OUT.
        mIsLoadingThumbnail = true;
        Observable.create(new Observable.OnSubscribe<byte[]>() {
                    @Override
                    public void call(Subscriber<? super byte[]> subscriber) {
                        mARObject.asyncParseThumbnailData(byteString -> {
                            if (byteString == null) {
                                subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR));
                            } else {
                                subscriber.onNext(byteString.toByteArray());
                                subscriber.onCompleted();
                            }
                        });
                    }
                }).timeout(5000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same mapping as loadExtraData: an ErrorCodeException keeps its code, and
                        // anything else logs its stack and reports the thumbnail parse error.
                        mIsLoadingThumbnail = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadThumbnailListener != null) {
                                loadThumbnailListener.onThumbnailLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadThumbnailListener != null) {
                                loadThumbnailListener.onThumbnailLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] data) {
                        // Delivered on the main thread with code 0 and the raw bytes of the parsed
                        // ByteString.
                        mIsLoadingThumbnail = false;
                        if (loadThumbnailListener != null) {
                            loadThumbnailListener.onThumbnailLoadFinish(0, data);
                        }
                    }
                });
    }

    @Override
    public void loadExtThumbnail(IWork.ILoadExtThumbnailListener loadExtThumbnailListener) {
        // Mirrors loadThumbnail, using asyncParseExtThumbnailData, the EXT_THUMBNAIL error codes
        // and the same 5000 ms limit.
        mIsLoadingExtThumbnail = true;
        Observable.create(new Observable.OnSubscribe<byte[]>() {
                    @Override
                    public void call(Subscriber<? super byte[]> subscriber) {
                        mARObject.asyncParseExtThumbnailData(byteString -> {
                            if (byteString == null) {
                                subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_ERROR));
                            } else {
                                subscriber.onNext(byteString.toByteArray());
                                subscriber.onCompleted();
                            }
                        });
                    }
                }).timeout(5000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoadingExtThumbnail = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadExtThumbnailListener != null) {
                                loadExtThumbnailListener.onExtThumbnailLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadExtThumbnailListener != null) {
                                loadExtThumbnailListener.onExtThumbnailLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] data) {
                        mIsLoadingExtThumbnail = false;
                        if (loadExtThumbnailListener != null) {
                            loadExtThumbnailListener.onExtThumbnailLoadFinish(0, data);
                        }
                    }
                });
    }

    @Override
    public void loadExposureTime(IWork.ILoadExposureTimeListener loadExposureTimeListener) {
        // Same pattern for exposure time data: a null parse result is an error, and the limit is
        // 5000 ms.
        mIsLoadingExposureTime = true;
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                mARObject.asyncParseExposureTimeData(byteString -> {
                    if (byteString == null) {
                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_ERROR));
                    } else {
                        subscriber.onNext(byteString.toByteArray());
                        subscriber.onCompleted();
                    }
                });
            }
        }).timeout(5000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in the other loaders, the flag is cleared before the listener runs,
                        // so a listener that checks it sees the load as finished.
                        mIsLoadingExposureTime = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadExposureTimeListener != null) {
                                loadExposureTimeListener.onLoadExposureTimeFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadExposureTimeListener != null) {
                                loadExposureTimeListener.onLoadExposureTimeFinish(One2AppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] data) {
                        mIsLoadingExposureTime = false;
                        if (loadExposureTimeListener != null) {
                            loadExposureTimeListener.onLoadExposureTimeFinish(0, data);
                        }
                    }
                });
    }

    @Override
    public void loadGyro(IWork.ILoadGyroListener loadGyroListener) {
        // Gyro parsing gets a 60000 ms limit, twelve times that of the thumbnail loaders, before
        // WORK_PARSE_GYRO_TIME_OUT is raised; a null result is WORK_PARSE_GYRO_ERROR.
        mIsLoadingGyro = true;
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                mARObject.asyncParseVideoGyroData(byteString -> {
                    if (byteString == null) {
                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_ERROR));
                    } else {
                        subscriber.onNext(byteString.toByteArray());
                        subscriber.onCompleted();
                    }
                });
            }
        }).timeout(60000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoadingGyro = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadGyroListener != null) {
                                loadGyroListener.onGyroLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadGyroListener != null) {
                                loadGyroListener.onGyroLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] data) {
                        mIsLoadingGyro = false;
                        if (loadGyroListener != null) {
                            loadGyroListener.onGyroLoadFinish(0, data);
                        }
                    }
                });
    }

    @Override
    public void loadGps(IWork.ILoadGpsListener loadGpsDataListener) {
        // Unlike the other byte loaders, a missing GPS result is not an error: onGpsDataLoadFinish
        // can receive code 0 with null data, and only a timeout or an unexpected Throwable yields
        // a nonzero code.
        mIsLoadingGps = true;
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                mARObject.asyncParseGpsData(byteString -> {
                    // 如果没有记录数据，传出 null，不报错
                    subscriber.onNext(byteString == null ? null : byteString.toByteArray());
                    subscriber.onCompleted();
                });
            }
        }).timeout(5000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GPS_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoadingGps = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadGpsDataListener != null) {
                                loadGpsDataListener.onGpsDataLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadGpsDataListener != null) {
                                loadGpsDataListener.onGpsDataLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_GPS_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] data) {
                        mIsLoadingGps = false;
                        if (loadGpsDataListener != null) {
                            loadGpsDataListener.onGpsDataLoadFinish(0, data);
                        }
                    }
                });
    }

    @Override
    public boolean isThumbnailExist() {
        // Only insp or insv files defer to the base class check.
        if (FrameworksSystemUtils.isInspOrInsv(getUrlForParse())) {
            return super.isThumbnailExist();
        } else {
            // 非全景文件视为缩略图已存在
            return true;
        }
    }

    @Override
    public String getThumbnailUrl() {
        // Any other file serves as its own thumbnail, so the first url is returned.
        if (FrameworksSystemUtils.isInspOrInsv(getUrlForParse())) {
            return super.getThumbnailUrl();
        } else {
            return getUrlForParse();
        }
    }

    @Override
    String getThumbnailSubFolderName() {
        // Fixed subfolder name for local works; the trailing slash is part of the value.
        return "local/";
    }

    @Override
    public boolean isRaw() {
        // Local works are never treated as raw, whatever the file is.
        return false;
    }
}
