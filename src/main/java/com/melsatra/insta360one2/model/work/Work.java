/*
 * Models one captured photo or video file, or a group of files, around an ARObject that holds the
 * file's parsed metadata and the user's edit settings. Construction builds the ARObject from the
 * parse URL. getLoadMetadataRetrieverObservable then fills bitrate, duration and size from a media
 * source, and for .insp files it also precomputes the auto-stabilisation matrix. hasExtraData
 * becomes true only once both that source parse and the ARObject's own metadata parse are done.
 * Most getters and setters pass straight through to the ARObject. The gyro-segment and time-lapse
 * loaders run RxJava pipelines that deliver an error code and a result to a listener on the main
 * thread.
 */
package com.melsatra.insta360one2.model.work;

import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.Gyro;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.BiImageGyroController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360one2.model.logo.LogoManager;
import com.melsatra.insta360one2.utils.ErrorCodeException;
import com.melsatra.insta360one2.utils.FilterUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

import org.rajawali3d.math.Matrix4;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Abstract base for a photo or video. Subclasses supply the URLs, the media kind, the size and
 * name, and the thumbnail, exposure, gyro and GPS loaders. Natural ordering is by creation time,
 * so a sorted list runs oldest first.
 */
public abstract class Work implements Serializable, Comparable {

    static final Logger sLogger = Logger.getLogger(Work.class);
    private static final boolean DEBUG = false;

    /**
     * Written by setCreationTime, which also copies the value into the ARObject. Ordering reads
     * getCreationTime, which subclasses define.
     */
    long mCreationTime = 0;

    /**
     * 视频时长
     */
    long mDurationInMs = 0;

    /**
     * 视频码率
     */
    int mBitrate = 0;
    /**
     * Stay 0 until sourceParse fills them. getWidth and getHeight fall back to the ARObject
     * dimension while they are 0.
     */
    int mWidth = 0;
    int mHeight = 0;

    /**
     * Lazily built auto-stabilisation rotation cache. getLoadImageGyroAutoMatrixObservable can set
     * it ahead of time, and getGyroAutoMatrix builds it on first use if it is still null.
     */
    Matrix4 mGyroMatrix;

    /** 作品文件的 url */
    String[] mUrls;
    /**
     * Holds both the metadata parsed from the file and the user's edits (filters, logo, offsets,
     * gyro mode). getExtraData serialises it back to protobuf.
     */
    ARObject mARObject;
    /**
     * In-flight flags exposed through the isLoading getters. Of these, this class itself sets and
     * clears only the gyro-segment and time-lapse flags.
     */
    boolean mIsLoadingExtraData = false;
    boolean mIsLoadingThumbnail = false;
    boolean mIsLoadingExtThumbnail = false;
    boolean mIsLoadingGyro = false;
    boolean mIsLoadingGyroSegment = false;
    boolean mIsLoadingExposureTime = false;
    boolean mIsLoadingTimeLapseTimeStamp = false;
    boolean mIsLoadingGps = false;
    /**
     * Set to true only as the last step of sourceParse, so hasExtraData stays false until width,
     * height, bitrate and duration have been read.
     */
    boolean mIsSourceParseFinish;
    /**
     * Start mark for the cost figure that printLoadExtraMetaDataLog logs in debug builds.
     */
    long mLoadExtraMetaDataStartTime;

    Work(String mUrl) {
        this(new String[]{mUrl});
    }

    /**
     * mUrls is assigned before ARObject.create calls the overridable getUrlForParse. A subclass
     * override therefore has to work from mUrls alone, since subclass fields are not yet
     * initialised at that point.
     */
    Work(String[] mUrls) {
        this.mUrls = mUrls;
        mARObject = ARObject.create(getUrlForParse());
        mIsSourceParseFinish = false;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        if (!(o instanceof Work)) return -1;
        // Ascending by creation time. Equal times give 0, and non-Work arguments give -1.
        return Long.compare(this.getCreationTime(), ((Work) o).getCreationTime());
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ":" + Arrays.toString(getUrls());
    }

    /**
     * 是否正在加载 ExtraData
     * @return
     */
    public boolean isLoadingExtraData() {
        return mIsLoadingExtraData;
    }

    /**
     * 是否已经成功加载 ExtraData
     * @return
     */
    public boolean hasExtraData() {
        // Needs both halves. The file-level metadata must be parsed, or the format must carry
        // none. The media-source parse must also have finished. Either alone leaves this false.
        return isExtraDataParseFinish() && mIsSourceParseFinish;
    }

    /**
     * 是否完成从"文件"解析出了额外信息
     * @return
     */
    boolean isExtraDataParseFinish() {
        // A .mp4, jpg or jpeg URL counts as finished at once, because those formats carry no extra
        // metadata. Any other URL waits until the ARObject reports that its metadata is present.
        boolean b = false;
        if (noExtraData()) {
            b = true;
        } else if (mARObject.hasExtraMetaData()) {
            b = true;
        }
        return b;
    }

