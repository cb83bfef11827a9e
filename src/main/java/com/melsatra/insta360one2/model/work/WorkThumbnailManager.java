/*
 * Produces a thumbnail file for a work through a chain of asynchronous steps: load extra data,
 * load the thumbnail bytes, load a second thumbnail for dual-stream videos, load gyro data for
 * bullet-time works, then write the file. A concurrent map holds a cancel flag for each in-flight
 * work. stopLoadWorkThumbnail sets that flag, and each loading step checks it when its load
 * finishes, failing with a cancel code. Stitching of dual-stream thumbnails runs on one dedicated
 * thread and other saves run on the IO scheduler. The result reaches ILoadThumbnailCallback on the
 * main thread.
 */
package com.melsatra.insta360one2.model.work;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.melsatra.arcompose.ImageDecoder;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.RxSingleThreadExecutor;
import com.melsatra.insta360one2.utils.ErrorCodeException;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkThumbnailManager {

    static Logger sLogger = Logger.getLogger(WorkThumbnailManager.class);

    private static WorkThumbnailManager sInstance;

    /**
     * A key is present only while a load is in flight: it is put as false at the start, set to
     * true by stop, and removed on completion or error. A missing key counts as canceled in
     * isLoadWorkThumbnailCanceled and as "do not continue" in the gyro progress callback.
     */
    ConcurrentHashMap<IWork, Boolean> mIsLoadWorkThumbnailCanceledMap = new ConcurrentHashMap<>();

    private RxSingleThreadExecutor mRxSingleThreadExecutor;

    private WorkThumbnailManager() {
        // The executor is started once here and backs the single-thread scheduler used for
        // stitching.
        mRxSingleThreadExecutor = new RxSingleThreadExecutor("WorkThumbnailManager");
        mRxSingleThreadExecutor.start();
    }

    public static WorkThumbnailManager getInstance() {
        if (null == sInstance) {
            sInstance = new WorkThumbnailManager();
        }
        return sInstance;
    }

    /**
     * Exits early in three cases. An invalid work gets an error callback, and an existing
     * thumbnail gets an immediate success. A work whose thumbnail, extra thumbnail, gyro data or
     * extra data is still loading returns with no callback at all.
     */
    public void startLoadWorkThumbnail(final IWork work, final ILoadThumbnailCallback callback) {
        if (!work.isValid()) {
            if (null != callback) {
                callback.onError(work, One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_INVALID);
            }
            return;
        }

        if (work.isThumbnailExist()) {
            if (null != callback) {
                callback.onSuccess(work);
            }
            return;
        }

        if (work.isLoadingThumbnail() || work.isLoadingExtThumbnail() || work.isLoadingGyro() || work.isLoadingExtraData()) {
            // already loading
            return;
        }

        // This must be put before the chain starts, because step callbacks treat a missing key as
        // canceled.
        mIsLoadWorkThumbnailCanceledMap.put(work, false);

        getLoadWorkExtraDataObservable(work)
                .flatMap(new Func1<Void, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Void aVoid) {
                        // Moves loadThumbnail onto an IO thread instead of the thread that
                        // delivered the extra-data result.
                        return getLoadWorkThumbnailObservable(work).subscribeOn(Schedulers.io());
                    }
                })
                .flatMap(new Func1<byte[], Observable<SaveThumbnailBundle>>() {
                    @Override
                    public Observable<SaveThumbnailBundle> call(final byte[] bytes) {
                        // Validity is checked again between steps, because a work can become
                        // invalid while an earlier load is running.
                        if (!work.isValid()) {
                            return Observable.create(new Observable.OnSubscribe<SaveThumbnailBundle>() {
                                @Override
                                public void call(Subscriber<? super SaveThumbnailBundle> subscriber) {
                                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_INVALID));
                                }
                            });
                        }

                        final SaveThumbnailBundle bundle = new SaveThumbnailBundle();
                        bundle.mThumbnailData = bytes;

                        // Only dual-stream videos fetch a second thumbnail; every other work
                        // passes the bundle on with mExtraThumbnailData left null.
                        if (work.isVideo() && work.isDualStream()) {
                            return getLoadWorkExtraThumbnailObservable(work)
                                    .map(new Func1<byte[], SaveThumbnailBundle>() {
                                        @Override
                                        public SaveThumbnailBundle call(byte[] bytes) {
                                            bundle.mExtraThumbnailData = bytes;
                                            return bundle;
                                        }
                                    })
                                    .subscribeOn(Schedulers.io());
                        } else {
                            return Observable.create(new Observable.OnSubscribe<SaveThumbnailBundle>() {
                                @Override
                                public void call(Subscriber<? super SaveThumbnailBundle> subscriber) {
                                    subscriber.onNext(bundle);
                                    subscriber.onCompleted();
                                }
                            });
                        }
                    }
                })
                .flatMap(new Func1<SaveThumbnailBundle, Observable<SaveThumbnailBundle>>() {
                    @Override
                    public Observable<SaveThumbnailBundle> call(final SaveThumbnailBundle bundle) {
                        if (!work.isValid()) {
                            return Observable.create(new Observable.OnSubscribe<SaveThumbnailBundle>() {
                                @Override
                                public void call(Subscriber<? super SaveThumbnailBundle> subscriber) {
                                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_INVALID));
                                }
                            });
                        }

                        // Only bullet-time works load gyro data, whose file path is carried to the
                        // save step so the file can be deleted afterwards.
                        if (work.isBulletTime()) {
                            return getLoadGyroDataObservable(work)
                                    .map(new Func1<String, SaveThumbnailBundle>() {
                                        @Override
                                        public SaveThumbnailBundle call(String gyroFilePath) {
                                            bundle.mGyroFilePath = gyroFilePath;
                                            return bundle;
                                        }
                                    })
                                    .subscribeOn(Schedulers.io());
                        } else {
                            return Observable.create(new Observable.OnSubscribe<SaveThumbnailBundle>() {
                                @Override
                                public void call(Subscriber<? super SaveThumbnailBundle> subscriber) {
                                    subscriber.onNext(bundle);
                                    subscriber.onCompleted();
                                }
                            });
                        }
                    }
                })
                .flatMap(new Func1<SaveThumbnailBundle, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(SaveThumbnailBundle bundle) {
                        Scheduler scheduler;
                        // A null extra thumbnail means the bytes are saved directly; otherwise the
                        // two frames are decoded and stitched on the single stitching thread.
                        if (null == bundle.mExtraThumbnailData) {
                            scheduler = Schedulers.io();
                        } else {
                            // stitching of dual-stream thumbnails runs on the single-thread executor
                            scheduler = Schedulers.from(mRxSingleThreadExecutor);
                        }

                        return getSaveThumbnailObservable(work, bundle.mThumbnailData, bundle.mExtraThumbnailData, bundle.mGyroFilePath).subscribeOn(scheduler);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // Removing the key ends cancel tracking, so a later stopLoadWorkThumbnail
                        // for this work does nothing.
                        mIsLoadWorkThumbnailCanceledMap.remove(work);
                        if (null != callback) {
                            callback.onSuccess(work);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        sLogger.e("onError, " + (e instanceof ErrorCodeException ? "errorCode: " + ((ErrorCodeException) e).getErrorCode() : e.getMessage()));
                        mIsLoadWorkThumbnailCanceledMap.remove(work);
                        if (null != callback) {
                            // Errors that carry no error code are reported as -1.
                            callback.onError(work, (e instanceof ErrorCodeException ? ((ErrorCodeException) e).getErrorCode() : -1));
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }

    /**
     * Flips the flag only while a load is in flight. The cancel takes effect at the next step
     * callback's check or gyro progress report, and the save step does not check it.
     */
    public void stopLoadWorkThumbnail(IWork work) {
        if (mIsLoadWorkThumbnailCanceledMap.containsKey(work)) {
            mIsLoadWorkThumbnailCanceledMap.put(work, true);
        }
    }

    private Observable<Void> getLoadWorkExtraDataObservable(final IWork work) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                if (!work.isValid()) {
                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_INVALID));
                }

                // When extra data is already present, the load is skipped and the chain goes
                // straight to the thumbnail step.
                if (work.hasExtraData()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                work.loadExtraData(new IWork.ILoadExtraDataListener() {
                    @Override
                    public void onExtraDataLoadFinish(int errorCode, byte[] extraData) {
                        sLogger.d("get extraData, errorCode: " + errorCode + ", work: " + work);
                        if (errorCode != 0) {
                            subscriber.onError(new ErrorCodeException(errorCode));
                            return;
                        }
                        // The flag is checked after loading, so data that arrives after a cancel
                        // is discarded and the chain ends with the cancel code.
                        if (isLoadWorkThumbnailCanceled(work)) {
                            subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_CANCEL));
                            return;
                        }
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    private Observable<byte[]> getLoadWorkThumbnailObservable(final IWork work) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(final Subscriber<? super byte[]> subscriber) {
                if (!work.isValid()) {
                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_INVALID));
                }

                work.loadThumbnail(new IWork.ILoadThumbnailListener() {
                    @Override
                    public void onThumbnailLoadFinish(int errorCode, byte[] thumbnailData) {
                        sLogger.d("get thumbnail data, errorCode: " + errorCode + ", work: " + work);
                        if (errorCode != 0) {
                            subscriber.onError(new ErrorCodeException(errorCode));
                            return;
                        }
                        if (isLoadWorkThumbnailCanceled(work)) {
                            subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_CANCEL));
                            return;
                        }
                        subscriber.onNext(thumbnailData);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    private Observable<byte[]> getLoadWorkExtraThumbnailObservable(final IWork work) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(final Subscriber<? super byte[]> subscriber) {
                if (!work.isValid()) {
                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_INVALID));
                }

                work.loadExtThumbnail(new IWork.ILoadExtThumbnailListener() {
                    @Override
                    public void onExtThumbnailLoadFinish(int errorCode, byte[] thumbnailData) {
                        sLogger.d("get extra thumbnail data, errorCode: " + errorCode + ", work: " + work);
                        if (errorCode != 0) {
                            subscriber.onError(new ErrorCodeException(errorCode));
                            return;
                        }
                        if (isLoadWorkThumbnailCanceled(work)) {
                            subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_CANCEL));
                            return;
                        }
                        subscriber.onNext(thumbnailData);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    private Observable<String> getLoadGyroDataObservable(final IWork work) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (!work.isValid()) {
                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_INVALID));
                }

                work.loadGyroSegment(new IWork.ILoadGyroSegmentListener() {
                    @Override
                    public boolean onGyroSegmentLoadProgress(int progress, int total) {
                        // Uses float division, so a total of 0 logs Infinity or NaN instead of
                        // throwing.
                        sLogger.d("on gyro segment, progress: " + progress * 1.0f / total + ", work: " + work);
                        // Returns true while the load is in flight and not canceled, and false
                        // once it is canceled or the key is gone.
                        if (mIsLoadWorkThumbnailCanceledMap.containsKey(work)) {
                            return !mIsLoadWorkThumbnailCanceledMap.get(work);
                        }
                        return false;
                    }

                    @Override
                    public void onGyroSegmentLoadFinish(int errorCode, String dataFilePath) {
                        sLogger.d("get gyro data, errorCode: " + errorCode + ", work: " + work);
                        if (errorCode != 0) {
                            subscriber.onError(new ErrorCodeException(errorCode));
                            return;
                        }
                        if (isLoadWorkThumbnailCanceled(work)) {
                            subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_CANCEL));
                            return;
                        }
                        subscriber.onNext(dataFilePath);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    private Observable<Void> getSaveThumbnailObservable(final IWork work, final byte[] thumbnailData,
                                                        final byte[] extraThumbnailData, final String gyroFilePath) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                if (!work.isValid()) {
                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_THUMBNAIL_INVALID));
                }

                String thumbnailPath = work.getThumbnailUrl();
                // The stitched path runs only when the extra thumbnail was actually loaded;
                // otherwise the plain bytes are written below.
                if(work.isVideo() && work.isDualStream() && extraThumbnailData != null) {
                    Bitmap bitmapHD = createBitmapFromH264Frame(thumbnailData);
                    FileOutputStream fileOutputStream = null;
                    try {
                        File file = new File(thumbnailPath);
                        // An existing file counts as success without being rewritten, and in that
                        // case the gyro file is not deleted.
                        if (file.exists()) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                            return;
                        }
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                        fileOutputStream = new FileOutputStream(file);

                        Bitmap bitmapExtra = createBitmapFromH264Frame(extraThumbnailData);
                        Bitmap stitchedBitmap = stitchBitmap(bitmapHD, bitmapExtra);
                        // The stitched image is written as JPEG at quality 100.
                        stitchedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();

                        // The bitmaps are recycled only after compress has written the image,
                        // since they cannot be drawn once recycled.
                        bitmapHD.recycle();
                        bitmapExtra.recycle();
                        stitchedBitmap.recycle();

                        if (null != gyroFilePath) {
                            // The gyro data file is deleted once the thumbnail has been written.
                            FileUtils.fullDelete(new File(gyroFilePath));
                        }
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    } catch (IOException e) {
                        sLogger.e(e.toString());
                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_WRITE_DUAL_STREAM_THUMBNAIL_EXCEPTION));
                        return;
                    } finally {
                        if (null != fileOutputStream) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }
                }

                // On the non-stitched path the loaded bytes are written to the thumbnail path
                // unchanged.
                if (FileUtils.saveToFile(new File(thumbnailPath), thumbnailData)) {
                    if (null != gyroFilePath) {
                        FileUtils.fullDelete(new File(gyroFilePath));
                    }
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.WORK_LOAD_WRITE_NORMAL_THUMBNAIL_EXCEPTION));
                }
            }
        });
    }

    /**
     * A missing key counts as canceled, so a step callback that arrives after the chain has
     * finished, or for a work never started, stops there.
     */
    final boolean isLoadWorkThumbnailCanceled(IWork work) {
        boolean isCanceled;
        if (mIsLoadWorkThumbnailCanceledMap.containsKey(work)) {
            isCanceled = mIsLoadWorkThumbnailCanceledMap.get(work);
        } else {
            isCanceled = true;
        }
        if (isCanceled) {
            sLogger.d("load work thumbnail canceled!");
        }
        return isCanceled;
    }

    /**
     * Carries results between the flatMap steps: mExtraThumbnailData stays null unless the work is
     * a dual-stream video, and mGyroFilePath stays null unless it is a bullet-time work.
     */
    private class SaveThumbnailBundle {
        private byte[] mThumbnailData;
        private byte[] mExtraThumbnailData;
        private String mGyroFilePath;
    }

    /**
     * The bitmap takes its size from the decoded width and height, and copyPixelsFromBuffer throws
     * when rawImg.data is shorter than width times height times 4 bytes for ARGB_8888.
     */
    private Bitmap createBitmapFromH264Frame(byte[] data) {
        ImageDecoder.RawImg rawImg = ImageDecoder.decode(data, 0, data.length,
                "h264",
                720, 720, 0);
        Bitmap bitmap = Bitmap.createBitmap(rawImg.width, rawImg.height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rawImg.data));
        return bitmap;
    }

    /**
     * Places the two bitmaps side by side: the width is the sum and the height is the larger of
     * the two. Example: 100x50 and 80x60 give 180x60, with the tail drawn at x = 100 and any
     * shorter area left transparent.
     */
    private Bitmap stitchBitmap(Bitmap headBitmap, Bitmap tailBitmap) {
        Bitmap stitchedBitmap = Bitmap.createBitmap(headBitmap.getWidth() + tailBitmap.getWidth(),
                Math.max(headBitmap.getHeight(), tailBitmap.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(stitchedBitmap);
        mCanvas.drawBitmap(headBitmap, 0, 0, null);
        mCanvas.drawBitmap(tailBitmap, headBitmap.getWidth(), 0, null);
        return stitchedBitmap;
    }

    /**
     * onError receives either an error code from a loading step, a WORK_LOAD_* constant, or -1 for
     * errors that carry no code.
     */
    public interface ILoadThumbnailCallback {

        void onSuccess(IWork work);

        void onError(IWork work, int errorCode);
    }
}
