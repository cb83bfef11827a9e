/*
 * Models one media file stored on the camera, kept as relative paths in mUrls that are turned into
 * full addresses by prefixing the One2Camera host and port. Names, media type, size and creation
 * time are derived from those paths and from the metadata held in mARObject. Metadata, thumbnail,
 * ext thumbnail, exposure time, gyro and GPS data are fetched through One2Camera callbacks wrapped
 * in Rx Observables, each with a timeout and a fallback to local parsing through mARObject when
 * the camera returns a non-zero code. Each loader sets its loading flag on start and clears it
 * when it reports to its listener on the main thread, with 0 for success or an ErrorCodeException
 * code.
 */
package com.melsatra.insta360one2.model.work;

import android.os.SystemClock;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.IWork.*;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.utils.ErrorCodeException;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.onecamera.cameraresponse.FileInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Work backed by a file on the camera; the relative paths, not the full URLs, are what the camera
 * APIs take, while callers mostly get the host-prefixed forms.
 */
public class CameraWork extends Work {

    /**
     * Shared by every instance; it logs callback error codes and stack traces when a loader fails
     * with something other than an ErrorCodeException.
     */
    static final Logger sLogger = Logger.getLogger(CameraWork.class);

    /**
     * Set only through setRawUrl; isRaw treats both null and an empty array as "not raw".
     */
    private String[] mRawUrls;
    /**
     * Boxed so that null can mean "not yet worked out"; isVideo fills it lazily from the file
     * extension.
     */
    private Boolean mIsVideo;
    /**
     * Zero or negative means not yet resolved, so getCreationTime keeps trying to derive it until
     * it gets a positive value.
     */
    private long mCreationTime;

    public CameraWork(String url) {
        super(url);
    }

    public CameraWork(String[] urls) {
        super(urls);
    }