    /**
     * mp4 和 jpg 是没有额外信息的
     * @return
     */
    private boolean noExtraData() {
        // The suffix match ignores case, so "clip.MP4" and "pano.JPEG" both count as having no
        // extra metadata.
        String url = getUrlForParse();
        if (StringUtils.endsWithIgnoreCase(url, ".mp4")
                || StringUtils.endsWithIgnoreCase(url, "jpg")
                || StringUtils.endsWithIgnoreCase(url, "jpeg")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取 pb 结构的 extraData，原始字节
     * @return
     */
    public byte[] getExtraData() {
        // Returns null until hasExtraData is true. After that it rebuilds an ExtraMetadata message
        // from the ARObject, including current user edits, and encodes it with the Wire adapter.
        byte[] extraBytes = null;
        if (hasExtraData()) {
            ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(mARObject);
            extraBytes = ExtraMetadata.ADAPTER.encode(extraMetadata);
        }
        return extraBytes;
    }

    /**
     * 解析数据源，insp 还需计算自动防抖矩阵
     * @return
     */
    Observable<Void> getLoadMetadataRetrieverObservable() {
        // Emits a single null item once the media-source parse is done. The parse runs on an
        // io-scheduler thread. Subscribers must treat the emission as a completion signal, not as
        // data.
        return Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
            sLogger.d("start work source parse");
            Work.this.sourceParse();
            subscriber.onNext(null);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .flatMap(value -> {
                    // Only URLs ending in "insp", case-insensitive, chain the gyro matrix step.
                    // The stream then errors if loadGyro reports a non-zero code; otherwise the
                    // original null passes through.
                    if (StringUtils.endsWithIgnoreCase(Work.this.getUrlForParse(), "insp")) {
                        return getLoadImageGyroAutoMatrixObservable();
                    } else {
                        return Observable.just(value);
                    }
                });
    }

    /**
     * 提前计算好自动防抖的陀螺仪矩阵并缓存在 Work 里
     * @return
     */
    private Observable<Void> getLoadImageGyroAutoMatrixObservable() {
        // Bridges the callback-style loadGyro into an Observable. Error code 0 emits the raw gyro
        // bytes. Any other code becomes an ErrorCodeException carrying that code, so the
        // subscriber sees the exact code.
        return Observable.create((Observable.OnSubscribe<byte[]>) subscriber -> {
            sLogger.d("start work parse gyro data");
            Work.this.loadGyro((errorCode, data) -> {
                if (errorCode == 0) {
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } else {
                    sLogger.d("loadGyro error while load extraData . errorCode:" + errorCode);
                    subscriber.onError(new ErrorCodeException(errorCode));
                }
            });
        }).observeOn(Schedulers.io())
                .map(data -> {
                    // The quaternion is computed from the raw bytes plus the first-frame timestamp
                    // and gyro data type from the ARObject. The result is stored in mGyroMatrix,
                    // so a later getGyroAutoMatrix returns it without parsing the file again.
                    BiImageGyroController gyroController = new BiImageGyroController(getUrlForParse(), ByteString.of(data, 0, data.length), mARObject.getFirstFrameTimestamp(), mARObject.getVideoGyroDataType());
                    setGyroAutoMatrix(gyroController.getGyroQuaternion().toRotationMatrix());
                    return (Void) null;
                }).doOnError(throwable -> printLoadExtraMetaDataLog("error parse image auto matrix"));
    }

    /**
     * 获取MetaDataRetriever，拿非 pb 的 extraData，比如宽和高
     */
    private void sourceParse() {
        // Fills bitrate and duration for videos and resets them to 0 for photos. Width and height
        // are taken from the media source only when the ARObject has no usable dimension. A null
        // source leaves mWidth and mHeight unchanged but still marks the parse finished.
        ISource source = SourceFactory.create(getUrlForParse());

        // video
        if (isVideo()) {
            VideoSource videoSource = (VideoSource) source;
            // bitrate
            if (source != null) {
                mBitrate = videoSource.getBitrate();
            } else {
                mBitrate = 0;
            }
            // duration
            if (source != null) {
                mDurationInMs = videoSource.getDuration();
            } else {
                mDurationInMs = 0;
            }
        } else {
            mBitrate = 0;
            mDurationInMs = 0;
        }
        // photo or video
        {
            if (source != null) {
                // A dimension is usable only when it is a two-element array with a positive entry.
                // Each axis is checked separately, so {0, 2880} takes the width from the source
                // and keeps the metadata height.
                int[] demension = mARObject.getDimension();
                // width
                if (demension == null || demension.length != 2 || demension[0] <= 0) {
                    mWidth = source.getWidth();
                }
                // height
                if (demension == null || demension.length != 2 || demension[1] <= 0) {
                    mHeight = source.getHeight();
                }
            }
        }
        mIsSourceParseFinish = true;
    }

    public abstract void loadExtraData(IWork.ILoadExtraDataListener listener);

    /**
     * With DEBUG false this never logs. When enabled, it appends the milliseconds elapsed since
     * mLoadExtraMetaDataStartTime to the text.
     */
    void printLoadExtraMetaDataLog(String text) {
        if (DEBUG) {
            long cost = System.currentTimeMillis() - mLoadExtraMetaDataStartTime;
            sLogger.d(text + "-" + cost);
        }
    }

    public abstract String getName();

    public abstract long getSize();

    protected abstract String getName(int index);

    public abstract long getCreationTime();

    public abstract boolean isPhoto();

    public abstract boolean isVideo();

    public abstract boolean isRaw();

    public abstract boolean isUnPanorama();

    public abstract String[] getUrlsForPlay();

    public abstract String getUrlForParse();

    abstract String getThumbnailSubFolderName();

    public abstract void loadThumbnail(IWork.ILoadThumbnailListener listener);

    public abstract void loadExtThumbnail(IWork.ILoadExtThumbnailListener listener);

    public abstract void loadExposureTime(IWork.ILoadExposureTimeListener l);

    public abstract void loadGyro(IWork.ILoadGyroListener l);

    public boolean isLoadingThumbnail() {
        return mIsLoadingThumbnail;
    }

    public boolean isLoadingExtThumbnail() {
        return mIsLoadingExtThumbnail;
    }

    public boolean isLoadingExposureTime() {
        return mIsLoadingExposureTime;
    }

    public boolean isLoadingGyro() {
        return mIsLoadingGyro;
    }

    public boolean isLoadingGyroSegment() {
        return mIsLoadingGyroSegment;
    }

    public void loadGyroSegment(IWork.ILoadGyroSegmentListener l) {
        // The flag is cleared only in the subscriber's onNext or onError, so isLoadingGyroSegment
        // stays true for the whole streaming pass.
        mIsLoadingGyroSegment = true;

        // The cache path is keyed by getName(), so two works with the same name share one gyro
        // file.
        String gyroFilePath = One2PathUtils.getWorkGyroFileCachePath(this.getName());
        Observable.just(gyroFilePath)
                .flatMap(path -> {
                    return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                        sLogger.d("start get file Gyro Segment");
                        FileOutputStream fos = null;
                        // 1.创建一个空的gyro备注文件先
                        try {
                            // Opening the stream creates the file, or truncates an existing one,
                            // so each load rewrites the whole segment file from the start.
                            fos = new FileOutputStream(new File(path));
                        } catch (IOException e) {
                            printException(e);
                            subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_CREATE_FILE_EXCEPTION));
                        }
                        // After an open failure the error has already been signalled, so the
                        // method returns without starting the parse.
                        if (fos == null) {
                            return;
                        }
                        // accessible by inner class.
                        FileOutputStream[] fos_ = {fos};

                        // 2.陀螺仪数据写入文件
                        mARObject.asyncParseVideoGyroData(new ARObject.ParseVideoGyroDataCallback() {
                            @Override
                            public boolean result(ByteString data, int progress, int total) {
                                // Progress is logged as a percentage, for example progress 30 of
                                // total 120 logs 25.0. A total of 0 is logged as an error instead,
                                // to avoid dividing by zero.
                                if (total != 0) {
                                    sLogger.d("asyncParseVideoGyroData progress: " + 100f * progress / total);
                                } else {
                                    sLogger.e("asyncParseVideoGyroData, but total is 0!");
                                }
                                // A null chunk is treated as a parse failure. Returning false
                                // tells the parser not to continue.
                                if (data == null) {
                                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_ERROR));
                                    return false;
                                }
                                try {
                                    fos_[0].write(data.toByteArray());
                                } catch (IOException e) {
                                    printException(e);
                                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_WRITE_FILE_EXCEPTION));
                                    return false;
                                }

                                {   // next progress.
                                    // Each written chunk re-emits the path. This restarts the
                                    // 10-second timeout, so only a gap of more than 10 s between
                                    // chunks fails the load, not a long total parse.
                                    subscriber.onNext(path);
                                    if (l != null) {
                                        boolean isContinue = l.onGyroSegmentLoadProgress(progress, total);
                                        // The listener can cancel by returning false. The stream
                                        // then errors with the cancel code, and the same false
                                        // goes back to the parser.
                                        if (!isContinue) {  // cancel;
                                            sLogger.d("detect load gyro segment canceled");
                                            subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_CANCEL));
                                        }
                                        return isContinue;
                                    }
                                    return true;
                                }
                            }
                        }, new ARObject.AsyncParseCallback() {
                            @Override
                            public void onComplete() {
                                try {
                                    sLogger.d("load gyro segment complete");
                                    // Flushes the written bytes before the final emission. The
                                    // stream is closed in the finally block whether the flush
                                    // succeeds or not.
                                    fos_[0].flush();
                                    subscriber.onNext(path);
                                    subscriber.onCompleted();
                                } catch (IOException e) {
                                    printException(e);
                                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_FLUSH_FILE_EXCEPTION));
                                } finally {
                                    closeFileOutputStream(fos_[0]);
                                }
                            }
                        });
                    })
                            .timeout(10000, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_TIME_OUT)))
                            .last()
                            .doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On any error, including cancel and time-out, the partly
                                    // written gyro file is deleted, so a truncated file is not
                                    // left at the cache path.
                                    FileUtils.fullDelete(new File(path));
                                }
                            });
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // An ErrorCodeException passes its own code to the listener. Any other
                        // throwable has its stack trace logged and is reported with the generic
                        // gyro-segment error code. Either way the path argument is null.
                        mIsLoadingGyroSegment = false;
                        if (e instanceof ErrorCodeException) {
                            if (l != null) {
                                int errorCode = ((ErrorCodeException) e).getErrorCode();
                                l.onGyroSegmentLoadFinish(errorCode, null);
                            }
                        } else {
                            StackTraceElement[] traces = e.getStackTrace();
                            for (StackTraceElement traceElement : traces) {
                                sLogger.e(traceElement.toString());
                            }
                            if (l != null) {
                                l.onGyroSegmentLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(String path) {
                        // A 0 error code means success, and path is the completed gyro file.
                        mIsLoadingGyroSegment = false;
                        if (l != null) {
                            l.onGyroSegmentLoadFinish(0, path);
                        }
                    }
                });
    }

    /**
     * Closes the stream if one is given. A failure while closing is logged and not rethrown, so
     * cleanup never throws.
     */
    final void closeFileOutputStream(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                printException(e);
            }
        }
    }

    /**
     * Logs the message and then every stack frame through sLogger at error level.
     */
    final void printException(IOException e) {
        sLogger.e(e.getMessage());
        StackTraceElement[] traces = e.getStackTrace();
        for (StackTraceElement traceElement : traces) {
            sLogger.e(traceElement.toString());
        }
    }

    public boolean isLoadingTimeLapseTimeStamp() {
        return mIsLoadingTimeLapseTimeStamp;
    }

    /**
     * 获得时间戳
     * @param l
     */
    public void loadTimeLapseTimeStamp(IWork.ILoadTimeLapseTimeStampListener l) {
        // The flag is cleared only when the listener callback path runs, in onNext or onError.
        mIsLoadingTimeLapseTimeStamp = true;

        // Turns the ARObject's async time-lapse parse into one emission. The whole wait is capped
        // at 30000 ms, after which the stream switches to the time-out error code. Results are
        // delivered on the main thread.
        Observable.create((Observable.OnSubscribe<byte[]>) subscriber -> {
            mARObject.asyncParseTimeLapseData(data -> {
                // A null result is an error only for time-lapse works. For any other work, null is
                // passed on as success with null data.
                if (Work.this.isTimeLapse() && data == null) {
                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_TIME_LAPSE_TIMESTAMP_ERROR));
                } else {
                    subscriber.onNext(data == null ? null : data.toByteArray());
                    subscriber.onCompleted();
                }
            });
        }).timeout(30000, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_PARSE_TIME_LAPSE_TIMESTAMP_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoadingTimeLapseTimeStamp = false;
                        if (e instanceof ErrorCodeException) {
                            if (l != null) {
                                l.onTimeLapseTimeStampLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            StackTraceElement[] traces = e.getStackTrace();
                            for (StackTraceElement traceElement : traces) {
                                sLogger.e(traceElement.toString());
                            }
                            if (l != null) {
                                l.onTimeLapseTimeStampLoadFinish(One2AppConstants.ErrorCode.WORK_PARSE_GPS_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] data) {
                        // Error code 0 with the parsed bytes, which may be null for works that are
                        // not time-lapse.
                        mIsLoadingTimeLapseTimeStamp = false;
                        if (l != null) {
                            l.onTimeLapseTimeStampLoadFinish(0, data);
                        }
                    }
                });
    }

    public boolean isLoadingGps(){
        return mIsLoadingGps;
    }

    public abstract void loadGps(IWork.ILoadGpsListener l);

    public long getFirstGpsTimeStamp() {
        return mARObject.getFirstGpsTimestamp();
    }

    /**
     * Uses the recorded first GPS timestamp when it is positive. Otherwise it estimates it as the
     * last point's UTC time minus the duration. For example, a last point at 1,000,060,000 ms with
     * a 60,000 ms duration gives 1,000,000,000. A null or empty list gives 0.
     */
    public long getFirstGpsTimeStampFormatted(List<GpsData> list) {
        long firstGpsTimeStamp = getFirstGpsTimeStamp();
        if (firstGpsTimeStamp <= 0) {
            if (list != null && list.size() > 0) {
                // 从gps的最后一个点来推算第一个点的时间戳
                long lastGpsTimestamp = list.get(list.size() - 1).getUTCTimeMs();
                firstGpsTimeStamp = lastGpsTimestamp - getDurationInMs();
                return firstGpsTimeStamp;
            }
            return 0;
        }
        return firstGpsTimeStamp;
    }

    public abstract void save(IWorkSaveListener l);

    /**
     * 标识作品
     * @return
     */
    public String getIdenticalKey() {
        // Concatenates the URLs with every render-affecting setting into one string, so changing
        // any of them yields a different key. When the logo is on, the current logo id from
        // LogoManager is included, so switching logos also changes the key.
        StringBuilder builder = new StringBuilder();
        builder.append(Arrays.toString(getUrls()))
                .append(isLogoEnabled())
                .append(isLogoEnabled() ? LogoManager.getInstance().getCurrentLogo().getLogoId() : "")
                .append(isRemovePurpleBoundary())
                .append(getAntiShakeMode())
                .append(isEulerEnabled())
                .append(isGyroAutoEnabled())
                .append(isGyroAutoEnabled())
                .append(getOffset())
                .append(getOriginalOffset())
                .append(getHeight())
                .append(getWidth())
                .append(getLutFilterName())
                .append(getStyleFilterName())
                .append(getBeautyFilterLevel());
        return builder.toString();
    }

    public String[] getUrls() {
        return mUrls;
    }

    public int getSubMediaType() {
        return mARObject.getSubMediaType();
    }

    public int getFileGroupIndex(){
        return mARObject.getFileGroupIndex();
    }

    public String getFileGroupIdentify() {
        return mARObject.getFileGroupIdentify();
    }

    /**
     * 是否是5760的宽度，2880的高度
     * @return
     */
    public boolean is5p7K() {
        // getWidth doubles the width for dual-stream works. A dual stream of two 2880-wide streams
        // at 2880 high therefore reports 5760×2880 and counts as 5.7K.
        return (getWidth() == 5760
                && getHeight() == 2880);
    }

    /**
     * 是否双流的
     * @return
     */
    public boolean isDualStream() {
        return getUrlsForPlay().length == 2;
    }

    /**
     * 是否是HDR照片
     * @return
     */
    public boolean isHDRPhoto(){
        if (!isPhoto()){
            return false;
        }
        // An HDR photo needs the photo kind, the PHOTO_HDR sub-media type and exactly three URLs.
        // An HDR-tagged photo with any other URL count returns false.
        return getSubMediaType() == ExtraMetadata.SubMediaType.PHOTO_HDR.getValue()
                && mUrls.length == 3;
    }

    /**
     * 是否为HDR视频
     * @return
     */
    public boolean isHDRVideo(){
        if (!isVideo()){
            return false;
        }
        return getSubMediaType() == ExtraMetadata.SubMediaType.VIDEO_HDR.getValue();
    }

    /**
     * 是否为间隔拍摄
     * @return
     */
    public boolean isIntervalShooting(){
        return getSubMediaType() == ExtraMetadata.SubMediaType.PHOTO_INTERVALSHOOTING.getValue();
    }

    /**
     * 是否为log作品
     *
     * @return
     */
    public boolean isLog() {
        String captureMode = mARObject.getGammaMode();
        // Compares the gamma mode exactly, case-sensitive, with "log". A null mode gives false.
        return captureMode != null && captureMode.equals("log");
    }

    // 帧率在 45~55 之间都视为 50fps
    public boolean is50Fps() {
        int fps = mARObject.getFrameRate();
        // Both bounds are inclusive, so 45 and 55 qualify and 56 does not. is100Fps uses the same
        // ±5 window around 100.
        return fps >= 45 && fps <= 55;
    }

    public boolean is100Fps() {
        int fps = mARObject.getFrameRate();
        return fps >= 95 && fps <= 105;
    }

    public boolean isBulletTime() {
        return getSubMediaType() == ExtraMetadata.SubMediaType.VIDEO_BULLETTIME.getValue();
    }

    public boolean isTimeLapse() {
        return getSubMediaType() == ExtraMetadata.SubMediaType.VIDEO_TIMELAPSE.getValue();
    }

    /**
     * 子弹时间和 100fps 作品按 0.25 倍速处理
     * @return
     */
    public float getSpeedFactor() {
        // A bullet-time clip or a 100 fps clip gets 0.25. Every other work gets 1.
        return (isBulletTime() || is100Fps()) ? 0.25f : 1f;
    }

    // 只有照片才有自动防抖
    public boolean isGyroAutoEnabled() {
        // A video always reports false, even if the ARObject flag is set.
        boolean photo = isPhoto();
        boolean isGyroEnable = mARObject.isGyroEnabled();
        if (photo && isGyroEnable) {
            return true;
        }
        return false;
    }

    public Work setGyroAutoEnabled(boolean gyroAutoEnabled) {
        // Ignored for non-photos, so a video's gyro flag in the ARObject is never changed here.
        if (isPhoto()) {
            mARObject.setGyroEnabled(gyroAutoEnabled);
        }
        return this;
    }

    public Matrix4 getGyroAutoMatrix() {
        // The result is computed once per Work and then reused. Photos derive it from the file
        // through BiImageGyroController. Other works use the ARObject gyro with the ONEX gyro
        // type. A setGyroAutoMatrix call before this skips the computation entirely.
        if (mGyroMatrix == null) {
            if (isPhoto()) {
                BiImageGyroController biImageGyroController = new BiImageGyroController(getUrlForParse());
                mGyroMatrix = biImageGyroController.getGyroQuaternion().toRotationMatrix();
            } else {
                Gyro g = mARObject.getGyro();
                if (g == null) {
                    // 没有陀螺仪数据时使用单位矩阵
                    mGyroMatrix = new Matrix4();
                } else {
                    CImageGyroController cImageGyroController = new CImageGyroController(g.getGyro(), Gyro.GyroType.ONEX);
                    mGyroMatrix = cImageGyroController.getGyroQuaternion().toRotationMatrix();
                }
            }
        }
        return mGyroMatrix;
    }

    void setGyroAutoMatrix(Matrix4 gyroMatrix) {
        mGyroMatrix = gyroMatrix;
    }

    public Work setEuler(Euler euler) {
        mARObject.setEuler(euler);
        return this;
    }

    public Matrix4 getEulerMatrix() {
        return GestureController.getMatrixFromEuler(mARObject.getEuler());
    }

    public boolean isEulerEnabled() {
        return mARObject.isEulerEnabled();
    }

    public boolean isLogoEnabled() {
        // True only when the stored logo type maps to INSTA_LOGO and the work is not bullet time.
        // An unknown stored value maps to null, and that gives false.
        ExtraMetadata.ExtraUserOptions.LogoType logoType = getLogoType();
        if (logoType == null) {
            return false;
        }
        switch (logoType) {
            case INSTA_LOGO:
                break;
            default:
                return false;
        }
        if (needLogo()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean needLogo() {
        if (!isBulletTime()) {
            return true;
        }

        return false;
    }

    public Work setLogoEnabled(boolean isOn) {
        if (isOn) {
            // Stores the protobuf enum's integer value, not the enum itself, so getLogoType has to
            // map it back with fromValue.
            mARObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.INSTA_LOGO.getValue());
        } else {
            mARObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.NO_LOGO.getValue());
        }
        return this;
    }

    private ExtraMetadata.ExtraUserOptions.LogoType getLogoType() {
        return ExtraMetadata.ExtraUserOptions.LogoType.fromValue(mARObject.getLogoType());
    }

    private ExtraMetadata.TriggerSource getTriggerSource() {
        return ExtraMetadata.TriggerSource.fromValue(mARObject.getTriggerSource());
    }

    public LutFilter getLutFilter() {
        // LUT filters apply only to log videos; everything else gets the original filter. A stored
        // name matching a supported filter returns that filter. An unknown name returns the
        // LutFilterLut instance, and a null name returns the original.
        if (isVideo() && isLog()) {
            String lutFilterName = mARObject.getLutFilter();
            if (lutFilterName == null) {
                return LutFilterOriginal.getInstance();
            }

            for (LutFilter lutFilter : FilterUtils.getSupportedLutFilterList()) {
                if (lutFilterName.equals(lutFilter.getFilterName())) {
                    return lutFilter;
                }
            }
            // 默认返回这个类
            return LutFilterLut.getInstance();
        } else {
            return LutFilterOriginal.getInstance();
        }
    }

    private String getLutFilterName() {
        return mARObject.getLutFilter();
    }

    public Work setLutFilter(LutFilter lutFilter) {
        if (isVideo() && isLog()) {
            // Outside log videos the call does nothing, keeping the stored LUT name consistent
            // with what getLutFilter would honour.
            mARObject.setLutFilter(lutFilter.getFilterName());
        }
        return this;
    }

    public StyleFilter getStyleFilter() {
        String filterName = mARObject.getFilter();

        // A null stored name matches a supported filter whose name is also null. A non-null name
        // must match exactly. Without any match the original filter is returned.
        for (StyleFilter styleFilter : FilterUtils.getSupportedStyleFilterList()) {
            boolean isFilterEffectEqual = false;
            if (styleFilter.getFilterName() == null
                    && filterName == null) {
                isFilterEffectEqual = true;
            }
            if (styleFilter.getFilterName() != null
                    && styleFilter.getFilterName().equals(filterName)) {
                isFilterEffectEqual = true;
            }

            if (isFilterEffectEqual) {
                return styleFilter;
            }
        }

        return StyleFilterOriginal.getInstance();
    }

    private String getStyleFilterName() {
        return mARObject.getFilter();
    }

    public Work setStyleFilter(StyleFilter styleFilter) {
        mARObject.setFilter(styleFilter.getFilterName());
        return this;
    }

    /**
     * 0级别不美颜
     * @return
     */
    public int getBeautyFilterLevel() {
        // Stored names take the form "Beautify" plus the level. "Beautify3" parses to 3, and
        // "none" or null gives 0. A name that does not parse is logged and also gives 0.
        String beFilterName = mARObject.getBeFilter();
        if (beFilterName == null || beFilterName.equals("none")) {
            return 0;
        }
        int level = 0;
        try {
            level = Integer.valueOf(beFilterName.replaceFirst("Beautify", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    public Work setBeautyFilterLevel(int level) {
        // The inverse of getBeautyFilterLevel: 0 becomes "none", and 4 becomes "Beautify4".
        mARObject.setBeFilter(level == 0 ? "none" : "Beautify" + level);
        return this;
    }

    public boolean isAntiShakeEnabled() {
        // Photos always give false, because getAntiShakeMode returns NONE for them and the video
        // check fails anyway. Bullet time counts as enabled.
        return isVideo() && getAntiShakeMode() != IWork.AntiShakeMode.NONE;
    }

    public IWork.AntiShakeMode getAntiShakeMode() {
        // The order matters. Photos and non-panoramas are NONE, and bullet time overrides the
        // stored mode. After that, stored mode 0 maps to NORMAL, 1 to NONE and 5 to DIRECTIONAL,
        // and any other value falls back to NORMAL.
        if (isPhoto()) return IWork.AntiShakeMode.NONE;
        if (isUnPanorama()) return IWork.AntiShakeMode.NONE;
        if (isBulletTime()) return IWork.AntiShakeMode.BULLET_TIME;

        switch (mARObject.getVideoGyroMode()) {
            case 0:
                return IWork.AntiShakeMode.NORMAL;
            case 1:
                return IWork.AntiShakeMode.NONE;
            case 5:
                return IWork.AntiShakeMode.DIRECTIONAL;
            default:
                return IWork.AntiShakeMode.NORMAL;
        }
    }

    public Work setAntiShakeMode(IWork.AntiShakeMode mode) {
        // Only videos are written, using the same 0/1/5 codes that getAntiShakeMode reads. Modes
        // without a case here, such as BULLET_TIME, leave the stored value as it was.
        if (isVideo()) {
            switch (mode) {
                case NORMAL:
                    mARObject.setVideoGyroMode(0);
                    break;
                case NONE:
                    mARObject.setVideoGyroMode(1);
                    break;
                case DIRECTIONAL:
                    mARObject.setVideoGyroMode(5);
                    break;
            }
        }
        return this;
    }

    public boolean isRemovePurpleBoundary() {
        return mARObject.isRmPurple();
    }

    public Work setRemovePurpleBoundary(boolean removePurpleBoundary) {
        mARObject.setRmPurple(removePurpleBoundary);
        return this;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getWidth() {
        // sourceParse's width wins when positive; otherwise the first metadata dimension is used,
        // or 0. Dual-stream works report double the width, for example 2880 becomes 5760.
        int w = mWidth > 0 ? mWidth
                : (mARObject.getDimension() != null ? mARObject.getDimension()[0] : 0);
        if (isDualStream()) {
            w *= 2;
        }
        return w;
    }

    public int getHeight() {
        // Same fallback as getWidth, but using the second metadata dimension and with no
        // dual-stream doubling.
        int h = mHeight > 0 ? mHeight
                : (mARObject.getDimension() != null ? mARObject.getDimension()[1] : 0);
        return h;
    }

    /**
     * 默认精确到毫秒的时长
     *
     * @return
     */
    public long getDurationInMs() {
        return mDurationInMs;
    }

    /**
     * 从照片或视频的文件名中获取创建时间，
     * 文件名需由 "_" 分成5段，第2段为 yyyyMMdd，第3段为 HHmmss，第4段为毫秒
     *
     * @param filePath
     * @return
     */
    long parseFileNameForCreationTime(String filePath) {
        // Splits off the last path part, drops everything after its first dot, and splits the rest
        // on "_". Exactly five parts are required, otherwise the result is 0. Any parse failure,
        // such as a segment that is too short, is logged and also gives 0.
        long createTime = 0;
        try {
            String[] uriSplit = filePath.split("/");
            if (uriSplit.length == 0) {
                return createTime;
            }
            String[] dotSplit = uriSplit[uriSplit.length - 1].split("\\.");
            if (dotSplit.length == 0) {
                return createTime;
            }
            String[] splitNames = dotSplit[0].split("_");
            if (splitNames.length != 5) {
                return createTime;
            }
            Calendar cal = Calendar.getInstance();

            String date = splitNames[1];
            String time = splitNames[2];
            // Calendar months are zero-based, hence the -1. The fields are read in the device's
            // default time zone, so "134501" sets 13:45:01 local time.
            cal.set(
                    Integer.valueOf(date.substring(0, 4)),
                    Integer.valueOf(date.substring(4, 6)) - 1,
                    Integer.valueOf(date.substring(6, 8)),
                    Integer.valueOf(time.substring(0, 2)),
                    Integer.valueOf(time.substring(2, 4)),
                    Integer.valueOf(time.substring(4, 6)));
            // milliSecond parsed from file name
            int milliSecond = Integer.valueOf(splitNames[3]);
            cal.set(Calendar.MILLISECOND, milliSecond);
            // createTime starts at 0, so this equals the Calendar's epoch milliseconds, including
            // the parsed millisecond segment.
            createTime = createTime + cal.getTimeInMillis();
            return createTime;
        } catch (Exception e) {
            sLogger.w("parse file name for creation time error, file name is: " + filePath);
        }
        return createTime;
    }

    public String getSerial() {
        return mARObject.getSerialNumber();
    }

    public Work setSerial(String serial) {
        mARObject.setSerialNumber(serial);
        return this;
    }

    public Gps getGps() {
        return mARObject.getGps();
    }

    public Work setGps(Location location) {
        // A null location still stores a new Gps object, just with no altitude or coordinates set,
        // so getGps afterwards is not the previous value.
        Gps gps = new Gps();
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        mARObject.setGps(gps);
        return this;
    }

    /**
     * 判断是否存在偏移
     * @return
     */
    public boolean hasOffset() {
        String offset = getOffset();
        // A null or empty offset string counts as having no offset.
        return !TextUtils.isEmpty(offset);
    }

    public String getOffset() {
        return mARObject.getOffset();
    }

    public String getConvertedOriginalOffset() {
        return mARObject.getConvertedOriginalOffset();
    }

    public String getMediaOffset() {
        return mARObject.getMediaOffset();
    }

    public Work setMediaOffset(String offset) {
        mARObject.setMediaOffset(offset);
        return this;
    }

    public String getOriginalOffset() {
        return mARObject.getOriginalOffset();
    }

    public Work setOriginalOffset(String offset) {
        mARObject.setOriginalOffset(offset);
        return this;
    }

    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        return mARObject.getOffsetConvertStates();
    }

    public Work setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates) {
        mARObject.setOffsetConvertStates(offsetConvertStates);
        return this;
    }

    public boolean isWaterProofOn() {
        // Needs a non-empty offset and a WaterProof entry among the offset convert states.
        return hasOffset() && getOffsetConvertStates().contains(ExtraMetadata.ExtraUserOptions.OffsetConvertState.WaterProof);
    }

    public String getCameraType() {
        return mARObject.getCameraType();
    }

    public Work setCameraType(String cameraType) {
        mARObject.setCameraType(cameraType);
        return this;
    }

    public Work setIP(String ip) {
        mARObject.setIp(ip);
        return this;
    }

    /**
     * Keeps the field and the ARObject in step, so getExtraData also serialises the new creation
     * time.
     */
    public Work setCreationTime(long createTime) {
        mCreationTime = createTime;
        mARObject.setCreationTime(createTime);
        return this;
    }

    public int getFps() {
        return mARObject.getFrameRate();
    }

    public long getDurationInS() {
        // Photos give 0. Videos prefer the ARObject total time and otherwise fall back to the
        // media duration divided by 1000 in integer arithmetic, so 12,345 ms gives 12.
        if (isVideo()) {
            long totalTime = mARObject.getTotalTime();
            if (totalTime != 0) {
                return totalTime;
            } else {
                return Math.round(getDurationInMs() / 1000);
            }
        } else {
            return 0;
        }
    }

    public String getFwVersion() {
        return mARObject.getFWVersion();
    }

    public Work setFwVersion(String fwVersion) {
        mARObject.setFWVersion(fwVersion);
        return this;
    }

    public ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        return mARObject.getWindowCropInfo();
    }

    public boolean useCustomizedRollingShutterParams() {
        String fwVersion = getFwVersion();
        try {
            // fwversion may be like "v1.14.5_xxx", so try to parse fw version from it.
            int index = fwVersion.indexOf("_");
            // Drops everything from the first underscore on, so "v1.14.5_xxx" is parsed as
            // "v1.14.5". An underscore at index 0 is left in place.
            if (index > 0) {
                fwVersion = fwVersion.substring(0, index);
            }

            // regex for split "v1.22.3"
            String[] array = fwVersion.split("\\.");
            int[] number = new int[3];

            // The first part must parse once "v" is removed, and at least three dot-separated
            // parts must exist. A null version, a short version such as "v1.14" or a non-numeric
            // part lands in the catch block and gives false.
            number[0] = Integer.valueOf(array[0].replace("v", ""));
            number[1] = Integer.valueOf(array[1]);
            number[2] = Integer.valueOf(array[2]);

            // 版本号大于等于 1.14.5 才使用自定义陀螺仪补偿参数
            long version = number[0] * 100000L + number[1] * 1000L + number[2] * 1L;
            // Versions are packed as major·100000 + minor·1000 + patch. This orders correctly
            // while minor stays below 100 and patch below 1000. For example, v1.14.5 packs to
            // 114005, which equals the base and returns true, while v1.9.20 packs to 109020 and
            // returns false.
            long baseVersion = 1 * 100000 + 14 * 1000 + 5 * 1;
            if (version >= baseVersion) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            sLogger.e("parse fw version for use customized rolling shutter params fail, fwVersion is: " + fwVersion);
            e.printStackTrace();
        }
        return false;
    }

    public boolean inputGyroBySegment() {
        // Only time-lapse videos whose gyro data exceeds 150 MB after unit conversion return true;
        // shorter or non-time-lapse works return false.
        if (isVideo() && isTimeLapse()
                && FrameworksSystemUtils.convertStorageUnit(mARObject.getVideoGyroLength(), FrameworksSystemUtils.StorageUnit.MB) > 150) {
            return true;
        }
        return false;
    }

    public double getRollingShutterTime() {
        return mARObject.getRollingShutterTime();
    }

    public double getGyroTimestamp() {
        return mARObject.getGyroTimestamp();
    }

    public int getTimelapseInterval() {
        return mARObject.getTimelapseInterval();
    }

    public boolean isThumbnailExist() {
        // Checks the file at the computed thumbnail path, which depends on the subclass's folder
        // name and the parse URL.
        return new File(getThumbnailUrl()).exists();
    }

    public String getThumbnailUrl() {
        return One2PathUtils.getWorkThumbnailPath(getThumbnailSubFolderName(), getUrlForParse());
    }

    /**
     * Save callback. It receives the saved Work and a state code.
     */
    interface IWorkSaveListener {
        void onSaveResult(Work work, int state);
    }

    /**
     * Five detail categories. Nothing in this class reads or assigns them.
     */
    public enum DetailType {
        NORMAL, RAW, LOG, BULLET_TIME, FPS_60
    }
}
