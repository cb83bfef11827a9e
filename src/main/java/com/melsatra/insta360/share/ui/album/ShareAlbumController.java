/*
 * Drives a list of album elements through a sequential export-and-upload pipeline, tracked by one
 * cursor (mCurrentIndex) and one phase (mStatus). goOn() is the only stepper: start() calls it
 * once, then each completion callback calls it again (the export listener and the EventBus
 * key-request and upload-result handlers), and each step starts at most one asynchronous
 * operation. The first phase exports every element's first item so covers appear early. The second
 * phase requests upload keys, exports the remaining items and uploads each one. Per-element
 * fake-progress handlers smooth the percentages reported to IShareAlbumListener, and destroy()
 * cancels work and unregisters from EventBus.
 */
package com.melsatra.insta360.share.ui.album;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.UploadProgressEvent;
import com.melsatra.insta360.frameworks.event.UploadSimpleResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.UploadManager;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareRequestUploadKeyResultEvent;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbum;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumOriginal;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailCircle;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailSquare;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.util.ShareAppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareAlbumController {

    private static final Logger sLogger = Logger.getLogger(ShareAlbumController.class);

    /**
     * Every callback receives the element currently being worked on; after destroy() clears the
     * listener reference, none are delivered.
     */
    public interface IShareAlbumListener {

        /**
         * 该方法在单个资源全部上传完成时回调
         */
        void onWorkSuccess(ShareAlbumElement shareAlbumElement);

        /**
         * Fired when an element's item at index 0 finishes exporting, after mThumbnailPath has
         * been set from the export result.
         */
        void onWorkThumbnailExportSuccess(ShareAlbumElement shareAlbumElement);

        /**
         * 进度变化时回调。
         */
        void onNotifyProgress(ShareAlbumElement shareAlbumElement);

        /**
         * error is either a ShareAppConstants export code or the error value carried by the
         * key-request or upload event; the element is already marked Fail when this is called.
         */
        void onShareElementError(ShareAlbumElement shareAlbumElement, int error);

    }

    /**
     * TO_EXPORT_ALL_THUMBNAIL walks the whole list first, then TO_FINISH_SINGLE walks it again;
     * HAS_ERROR and ALL_FINISH are terminal and only clear mIsRunning.
     */
    private enum Status {
        TO_EXPORT_ALL_THUMBNAIL,
        TO_FINISH_SINGLE,
        HAS_ERROR,
        ALL_FINISH,
    }

    /** 当前的一组待输出上传 */
    private List<ShareAlbumElement> mShareAlbumElementList;
    /** 当外界有新一组Element才进行flush */
    private List<ShareAlbumElement> mNewShareAlbumElementList;

    /** 当前所在的Share状态 */
    private Status mStatus;

    /**
     * Ids of the outstanding key request, export and upload, with -1 meaning none; every callback
     * compares the incoming id against these, so results from stale or cancelled operations are
     * ignored.
     */
    private int mRequestUploadKeyEventId = -1;
    private int mExportEventId = -1;
    private int mUploadEventId = -1;

    /** 外部回调 */
    private IShareAlbumListener mShareAlbumListener;

    /** 当前所在的资源位置 */
    private int mCurrentIndex;

    /**
     * Milestones used by calculateProgress(): 0 until the thumbnail exists, 20 while keys are
     * missing, 40 to 70 across the remaining exports and 70 to 100 across the uploads.
     */
    private static final int PROGRESS_EXPORT_THUMBNAIL = 20;
    private static final int PROGRESS_REQUEST_UPLOAD_KEY = 40;
    private static final int PROGRESS_EXPORT = 70;
    private static final int PROGRESS_UPLOAD = 100;

    /**
     * One listener serves every export started by goOn(); each callback acts only when eventId
     * matches mExportEventId and then works on the element at mCurrentIndex, so the cursor must
     * not move while an export is outstanding.
     */
    private IShareDependency.ExportListener mExportListener = new IShareDependency.ExportListener() {

        @Override
        public void onComplete(int eventId, String uuid) {
            if (mExportEventId == eventId) {
                sLogger.d("export success, index: " + mCurrentIndex);
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                // An mExportIndex of 0 means this was the first item, exported in the thumbnail
                // phase, so its resulting uuid becomes the element's thumbnail path.
                if (shareAlbumElement.mExportIndex == 0) {
                    shareAlbumElement.mThumbnailPath = uuid;
                    // call back for cover
                    if (mShareAlbumListener != null) {
                        mShareAlbumListener.onWorkThumbnailExportSuccess(shareAlbumElement);
                    }
                }
                // Advancing mExportIndex is what moves the pipeline on: in the thumbnail phase a
                // value above 0 makes goOn() step past this element, and in the finish phase it
                // selects the next item to export.
                shareAlbumElement.mExportIndex++;
                notifyProgressChangeIfNeed(shareAlbumElement, 0);
                // Cleared so that destroy() does not try to stop a finished export and so that
                // repeated callbacks for this id are dropped.
                mExportEventId = -1;
                goOn();
            }
        }

        @Override
        public void onCancel(int eventId) {
            if (mExportEventId == eventId) {
                sLogger.d("export cancel, index: " + mCurrentIndex);
                // TODO 处理导出取消的状态
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                // A cancel is handled like a failure: goOn() then finds Fail at the same index and
                // steps past the element in both phases until retry().
                shareAlbumElement.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(shareAlbumElement, ShareAppConstants.ErrorCode.SHARE_EXPORT_CANCEL);
                }
                mExportEventId = -1;
                goOn();
            }
        }

        @Override
        public void onError(int eventId, int errorCode, String msg) {
            if (mExportEventId == eventId) {
                sLogger.d("export error, errorCode [" + errorCode + "], index: " + mCurrentIndex);
                // TODO 处理导出失败的状态
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                // Same handling as a cancel, differing only in the error code reported.
                shareAlbumElement.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(shareAlbumElement, ShareAppConstants.ErrorCode.SHARE_EXPORT_FAIL);
                }
                mExportEventId = -1;
                goOn();
            }
        }

        @Override
        public void onProgress(int eventId, int progress) {
            // The export's 0–100 progress becomes the slice within the current item's band; during
            // the thumbnail export mThumbnailPath is still null, so the computed value stays 0.
            if (mExportEventId == eventId) {
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                notifyProgressChangeIfNeed(shareAlbumElement, progress);
            }
        }

        @Override
        public void onFileSizeChanged(int eventId, String manifest, long filesize) {

        }

    };

    /** MainThread操作 */
    private boolean mRestartFlag = false;
    /**
     * mRestartFlag is set by start() and checked by goOn() at each step. mIsRunning is true while
     * a chain of steps or an outstanding operation is active, so start() calls goOn() itself only
     * when the chain is idle.
     */
    private boolean mIsRunning = false;
    /** 每个Element对应的假进度Handler */
    private List<ShareAlbumElementFakeProgressHandler> mShareAlbumElementFakeProgressHandlerList;

    public ShareAlbumController() {
        EventBus.getDefault().register(this);
        mShareAlbumElementFakeProgressHandlerList = new ArrayList<>();
    }

    /**
     * The new list is only staged here; goOn() swaps it in at its next step, so an operation
     * already in flight finishes against the old list's element at mCurrentIndex.
     */
    public void setShareAlbumElementList(List<ShareAlbumElement> shareAlbumElementList) {
        // flush data
        mNewShareAlbumElementList = new ArrayList<>();
        mNewShareAlbumElementList.addAll(shareAlbumElementList);

        List<ShareAlbumElementFakeProgressHandler> newShareAlbumElementFakeProgressHandler = new ArrayList<>();
        // Handlers are matched by element identity. For example, passing [A, B] after [A, C]
        // reuses A's handler and its fake progress, creates a handler for B and destroys C's.
        for (ShareAlbumElement shareAlbumElement : mNewShareAlbumElementList) {
            ShareAlbumElementFakeProgressHandler reuse = null;
            for (ShareAlbumElementFakeProgressHandler handler : mShareAlbumElementFakeProgressHandlerList) {
                if (handler.mShareAlbumElement == shareAlbumElement) {
                    // Removing the match leaves only handlers for dropped elements in the old
                    // list, for the destroy loop below; the break right after the removal keeps
                    // the for-each iterator from advancing over the modified list.
                    mShareAlbumElementFakeProgressHandlerList.remove(handler);
                    reuse = handler;
                    break;
                }
            }
            if (reuse == null) {
                // New handlers run on the main looper and post their fake-progress runnable as
                // soon as they are constructed.
                reuse = new ShareAlbumElementFakeProgressHandler(shareAlbumElement, Looper.getMainLooper());
            }
            newShareAlbumElementFakeProgressHandler.add(reuse);
        }
        for (ShareAlbumElementFakeProgressHandler handler : mShareAlbumElementFakeProgressHandlerList) {
            // 这里只可能是空了或者不存在了
            handler.destroy();
        }
        mShareAlbumElementFakeProgressHandlerList = newShareAlbumElementFakeProgressHandler;

        // start() raises the restart flag, so processing begins again from index 0 of the new list
        // even when a run is already under way.
        start();
    }

    /**
     * 重试该element，重置状态后重新从TO_EXPORT_ALL_THUMBNAIL开始执行
     */
    public void retry(ShareAlbumElement shareAlbumElement) {
        // reset
        shareAlbumElement.mStatus = ShareAlbumElement.Status.Working;
        // Only the status is reset; the export and upload indices and the keys are kept, so the
        // element resumes at the item where it stopped and completed steps are passed over.
        start();
    }

    /**
     * The restart flag is always set. When a chain is already running, the next goOn() triggered
     * by a completion callback picks the flag up.
     */
    private void start() {
        // 如果处于IDLE，恢复运行
        mRestartFlag = true;
        if (!mIsRunning) {
            mIsRunning = true;
            goOn();
        }
    }

    /**
     * The key request has no stop call here, so only its id is cleared. Export and upload are
     * stopped by their ids.
     */
    public void destroy() {
        // 取消掉所有的动作，删除所有的监听
        mRequestUploadKeyEventId = -1;
        if (mExportEventId != -1) {
            Share.getInstance().getShareDependency().stopExport(mExportEventId);
            mExportEventId = -1;
        }
        if (mUploadEventId != -1) {
            UploadManager.getInstance().stopUpload(mUploadEventId);
            mUploadEventId = -1;
        }
        for (ShareAlbumElementFakeProgressHandler handler : mShareAlbumElementFakeProgressHandlerList) {
            handler.destroy();
        }
        mShareAlbumListener = null;
        mShareAlbumElementList = null;
        EventBus.getDefault().unregister(this);
    }

    public void setShareAlbumListener(IShareAlbumListener shareAlbumListener) {
        mShareAlbumListener = shareAlbumListener;
    }

    /**
     * Each call runs one step: it either starts one asynchronous operation and returns, or updates
     * indices and calls itself. A run of skipped or already-handled items therefore becomes nested
     * calls on the same stack.
     */
    private void goOn() {
        sLogger.d("start goOn() status [" + mStatus + "]");
        // Restart handling comes before the switch so that a newly staged list or a retry is
        // picked up at the first step after start(); if no list is staged, the current list is
        // walked again from index 0.
        if (mRestartFlag) {
            sLogger.d("mRestartFlag is true!!! ");
            mRestartFlag = false;
            // reset status
            mCurrentIndex = 0;
            mStatus = Status.TO_EXPORT_ALL_THUMBNAIL;
            // load new data
            if (mNewShareAlbumElementList != null) {
                mShareAlbumElementList = mNewShareAlbumElementList;
                sLogger.d("mShareAlbumElementList.size() is reset to: " + mShareAlbumElementList.size());
                mNewShareAlbumElementList = null;
            }
            goOn();
            return;
        }
        switch (mStatus) {
            // if TO_EXPORT_ALL_THUMBNAIL --> create export call back on UI, goOn() TO_FINISH_SINGLE is all finish
            case TO_EXPORT_ALL_THUMBNAIL: {
                // Past the end of the list, phase one is done and the cursor rewinds for phase
                // two.
                if (mCurrentIndex >= mShareAlbumElementList.size()) {
                    // is all export thumbnail, goOn status TO_FINISH_SINGLE
                    sLogger.d("is all export thumbnail, goOn status [" + Status.TO_FINISH_SINGLE + "]");
                    mCurrentIndex = 0;
                    mStatus = Status.TO_FINISH_SINGLE;
                    goOn();
                } else {
                    ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                    // if this share album element is failed, skip
                    if (shareAlbumElement.mStatus == ShareAlbumElement.Status.Fail) {
                        sLogger.d("this file is failed before, skip it");
                        mCurrentIndex++;
                        goOn();
                        return;
                    }

                    // if mExportIndex > 0, this element has exported at least one, skip
                    if (shareAlbumElement.mExportIndex > 0) {
                        sLogger.d("this file has exported thumbnail share item before, skip it");
                        notifyProgressChangeIfNeed(shareAlbumElement, 0);
                        mCurrentIndex++;
                        goOn();
                        return;
                    }

                    // export for thumbnail
                    mExportEventId = FrameworksApplication.getInstance().getEventId();
                    IShareDependency.ExportParams exportParams
                            = shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mExportIndex)
                            .buildExportParams();
                    sLogger.d("start export, index: " + mCurrentIndex + ", export params:" + exportParams);
                    Share.getInstance().getShareDependency().startExport(mExportEventId, exportParams, mExportListener);
                }
            }
            break;
            // if TO_FINISH_SINGLE --> TO_REQUEST_UPLOAD_KEY --> TO_FINISH_SINGLE
            case TO_FINISH_SINGLE: {
                // The final status is HAS_ERROR if any element ended Fail, otherwise ALL_FINISH;
                // the recursive goOn() lands in a terminal case and clears mIsRunning, and the
                // listener is not told about overall completion.
                if (mCurrentIndex >= mShareAlbumElementList.size()) {
                    // is all finish, TODO 全部完成后后续的动作是否要向外回调？结束状态是？
                    mCurrentIndex = 0;
                    mStatus = Status.ALL_FINISH;
                    for (ShareAlbumElement shareAlbumElement : mShareAlbumElementList) {
                        if (shareAlbumElement.mStatus == ShareAlbumElement.Status.Fail) {
                            mStatus = Status.HAS_ERROR;
                        }
                    }
                    goOn();
                } else {
                    ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                    // if this share album element is failed, skip
                    if (shareAlbumElement.mStatus == ShareAlbumElement.Status.Fail) {
                        sLogger.d("this file is failed before, skip it");
                        mCurrentIndex++;
                        goOn();
                        return;
                    }

                    // 没有上传key的请求一下
                    if (!shareAlbumElement.mIsExist && shareAlbumElement.mUploadKeys == null) {
                        // 未成功请求到信息，请求，无论完成失败，在回调里面做came onto TO_FINISH_SINGLE
                        sLogger.d("request upload key, index: " + mCurrentIndex);
                        mRequestUploadKeyEventId = FrameworksApplication.getInstance().getEventId();
                        String[] fileNames = new String[1];
                        fileNames[0] = shareAlbumElement.mMd5;
                        ShareManager.getInstance().requestUploadKey(mRequestUploadKeyEventId, fileNames);
                        return;
                    }

                    // Remaining items are exported in list order; an item whose mNeedExport is
                    // false is counted as done without an export.
                    if (shareAlbumElement.mExportIndex < shareAlbumElement.mShareItemAlbumsList.size()) {
                        // 不需要导出的直接跳过
                        if (!shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mExportIndex).mNeedExport) {
                            shareAlbumElement.mExportIndex++;
                            notifyProgressChangeIfNeed(shareAlbumElement, 0);
                            goOn();
                            return;
                        }
                        // export
                        mExportEventId = FrameworksApplication.getInstance().getEventId();
                        IShareDependency.ExportParams exportParams
                                = shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mExportIndex)
                                .buildExportParams();
                        sLogger.d("start export, index: " + mCurrentIndex
                                + ", image: " + (shareAlbumElement.mExportIndex) + ", export params:" + exportParams);
                        Share.getInstance().getShareDependency().startExport(mExportEventId, exportParams, mExportListener);
                    } else if (shareAlbumElement.mUploadIndex < shareAlbumElement.mShareItemAlbumsList.size()) {
                        // upload
                        final ShareItemAlbum uploadShareItemAlbum
                                = shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mUploadIndex);
                        // When the server reported the file as existing, no item is uploaded; only
                        // mUploadIndex advances for each one.
                        uploadShareItemAlbum.mNeedUpload = !shareAlbumElement.mIsExist;
                        if (uploadShareItemAlbum.mNeedUpload) {
                            mUploadEventId = FrameworksApplication.getInstance().getEventId();
                            UploadParams uploadParams
                                    = shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mUploadIndex)
                                    .buildUploadParams(shareAlbumElement.mUploadStorage);

                            // The URL is chosen by the item's concrete type from the matching key
                            // field; it stays null when there are no keys or the type matches none
                            // of the three.
                            String uploadUrl = null;
                            if (shareAlbumElement.mUploadKeys != null) {
                                if (uploadShareItemAlbum instanceof ShareItemAlbumThumbnailSquare) {
                                    uploadUrl = shareAlbumElement.mUploadKeys.star_image;
                                } else if (uploadShareItemAlbum instanceof ShareItemAlbumThumbnailCircle) {
                                    uploadUrl = shareAlbumElement.mUploadKeys.ball_image;
                                } else if (uploadShareItemAlbum instanceof ShareItemAlbumOriginal) {
                                    uploadUrl = shareAlbumElement.mUploadKeys.origin_image;
                                }
                            }
                            uploadParams.mUploadUrl = uploadUrl;
                            // Uploads always start at offset 0, and the size estimate is the
                            // current length of the exported file at mTargetPath (File.length()
                            // gives 0 if the file does not exist).
                            uploadParams.mNextPosition = 0L;
                            uploadParams.mEstimatedSize = new File(uploadShareItemAlbum.mTargetPath).length();
                            sLogger.d("start upload, index: " + mCurrentIndex
                                    + ", image: " + (shareAlbumElement.mUploadIndex) + ", upload params:" + uploadParams);
                            // The result arrives as UploadSimpleResultEvent and progress as
                            // UploadProgressEvent, both matched against mUploadEventId.
                            UploadManager.getInstance().simpleUpload(mUploadEventId, uploadParams);
                        } else {
                            shareAlbumElement.mUploadIndex++;
                            notifyProgressChangeIfNeed(shareAlbumElement, 0);
                            goOn();
                        }
                    } else {
                        // 当前share album element全部完成，这时候判断下是否执行过Success
                        sLogger.d("this ShareAlbumElement is all completed, index " + mCurrentIndex + ", start next");
                        // Success is set and reported only once, so walking an already finished
                        // element again after a restart does not call onWorkSuccess a second time.
                        if (shareAlbumElement.mStatus != ShareAlbumElement.Status.Success) {
                            shareAlbumElement.mStatus = ShareAlbumElement.Status.Success;
                            if (mShareAlbumListener != null) {
                                mShareAlbumListener.onWorkSuccess(shareAlbumElement);
                            }
                        }
                        mCurrentIndex++;
                        goOn();
                    }
                }
            }
            break;
            // Terminal states only mark the chain idle; the next start() resets to the thumbnail
            // phase.
            case HAS_ERROR:
                mIsRunning = false;
                break;
            case ALL_FINISH:
                mIsRunning = false;
                break;
            default:
                break;
        }
    }

    /**
     * Finds this element's handler by identity and feeds it the computed overall percentage; an
     * element without a handler gets no update.
     */
    private void notifyProgressChangeIfNeed(ShareAlbumElement shareAlbumElement, int sliceProgress) {
        for (ShareAlbumElementFakeProgressHandler handler : mShareAlbumElementFakeProgressHandlerList) {
            if (handler.mShareAlbumElement == shareAlbumElement) {
                handler.setRealProgress(calculateProgress(shareAlbumElement, sliceProgress));
            }
        }
    }

    /**
     * Derives the percentage from the element's fields, with sliceProgress (0–100) as the fraction
     * of the current operation. With three items: exportIndex 1 and slice 50 give 30/2*0.5+40 =
     * 47, exportIndex 2 and slice 0 give 55, and uploadIndex 1 and slice 0 give 30/3*1+70 = 80.
     */
    private int calculateProgress(ShareAlbumElement shareAlbumElement, int sliceProgress) {
        if (shareAlbumElement.mThumbnailPath == null) {
            return 0;
        } else if (!shareAlbumElement.mIsExist && shareAlbumElement.mUploadKeys == null) {
            return PROGRESS_EXPORT_THUMBNAIL;
        } else if (shareAlbumElement.mExportIndex < shareAlbumElement.mShareItemAlbumsList.size()) {
            // 导出进度及以此类推
            return (int) ((PROGRESS_EXPORT - PROGRESS_REQUEST_UPLOAD_KEY) * 1.0f
                    / (shareAlbumElement.mShareItemAlbumsList.size() - 1)
                    * (shareAlbumElement.mExportIndex - 1 + sliceProgress / 100.0f)
                    + PROGRESS_REQUEST_UPLOAD_KEY);
        } else if (shareAlbumElement.mUploadIndex < shareAlbumElement.mShareItemAlbumsList.size()) {
            return (int) ((PROGRESS_EXPORT - PROGRESS_REQUEST_UPLOAD_KEY) * 1.0f
                    / shareAlbumElement.mShareItemAlbumsList.size()
                    * (shareAlbumElement.mUploadIndex + sliceProgress / 100.0f)
                    + PROGRESS_EXPORT);
        }
        // Reached once every item is uploaded; a value of 100 makes the handler stop faking and
        // set mProgress directly.
        return PROGRESS_UPLOAD;
    }

    /**
     * EventBus delivers this on the main thread. On success the stored existence flag, identifier,
     * keys and storage later decide whether uploads run and which URL each item gets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadRequestUploadKeyResultEvent(ShareRequestUploadKeyResultEvent event) {
        if (event.getEventId() == mRequestUploadKeyEventId) {
            ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
            if (event.getErrorCode() == 0) {
                sLogger.d("request upload key success, index: " + mCurrentIndex);
                UploadItem uploadTime = event.getUploadItem();
                shareAlbumElement.mIsExist = uploadTime.exist;
                shareAlbumElement.mIdentifier = uploadTime.identifier;
                shareAlbumElement.mUploadKeys = uploadTime.uploadKeys;
                shareAlbumElement.mUploadStorage = event.getUploadStorage();
            } else {
                sLogger.d("request upload key fail, index: " + mCurrentIndex);
                // TODO 处理是否跳过
                shareAlbumElement.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(shareAlbumElement, event.getError());
                }
            }
            mRequestUploadKeyEventId = -1;
            goOn();
        }
    }

    /**
     * Upload progress feeds the current item's band and also notifies the listener directly,
     * alongside the fake-progress handler's own notifications.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadProgressEvent(UploadProgressEvent event) {
        if (event.getEventId() == mUploadEventId) {
            ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
            notifyProgressChangeIfNeed(shareAlbumElement, event.getProgress());
            if (mShareAlbumListener != null) {
                mShareAlbumListener.onNotifyProgress(mShareAlbumElementList.get(mCurrentIndex));
            }
        }
    }

    /**
     * On success mUploadIndex advances and goOn() uploads the next item. On failure mUploadIndex
     * stays at the failed item, so a retry() uploads that item again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadSimpleResultEvent(UploadSimpleResultEvent event) {
        if (mUploadEventId == event.getEventId()) {
            ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
            if (event.getErrorCode() == 0) {
                sLogger.d("upload success, index: " + mCurrentIndex);
                shareAlbumElement.mUploadIndex++;
            } else {
                sLogger.d("upload error, errorCode [" + event.getError() + "], index: " + mCurrentIndex);
                // TODO 处理上传失败的状态
                shareAlbumElement.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(shareAlbumElement, event.getError());
                }
            }
            mUploadEventId = -1;
            goOn();
        }
    }

    /**
     * One handler per element on the main looper. An OverAllFakeProgressRunnable built with this
     * handler is posted at construction, and MSG_UPDATE_PROGRESS messages carrying a Float become
     * the element's mProgress.
     */
    private class ShareAlbumElementFakeProgressHandler extends Handler {

        private ShareAlbumElement mShareAlbumElement;
        private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;

        private ShareAlbumElementFakeProgressHandler(ShareAlbumElement shareAlbumElement, Looper looper) {
            super(looper);
            mShareAlbumElement = shareAlbumElement;
            mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(this);
            post(mOverAllFakeProgressRunnable);
        }

        @Override
        public void handleMessage(Message msg) {
            // 65281: progress message posted by OverAllFakeProgressRunnable
            if (msg.what == OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS) {
                // The Float in msg.obj is truncated to an int percentage.
                mShareAlbumElement.mProgress = (int) ((Float) msg.obj).floatValue();
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onNotifyProgress(mShareAlbumElement);
                }
            }
        }

        /**
         * A value of 100 ends faking: queued runnable posts and progress messages are removed and
         * the value is set directly, with no listener call here. Any other value is handed to the
         * runnable.
         */
        private void setRealProgress(int progress) {
            if (progress == 100) {
                removeCallbacks(mOverAllFakeProgressRunnable);
                removeMessages(OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS);
                mShareAlbumElement.mProgress = progress;
            } else {
                mOverAllFakeProgressRunnable.setRealProgress(progress);
            }
        }

        /**
         * Removes only the work queued on this handler; the element keeps its last mProgress.
         */
        private void destroy() {
            removeCallbacks(mOverAllFakeProgressRunnable);
            removeMessages(OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS);
        }

    }

}
