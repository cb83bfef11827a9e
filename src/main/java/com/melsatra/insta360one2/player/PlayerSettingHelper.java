/*
 * Rewrites how a work is stitched when the user changes a player setting: offset optimization,
 * shell conversion (waterproof or diving), photo seamless blending and photo HDR. Each public open
 * or close call copies the current offset convert states, edits the copy, folds the work's active
 * features into a bit flag and passes both lists to doOptimized. doOptimized builds one RxJava
 * chain: parse the work, compute the final offset, then for photos optionally blend and build HDR,
 * caching outputs in "using" and "unused" folders. The run in progress lives in
 * mCurOptimizedBundle, which cancelOptimized flags and the workers poll.
 */
package com.melsatra.insta360one2.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.melsatra.algorithm.Offset;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.sdk.hdr.Hdr;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.export.ExportParams;
import com.melsatra.insta360one2.export.One2ExportManager;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2FileUtils;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayerSettingHelper {

    static final Logger sLogger = Logger.getLogger(PlayerSettingHelper.class);
    /**
     * Bits of the flag passed to doOptimized. They are OR-ed together, so offset plus seamless
     * plus HDR gives 1|2|4 = 7. The numeric flag also prefixes HDR cache file names, so changing
     * these values stops older cached HDR files from matching.
     */
    private static final int FLAG_SETTING_OFFSET_OPTIMIZED = 1;
    private static final int FLAG_SETTING_PHOTO_SEAMLESS = 2;
    private static final int FLAG_SETTING_PHOTO_HDR = 4;

    /**
     * Names the user action behind a run. doOptimized never reads it; it only hands it back
     * unchanged in onDoOptimizedStart and onDoOptimizedFinish so the caller can tell which toggle
     * finished.
     */
    public enum OperationType {
        OPEN_SEAMLESS, CLOSE_SEAMLESS,

        OPEN_VIDEO_OFFSET_OPTIMIZE, CLOSE_VIDEO_OFFSET_OPTIMIZE,

        OPEN_HDR, CLOSE_HDR,

        OPEN_WATERPROOF_STITCH, OPEN_DIVING_WATER_STITCH, OPEN_DIVING_AIR_STITCH,

        CLOSE_WATERPROOF_STITCH, CLOSE_DIVING_WATER_STITCH, CLOSE_DIVING_AIR_STITCH,
    }

    /**
     * Callbacks for one run. onDoOptimizedStart fires on the caller's thread inside doOptimized.
     * onDoOptimizedFinish, onCancelFinish and the dialog callback are delivered on the main
     * thread, either through observeOn(mainThread) or the main handler.
     */
    public interface IPlayerSettingOperationResultListener {
        /**
         * @param curOffset 如果errorCode为0时, curOffset会作为最新的offset, 否则就是原定的
         */
        void onDoOptimizedFinish(int errorCode, String curOffset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> oldOffsetConvertStates, OperationType operationType);

        /**
         * Fired from cancelOptimized right after the cancel flag is set and the workers are told
         * to stop. The running step may still be busy, so cleanup has not happened yet.
         */
        void onCanceling();

        /**
         * Fired from the runnable posted by onCancelFinish, after the seamless worker is released,
         * any extracted video frame is deleted and the bundle is cleared.
         */
        void onCancelFinish();

        /**
         * Fired synchronously at the top of doOptimized, before the work is parsed, and only when
         * a listener is set.
         */
        void onDoOptimizedStart(OperationType operationType);

        /**
         * Receives the confirm dialog that tryOpenShellStitch creates on first use. Without a
         * listener the dialog is never handed out.
         */
        void onShowShellStitchConfirmDialog(DialogFragment dialog);
    }

    /**
     * 一些异常导致的错误, 抛出一个异常
     */
    class ErrorCodeException extends Exception {

        /**
         * Either a constant from One2AppConstants.ErrorCode or the code returned by the work's
         * extra data loader. The subscribers pass it to onDoOptimizedFinish; any other Throwable
         * becomes PLAYER_OPTIMIZED_UNKNOWED_ERROR instead.
         */
        int mErrorCode;

        ErrorCodeException(int errorCode, String msg) {
            super(msg);
            mErrorCode = errorCode;
        }

    }

    /**
     * 用来暂时存储一些数据
     */
    class OptimizedBundle {
        /**
         * Image that the auto stitcher reads. For photos it is the work's parse URL. For videos it
         * is the extracted frame, and it stays null when the new states lack StitchOptimization.
         */
        private String mImagePathForOptimizedOffset;
        /**
         * Offset that comes out of the offset stage, or the converted original offset when that
         * stage is skipped. Seamless init, the JPG export and the HDR step all read it, so the
         * offset stage must complete first.
         */
        String mFinalOffset;
        /**
         * Seamless output for the parse image, either found in a cache folder or newly blended. On
         * success it is renamed into the using folder and set on the work.
         */
        String mNewSeamlessUrl;
        /**
         * Seamless file in use when the run started. It is recorded only if seamless was on, so it
         * stays null otherwise and the later move-out steps are skipped.
         */
        String mOldSeamlessUsingUrl;
        /**
         * HDR output path, cached or newly built into the unused folder. On success it is renamed
         * into the using folder.
         */
        String mNewHdrUrl;
        /**
         * HDR file in use when the run started. It is recorded only if HDR was on; it is demoted
         * to the unused folder when replaced or turned off.
         */
        String mOldHdrUsingUrl;

        /**
         * Images to blend: every URL of an HDR photo when the HDR bit is set, otherwise just the
         * parse URL.
         */
        private String[] mImagesPathForSeamless;
        /**
         * Three inputs for the HDR step. They come from the seamless outputs when seamless ran
         * with HDR on, and from JPG exports otherwise.
         */
        private String[] mImagePathsForHDR;
        /**
         * Temporary video frame written by getVideoIFrameObservable. It is deleted on success, on
         * error and on cancel finish.
         */
        private String mVideoIFrame;

        /**
         * Held here while running so cancelOptimized can reach the live worker and call its cancel
         * method.
         */
        private AutoStitcher mAutoStitcher;//计算光心对齐
        private Hdr mHdr;//计算hdr
        private SeamlessWorker mSeamlessWorker;//计算无缝拼接
        /**
         * Set once by cancelOptimized. Long steps check it before and after their native work;
         * when it is set they call onCancelFinish and emit nothing, so no finish callback follows.
         */
        boolean mIsCancel;//是否触发了取消
    }

    /**
     * Bound to the main looper because cancel checks trip on computation threads, while cleanup
     * and listener calls must share the main thread with the subscribers.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Must be set before any open, close or query call; every path dereferences it without a null
     * check.
     */
    IWork mWork;
    private PlayerShellStitchConfirmDialog mPlayerShellStitchConfirmDialog;
    /**
     * Non-null only while a run is active. It is cleared by onCompleted, onError or
     * onCancelFinish. cancelOptimized uses it to tell whether anything is running, and a new
     * doOptimized replaces it.
     */
    OptimizedBundle mCurOptimizedBundle;
    IPlayerSettingOperationResultListener mPlayerSettingOperationResultListener;

    public void setWork(IWork work) {
        mWork = work;
    }

    public void setPlayerSettingOperationResultListener(IPlayerSettingOperationResultListener listener) {
        mPlayerSettingOperationResultListener = listener;
    }

    /**
     * Clears only the work reference; it does not cancel a running chain or remove the listener.
     */
    public void destroy() {
        mWork = null;
    }

    /**
     * 获取修改offset后计算offset的流程后的offset结果
     *
     * @param flag                      流程控制标记, 由光心对齐/无缝拼接/HDR的标记位组成
     * @param curOffset                 当前的offset, 失败时回传; 新旧状态前缀相同时作为计算起点
     * @param oldOffsetConvertStates    上次的offset状态值
     * @param newOffsetConvertStates    新的offset状态值
     */
    private void doOptimized(final int flag, final String curOffset,
                             final ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> oldOffsetConvertStates,
                             final ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertStates,
                             final OperationType operationType) {

        // Start is reported before the photo or video branch is chosen.
        if (mPlayerSettingOperationResultListener != null) {
            sLogger.d("start optimized");
            mPlayerSettingOperationResultListener.onDoOptimizedStart(operationType);
        }

        // Photo runs may touch offset, seamless and HDR; video runs touch only the offset.
        if (mWork.isPhoto()) {
            mCurOptimizedBundle = new OptimizedBundle();

            // Old URLs are captured before any stage runs because later stages may produce files
            // in the same folders; the success handler needs the previous using path to move it
            // out.
            if (mWork.isHDRPhotoOn()) {
                mCurOptimizedBundle.mOldHdrUsingUrl = mWork.getHDRUrl();
            }

            if (mWork.isSeamlessOn()) {
                mCurOptimizedBundle.mOldSeamlessUsingUrl = mWork.getSeamlessUrl();
            }

            // Extra data is loaded on the main thread. Every later photo stage runs on computation
            // threads until the final observeOn.
            PlayerSettingHelper.this.getParseWorkObservable(mWork)
                    .observeOn(Schedulers.computation())
                    .map(new Func1<IWork, OptimizedBundle>() {
                        @Override
                        public OptimizedBundle call(IWork work) {
                            // The parse URL is read after loading, because loading fills in the
                            // work's metadata.
                            mCurOptimizedBundle.mImagePathForOptimizedOffset = work.getUrlForParse();
                            return mCurOptimizedBundle;

                        }
                    })
                    .concatMap(new Func1<OptimizedBundle, Observable<OptimizedBundle>>() {
                        @Override
                        public Observable<OptimizedBundle> call(final OptimizedBundle optimizedBundle) {
                            //opticalOffsetOptimized
                            if ((flag & FLAG_SETTING_OFFSET_OPTIMIZED) != 0) {
                                return PlayerSettingHelper.this.getOffsetOptimizedObservable(optimizedBundle.mImagePathForOptimizedOffset, newOffsetConvertStates, oldOffsetConvertStates, curOffset)
                                        .map(new Func1<String, OptimizedBundle>() {
                                            @Override
                                            public OptimizedBundle call(String s) {
                                                optimizedBundle.mFinalOffset = s;
                                                return optimizedBundle;
                                            }
                                        });
                            }
                            // Reached only when the new state list is empty, because
                            // getSettingFlag sets the offset bit for any non-empty list.
                            optimizedBundle.mFinalOffset = getConvertedOriginalOffset();
                            return Observable.just(optimizedBundle);
                        }
                    })
                    .doOnNext(new Action1<OptimizedBundle>() {
                        @Override
                        public void call(final OptimizedBundle optimizedBundle) {
                            //将需要seamless 的文件保存到 ImagesPathForSeamless 里
                            if (mWork.isHDRPhoto() && (flag & FLAG_SETTING_PHOTO_HDR) != 0) {

                                optimizedBundle.mImagesPathForSeamless = mWork.getUrls();
                            } else {
                                optimizedBundle.mImagesPathForSeamless = new String[]{mWork.getUrlForParse()};
                            }
                        }
                    })
                    .concatMap(new Func1<OptimizedBundle, Observable<? extends OptimizedBundle>>() {
                        @Override
                        public Observable<? extends OptimizedBundle> call(final OptimizedBundle optimizedBundle0) {
                            // The worker is stored in the shared bundle so cancelOptimized can
                            // call cancelBlend. init takes the final offset, which is why this
                            // stage follows the offset stage.
                            if ((flag & FLAG_SETTING_PHOTO_SEAMLESS) != 0) {
                                mCurOptimizedBundle.mSeamlessWorker = new SeamlessWorker();
                                mCurOptimizedBundle.mSeamlessWorker.setEnabled(true);
                                mCurOptimizedBundle.mSeamlessWorker.init(mWork.getWidth(), mWork.getHeight(), optimizedBundle0.mFinalOffset);
                                // concatMap blends one image at a time and keeps source order, so
                                // the single shared worker never serves two images at once and the
                                // collected list lines up with the inputs.
                                return Observable.from(optimizedBundle0.mImagesPathForSeamless)
                                        .concatMap(new Func1<String, Observable<String>>() {
                                            @Override
                                            public Observable<String> call(final String photoUrl) {
                                                // The cache tag is the new states' values joined by
                                                // "-"; two states give value1-value2, and no states
                                                // give an empty tag. The same image under the same
                                                // states maps to the same name, so earlier blends
                                                // can be reused.
                                                StringBuilder fileNameBuilder = new StringBuilder();
                                                for (int i = 0; i < newOffsetConvertStates.size(); i++) {
                                                    if (i > 0) {
                                                        fileNameBuilder.append("-");
                                                    }
                                                    fileNameBuilder.append(newOffsetConvertStates.get(i).getValue());
                                                }
                                                String unUsingFileName = One2FileUtils.getFileName(One2FileUtils.getFileNameFromPath(photoUrl), fileNameBuilder.toString());
                                                final String unUsingFilePath = One2PathUtils.getSeamlessUnusedPath(mWork.getName(), unUsingFileName);

                                                final String usingFilePath = One2PathUtils.getSeamlessUsingPath(mWork.getName(), unUsingFileName);

                                                // Lookup order is unused cache, then using folder,
                                                // then a fresh blend into the unused path. Only the
                                                // parse image sets mNewSeamlessUrl, because only
                                                // that file is later moved into the using folder.
                                                if (new File(unUsingFilePath).exists()) {
                                                    //已经保存过unused(备用的)文件
                                                    if(photoUrl.equals(mWork.getUrlForParse())){
                                                        optimizedBundle0.mNewSeamlessUrl = unUsingFilePath;
                                                    }
                                                    return Observable.just(unUsingFilePath);
                                                } else if (new File(usingFilePath).exists()) {
                                                    //已经保存过using(正使用的)文件
                                                    if(photoUrl.equals(mWork.getUrlForParse())){
                                                        optimizedBundle0.mNewSeamlessUrl = usingFilePath;

                                                    }
                                                    return Observable.just(usingFilePath);
                                                } else if (photoUrl.equals(mWork.getUrlForParse())) {
                                                    //主资源: 设置图像进行拼接, 并记录新的无缝拼接路径
                                                    return getSeamlessObservable(photoUrl, unUsingFilePath, true, mCurOptimizedBundle.mSeamlessWorker)
                                                            .doOnNext(new Action1<String>() {
                                                                @Override
                                                                public void call(String s) {
                                                                    optimizedBundle0.mNewSeamlessUrl = s;
                                                                }
                                                            });
                                                } else {
                                                    //其余资源: 不重新设置图像进行拼接
                                                    return getSeamlessObservable(photoUrl, unUsingFilePath, false, mCurOptimizedBundle.mSeamlessWorker);
                                                }
                                            }
                                        })
                                        .collect(new Func0<ArrayList<String>>() {
                                            @Override
                                            public ArrayList<String> call() {
                                                return new ArrayList<String>();
                                            }
                                        }, new Action2<ArrayList<String>, String>() {
                                            @Override
                                            public void call(ArrayList<String> arrayList, String s) {
                                                arrayList.add(s);
                                            }
                                        })
                                        .doOnNext(new Action1<ArrayList<String>>() {
                                            @Override
                                            public void call(ArrayList<String> strings) {
                                                // Released after the last blend and nulled so that a
                                                // later cancel or cancel finish does not touch a
                                                // released worker.
                                                mCurOptimizedBundle.mSeamlessWorker.release();
                                                mCurOptimizedBundle.mSeamlessWorker = null;
                                            }
                                        })
                                        .map(new Func1<ArrayList<String>, OptimizedBundle>() {
                                            @Override
                                            public OptimizedBundle call(ArrayList<String> strings) {
                                                // Without the HDR bit the collected list is dropped;
                                                // only mNewSeamlessUrl is used afterwards.
                                                if ((flag & FLAG_SETTING_PHOTO_HDR) != 0) {//打开HDR的情况下,将无缝拼接生成的资源路径作为hdr的输入
                                                    optimizedBundle0.mImagePathsForHDR = strings.toArray(new String[0]);
                                                }
                                                return optimizedBundle0;
                                            }
                                        });
                            }
                            return Observable.just(optimizedBundle0);
                        }
                    })
                    .concatMap(new Func1<OptimizedBundle, Observable<? extends OptimizedBundle>>() {
                        @Override
                        public Observable<? extends OptimizedBundle> call(final OptimizedBundle optimizedBundle1) {
                            if (optimizedBundle1.mImagePathsForHDR == null && (flag & FLAG_SETTING_PHOTO_HDR) != 0) {//没有经过seamless生成hdr输入,同时需要打开HDR的情况执行
                                // Each source URL is exported as a JPG stitched with the final
                                // offset. With flag 5 and one state, the tag reads 5~value, so
                                // exports made under different feature sets get different names.
                                return Observable.from(mWork.getUrls()).concatMap(new Func1<String, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(String s) {
                                        StringBuilder fileNameBuilder = new StringBuilder();
                                        fileNameBuilder.append(flag).append("~");
                                        for (int i = 0; i < newOffsetConvertStates.size(); i++) {
                                            if (i != 0) {
                                                fileNameBuilder.append("-");
                                            }
                                            fileNameBuilder.append(newOffsetConvertStates.get(i).getValue());
                                        }
                                        String fileName = One2FileUtils.getFileName(One2FileUtils.getFileNameFromPath(s), fileNameBuilder.toString());
                                        final String insp2jpgOutPath = One2PathUtils.getHDRStitchPath(fileName);
                                        // The final offset is read from the shared bundle, which
                                        // is the same object as optimizedBundle1 in this run.
                                        return PlayerSettingHelper.this.getInsp2JpgObservable(s, insp2jpgOutPath, mCurOptimizedBundle.mFinalOffset, mWork.getWidth(), mWork.getHeight());
                                    }
                                }).collect(new Func0<ArrayList<String>>() {
                                    @Override
                                    public ArrayList<String> call() {
                                        return new ArrayList<String>();
                                    }
                                }, new Action2<ArrayList<String>, String>() {
                                    @Override
                                    public void call(ArrayList<String> arrayList, String s) {
                                        arrayList.add(s);
                                    }
                                }).map(new Func1<ArrayList<String>, OptimizedBundle>() {
                                    @Override
                                    public OptimizedBundle call(ArrayList<String> strings) {
                                        optimizedBundle1.mImagePathsForHDR = strings.toArray(new String[0]);
                                        return optimizedBundle1;
                                    }
                                });
                            }
                            return Observable.just(optimizedBundle1);
                        }
                    })
                    .concatMap(new Func1<OptimizedBundle, Observable<? extends OptimizedBundle>>() {
                        @Override
                        public Observable<? extends OptimizedBundle> call(final OptimizedBundle optimizedBundle) {

                            // The HDR stage runs only with the HDR bit. Without it, the bundle
                            // passes through and the success handler demotes any old HDR file.
                            if ((flag & FLAG_SETTING_PHOTO_HDR) != 0) {
                                //不是hdr文件且图片数量不是3张时异常
                                if (!mWork.isHDRPhoto() && optimizedBundle.mImagePathsForHDR.length != 3) {
                                    // This error reaches onError as an ErrorCodeException, so the
                                    // listener gets PLAYER_OPEN_HDR_FILE_DAMAGED together with the
                                    // old offset and states.
                                    return Observable.create(new Observable.OnSubscribe<OptimizedBundle>() {
                                        @Override
                                        public void call(Subscriber<? super OptimizedBundle> subscriber) {
                                            subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.PLAYER_OPEN_HDR_FILE_DAMAGED, "file is not hdr file or count of image isn't 3"));
                                        }
                                    });
                                }
                                // The HDR cache name uses the parse URL plus a flag~states tag.
                                // Toggling seamless changes the flag and therefore selects a
                                // different HDR file, so seamless and non-seamless HDR results are
                                // kept apart.
                                StringBuilder fileNameBuilder = new StringBuilder();
                                fileNameBuilder.append(flag).append("~");
                                for (int i = 0; i < newOffsetConvertStates.size(); i++) {
                                    if (i != 0) {
                                        fileNameBuilder.append("-");
                                    }
                                    fileNameBuilder.append(newOffsetConvertStates.get(i).getValue());
                                }
                                String fileName = One2FileUtils.getFileName(One2FileUtils.getFileNameFromPath(mWork.getUrlForParse()), fileNameBuilder.toString());
                                final String unUsingFilePath = One2PathUtils.getHDRUnusedPath(mWork.getName(), fileName);
                                final String usingFilePath = One2PathUtils.getHDRUsingPath(mWork.getName(), fileName);
                                if (new File(unUsingFilePath).exists()) {
                                    //已经保存过unused(备用的)文件
                                    optimizedBundle.mNewHdrUrl = unUsingFilePath;
                                    return Observable.just(optimizedBundle);
                                } else if (new File(usingFilePath).exists()) {
                                    //已经保存过using(正使用的)文件
                                    optimizedBundle.mNewHdrUrl = usingFilePath;
                                    return Observable.just(optimizedBundle);
                                }
                                //生成hdr文件
                                return PlayerSettingHelper.this.getOpenHDRObservable(optimizedBundle.mImagePathsForHDR, unUsingFilePath, optimizedBundle.mFinalOffset, newOffsetConvertStates, true).map(new Func1<String, OptimizedBundle>() {
                                    @Override
                                    public OptimizedBundle call(String s) {
                                        optimizedBundle.mNewHdrUrl = s;
                                        return optimizedBundle;
                                    }
                                });
                            }
                            return Observable.just(optimizedBundle);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OptimizedBundle>() {
                @Override
                public void onCompleted() {
                    // Runs after onNext, so the bundle is still available while the success
                    // handler reads it.
                    mCurOptimizedBundle = null;
                }

                @Override
                public void onError(Throwable e) {
                    // On failure no files move and the work's URLs stay untouched. The listener
                    // gets curOffset and the old states so the caller can keep its previous
                    // settings.
                    sLogger.e(e.toString());
                    mCurOptimizedBundle = null;
                    for (StackTraceElement eart : e.getStackTrace()) {
                        sLogger.e(eart.toString());
                    }
                    if (mPlayerSettingOperationResultListener != null) {
                        if (e instanceof ErrorCodeException) {
                            mPlayerSettingOperationResultListener.onDoOptimizedFinish(((ErrorCodeException) e).mErrorCode, curOffset, oldOffsetConvertStates, operationType);
                        } else {
                            mPlayerSettingOperationResultListener.onDoOptimizedFinish(One2AppConstants.ErrorCode.PLAYER_OPTIMIZED_UNKNOWED_ERROR, curOffset, oldOffsetConvertStates, operationType);
                        }
                    }
                }

                @Override
                public void onNext(OptimizedBundle optimizedBundle) {
                    sLogger.d("finish optimized");


                    // With seamless on, the using file is swapped only when the new path differs.
                    // Toggling HDR with unchanged states finds the same cached seamless file, so
                    // nothing moves.
                    if ((flag & FLAG_SETTING_PHOTO_SEAMLESS) != 0) {
                        if(!TextUtils.equals(mCurOptimizedBundle.mNewSeamlessUrl,mCurOptimizedBundle.mOldSeamlessUsingUrl)) {
                            if (!TextUtils.isEmpty(mCurOptimizedBundle.mOldSeamlessUsingUrl)) {
                                //替换之前要将原来的 using 下面的文件移动到原隐藏目录下面
                                String oldSeamlessFileName = One2FileUtils.getFileNameFromPath(mCurOptimizedBundle.mOldSeamlessUsingUrl);
                                final String oldSeamlessUnUsingFilePath = One2PathUtils.getSeamlessUnusedPath(mWork.getName(), oldSeamlessFileName);
                                // The old file is moved back to the unused folder under its own
                                // name, before the new one moves in.
                                new File(mCurOptimizedBundle.mOldSeamlessUsingUrl).renameTo(new File(oldSeamlessUnUsingFilePath));
                            }

                            String newSeamlessFileName = One2FileUtils.getFileNameFromPath(mCurOptimizedBundle.mNewSeamlessUrl);
                            final String newSeamlessUnUsingFilePath = One2PathUtils.getSeamlessUsingPath(mWork.getName(), newSeamlessFileName);
                            // The new file keeps its name and moves to the using folder, and the
                            // work is pointed at that path.
                            new File(mCurOptimizedBundle.mNewSeamlessUrl).renameTo(new File(newSeamlessUnUsingFilePath));
                            mWork.setSeamlessUrl(newSeamlessUnUsingFilePath);
                        }
                    } else {
                        //将旧的无缝拼接的文件 移入原隐藏目录
                        if (!TextUtils.isEmpty(mCurOptimizedBundle.mOldSeamlessUsingUrl)) {
                            //替换之前要将原来的 using 下面的文件移动到原隐藏目录下面
                            String oldSeamlessFileName = One2FileUtils.getFileNameFromPath(mCurOptimizedBundle.mOldSeamlessUsingUrl);
                            final String oldSeamlessUnUsingFilePath = One2PathUtils.getSeamlessUnusedPath(mWork.getName(), oldSeamlessFileName);
                            new File(mCurOptimizedBundle.mOldSeamlessUsingUrl).renameTo(new File(oldSeamlessUnUsingFilePath));
                        }
                        mWork.setSeamlessUrl(null);
                    }
                    // HDR mirrors the seamless handling: swap when changed, demote and clear when
                    // the bit is off.
                    if ((flag & FLAG_SETTING_PHOTO_HDR) != 0) {
                        //判断新旧url是否相同
                        if(!TextUtils.equals(mCurOptimizedBundle.mNewHdrUrl,mCurOptimizedBundle.mOldHdrUsingUrl)) {
                            if (!TextUtils.isEmpty(mCurOptimizedBundle.mOldHdrUsingUrl)) {
                                //替换之前要将原来的 using 下面的文件移动到原隐藏目录下面
                                String oldHdrFileName = One2FileUtils.getFileNameFromPath(mCurOptimizedBundle.mOldHdrUsingUrl);
                                final String oldHdrUnUsingFilePath = One2PathUtils.getHDRUnusedPath(mWork.getName(), oldHdrFileName);
                                new File(mCurOptimizedBundle.mOldHdrUsingUrl).renameTo(new File(oldHdrUnUsingFilePath));
                            }
                            String newHdrupFileName = One2FileUtils.getFileNameFromPath(mCurOptimizedBundle.mNewHdrUrl);
                            final String newHdrUnUsingFilePath = One2PathUtils.getHDRUsingPath(mWork.getName(), newHdrupFileName);
                            new File(mCurOptimizedBundle.mNewHdrUrl).renameTo(new File(newHdrUnUsingFilePath));

                            mWork.setHDRUrl(newHdrUnUsingFilePath);
                        }
                    } else {
                        //将旧的hdr文件移动到原隐藏目录下
                        if (!TextUtils.isEmpty(mCurOptimizedBundle.mOldHdrUsingUrl)) {
                            String oldHdrFileName = One2FileUtils.getFileNameFromPath(mCurOptimizedBundle.mOldHdrUsingUrl);
                            final String oldHdrUnUsingFilePath = One2PathUtils.getHDRUnusedPath(mWork.getName(), oldHdrFileName);
                            new File(mCurOptimizedBundle.mOldHdrUsingUrl).renameTo(new File(oldHdrUnUsingFilePath));
                        }
                        mWork.setHDRUrl(null);
                    }

                    // Success reports the final offset and the new states; the caller is expected
                    // to adopt both.
                    if (mPlayerSettingOperationResultListener != null) {
                        mPlayerSettingOperationResultListener.onDoOptimizedFinish(0, optimizedBundle.mFinalOffset, newOffsetConvertStates, operationType);
                    }
                }
            });
        } else if (mWork.isVideo()) {
            // Video runs ignore the seamless and HDR bits; only the offset is recomputed.
            mCurOptimizedBundle = new OptimizedBundle();
            PlayerSettingHelper.this.getParseWorkObservable(mWork)
                    .concatMap(new Func1<IWork, Observable<OptimizedBundle>>() {
                        @Override
                        public Observable<OptimizedBundle> call(IWork work) {
                            // A frame is extracted only when StitchOptimization is requested,
                            // since only that step reads an image. Conversion-only runs leave the
                            // image path null.
                            if (newOffsetConvertStates.contains(ExtraMetadata.ExtraUserOptions.OffsetConvertState.StitchOptimization)) {
                                return PlayerSettingHelper.this.getVideoIFrameObservable().doOnNext(new Action1<String>() {
                                    @Override
                                    public void call(String s) {
                                        mCurOptimizedBundle.mVideoIFrame = s;
                                    }
                                }).map(new Func1<String, OptimizedBundle>() {
                                    @Override
                                    public OptimizedBundle call(String s) {
                                        mCurOptimizedBundle.mImagePathForOptimizedOffset = s;
                                        return mCurOptimizedBundle;
                                    }
                                });
                            }
                            return Observable.just(mCurOptimizedBundle);
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .concatMap(new Func1<OptimizedBundle, Observable<OptimizedBundle>>() {
                        @Override
                        public Observable<OptimizedBundle> call(final OptimizedBundle optimizedBundle) {
                            // Same offset rule as the photo branch: rebuild from states, or fall
                            // back to the converted original offset when no states remain.
                            if ((flag & FLAG_SETTING_OFFSET_OPTIMIZED) != 0) {
                                return PlayerSettingHelper.this.getOffsetOptimizedObservable(optimizedBundle.mImagePathForOptimizedOffset, newOffsetConvertStates, oldOffsetConvertStates, curOffset).map(new Func1<String, OptimizedBundle>() {
                                    @Override
                                    public OptimizedBundle call(String s) {
                                        optimizedBundle.mFinalOffset = s;
                                        return optimizedBundle;
                                    }
                                });
                            } else {
                                optimizedBundle.mFinalOffset = getConvertedOriginalOffset();
                            }
                            return Observable.just(optimizedBundle);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OptimizedBundle>() {
                        @Override
                        public void onCompleted() {
                            mCurOptimizedBundle = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            sLogger.e(e.toString());
                            for (StackTraceElement eart : e.getStackTrace()) {
                                sLogger.e(eart.toString());
                            }
                            // The temporary frame is deleted before the bundle is cleared, since
                            // the bundle holds its only path.
                            if (mCurOptimizedBundle.mVideoIFrame != null) {
                                File videoIFileFile = new File(mCurOptimizedBundle.mVideoIFrame);
                                if (videoIFileFile.exists()) {
                                    videoIFileFile.delete();
                                }
                            }
                            mCurOptimizedBundle = null;
                            if (mPlayerSettingOperationResultListener != null) {
                                if (e instanceof ErrorCodeException) {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(((ErrorCodeException) e).mErrorCode, curOffset, oldOffsetConvertStates, operationType);
                                } else {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(One2AppConstants.ErrorCode.PLAYER_OPTIMIZED_UNKNOWED_ERROR, curOffset, oldOffsetConvertStates, operationType);
                                }
                            }
                        }

                        @Override
                        public void onNext(OptimizedBundle optimizedBundle) {
                            sLogger.d("finish optimized");

                            // The frame is needed only for offset calculation, so it is removed as
                            // soon as the run succeeds.
                            if (mCurOptimizedBundle.mVideoIFrame != null) {
                                File videoIFileFile = new File(mCurOptimizedBundle.mVideoIFrame);
                                if (videoIFileFile.exists()) {
                                    videoIFileFile.delete();
                                }
                            }
                            if (mPlayerSettingOperationResultListener != null) {
                                mPlayerSettingOperationResultListener.onDoOptimizedFinish(0, optimizedBundle.mFinalOffset, newOffsetConvertStates, operationType);
                            }
                        }
                    });
        }
    }

    /**
     * Called from worker threads when a cancel check trips. The cleanup is posted to the main
     * thread so it runs in order with subscriber callbacks; it releases the seamless worker,
     * deletes any frame, clears the bundle and notifies the listener. The cancelled stage emits
     * nothing, so this replaces onDoOptimizedFinish for that run.
     */
    final void onCancelFinish() {
        mMainHandler.post(new Runnable() {//在主线程释放资源并通知取消完成
            @Override
            public void run() {
                sLogger.d("onCancelFinish");
                if (mCurOptimizedBundle.mSeamlessWorker != null) {
                    mCurOptimizedBundle.mSeamlessWorker.release();
                }
                if (mCurOptimizedBundle.mVideoIFrame != null) {
                    File videoIFileFile = new File(mCurOptimizedBundle.mVideoIFrame);
                    if (videoIFileFile.exists()) {
                        videoIFileFile.delete();
                    }
                }
                mCurOptimizedBundle = null;
                if (mPlayerSettingOperationResultListener != null) {
                    mPlayerSettingOperationResultListener.onCancelFinish();
                }
            }
        });
    }

    /**
     * @param mPicOffset                用于计算光心对齐的图片路径
     * @param newOffsetConvertStates    新的offset状态
     * @param oldOffsetConvertStates    上次的offset状态
     * @param curOffset                 上次处理完成后的offset
     */
    private Observable<String> getOffsetOptimizedObservable(final String mPicOffset,
                                                            final ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertStates,
                                                            final ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> oldOffsetConvertStates,
                                                            final String curOffset) {
        // Working copy, so dropping the shared prefix does not change the caller's list.
        final ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertStatesClone = new ArrayList<>(newOffsetConvertStates);

        boolean isSameOffsetConvertStatesPrefix = false;
        // The prefix holds only if the old list is strictly shorter and matches the new one index
        // by index. For old [WaterProof] and new [WaterProof, StitchOptimization], the prefix
        // holds. For equal lists, or old [DivingAir] against new [WaterProof, ...], it does not.
        if (oldOffsetConvertStates.size() < newOffsetConvertStatesClone.size()) {
            isSameOffsetConvertStatesPrefix = true;
            //预判断 新旧OffsetConvertState的信息前缀是否相同  Prefix是否相同
            for (int i = 0; i < oldOffsetConvertStates.size(); i++) {
                if (oldOffsetConvertStates.get(i) != newOffsetConvertStatesClone.get(i)) {
                    isSameOffsetConvertStatesPrefix = false;
                }
            }
        }
        Observable<String> observable;
        //是不是前缀相同,如果是前缀相同 则从上次处理完坐标之后的offset开始,否则从原始offset开始
        if (isSameOffsetConvertStatesPrefix) {
            for (int i = 0; i < oldOffsetConvertStates.size(); i++) {
                newOffsetConvertStatesClone.remove(0);
            }
            observable = Observable.just(curOffset);
        } else {
            observable = Observable.just(getConvertedOriginalOffset());
        }
        //进行流式增量offset处理
        for (final ExtraMetadata.ExtraUserOptions.OffsetConvertState offsetConvertState : newOffsetConvertStatesClone) {
            observable = observable.flatMap(new Func1<String, Observable<String>>() {
                @Override
                public Observable<String> call(String s) {
                    return getOnceOptimizedOffsetObservableForOffsetConvertState(offsetConvertState, mPicOffset, s);
                }
            });
        }

        return observable;
    }

    private Observable<String> getOnceOptimizedOffsetObservableForOffsetConvertState(final ExtraMetadata.ExtraUserOptions.OffsetConvertState offsetConvertState, final String imagePath, final String curOffsetValue) {

        // The incoming offset's first lens decides the lens type and offset version for this step,
        // so after a conversion the next step sees the converted lens.
        final FishEyeMode curFishEyeMode = FishEyeMode.parseOffset(curOffsetValue);
        final IFishEyeLens curLens = curFishEyeMode.getLens(0);

        final FishEyeMode oldFishEyeMode = FishEyeMode.parseOffset(getConvertedOriginalOffset());
        final IFishEyeLens oldLens = oldFishEyeMode.getLens(0);

        // Unknown states pass the offset through unchanged. StitchOptimization runs the auto
        // stitcher on the image, and shell states convert the offset to the target lens type.
        switch (offsetConvertState) {
            default:
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        subscriber.onNext(curOffsetValue);
                        subscriber.onCompleted();
                    }
                });
            case StitchOptimization:
                return getImageOptimizedOffsetObservable(imagePath, curOffsetValue, getLensTypeForVersion(curLens.getLenVersion()), curLens.getOffsetVersion());
            case DivingAir:
                return getOffsetConvertObservable(curOffsetValue, getLensTypeForVersion(curLens.getLenVersion()), LENSTYPE.ONEXDIVING_AIR);
            case WaterProof:
                return getOffsetConvertObservable(curOffsetValue, getLensTypeForVersion(curLens.getLenVersion()), LENSTYPE.ONEXWATERPROOF);
            case DivingWater:
                return getOffsetConvertObservable(curOffsetValue, getLensTypeForVersion(curLens.getLenVersion()), LENSTYPE.ONEXDIVING_WATER);
        }
    }

    /**
     * 构建无缝拼接图片
     *
     * @param isWithImage         是否设置图像进行拼接
     */
    private Observable<String> getSeamlessObservable(final String photoPath, final String outputFilePath, final boolean isWithImage, final SeamlessWorker mCurSeamlessWorker) {
        // Cancel is checked before the blend and again after it, since blending can take long. A
        // cancelled or failed blend deletes its partial output so it is never picked up as a cache
        // hit.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                File seamlessFile = new File(outputFilePath);
                // Opened before blending so the parse image's metadata can be copied onto the
                // output afterwards.
                ARObject oldSource = ARObject.create(mWork.getUrlForParse());
                sLogger.d("start build seamless, imagePath: " + photoPath + ", outputPath: " + outputFilePath);
                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    onCancelFinish();
                    return;
                }
                int flag = -1;
                if (isWithImage) {
                    flag = mCurSeamlessWorker.blendImage(photoPath, outputFilePath, mWork.getWidth(), mWork.getHeight());
                } else {
                    flag = mCurSeamlessWorker.blendImageWithNotSetImage(photoPath, outputFilePath, mWork.getWidth(), mWork.getHeight());
                }
                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    if (seamlessFile.exists()) {
                        seamlessFile.delete();
                    }
                    onCancelFinish();
                    return;
                }
                // A negative worker result becomes
                // PLAYER_OPEN_SEAMLESS_PHOTO_FAIL_FOR_CREATE_SEAMLESS_FAIL; a result of zero or
                // more counts as success.
                if (flag < 0) {
                    if (seamlessFile.exists()) {
                        seamlessFile.delete();
                    }
                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.PLAYER_OPEN_SEAMLESS_PHOTO_FAIL_FOR_CREATE_SEAMLESS_FAIL, "open seamless for photo, but create seamless fail"));
                    return;
                }
                //保留原文件的附加信息
                ExtraMetadata oldExtraMetadata = ARObject.bundleToExtraMetadata(oldSource);
                ARObject newSource = ARObject.create(outputFilePath);
                ARObject.readFromExtraMetadata(oldExtraMetadata, newSource);
                //清除offset相关信息
                newSource.setMediaOffset(null);
                newSource.setOriginalOffset(null);
                newSource.setOffsetConvertStates(new ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState>());
                newSource.commit(3);

                sLogger.d("seamless success, imagePath: " + photoPath + ", outputPath: " + outputFilePath);
                subscriber.onNext(outputFilePath);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * 进行 insp 文件的2jpg的脱机导出,用来给hdr等图像处理模块提供图像资源
     *
     * @param inspFile           insp文件路径
     * @param outputFile         转换后jpg路径
     * @param mFinalOffset       offset 信息
     * @param width              宽
     * @param height             高
     */
    private Observable<String> getInsp2JpgObservable(final String inspFile, final String outputFile, final String mFinalOffset, final int width, final int height) {

        // The export is started on the main thread and its result observed on computation threads.
        // Each callback acts only when its taskId equals the eventId taken for this export; cancel
        // and error both map to PLAYER_OPEN_HDR_STITCH_INSP_TO_JPG_FAIL.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                ExportParams params = new ExportParams();
                params.mSourcePath = new String[]{inspFile};
                params.mTargetPath = outputFile;
                params.mWidth = width;
                params.mHeight = height;
                params.mFov = -1;
                params.mDistance = -1;
                params.mQuality = 100;
                params.mExportType = ExportParams.ExportType.PANO_PHOTO;
                params.mModel = "OneAndroid.Panorama.Photo";
                params.mImageModeType = 100;
                params.mNeedPanoInfo = true;
                params.mNeedWatermark = false;
                params.mLutFilter = LutFilterOriginal.getInstance();
                params.mStyleFilter = StyleFilterOriginal.getInstance();
                // The final offset is passed in so the exported JPG is stitched with the offset
                // this run computed, not the one stored in the file.
                params.mOffset = mFinalOffset;

                final int eventId = One2Application.getInstance().getEventId();
                sLogger.d("start insp to jpg: " + "inspPath = [" + inspFile + "], outputPath = [" + outputFile + "]");
                One2ExportManager.getInstance().startExport(eventId, params, new One2ExportManager.ExportListener() {
                    @Override
                    public void onProgress(int taskId, int progress) {
                    }

                    @Override
                    public void onComplete(int taskId, String outputFileSourcePath) {
                        if (eventId == taskId) {
                            // The path reported by the export manager is emitted, not outputFile,
                            // in case the manager writes elsewhere.
                            subscriber.onNext(outputFileSourcePath);
                            subscriber.onCompleted();
                            sLogger.d("insp to jpg complete");
                        }
                    }

                    @Override
                    public void onFileSizeChanged(int taskId, String path, long size) {
                    }

                    @Override
                    public void onCancel(int taskId) {
                        if (eventId == taskId) {
                            subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.PLAYER_OPEN_HDR_STITCH_INSP_TO_JPG_FAIL, "hdr insp to jpg export cancel"));
                        }
                    }

                    @Override
                    public void onError(int taskId, int errorCode, String message) {
                        if (eventId == taskId) {
                            subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.PLAYER_OPEN_HDR_STITCH_INSP_TO_JPG_FAIL, "hdr insp to jpg export error"));
                        }
                    }
                });

            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.computation());
    }

    /**
     * 将offset从当前镜头类型转换到目标镜头类型
     *
     * @param oldOffset        转换前的offset
     * @param type             当前镜头类型
     * @param lenstype         目标镜头类型
     */
    private Observable<String> getOffsetConvertObservable(final String oldOffset, final LENSTYPE type, final LENSTYPE lenstype) {
        // A conversion code is chosen only when the source lens is ONEX and the target is one of
        // the three shell types. Any other pair, including a source that is already a shell type,
        // yields -1 and returns the offset unchanged.
        final int convertType;
        if (type == LENSTYPE.ONEX && lenstype == LENSTYPE.ONEXWATERPROOF) {
            convertType = 5;
        } else if (type == LENSTYPE.ONEX && lenstype == LENSTYPE.ONEXDIVING_AIR) {
            convertType = 7;
        } else if (type == LENSTYPE.ONEX && lenstype == LENSTYPE.ONEXDIVING_WATER) {
            convertType = 6;
        } else {
            convertType = -1;
        }
        //convertType =-1 表示 不需要坐标转化
        if (convertType > -1) {
            // Offset.convertOffset runs synchronously on the thread that subscribes, which is the
            // thread that delivered the previous offset.
            return Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    sLogger.d("start convert, convertType: " + convertType + ", oldOffset: " + oldOffset);
                    String newOffset = Offset.convertOffset(convertType, oldOffset);
                    sLogger.d("convert success, newOffset: " + newOffset);
                    subscriber.onNext(newOffset);
                    subscriber.onCompleted();
                }
            });
        }else{
            return Observable.just(oldOffset);
        }

    }

    /**
     * 提取视频i帧,用于后续offset计算处理
     */
    private Observable<String> getVideoIFrameObservable() {
        // Exports a VIDEO_THUMB frame without stitching or gyro into the work's offset-optimized
        // path; the frame is then fed to the auto stitcher. The export is started on the main
        // thread and the result observed on computation threads.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {

                sLogger.d("start get video iFrame");
                Random random = new Random();
                final String outputPath = One2PathUtils.getOffsetOptimizedPath(mWork.getName());
                ExportParams exportParams = new ExportParams();

                exportParams.mWidth = mWork.getWidth();
                exportParams.mHeight = mWork.getHeight();
                exportParams.mTargetPath = outputPath;
                exportParams.mIsNeedGyro = false;
                exportParams.mIsNeedStitch = false;
                exportParams.mOriginDuration = mWork.getDurationInMs();
                // nextFloat is in [0, 1), so the seek lands in [0.3, 0.7); a draw of 0.5 gives 0.3
                // + 0.2 = 0.5.
                exportParams.mSeekPosition = 0.3f + random.nextFloat() * 0.4f;
                exportParams.mSourcePath = mWork.getUrls();
                exportParams.mImageModeType = 0;
                exportParams.mLutFilter = LutFilterOriginal.getInstance();
                exportParams.mStyleFilter = StyleFilterOriginal.getInstance();
                exportParams.mExportType = ExportParams.ExportType.VIDEO_THUMB;
                exportParams.mInputGyroBySegment = mWork.inputGyroBySegment();

                int eventId = One2Application.getInstance().getEventId();
                One2ExportManager.getInstance().startExport(eventId, exportParams, new One2ExportManager.ExportListener() {
                    @Override
                    public void onProgress(int taskId, int progress) {
                    }

                    @Override
                    public void onComplete(int taskId, String outputFilePath) {
                        sLogger.d("get video iFrame success");
                        // Emits the path chosen before the export rather than the callback's path;
                        // the error handlers delete that same path later.
                        subscriber.onNext(outputPath);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFileSizeChanged(int taskId, String outputFilePath, long size) {
                    }

                    @Override
                    public void onCancel(int taskId) {
                    }

                    @Override
                    public void onError(int taskId, int errorCode, String msg) {
                        // Any export error becomes PLAYER_VIDEO_GET_IFRAME_FAIL, and the loader's
                        // own code is not passed on.
                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.PLAYER_VIDEO_GET_IFRAME_FAIL, "get iFrame error"));
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    /**
     *计算光心对齐用于建立新的offset信息
     */
    private Observable<String> getImageOptimizedOffsetObservable(final String imagePath, final String oldOffset, final LENSTYPE type, final int version) {

        // Cancel is checked before building, and again in both callbacks, because the stitcher may
        // report after cancelOptimized has run. A calculation error becomes
        // PLAYER_GET_OPTIMIZED_OFFSET_FOR_PHOTO_FAIL_FOR_CALCULATE_OFFSET_FAIL.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {

                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    onCancelFinish();
                    return;
                }
                // Built from the incoming offset, its version and lens type, plus the single
                // image, so the optimization refines the offset produced by earlier steps.
                mCurOptimizedBundle.mAutoStitcher = new AutoStitcher.Builder()
                        .setOffset(oldOffset)
                        .setVersion(version)
                        .setLensType(type)
                        .addImage(imagePath)
                        .build();

                sLogger.d("start offset optimized, " + "imagePath: " + imagePath + ", curOffset: " + oldOffset + ", lensType: " + type + ", offsetVersion: " + version);
                mCurOptimizedBundle.mAutoStitcher.start(One2Application.getInstance(), new AutoStitcher.Callback() {
                    @Override
                    public void onError(String msg) {
                        sLogger.e("get optimized offset for image, but calculate offset fail: " + msg);
                        if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                            onCancelFinish();
                            return;
                        }
                        subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.PLAYER_GET_OPTIMIZED_OFFSET_FOR_PHOTO_FAIL_FOR_CALCULATE_OFFSET_FAIL, msg));
                    }

                    @Override
                    public void onResult(String imageOffsetString, double matcherTime, float score) {
                        sLogger.d("get optimized offset for image, new offset: " + imageOffsetString + ", matcherTime: " + matcherTime + ", score:" + score);
                        if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                            onCancelFinish();
                            return;
                        }
                        subscriber.onNext(imageOffsetString);
                        subscriber.onCompleted();
                    }
                });
                mCurOptimizedBundle.mAutoStitcher = null;
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * @param imagesPath        hdr资源列表
     * @param outputFile        hdr的输出
     * @param finalOffset       使用的offset参数
     * @param offsetConvertStates   新的offsetConvertStates
     * @param isPano            是否是全景模式
     */
    private Observable<String> getOpenHDRObservable(final String[] imagesPath, final String outputFile,
                                                    final String finalOffset, final ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates,
                                                    final boolean isPano) {
        // A stale output is deleted first so a partial file from an earlier run is never reported.
        // Cancel is checked before and after doHdr; a cancelled run deletes the output and calls
        // onCancelFinish.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                sLogger.d("start hdr, " + "imagePaths: " + Arrays.toString(imagesPath) + ", isPano: " + isPano);
                final File outputFileFile = new File(outputFile);
                if (outputFileFile.exists()) {
                    outputFileFile.delete();
                }

                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    onCancelFinish();
                    return;
                }
                mCurOptimizedBundle.mHdr = new Hdr();
                // Reads exactly the first three paths; the caller's count check guarantees three
                // inputs for photos that are not HDR photos.
                boolean success = mCurOptimizedBundle.mHdr.doHdr(imagesPath[0], imagesPath[1], imagesPath[2], outputFile, isPano);
                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    if (outputFileFile.exists()) {
                        outputFileFile.delete();
                    }
                    onCancelFinish();
                    return;
                }
                if (!success) {
                    subscriber.onError(new ErrorCodeException(One2AppConstants.ErrorCode.PLAYER_OPEN_HDR_PHOTO_FAIL_FOR_CREATE_HDR_FAIL, "open hdr fail for create mHdr file fail"));
                } else {
                    // For non-panorama output, the final offset, the parse file's original offset
                    // and the new states are written into the file. The single call in this class
                    // passes true, so that branch is skipped there.
                    if(!isPano) {
                        ARObject newHdrSource = ARObject.create(outputFile);
                        newHdrSource.setMediaOffset(finalOffset);
                        ARObject oldSource = ARObject.create(mWork.getUrlForParse());
                        newHdrSource.setOriginalOffset(oldSource.getOriginalOffset());
                        newHdrSource.setOffsetConvertStates(offsetConvertStates);
                        newHdrSource.commit(3);
                    }
                }
                if (success) {
                    sLogger.d("hdr success, outputFilePath: " + outputFile);
                    subscriber.onNext(outputFile);
                    subscriber.onCompleted();
                }
            }
        }).doOnNext(new Action1<String>() {
            @Override
            public void call(String s) {
                // The Hdr reference is dropped once the file is emitted, so a later cancel does
                // not call cancel on a finished worker.
                mCurOptimizedBundle.mHdr = null;
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Loads the work's extra data through its callback on the main thread and emits the same work
     * once the load succeeds. A non-zero loader code is wrapped in ErrorCodeException with that
     * code.
     */
    private Observable<IWork> getParseWorkObservable(final IWork work) {

        return Observable.create(new Observable.OnSubscribe<IWork>() {
            @Override
            public void call(final Subscriber<? super IWork> subscriber) {
                sLogger.d("start parse work info");
                work.loadExtraData((errorCode, data) -> {
                    if (errorCode == 0) {
                        sLogger.d("parse work info success");
                        subscriber.onNext(work);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new ErrorCodeException(errorCode, "work load extra data fail"));
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    /**
     * Does nothing when no run is active or cancel was already requested. The flag is set before
     * the workers are told to stop, so a worker that returns early sees it and takes the cancel
     * path.
     */
    public void cancelOptimized() {
        if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
            return;
        }
        sLogger.d("cancelOptimized");
        mCurOptimizedBundle.mIsCancel = true;

        if (mCurOptimizedBundle.mHdr != null) {
            mCurOptimizedBundle.mHdr.cancel();
        }
        if (mCurOptimizedBundle.mSeamlessWorker != null) {
            mCurOptimizedBundle.mSeamlessWorker.cancelBlend();
        }
        if (mCurOptimizedBundle.mAutoStitcher != null) {
            mCurOptimizedBundle.mAutoStitcher.cancel();
        }
        if (mPlayerSettingOperationResultListener != null) {
            mPlayerSettingOperationResultListener.onCanceling();
        }
    }

    /**
     * The state list is unchanged and only the seamless bit is forced on. With equal old and new
     * lists the prefix test fails, so the offset is rebuilt from the converted original with every
     * state.
     */
    public void openPhotoSeamless(String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {
        ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertState = new ArrayList<>(curOffsetConvertStates);

        final int flag = getSettingFlag(newOffsetConvertState);
        doOptimized(flag | FLAG_SETTING_PHOTO_SEAMLESS, offset, curOffsetConvertStates, newOffsetConvertState, PlayerSettingHelper.OperationType.OPEN_SEAMLESS);
    }

    public void closePhotoSeamless(String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {
        ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertState = new ArrayList<>(curOffsetConvertStates);

        final int flag = getSettingFlag(newOffsetConvertState);
        // Clearing the bit makes the success handler demote the current seamless file and null the
        // work's seamless URL. Offset and HDR are recomputed under the remaining flag.
        doOptimized(flag & ~FLAG_SETTING_PHOTO_SEAMLESS, offset, curOffsetConvertStates, newOffsetConvertState, PlayerSettingHelper.OperationType.CLOSE_SEAMLESS);
    }

    /**
     * StitchOptimization is appended and every shell state removed, so the two modes never
     * coexist. Old [WaterProof] becomes new [StitchOptimization]; the prefix fails, so the chain
     * restarts from the converted original offset.
     */
    public void openVideoOffsetOptimized(String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {

        ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertState = new ArrayList<>(curOffsetConvertStates);
        newOffsetConvertState.add(ExtraMetadata.ExtraUserOptions.OffsetConvertState.StitchOptimization);

        newOffsetConvertState.remove(ExtraMetadata.ExtraUserOptions.OffsetConvertState.WaterProof);
        newOffsetConvertState.remove(ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingWater);
        newOffsetConvertState.remove(ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingAir);
        int flag = getSettingFlag(newOffsetConvertState);
        doOptimized(flag, offset, curOffsetConvertStates, newOffsetConvertState, PlayerSettingHelper.OperationType.OPEN_VIDEO_OFFSET_OPTIMIZE);
    }

    /**
     * Removing StitchOptimization leaves any shell states. An empty result clears the offset bit,
     * so the converted original offset is reported.
     */
    public void closeVideoOffsetOptimized(String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {

        ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertState = new ArrayList<>(curOffsetConvertStates);
        newOffsetConvertState.remove(ExtraMetadata.ExtraUserOptions.OffsetConvertState.StitchOptimization);
        int flag = getSettingFlag(newOffsetConvertState);
        doOptimized(flag, offset, curOffsetConvertStates, newOffsetConvertState, PlayerSettingHelper.OperationType.CLOSE_VIDEO_OFFSET_OPTIMIZE);
    }

    /**
     * 对拼接状态的处理
     * @param mCurShellStitchType 具体的拼接类型
     * @param offset 当前offset
     * @param curOffsetConvertStates 上次的状态
     */
    private void doShellStitch(LENSTYPE mCurShellStitchType, String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {

        OperationType operationType = null;
        ExtraMetadata.ExtraUserOptions.OffsetConvertState offsetConvertState = null;
        switch (mCurShellStitchType) {
            case ONEXWATERPROOF:
                offsetConvertState = ExtraMetadata.ExtraUserOptions.OffsetConvertState.WaterProof;
                operationType = OperationType.OPEN_WATERPROOF_STITCH;
                break;
            case ONEXDIVING_WATER:
                offsetConvertState = ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingWater;
                operationType = OperationType.OPEN_DIVING_WATER_STITCH;
                break;
            case ONEXDIVING_AIR:
                offsetConvertState = ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingAir;
                operationType = OperationType.OPEN_DIVING_AIR_STITCH;
                break;
        }

        ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertState = new ArrayList<>(curOffsetConvertStates);
        // The shell state goes first, so its conversion runs on the original offset before other
        // states; StitchOptimization is removed because the two modes exclude each other.
        newOffsetConvertState.add(0, offsetConvertState);
        newOffsetConvertState.remove(ExtraMetadata.ExtraUserOptions.OffsetConvertState.StitchOptimization);
        int flag = getSettingFlag(newOffsetConvertState);
        // Videos never blend seamless images, so the bit is dropped even if the work reports
        // seamless on.
        if (mWork.isVideo()) {
            flag = (flag & ~FLAG_SETTING_PHOTO_SEAMLESS);
        }
        doOptimized(flag, offset, curOffsetConvertStates, newOffsetConvertState, operationType);
    }

    /**
     * Removes every shell state present. operationType ends as the last one removed in the order
     * WaterProof, DivingWater, DivingAir, and stays null when none was present. remove(Object)
     * drops only the first occurrence of each.
     */
    public void closeShellStitch(String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {
        ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertState = new ArrayList<>(curOffsetConvertStates);

        OperationType operationType = null;
        if (newOffsetConvertState.remove(ExtraMetadata.ExtraUserOptions.OffsetConvertState.WaterProof)) {
            operationType = OperationType.CLOSE_WATERPROOF_STITCH;
        }
        if (newOffsetConvertState.remove(ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingWater)) {
            operationType = OperationType.CLOSE_DIVING_WATER_STITCH;
        }
        if (newOffsetConvertState.remove(ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingAir)) {
            operationType = OperationType.CLOSE_DIVING_AIR_STITCH;
        }
        int flag = getSettingFlag(newOffsetConvertState);
        doOptimized(flag, offset, curOffsetConvertStates, newOffsetConvertState, operationType);
    }

    public void openHDR(String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {
        ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertState = new ArrayList<>(curOffsetConvertStates);
        final int flag = getSettingFlag(newOffsetConvertState);
        // HDR is forced on over the current states. A photo that is not an HDR photo needs three
        // exported inputs, or the run fails with the damaged-file code.
        doOptimized(flag | FLAG_SETTING_PHOTO_HDR, offset, curOffsetConvertStates, newOffsetConvertState, PlayerSettingHelper.OperationType.OPEN_HDR);
    }

    public void closeHDR(String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {
        ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertState = new ArrayList<>(curOffsetConvertStates);
        final int flag = getSettingFlag(newOffsetConvertState);
        // Clearing the bit makes the success handler demote the current HDR file and null the
        // work's HDR URL.
        doOptimized(flag & ~FLAG_SETTING_PHOTO_HDR, offset, curOffsetConvertStates, newOffsetConvertState, PlayerSettingHelper.OperationType.CLOSE_HDR);
    }

    /**
     * The dialog and its listener are created once and reused. Every call resets the dialog to
     * shell selection and hands it to the result listener.
     */
    public void tryOpenShellStitch(final String curOffset, final ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {
        if (mPlayerShellStitchConfirmDialog == null) {
            mPlayerShellStitchConfirmDialog = new PlayerShellStitchConfirmDialog();
            mPlayerShellStitchConfirmDialog.setShellStitchConfirmListener(new PlayerShellStitchConfirmDialog.IShellStitchConfirmListener() {
                @Override
                public void onWaterproofConfirmClick() {
                    // Each confirm starts the shell run and then dismisses the dialog.
                    doShellStitch(LENSTYPE.ONEXWATERPROOF, curOffset, curOffsetConvertStates);
                    mPlayerShellStitchConfirmDialog.dismiss();
                }

                @Override
                public void onSubmersibleConfirmClick() {
                    // Switches the dialog to the in-water or out-of-water choice; no run starts
                    // until one of those is confirmed.
                    mPlayerShellStitchConfirmDialog.setType(PlayerShellStitchConfirmDialog.Type.SELECTED_SUBMERSIBLE_TYPE);
                }

                @Override
                public void onSubmersibleOutOfWaterConfirmClick() {
                    doShellStitch(LENSTYPE.ONEXDIVING_AIR, curOffset, curOffsetConvertStates);
                    mPlayerShellStitchConfirmDialog.dismiss();
                }

                @Override
                public void onSubmersibleInWaterConfirmClick() {
                    doShellStitch(LENSTYPE.ONEXDIVING_WATER, curOffset, curOffsetConvertStates);
                    mPlayerShellStitchConfirmDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    mPlayerShellStitchConfirmDialog.dismiss();
                }
            });
        }
        if (mPlayerSettingOperationResultListener != null) {
            mPlayerShellStitchConfirmDialog.setType(PlayerShellStitchConfirmDialog.Type.SELECTED_SHELL_TYPE);
            mPlayerSettingOperationResultListener.onShowShellStitchConfirmDialog(mPlayerShellStitchConfirmDialog);
        }
    }

    /**
     * Any non-empty state list sets the offset bit, and the work's current HDR and seamless
     * switches add theirs. Example: states [WaterProof] with seamless on and HDR off give 1|2 = 3;
     * openHDR then ORs in 4, giving 7.
     */
    private int getSettingFlag(ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newOffsetConvertState) {
        int flag = 0;
        if (!newOffsetConvertState.isEmpty()) {
            flag |= FLAG_SETTING_OFFSET_OPTIMIZED;
        }
        if (mWork.isHDRPhotoOn()) {
            flag |= FLAG_SETTING_PHOTO_HDR;
        }
        if (mWork.isSeamlessOn()) {
            flag |= FLAG_SETTING_PHOTO_SEAMLESS;
        }
        return flag;
    }

    public boolean isSeamlessOn() {
        return mWork.isSeamlessOn();
    }

    /**
     * Offset optimization counts as on whenever StitchOptimization is in the given list,
     * regardless of the work's stored state.
     */
    public boolean isOffsetOptimizedOn(ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates) {
        return offsetConvertStates.contains(ExtraMetadata.ExtraUserOptions.OffsetConvertState.StitchOptimization);
    }

    /**
     * True if any of the three shell states is present in the given list.
     */
    public boolean isShellStitchOpen(ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> curOffsetConvertStates) {
        return curOffsetConvertStates.contains(ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingAir)
                ||
                curOffsetConvertStates.contains(ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingWater)
                ||
                curOffsetConvertStates.contains(ExtraMetadata.ExtraUserOptions.OffsetConvertState.WaterProof);
    }

    public InstaToast getWaterproofCaseStitchResultToast(Context context, int errorCode) {
        // Error code 0 means success, so any other value shows the waterproof stitch failure text.
        if (errorCode == 0) {
            return new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.waterproof_stitch_finish);
        } else {
            return new InstaToast().setType(InstaToast.Type.Error).setErrorCode(R.string.setting_waterproof_stitch_fail);
        }
    }

    /**
     * Returns the work's current offset unless the work counts as offset-optimized with a
     * non-empty converted original offset, in which case that original is returned. Every rebuild
     * that does not start from curOffset starts here.
     */
    private String getConvertedOriginalOffset() {
        if (!isOffsetOptimized(mWork)) {
            return mWork.getOffset();
        }
        String originalOffset = mWork.getConvertedOriginalOffset();
        if (originalOffset == null || originalOffset.isEmpty()) {
            return mWork.getOffset();
        }
        return originalOffset;
    }

    /**
     * True only when an original offset exists, the media offset is non-empty and the two differ.
     * Equal offsets mean no optimization has been applied.
     */
    private boolean isOffsetOptimized(IWork work) {
        String mediaOffset = work.getMediaOffset();
        String originalOffset = work.getOriginalOffset();
        if (originalOffset == null) {
            return false;
        }
        if (mediaOffset == null || mediaOffset.isEmpty()) {
            return false;
        }
        if (mediaOffset.equals(originalOffset)) {
            return false;
        }
        return true;
    }

    /**
     * Linear scan of LENSTYPE by its type code. Unknown codes fall back to ONEX, which then
     * enables shell conversion.
     */
    private LENSTYPE getLensTypeForVersion(int version) {
        for (LENSTYPE lensType : LENSTYPE.values()) {
            if (lensType.getType() == version) {
                return lensType;
            }
        }
        return LENSTYPE.ONEX;
    }

    /**
     * True if either HDR cache folder for the work exists as a directory with at least one entry.
     */
    public boolean isHDRGenerated() {
        File unUsingFolder = new File(One2PathUtils.getHDRUnusedFolder(mWork.getName()));
        File usingFolder = new File(One2PathUtils.getHDRUsingFolder(mWork.getName()));
        return (unUsingFolder.exists() && unUsingFolder.isDirectory() && unUsingFolder.listFiles().length != 0)
                ||
                (usingFolder.exists() && usingFolder.isDirectory() && usingFolder.listFiles().length != 0);
    }

    public AlertDialog getFileInfoAlert(Activity activity) {
        // The date is formatted in English unless the app language is simplified Chinese, in which
        // case the Chinese locale is used.
        String currentDateTimeString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(mWork.getCreationTime());
        if(LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
            currentDateTimeString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(mWork.getCreationTime());
        }

        // The message lists date, size, resolution and the play URLs, each as a localized label, a
        // colon and the value on its own line; the positive button only closes the dialog.
        return new AlertDialog.Builder(activity, R.style.PlayerFileInfoDialog)
                .setTitle(R.string.player_set_file_info)
                .setMessage(
                        FrameworksStringUtils.getInstance().getString(R.string.live_date) + ":" + currentDateTimeString + "\n" +
                                FrameworksStringUtils.getInstance().getString(R.string.player_file_info_size) + ":" + FrameworksSystemUtils.formatFileSize(mWork.getSize()) + "\n" +
                                FrameworksStringUtils.getInstance().getString(R.string.resolution) + ":" + mWork.getWidth() + "x" + mWork.getHeight() + "\n" +
                                FrameworksStringUtils.getInstance().getString(R.string.player_file_info_path) + ":" + Arrays.toString(mWork.getUrlsForPlay()) + "\n"
                )
                .setPositiveButton(R.string.close_btn, null)
                .create();
    }
}