    /**
     * Builds the work from paths plus serialized metadata, so a later hasExtraData check can be
     * satisfied without asking the camera.
     */
    public CameraWork(String[] urls, byte[] extraMetadata) {
        super(urls);
        try {
            // Any decode or read failure is caught and only printed, leaving mARObject with
            // whatever it held before; construction never fails because of bad metadata.
            ExtraMetadata data = ExtraMetadata.ADAPTER.decode(extraMetadata);
            ARObject.readFromExtraMetadata(data, mARObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only other CameraWork objects can be equal, and a null argument gives false before any
        // cast is attempted.
        if (o == null || !(o instanceof CameraWork)) {
            return false;
        }
        // Compares the full host-prefixed URLs in order, so two works with the same relative paths
        // are equal only while the camera host and port are the same for both calls.
        return Arrays.equals(this.getUrls(), ((CameraWork) o).getUrls());
    }

    @Override
    public void save(IWorkSaveListener workSaveListener) {
        // Serializes the current mARObject state; the same ExtraMetadata object is reused in the
        // callback to update the thumbnail's copy.
        ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(mARObject);
        byte[] data = ExtraMetadata.ADAPTER.encode(extraMetadata);
        // The camera is addressed by relative path; only the set-file-extra result is acted on,
        // and the other callback methods do nothing here.
        One2Camera.getInstance().setFileExtraMetaData(getUrlInCameraForParse(), data, new One2Camera.IOne2CameraFileOperationResultCallback() {

            @Override
            public void onOne2CameraSetFileExtra(int errorCode) {
                sLogger.d("set file extra result: " + errorCode);
                // Only when the camera accepted the write (code 0) is the local thumbnail's
                // metadata brought in line with it.
                if (0 == errorCode) {
                    // Without a thumbnail there is nothing to keep in sync, so the write to the
                    // camera alone counts as the save.
                    if (isThumbnailExist()) {
                        ARObject adjustARObject = ARObject.create(getThumbnailUrl());
                        ARObject.readFromExtraMetadata(extraMetadata, adjustARObject);
                        // Commits the thumbnail's ARObject with the flag value 2|1 after copying
                        // in the metadata just written to the camera.
                        adjustARObject.commit(2|1);
                    }
                }
                // The listener hears the camera's error code whether the save worked or not, and
                // after the thumbnail update on success.
                if (workSaveListener != null) {
                    workSaveListener.onSaveResult(CameraWork.this, errorCode);
                }
            }

            @Override
            public void onOne2CameraDeleteFiles(int errorCode) {
            }

            @Override
            public void onOne2CameraGetFileExtra(int errorCode, byte[] extraData) {
            }

            @Override
            public void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {
            }

            @Override
            public void onOne2CameraGetFiles(int errorCode, List<String> files) {
            }

        });
    }

    @Override
    public String getName() {
        // The name comes from the full parse URL, which ends with the same relative path, so the
        // result equals the last segment of mUrls[0].
        return getNameInner(getUrlForParse());
    }

    @Override
    protected String getName(int index) {
        // Uses the raw relative path at the given index; an index outside mUrls throws
        // ArrayIndexOutOfBoundsException.
        return getNameInner(mUrls[index]);
    }

    private String getNameInner(String name) {
        // lastIndexOf gives -1 when there is no slash, so lastIndex + 1 becomes 0 and the whole
        // string is returned; "/DCIM/a/IMG_1.insp" gives "IMG_1.insp".
        int lastIndex = name.lastIndexOf("/");
        return name.substring(lastIndex + 1, name.length());
    }

    @Override
    public String getUrlForParse() {
        // Host, port and path are joined as plain strings with no separator added, so any needed
        // separators must already be in the host, port or path values.
        return One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[0];
    }

    @Override
    public String[] getUrlsForPlay() {
        // HDR photos and interval-shooting works play only from their first file, while every
        // other work plays all of its files; with two paths an HDR photo gives one URL, a normal
        // work two.
        if (isHDRPhoto()) {
            return new String[] {
                    One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[0]
            };
        } else if(isIntervalShooting()) {
            return new String[] {
                    One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[0]
            };
        } else {
            // Builds a fresh array in the same order as mUrls, each element prefixed with the
            // current camera host and port.
            final String[] urls = new String[mUrls.length];
            for (int i = 0; i < mUrls.length; i++) {
                urls[i] = One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[i];
            }
            return urls;
        }
    }

    @Override
    public String[] getUrls() {
        // Same prefixing as getUrlsForPlay's default branch but with no special cases; equals
        // relies on this result.
        final String[] urls = new String[mUrls.length];
        for (int i = 0; i < mUrls.length; i++) {
            urls[i] = One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + mUrls[i];
        }
        return urls;
    }

    @Override
    public boolean isVideo() {
        // Computed once: a path ending in ".insv", in any letter case, marks a video, and the flag
        // is then reused by later calls.
        if (mIsVideo == null) {
            mIsVideo = StringUtils.endsWithIgnoreCase(getUrlForParse(), ".insv");
        }
        return mIsVideo;
    }

    @Override
    public boolean isPhoto() {
        if (mIsVideo == null) {
            mIsVideo = !StringUtils.endsWithIgnoreCase(getUrlForParse(), ".insp");
        }
        return !mIsVideo;
    }

    @Override
    public boolean isRaw() {
        // A raw file is one with at least one raw URL set; null or an empty array both count as
        // not raw.
        return mRawUrls != null && mRawUrls.length != 0;
    }

    @Override
    public long getSize() {
        // For dual-stream works the size of one file is multiplied by the number of paths, so a
        // reported size of 100 with two paths gives 200.
        if (isDualStream()) {
            return mARObject.getFileSize() * mUrls.length;
        } else {
            return mARObject.getFileSize();
        }
    }

    @Override
    public long getCreationTime() {
        // The first resolved positive value is cached; later calls return it without re-parsing.
        if (mCreationTime <= 0) {
            // 先根据文件名解析时间
            mCreationTime = parseFileNameForCreationTime(getName());
            // A non-positive result from the file name means that parse failed, so the time read
            // into mARObject is used instead.
            if (mCreationTime <= 0) {
                // 文件名无法获得正确时间时, 使用 SDK 解析的结果
                mCreationTime = mARObject.getCreationTime();
            }
        }
        return mCreationTime;
    }

    @Override
    String getThumbnailSubFolderName() {
        // Thumbnails of camera works are grouped under this subfolder name, keeping them apart
        // from other work types.
        return "camera/";
    }

    @Override
    public boolean isUnPanorama() {
        // ONE2相机拍出来都是全景
        return false;
    }

    /**
     * Camera 的文件用相对路径
     */
    public String getUrlInCameraForParse() {
        // Relative path of the first file; every camera request in this class (save, metadata,
        // thumbnails, exposure, gyro, GPS) passes this value.
        return mUrls[0];
    }

    public String[] getRawUrls() {
        return mRawUrls;
    }

    /**
     * Stores the array as given; passing null or an empty array makes isRaw false.
     */
    public void setRawUrl(String[] rawUrl) {
        mRawUrls = rawUrl;
    }

    @Override
    public void loadExtraData(ILoadExtraDataListener loadExtraDataListener) {
        // When metadata is already present it is re-encoded from mARObject and reported straight
        // away with code 0, without touching the camera or setting the loading flag.
        if (hasExtraData()) {
            if (loadExtraDataListener != null) {
                loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
            }
        } else {
            // The flag and start time are set before the request so that the log written on finish
            // can report how long the load took.
            mIsLoadingExtraData = true;
            mLoadExtraMetaDataStartTime = SystemClock.uptimeMillis();
            // A single-item stream starts the chain so the choice between the two paths is made
            // when the chain is subscribed; if no result arrives within 6000 ms the stream is
            // replaced with a WORK_PARSE_EXTRA_DATA_TIME_OUT error.
            Observable.just((Void) null)
                    .flatMap(aVoid -> {
                        // When the parse has already finished, the camera request is skipped and
                        // only the metadata retriever step runs.
                        if (isExtraDataParseFinish()) {
                            return getLoadMetadataRetrieverObservable();
                        } else {
                            // Wraps the camera callback in an Observable, subscribed on the main
                            // thread, whose single empty item then triggers the metadata retriever
                            // step.
                            return Observable.<Void>create(subscriber -> {
                                One2Camera.getInstance().getFileExtraMetaData(getUrlInCameraForParse(),
                                        new One2Camera.IOne2CameraFileOperationResultCallback() {
                                            @Override
                                            public void onOne2CameraGetFileExtra(int errorCode,
                                                                                 byte[] extraData) {
                                                sLogger.d("getFileExtraMetaData finish, errorCode: " + errorCode);
                                                // Code 0 means the camera sent serialized metadata,
                                                // which is decoded straight into mARObject before
                                                // signalling the next step.
                                                if (errorCode == 0) {
                                                    try {
                                                        ExtraMetadata data = ExtraMetadata.ADAPTER.decode(extraData);
                                                        ARObject.readFromExtraMetadata(data, mARObject);
                                                        subscriber.onNext(null);
                                                        subscriber.onCompleted();
                                                    } catch (IOException e) {
                                                        // A decode failure ends the chain with
                                                        // WORK_PARSE_EXTRA_DATA_ERROR, so the retriever step
                                                        // does not run.
                                                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR));
                                                    }
                                                } else {
                                                    // On a camera error the app parses the file itself
                                                    // through mARObject and continues the chain when
                                                    // that parse calls back.
                                                    mARObject.asyncParse(arObject -> {
                                                        subscriber.onNext(null);
                                                        subscriber.onCompleted();
                                                    });
                                                }
                                            }
                                        });
                            }).subscribeOn(AndroidSchedulers.mainThread())
                                    .flatMap(loaded -> getLoadMetadataRetrieverObservable());
                        }
                    }).timeout(6000L, TimeUnit.MILLISECONDS,
                            Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_TIME_OUT)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        // Nothing is done on completion; results and failures are both handled in
                        // onNext and onError.
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The flag is cleared before the listener runs, so a listener that
                            // starts a new load sees the work as idle.
                            mIsLoadingExtraData = false;
                            printLoadExtraMetaDataLog("error parse arobject");
                            // ErrorCodeExceptions, including the timeout, carry their own code to
                            // the listener; any other throwable is logged frame by frame and
                            // reported as WORK_PARSE_EXTRA_DATA_ERROR.
                            if (e instanceof ErrorCodeException) {
                                if (loadExtraDataListener != null) {
                                    loadExtraDataListener.onExtraDataLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                                }
                            } else {
                                StackTraceElement[] elements = e.getStackTrace();
                                for (StackTraceElement element : elements) {
                                    sLogger.e(element.toString());
                                }
                                if (loadExtraDataListener != null) {
                                    loadExtraDataListener.onExtraDataLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR, null);
                                }
                            }
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            // Each item reaching this point means metadata is in mARObject, so it
                            // is re-encoded and passed on with code 0.
                            mIsLoadingExtraData = false;
                            printLoadExtraMetaDataLog("success");
                            if (loadExtraDataListener != null) {
                                loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
                            }
                        }

                    });
        }
    }

    @Override
    public void loadThumbnail(ILoadThumbnailListener loadThumbnailListener) {
        // The flag stays true until onNext or onError runs, including when the 10000 ms timeout
        // fires.
        mIsLoadingThumbnail = true;
        // Asks the camera for the file's thumbnail by relative path; if nothing arrives within
        // 10000 ms the stream switches to a WORK_PARSE_THUMBNAIL_TIME_OUT error.
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                sLogger.d("start get file thumbnail");
                One2Camera.getInstance().getFileExtraThumb(getUrlInCameraForParse(),
                    new One2Camera.IOne2CameraFileOperationResultCallback() {
                        @Override
                        public void onOne2CameraGetFileExtra(int errorCode, byte[] data) {
                            sLogger.d("getFileThumbnail finish, errorCode: " + errorCode);
                            // Code 0 passes the camera's bytes through as they are; any other code
                            // falls back to parsing the thumbnail out of the file with mARObject.
                            if (errorCode == 0) {
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } else {
                                // camera解析失败，APP自己解析
                                mARObject.asyncParseThumbnailData(bytes -> {
                                    // A null result from the local parse means no thumbnail could
                                    // be extracted, which ends the stream with
                                    // WORK_PARSE_THUMBNAIL_ERROR.
                                    if (bytes == null) {
                                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR));
                                    } else {
                                        subscriber.onNext(bytes.toByteArray());
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        }
                    });
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .timeout(10000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_TIME_OUT)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<byte[]>() {

                // Completion needs no handling because the single item is already reported in
                // onNext.
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    mIsLoadingThumbnail = false;
                    // Error codes from ErrorCodeException, such as the timeout, go to the listener
                    // unchanged; other failures are logged and mapped to
                    // WORK_PARSE_THUMBNAIL_ERROR.
                    if (e instanceof ErrorCodeException) {
                        if (loadThumbnailListener != null) {
                            loadThumbnailListener.onThumbnailLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                        }
                    } else {
                        StackTraceElement[] elements = e.getStackTrace();
                        for (StackTraceElement element : elements) {
                            sLogger.e(element.toString());
                        }
                        if (loadThumbnailListener != null) {
                            loadThumbnailListener.onThumbnailLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR, null);
                        }
                    }
                }

                @Override
                public void onNext(byte[] bytes) {
                    // Success is reported with code 0 and the thumbnail bytes, from either the
                    // camera or the local parse.
                    mIsLoadingThumbnail = false;
                    if (loadThumbnailListener != null) {
                        loadThumbnailListener.onThumbnailLoadFinish(0, bytes);
                    }
                }
            });
    }

    @Override
    public void loadExtThumbnail(ILoadExtThumbnailListener loadExtThumbnailListener) {
        // Same flow as loadThumbnail, but for the ext thumbnail and with its own error and timeout
        // codes.
        mIsLoadingExtThumbnail = true;
        // Requests the ext thumbnail by relative path, with a 10000 ms limit before
        // WORK_PARSE_EXT_THUMBNAIL_TIME_OUT is raised.
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                sLogger.d("start get file extThumbnail");
                One2Camera.getInstance().getFileExtraExtThumb(getUrlInCameraForParse(),
                    new One2Camera.IOne2CameraFileOperationResultCallback() {
                        @Override
                        public void onOne2CameraGetFileExtra(int errorCode, byte[] data) {
                            sLogger.d("getFileExtThumbnail finish, errorCode: " + errorCode);
                            // Camera bytes are used when the code is 0; otherwise mARObject parses
                            // the ext thumbnail from the file.
                            if (errorCode == 0) {
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } else {
                                // camera解析失败，APP自己解析
                                mARObject.asyncParseExtThumbnailData(bytes -> {
                                    // A null local result becomes WORK_PARSE_EXT_THUMBNAIL_ERROR
                                    // rather than an empty success.
                                    if (bytes == null) {
                                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_ERROR));
                                    } else {
                                        subscriber.onNext(bytes.toByteArray());
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        }
                    });
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .timeout(10000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_TIME_OUT)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<byte[]>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Cleared on every error path, so a timeout or parse failure leaves the work
                    // ready to retry.
                    mIsLoadingExtThumbnail = false;
                    if (e instanceof ErrorCodeException) {
                        if (loadExtThumbnailListener != null) {
                            loadExtThumbnailListener.onExtThumbnailLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                        }
                    } else {
                        StackTraceElement[] elements = e.getStackTrace();
                        for (StackTraceElement element : elements) {
                            sLogger.e(element.toString());
                        }
                        if (loadExtThumbnailListener != null) {
                            loadExtThumbnailListener.onExtThumbnailLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_ERROR, null);
                        }
                    }
                }

                @Override
                public void onNext(byte[] bytes) {
                    // Cleared before the listener runs, with bytes from either source reported
                    // under code 0.
                    mIsLoadingExtThumbnail = false;
                    if (loadExtThumbnailListener != null) {
                        loadExtThumbnailListener.onExtThumbnailLoadFinish(0, bytes);
                    }
                }
            });
    }

    @Override
    public void loadExposureTime(ILoadExposureTimeListener loadExposureTimeListener) {
        // Follows the same request, fallback and timeout pattern as the thumbnail loaders, here
        // for exposure time data.
        mIsLoadingExposureTime = true;
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                sLogger.d("start get file ExposureTime");
                One2Camera.getInstance().getFileExposureTimeData(getUrlInCameraForParse(),
                    new One2Camera.IOne2CameraFileOperationResultCallback() {
                        @Override
                        public void onOne2CameraGetFileExtra(int errorCode, byte[] data) {
                            sLogger.d("getFileExposureTime finish, errorCode: " + errorCode);
                            // Code 0 forwards the camera's exposure data; any other code parses it
                            // locally through mARObject.
                            if (errorCode == 0) {
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } else {
                                // camera解析失败，APP自己解析
                                mARObject.asyncParseExposureTimeData(bytes -> {
                                    // Only a null local result is an error here; any non-null
                                    // result is forwarded as its byte array.
                                    if (bytes == null) {
                                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_ERROR));
                                    } else {
                                        subscriber.onNext(bytes.toByteArray());
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        }
                    });
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .timeout(10000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_TIME_OUT)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<byte[]>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Timeouts and parse errors reach the listener with their own code; unexpected
                    // throwables map to WORK_PARSE_EXPOSURE_TIME_ERROR.
                    mIsLoadingExposureTime = false;
                    if (e instanceof ErrorCodeException) {
                        if (loadExposureTimeListener != null) {
                            loadExposureTimeListener.onLoadExposureTimeFinish(((ErrorCodeException) e).getErrorCode(), null);
                        }
                    } else {
                        StackTraceElement[] elements = e.getStackTrace();
                        for (StackTraceElement element : elements) {
                            sLogger.e(element.toString());
                        }
                        if (loadExposureTimeListener != null) {
                            loadExposureTimeListener.onLoadExposureTimeFinish(One2AppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_ERROR, null);
                        }
                    }
                }

                @Override
                public void onNext(byte[] bytes) {
                    // The exposure data arrives with code 0 after the flag is cleared.
                    mIsLoadingExposureTime = false;
                    if (loadExposureTimeListener != null) {
                        loadExposureTimeListener.onLoadExposureTimeFinish(0, bytes);
                    }
                }
            });
    }

    @Override
    public void loadGyro(ILoadGyroListener loadGyroListener) {
        // Gyro loading follows the same pattern but allows 120000 ms before
        // WORK_PARSE_GYRO_TIME_OUT, twelve times the limit of the other binary loaders.
        mIsLoadingGyro = true;
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                sLogger.d("start get file Gyro");
                // The two leading zero arguments are sent with every gyro request; the file is
                // named by its relative path as in the other loaders.
                One2Camera.getInstance().getFileGyroData(0L, 0L, getUrlInCameraForParse(),
                    new One2Camera.IOne2CameraFileOperationResultCallback() {
                        @Override
                        public void onOne2CameraGetFileExtra(int errorCode, byte[] data) {
                            sLogger.d("getFileGyro finish, errorCode: " + errorCode);
                            if (errorCode == 0) {
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } else {
                                // camera解析失败，APP自己解析
                                mARObject.asyncParseVideoGyroData(bytes -> {
                                    // A null result from the local gyro parse ends the stream with
                                    // WORK_PARSE_GYRO_ERROR.
                                    if (bytes == null) {
                                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_ERROR));
                                    } else {
                                        subscriber.onNext(bytes.toByteArray());
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        }
                    });
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
            .timeout(120000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_TIME_OUT)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<byte[]>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Cleared on error so a later loadGyro call can start fresh.
                    mIsLoadingGyro = false;
                    if (e instanceof ErrorCodeException) {
                        if (loadGyroListener != null) {
                            loadGyroListener.onGyroLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                        }
                    } else {
                        StackTraceElement[] elements = e.getStackTrace();
                        for (StackTraceElement element : elements) {
                            sLogger.e(element.toString());
                        }
                        if (loadGyroListener != null) {
                            loadGyroListener.onGyroLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_ERROR, null);
                        }
                    }
                }

                @Override
                public void onNext(byte[] bytes) {
                    // Gyro bytes from the camera or from the local parse both arrive here with
                    // code 0.
                    mIsLoadingGyro = false;
                    if (loadGyroListener != null) {
                        loadGyroListener.onGyroLoadFinish(0, bytes);
                    }
                }
            });
    }

    @Override
    public void loadGps(ILoadGpsListener loadGpsDataListener) {
        // GPS loading uses the same flow with a 10000 ms limit, but a failed local parse is not
        // treated as an error.
        mIsLoadingGps = true;
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                sLogger.d("start get file Gps");
                // The camera is asked for GPS data by relative path; the log line records the code
                // and the data length, or null when no data came back.
                One2Camera.getInstance().getFileGps(getUrlInCameraForParse(),
                    new One2Camera.IOne2CameraFileOperationResultCallback() {
                        @Override
                        public void onOne2CameraGetFileExtra(int errorCode, byte[] data) {
                            sLogger.d("getFileGps finish, errorCode: " + errorCode + " " + (data != null ? data.length : null));
                            if (errorCode == 0) {
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } else {
                                // camera解析失败，APP自己解析
                                mARObject.asyncParseGpsData(bytes -> {
                                    // Unlike the other loaders, a null local result is emitted as
                                    // a null item, so the listener gets code 0 with null data
                                    // rather than an error.
                                    subscriber.onNext(bytes == null ? null : bytes.toByteArray());
                                    subscriber.onCompleted();
                                });
                            }
                        }
                    });
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .timeout(10000L, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GPS_TIME_OUT)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<byte[]>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Only ErrorCodeExceptions, such as the GPS timeout, keep their code; other
                    // throwables are logged and reported as WORK_PARSE_GPS_ERROR.
                    mIsLoadingGps = false;
                    if (e instanceof ErrorCodeException) {
                        if (loadGpsDataListener != null) {
                            loadGpsDataListener.onGpsDataLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                        }
                    } else {
                        StackTraceElement[] elements = e.getStackTrace();
                        for (StackTraceElement element : elements) {
                            sLogger.e(element.toString());
                        }
                        if (loadGpsDataListener != null) {
                            loadGpsDataListener.onGpsDataLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_GPS_ERROR, null);
                        }
                    }
                }

                @Override
                public void onNext(byte[] bytes) {
                    // Code 0 here can come with null bytes when the file held no readable GPS
                    // data.
                    mIsLoadingGps = false;
                    if (loadGpsDataListener != null) {
                        loadGpsDataListener.onGpsDataLoadFinish(0, bytes);
                    }
                }
            });
    }

}
