/*
 * Drives the share of one work through a chain of steps held in ShareParams.mShareStep: request an
 * upload key, check the storage server, export each item, upload each item in chunks, create a
 * post, convert the MP4 format, then hand off to the share target. goOn dispatches on the step.
 * Asynchronous steps resume from EventBus subscribers on the main thread, and each subscriber
 * drops events whose id differs from mEventId. Export and upload walk mShareItemSingles through
 * mExportIndex and mUploadIndex, and upload may trail export on files that are still being
 * written. A fake progress runnable posts overall progress, and every error ends in stop and an
 * overall result event.
 */
package com.melsatra.insta360.share.ui.single;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melsatra.arcompose.ReMuxer;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.UploadAppendResultEvent;
import com.melsatra.insta360.frameworks.event.UploadProgressEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.UploadManager;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.server.ShareServerAnalyticsUtils;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.event.ShareCheckAliyunResultEvent;
import com.melsatra.insta360.share.event.ShareCreatePostEvent;
import com.melsatra.insta360.share.event.ShareMp4FormatConvertEvent;
import com.melsatra.insta360.share.event.ShareProgressEvent;
import com.melsatra.insta360.share.event.ShareRequestUploadKeyResultEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.event.ShareSingleExportSuccessEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.event.ShareSingleUploadToInstaServerOptionalResultEvent;
import com.melsatra.insta360.share.model.GpsInfo;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.dbstruct.DBShareHelper;
import com.melsatra.insta360.share.model.dbstruct.ShareDBUtils;
import com.melsatra.insta360.share.model.network.result.CreatePostResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiCoverData;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;
import com.melsatra.insta360.share.model.network.result.struct.ApiShareWork;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleCover;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Facebook;
import com.melsatra.insta360.share.util.Mp4FormatConvertUtil;
import com.melsatra.insta360.share.util.ShareAppConstants;

import java.io.File;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An instance must be built, started with start and finally released with destroy, because the
 * constructor registers on EventBus and the handler may still hold posted progress callbacks.
 */
public class ShareExportController {

    private static Logger sLogger = Logger.getLogger(ShareExportController.class);

    private Activity mActivity;
    private ShareTarget mShareTarget;
    private ShareType mShareType;
    /**
     * Mutable state shared by every step: the current step, both indexes, server results and the
     * per-item flags are all written here, so start resumes at whatever step this object holds.
     */
    private ShareParams mShareParams;

    /**
     * Identifies the current run; every subscriber returns early on a mismatch, and stop replaces
     * it with EVENT_ID_INVALID so events carrying the old id are ignored.
     */
    private int mEventId;

    /**
     * Recreated each time fake progress starts; real progress values are pushed into it, and its
     * ticks reach mHandler as MSG_UPDATE_PROGRESS messages.
     */
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;
    /**
     * Last measured progress: a size fraction during export or upload, or the share target's raw
     * value during sharing.
     */
    private float mRealProgress;

    /**
     * Kept so that stopConvertFormat can cancel a running remux.
     */
    private ReMuxer mReMuxer;

    /**
     * -1 means not yet recorded; each start time is set once per phase and each end time once, and
     * both stop and an optional-upload result reset all four.
     */
    private long mStartExportTime = -1, mEndExportTime = -1, mStartUploadTime = -1, mEndUploadTime = -1;

    /**
     * Registers on EventBus at once, so the instance keeps receiving events and stays referenced
     * by the bus until destroy unregisters it.
     */
    public ShareExportController(Activity activity, ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        mActivity = activity;
        mShareTarget = shareTarget;
        mShareType = shareType;
        mShareParams = shareParams;

        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters and drops every pending handler callback and message so no progress tick runs
     * after release; export and upload are not cancelled here, that is the job of stop.
     */
    public void destroy() {
        mActivity = null;

        EventBus.getDefault().unregister(this);

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds the prefix for log lines from the current step and both indexes; step TO_UPLOAD with
     * indexes 2 and 1 gives "Status: TO_UPLOAD, ExportIndex: 2, mUploadIndex: 1. ".
     */
    private String getLogPrefix() {
        return new StringBuilder()
                .append("Status: ").append(mShareParams.mShareStep.toString())
                .append(", ExportIndex: ").append(mShareParams.mExportIndex)
                .append(", mUploadIndex: ").append(mShareParams.mUploadIndex)
                .append(". ").toString();
    }

    /**
     * Resumes the flow at whatever step mShareParams already holds, after zeroing real progress
     * and starting a new fake progress runnable.
     */
    public void start(int eventId) {
        mEventId = eventId;

        mRealProgress = 0;
        // A runnable left from an earlier start gets the zero before the field is replaced by a
        // new one.
        if (mOverAllFakeProgressRunnable != null) {
            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        }
        startOverAllFakeProgressRunnable();

        goOn(mShareParams.mShareStep);
    }

    /**
     * Records the step and runs it; steps that need no asynchronous work recurse straight into the
     * next step, the others end here and continue from a subscriber or the export listener.
     */
    private void goOn(ShareParams.ShareStep shareStep) {
        mShareParams.mShareStep = shareStep;
        switch (mShareParams.mShareStep) {
            case TO_REQUEST_UPLOAD_KEY: {
                // Without a needed upload the key request is skipped and export starts directly;
                // the analytics count after the branch runs in both cases.
                if (isNeedUploadToInstaServer()) {
                    sLogger.d(getLogPrefix() + "goOn(): requestUploadKey");
                    String identicalKey = mShareParams.mWork.getIdenticalKey();
                    // One name is sent to the server: the MD5-based file name of the first item
                    // combined with the work's identical key; startUpload records the same name in
                    // the share database once all uploads end.
                    String[] fileNames = new String[]{ShareSingleUtils.getFileNameMd5(mShareType, mShareParams.mShareItemSingles[0], identicalKey)};
                    ShareManager.getInstance().requestUploadKey(mEventId, fileNames);

                    ShareUmengAnalytics.countSharePanoVideoUploading(mShareParams.mWork.isPhoto(), mShareType, mShareTarget.getId(), ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles).mDuration);
                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_EXPORT");
                    goOn(ShareParams.ShareStep.TO_EXPORT);
                }

                ShareUmengAnalytics.countFbVideoUploading(mShareTarget.getId(), mShareType, mShareParams.mWork.isVideo(), !mShareParams.mWork.isUnPanorama(), mShareParams.mRatioWidth, mShareParams.mRatioHeight, ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles).mDuration);
                break;
            }
            case TO_CHECK_ALIYUN_SERVER: {
                sLogger.d(getLogPrefix() + "goOn(): checkAliyunServer");
                ShareManager.getInstance().checkAliyunServer(mEventId, mShareParams.mUploadStorage);
                break;
            }
            case TO_EXPORT: {
                sLogger.d(getLogPrefix() + "goOn(): startExport");
                startExport();
                break;
            }
            case TO_UPLOAD: {
                sLogger.d(getLogPrefix() + "goOn(): startUpload");
                startUpload();
                break;
            }
            case TO_CREATE_POST: {
                sLogger.d(getLogPrefix() + "goOn(): buildCreatePostParams");
                ApiSharePost apiSharePost = buildCreatePostParams(mShareTarget, mShareType, mShareParams);
                sLogger.d("create post share params: " + apiSharePost.toString());
                ShareManager.getInstance().createPost(mEventId, apiSharePost);
                break;
            }
            case TO_CONVERT_FORMAT : {
                // Only the original item is checked; when it needs a fragmented MP4 the remux
                // rewrites its target path in place and TO_SHARE follows from
                // onAirShareMp4FormatConvertEvent, otherwise sharing starts at once.
                ShareItemSingle original = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles);
                if (ShareSingleUtils.isNeedFragmentFormat(original.mTargetPath, original.mNeedUpload)) {
                    sLogger.d(getLogPrefix() + "goOn(): convertFormat");
                    mReMuxer = Mp4FormatConvertUtil.convertFormat(mEventId, original.mTargetPath, original.mTargetPath, ShareSingleUtils.isOutputAsPano(mShareType));
                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_SHARE");
                    goOn(ShareParams.ShareStep.TO_SHARE);
                }
                break;
            }
            case TO_SHARE: {
                sLogger.d(getLogPrefix() + "goOn(): share");
                startShare();
                break;
            }
        }
    }

    /**
     * Cancels every stage regardless of the current step, then clears the event id and the timing
     * fields; indexes and item flags in mShareParams are kept, except the current upload item's
     * next position, which stopUpload resets.
     */
    public void stop() {
        stopExport();
        stopUpload();
        stopShare();
        stopOverAllFakeProgressRunnable();
        stopConvertFormat();

        mEventId = FrameworksAppConstants.Constants.EVENT_ID_INVALID;

        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;
    }

    /**
     * On failure either skips the server path or ends the run, as isUploadToInstaServerOptional
     * decides; on success stores storage, upload item and cover, then moves on to the server
     * check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareRequestUploadKeyResultEvent(ShareRequestUploadKeyResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        if (event.getErrorCode() != 0) {
            if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                // CASE1: 图片上传至Insta服务器为可选，request upload key失败
                sLogger.d(getLogPrefix() + "request upload key fail (upload to insta server optional, skip)");
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                goOn(ShareParams.ShareStep.TO_EXPORT);
            } else {
                // CASE2: 分享失败，整体流程停止
                sLogger.d(getLogPrefix() + "request upload key fail");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "", null);
            }
            return;
        }

        // CASE3: request upload key成功

        sLogger.d(getLogPrefix() + "request upload key success"
                + ", UploadItem.exist " + event.getUploadItem().exist);

        // startUpload reads these for the upload URL, and buildCreatePostParams reads them for
        // identifier, md5 and storage name.
        mShareParams.mUploadStorage = event.getUploadStorage();
        mShareParams.mUploadItem = event.getUploadItem();

        // The file already exists on the server: the original needs no export (unless shared as resource)
        // and nothing but the cover needs to be uploaded
        if (mShareParams.mUploadItem.exist) {
            if (ShareSingleUtils.getShareWay(mShareTarget, mShareType, mShareParams.mWork) != ShareSingleUtils.ShareWay.RESOURCE) {
                ShareItemSingle itemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles);
                itemSingle.mNeedExport = false;
            }
            // From here only the cover keeps mNeedUpload, so startUpload hands every other item
            // straight to onShareItemUploaded without a request.
            for (ShareItemSingle itemSingle : mShareParams.mShareItemSingles) {
                if (!(itemSingle instanceof ShareItemSingleCover)) {
                    itemSingle.mNeedUpload = false;
                }
            }
        }

        // The cover is used for the upload URL and as the cover field of the post.
        mShareParams.mCover = event.getApiCover();

        goOn(ShareParams.ShareStep.TO_CHECK_ALIYUN_SERVER);
    }

    /**
     * Follows the same failure rules as the key request and moves to export on success. An
     * optional failure also continues at export, but it sets the failure flag, so
     * isNeedUploadToInstaServer turns false and later uploads are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCheckAliyunResultEvent(ShareCheckAliyunResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        if (event.getErrorCode() != 0) {
            if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                // CASE1: 图片上传至Insta服务器为可选，check aliyun失败
                sLogger.d(getLogPrefix() + "check aliyun fail (upload to insta server optional, skip)");
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                goOn(ShareParams.ShareStep.TO_EXPORT);
            } else {
                // CASE2: 分享失败，整体流程停止
                sLogger.d(getLogPrefix() + "check aliyun fail");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "", null);
            }
            return;
        }

        // CASE3: check aliyun server成功

        sLogger.d(getLogPrefix() + "check aliyun success");

        goOn(ShareParams.ShareStep.TO_EXPORT);
    }

    private void startExport() {

        // Set only on the first call, because startExport runs again for every item.
        if (mStartExportTime == - 1) {
            mStartExportTime = System.currentTimeMillis();
        }

        // Items are exported one at a time in array order; the next one starts only after
        // onShareItemExported advances mExportIndex and calls goOn again.
        if (mShareParams.mExportIndex < mShareParams.mShareItemSingles.length) {
            ShareItemSingle shareItemSingle = mShareParams.mShareItemSingles[mShareParams.mExportIndex];
            if (shareItemSingle.mNeedExport) {
                sLogger.d(getLogPrefix() + "really start export "
                        + (mShareType == ShareType.TEMPLATE_ANIMATION ? "template animation" : "general"));
                ShareUmengAnalytics.countExportStartExporting(mShareType, mShareParams, shareItemSingle);
                IShareDependency.ExportParams exportParams = shareItemSingle.buildExportParams();
                Share.getInstance().getShareDependency().startExport(mEventId, exportParams, mExportListener);
            } else {
                // This thing is done in onShareItemExported~~~
                sLogger.d(getLogPrefix() + "no need to export");
                onShareItemExported();
            }
        } else {
            // Reached once mExportIndex has passed the last item; the export duration is reported
            // only the first time.
            if (mEndExportTime == -1) {
                mEndExportTime = System.currentTimeMillis();
                ShareServerAnalyticsUtils.setShareDataDuration(mStartExportTime, mEndExportTime);
            }

            sLogger.d(getLogPrefix() + "export finish, ShareStep to TO_UPLOAD");
            if (ShareSingleUtils.needUIExportToUpload(mShareParams, mShareTarget, mShareType)) {
                sendAirShareSingleExportSuccessEvent(mEventId);
            }

            // Without an upload, both the upload and post creation steps are skipped and the flow
            // goes straight to format conversion.
            if (isNeedUploadToInstaServer()) {
                goOn(ShareParams.ShareStep.TO_UPLOAD);
            } else {
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
            }
        }
    }

    private void stopExport() {
        sLogger.d(getLogPrefix() + "stop export");
        Share.getInstance().getShareDependency().stopExport(mEventId);
    }

    /**
     * Receives callbacks for the item at mExportIndex; completion, cancel and error all read that
     * index, so it must not move while an export runs.
     */
    private IShareDependency.ExportListener mExportListener = new IShareDependency.ExportListener() {

        @Override
        public void onComplete(int eventId, String outputPath) {
            sLogger.d(getLogPrefix() + "export success");

            ShareUmengAnalytics.countExportSuccess(mShareType, mShareParams, mShareParams.mShareItemSingles[mShareParams.mExportIndex]);

            // 导出文件加入相册
            Share.getInstance().getShareDependency().addToGallery(outputPath);

            onShareItemExported();
        }

        @Override
        public void onProgress(int eventId, int progress) {
            // Applied only when export is the phase that drives the bar. Example with two counted
            // items estimated at 100 and 20, the second at 50%: (100 + 20*50/100) / 120 ≈ 0.92.
            if (ShareSingleUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, mShareType, ShareSingleUtils.ProgressType.EXPORT)) {
                long curSize = getCurSize(mShareParams, progress);
                long totalSize = getTotalSize(mShareParams);
                mRealProgress = curSize / (float) totalSize;

                if (mOverAllFakeProgressRunnable != null) {
                    mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
                }
            }
        }

        @Override
        public void onCancel(int eventId) {
            sLogger.d(getLogPrefix() + "export fail or cancel");

            // A cancel ends the run with SHARE_EXPORT_CANCEL; mEventId is read as an argument
            // before stop clears it, so the result event still carries the real id.
            ShareUmengAnalytics.countExportFailed(mShareType, mShareParams, mShareParams.mShareItemSingles[mShareParams.mExportIndex], ShareAppConstants.ErrorCode.SHARE_EXPORT_CANCEL);

            sendAirShareSingleOverAllResultEvent(mEventId, ShareAppConstants.ErrorCode.SHARE_EXPORT_CANCEL, 0, "", null);
        }

        @Override
        public void onError(int eventId, int errorCode, String errorMsg) {
            sLogger.d(getLogPrefix() + "export fail or cancel");

            ShareUmengAnalytics.countExportFailed(mShareType, mShareParams, mShareParams.mShareItemSingles[mShareParams.mExportIndex], errorCode);

            // The exporter's own code goes into the item error field, while the top-level code is
            // always SHARE_EXPORT_FAIL.
            sendAirShareSingleOverAllResultEvent(mEventId, ShareAppConstants.ErrorCode.SHARE_EXPORT_FAIL, errorCode, errorMsg, null);
        }

        @Override
        public void onFileSizeChanged(int eventId, String path, long fileSize) {
            // Part of the file is already written while exporting, so uploading can start before the export ends.
            sLogger.d("trigger upload for export file change");
            // Each growth of the file lets the upload send newly written bytes; when the upload
            // has caught up, onAirUploadResultEvent waits for this call to resume.
            if (isNeedUploadToInstaServer()) {
                startUpload();
            }
        }
    };

    /**
     * Marks the item finished so the upload handler can tell a complete file from a partial one,
     * advances the export index, lets the upload catch up, then re-runs the current step, which
     * under TO_EXPORT exports the next item.
     */
    private void onShareItemExported() {
        sLogger.d(getLogPrefix() + "onShareItemExported");

        mShareParams.mShareItemSingles[mShareParams.mExportIndex].mIsExportFinish = true;
        mShareParams.mExportIndex++;

        sLogger.d("trigger upload for export finish");
        // The upload of this item may be waiting at the end of the data written so far; this call
        // resumes it.
        startUpload();

        goOn(mShareParams.mShareStep);
    }

    /**
     * Uploads the item at mUploadIndex in appended chunks; each successful chunk result calls back
     * here until the written part of the file is sent.
     */
    private void startUpload() {

        if (mStartUploadTime== - 1) {
            mStartUploadTime = System.currentTimeMillis();
        }

        if (mShareParams.mUploadIndex < mShareParams.mShareItemSingles.length) {
            ShareItemSingle shareItemSingle = mShareParams.mShareItemSingles[mShareParams.mUploadIndex];

            // An item that needs no upload, or any item once an optional upload has failed, is
            // passed on without a request.
            if (shareItemSingle.mNeedUpload && isNeedUploadToInstaServer()) {

                UploadParams uploadParams = shareItemSingle.buildUploadParams(mShareParams.mUploadStorage);
                uploadParams.mUploadUrl = ShareSingleUtils.getUploadUrl(mShareParams.mUploadItem, mShareParams.mCover, shareItemSingle);

                File uploadFile = new File(uploadParams.mFilePath);

                // Chunk size for each append call is 4194304 bytes, which is 4 MiB.
                uploadParams.mUploadSizePerTime = 4194304;

                sLogger.d(getLogPrefix() + "really start upload, current file size is " + (uploadFile.exists() ? uploadFile.length() : 0));

                UploadManager.getInstance().appendUpload(mEventId, uploadParams);

            } else {
                // This thing is done in onShareItemUploaded~~
                sLogger.d(getLogPrefix() + "no need to upload");
                onShareItemUploaded();
            }
        } else {
            sLogger.d(getLogPrefix() + "upload finish, ShareStep to TO_CREATE_POST");
            // Reached only after mUploadIndex passes the last item, which onShareItemUploaded
            // allows only once every item has been exported; the same MD5 file name used for the
            // key request is then recorded in the share database.
            DBShareHelper.dbAddShareInfo(ShareDBUtils.getRealmInstance(), ShareSingleUtils.getFileNameMd5(mShareType, mShareParams.mShareItemSingles[0], mShareParams.mWork.getIdenticalKey()));
            goOn(ShareParams.ShareStep.TO_CREATE_POST);

            if (mEndUploadTime == -1) {
                mEndUploadTime = System.currentTimeMillis();
                // Upload time is reported in whole seconds, so 7500 ms counts as 7.
                ShareUmengAnalytics.countUploadType(mShareTarget, mShareType, mShareParams, (int) ((mEndUploadTime - mStartUploadTime) / 1000));
            }
        }
    }

    /**
     * Resetting mUploadNextPosition makes a later run upload the current item from its first byte.
     */
    private void stopUpload() {
        sLogger.d(getLogPrefix() + "stop upload");

        UploadManager.getInstance().stopUpload(mEventId);

        if (mShareParams.mUploadIndex < mShareParams.mShareItemSingles.length) {
            ShareItemSingle shareItemSingle = mShareParams.mShareItemSingles[mShareParams.mUploadIndex];
            shareItemSingle.mUploadNextPosition = 0;
        }
    }

    /**
     * The upload index never passes the export index, so an item still being exported waits: with
     * both indexes at 1 this call changes nothing, and the item is taken up again after
     * onShareItemExported. The flow resumes here only under TO_UPLOAD; during export the export
     * loop drives it instead.
     */
    private void onShareItemUploaded() {
        sLogger.d(getLogPrefix() + "onShareItemUploaded");

        if (mShareParams.mUploadIndex < mShareParams.mExportIndex) {
            mShareParams.mUploadIndex++;
        }

        if (mShareParams.mShareStep == ShareParams.ShareStep.TO_UPLOAD) {
            goOn(mShareParams.mShareStep);
        }
    }

    /**
     * Treats each result as belonging to the item at mUploadIndex and decides between failing,
     * waiting for more exported data, finishing the item or sending the next chunk.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadResultEvent(UploadAppendResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        ShareItemSingle shareItemSingle = mShareParams.mShareItemSingles[mShareParams.mUploadIndex];

        if (event.getErrorCode() != 0) {
            // A failed chunk drops the resume position, so any later attempt starts the file over.
            shareItemSingle.mUploadNextPosition = 0;

            if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                // CASE1: 图片上传至Insta服务器为可选，upload失败
                sLogger.d(getLogPrefix() + "upload fail or cancel (upload to insta server optional, skip)");
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                // After an optional upload fails, post creation is skipped and the flow goes
                // straight to format conversion.
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
            } else {
                // CASE2: 上传失败，整体流程停止
                sLogger.d(getLogPrefix() + "upload fail or cancel");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "", null);
            }
            return;
        }

        // CASE3: upload成功

        shareItemSingle.mUploadNextPosition = event.getNextPosition();

        boolean isExportFinish = shareItemSingle.mIsExportFinish;
        long filePathSize = new File(shareItemSingle.mTargetPath).length();
        long uploadSize = shareItemSingle.mUploadNextPosition;
        sLogger.d(getLogPrefix() + "isExportFinish " + isExportFinish
                + ", fileSize " + filePathSize
                + ", uploadSize " + uploadSize);

        // The compared size is the file's current length, which grows during export; a next
        // position of 8 MiB against an 8 MiB file still being written means wait for
        // onFileSizeChanged rather than finish.
        if (uploadSize >= filePathSize) {
            // CASE3.1：目标文件当前已写入的部分已经上传完毕
            if (isExportFinish) {
                // CASE3.1.2：导出已经结束，则该文件整个被完整上传
                sLogger.d(getLogPrefix() + "upload success (all uploaded)");
                onShareItemUploaded();
            } else {  // CASE3.1.1：导出尚未结束，已导出的部分已经上传完毕，其余部分待之后上传
                sLogger.d(getLogPrefix() + "upload success (partly uploaded)");
            }
        } else {  // CASE3.2：目标文件，尚未上传完毕，继续上传。
            startUpload();
        }
    }

    /**
     * Assembles the post request from the original item (type, size, duration), the work (serial,
     * capture time, GPS), the upload results and the cover item's view parameters.
     */
    private ApiSharePost buildCreatePostParams(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);

        GpsInfo gpsFromCamera = null;
        Gps gps = shareParams.mWork.getGps();
        if (gps != null) {
            gpsFromCamera = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
        }

        ApiShareWork apiShareWork = new ApiShareWork();
        if (ShareSingleUtils.isOutputAsPano(shareType)) {
            // Panoramic output gives photo or video, flat output gives photo2d or video2d.
            apiShareWork.type = ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork) ? "photo" : "video";
        } else {
            apiShareWork.type = ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork) ? "photo2d" : "video2d";
        }
        apiShareWork.identifier = shareParams.mUploadItem.identifier;
        apiShareWork.md5 = shareParams.mUploadItem.md5;
        apiShareWork.device_type = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
        apiShareWork.device_serial = shareParams.mWork.getSerial();
        apiShareWork.gps = gpsFromCamera;
        apiShareWork.storage = shareParams.mUploadStorage.storageName;
        apiShareWork.capture_time = shareParams.mWork.getCreationTime();
        // Size is the target file's length on disk at this moment; the duration is the item's
        // value truncated to int.
        apiShareWork.size = (int) new File(shareItemSingle.mTargetPath).length();
        apiShareWork.duration = (int) shareItemSingle.mDuration;
        // The first Euler angle becomes rotate_y and the second rotate_x.
        double[] eulerValues = FrameworksSystemUtils.getEulersFromQuaternion(shareParams.mQuaternion);
        apiShareWork.rotate_y = (int) eulerValues[0];
        apiShareWork.rotate_x = (int) eulerValues[1];

        // The cover item must be in the array, since its distance, fov and matrix are read without
        // a null check.
        ShareItemSingle itemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleCover.class, shareParams.mShareItemSingles);
        CoverParametersConverter.LocalParameters parametersLocal = new CoverParametersConverter.LocalParameters();
        parametersLocal.distance = itemSingle.mDistance;
        parametersLocal.fov = itemSingle.mFov;

        ApiSharePost apiSharePost = new ApiSharePost();

        parametersLocal.matrix = itemSingle.mExtraMatrix;

        // Cover data is sent only for panoramic input; the local distance, fov and matrix are
        // converted into online distance, yfov and three Euler angles.
        if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
            CoverParametersConverter.OnlineParameters parametersRemote = new CoverParametersConverter.OnlineParameters();
            CoverParametersConverter.convertTo(parametersLocal, parametersRemote);
            ApiCoverData coverDataThisTime = new ApiCoverData();
            coverDataThisTime.distance = parametersRemote.distance;
            coverDataThisTime.yfov = parametersRemote.fov;
            coverDataThisTime.eulerx = parametersRemote.euler[0];
            coverDataThisTime.eulery = parametersRemote.euler[1];
            coverDataThisTime.eulerz = parametersRemote.euler[2];
            apiSharePost.cover_data = coverDataThisTime;
        }

        apiSharePost.share_source = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
        apiSharePost.isPublic = shareParams.mIsPublic;
        apiSharePost.title = shareParams.mTitle;
        apiSharePost.cover = shareParams.mCover.url;

        // The shape comes from the resource ratio for non-panoramic works, otherwise from the
        // cover parameters when set, otherwise from the create-post ratio.
        if (shareParams.mWork.isUnPanorama()) {
            int[] ratios = ShareSingleUtils.getUnpanoResourceRatio(shareParams.mWork);
            apiSharePost.cover_shape = getCoverShape(ratios[0], ratios[1]);
        } else {
            if (shareParams.mShareCoverParams == null) {
                apiSharePost.cover_shape = getCoverShape(shareParams.mCreatePostRatioWidth, shareParams.mCreatePostRatioHeight);
            } else {
                apiSharePost.cover_shape = getCoverShape(shareParams.mShareCoverParams.mRatioWidth, shareParams.mShareCoverParams.mRatioHeight);
            }
        }
        apiSharePost.platform = shareTarget.getId();
        apiSharePost.bgm = -1;
        apiSharePost.activity = -1;
        apiSharePost.share_gps = gpsFromCamera;
        apiSharePost.items = Collections.singletonList(apiShareWork);

        // Set to 1 exactly when cover parameters were given.
        apiSharePost.cover_flag = shareParams.mShareCoverParams != null ? 1 : 0;
        return apiSharePost;
    }

    /**
     * Both outcomes continue at format conversion unless the upload was mandatory and failed. On
     * success the returned share data fills the link fields, and under an optional upload a result
     * event with error code 0 still reports that the server step worked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCreatePostEvent(ShareCreatePostEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        if (event.getErrorCode() != 0) {
            if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                // CASE1: 图片上传至Insta服务器为可选, create post失败
                sLogger.d(getLogPrefix() + "create post fail (upload to insta server optional, skip)");
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
            } else {
                sLogger.d(getLogPrefix() + "create post fail");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "", null);
            }
        } else {
            // CASE3: create post成功
            sLogger.d(getLogPrefix() + "create post success");

            if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
            }

            // 接受返回
            CreatePostResultData result_data = event.mCreatePostResultData;
            mShareParams.mThumbnailUrl = ShareSingleUtils.getShareLinkThumbnailUrl(mShareTarget, mShareType, result_data.share.thumb);
            mShareParams.mTitle_cn = result_data.share.title;
            mShareParams.mTitle_en = result_data.share.title_en;
            mShareParams.mUrl = result_data.share.url;

            // 生成固定url的thumbnal,必须放在mShareParams.mUrl下面！！！！
            mShareParams.mThumbnailPath = ShareSingleUtils.getShareLinkThumbnailPath(mShareTarget, mShareParams, mShareType);
            goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
        }
    }

    /**
     * Cancels only when a remux was started at some point; the field is not cleared afterwards.
     */
    private void stopConvertFormat() {
        if (mReMuxer != null) {
            mReMuxer.cancel();
        }
    }

    /**
     * Any remux error ends the run; success moves on to sharing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareMp4FormatConvertEvent(ShareMp4FormatConvertEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        if (event.getErrorCode() != 0) {
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "", null);
        } else {
            goOn(ShareParams.ShareStep.TO_SHARE);
        }
    }

    /**
     * Ends the export and upload fake progress. Under an optional upload the bar is first pushed
     * to 100; when the target uploads to its own server, progress restarts from zero for that
     * phase and is fed by onAirShareProgressEvent.
     */
    private void startShare() {
        sLogger.d(getLogPrefix() + "really start share");

        stopOverAllFakeProgressRunnable();
        if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
            sendAirShareSingleOverAllProgressEvent(mEventId, 100);
        }
        if (ShareSingleUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mWork)) {
            mRealProgress = 0;
            startOverAllFakeProgressRunnable();
        }
        mShareTarget.share(mEventId, mActivity, mShareType, mShareParams);
    }

    private void stopShare() {
        mShareTarget.stopShare();
    }

    /**
     * Final step: stops the progress ticks and forwards the outcome; only success carries the
     * share result, and a failure also runs stop through sendAirShareSingleOverAllResultEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareResultEvent(ShareResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        stopOverAllFakeProgressRunnable();

        if (event.getErrorCode() != 0) { // CASE1: 分享失败，整体流程停止
            sLogger.d(getLogPrefix() + "share fail or cancel");
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getSubErrorCode(), "", null);
        } else { // CASE2: 分享成功，整体流程结束
            sLogger.d(getLogPrefix() + "share success");
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getSubErrorCode(), "", event.getShareResult());
        }
    }

    /**
     * Creates a fresh runnable bound to mHandler and posts it to run on the handler's thread.
     */
    private void startOverAllFakeProgressRunnable() {
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    /**
     * Removes only the runnable currently in the field; messages it has already sent stay queued
     * in the handler.
     */
    private void stopOverAllFakeProgressRunnable() {
        mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
    }

    /**
     * Built with the constructing thread's looper, so the controller has to be created on a thread
     * that has one; each tick is forwarded with the current event id.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Overall progress tick posted by the fake progress runnable
            if (msg.what == OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS) {
                // msg.obj is expected to hold a Float.
                sendAirShareSingleOverAllProgressEvent(mEventId, (float) msg.obj);
            }
            return true;
        }
    });

    /**
     * Uses the same size-weighted fraction as export progress, but counted over items that need
     * upload and positioned by mUploadIndex.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadProgressEvent(UploadProgressEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        if (ShareSingleUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, mShareType, ShareSingleUtils.ProgressType.UPLOAD)) {
            int progress = event.getProgress();
            long curSize = getCurSize(mShareParams, progress);
            long totalSize = getTotalSize(mShareParams);
            mRealProgress = curSize / (float) totalSize;

            if (mOverAllFakeProgressRunnable != null) {
                mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareProgressEvent(ShareProgressEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        // During sharing the target's progress value is used as it is, with no size weighting.
        if (ShareSingleUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, mShareType, ShareSingleUtils.ProgressType.SHARE)) {
            mRealProgress = event.getProgress();

            if (mOverAllFakeProgressRunnable != null) {
                mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
            }
        }
    }

    // 根据当前item的索引及其progress，计算所有items累计的当前大小
    private long getCurSize(ShareParams shareParams, int progress) {
        // Sums the counted items before the current index plus the current item's part, and
        // returns 0 once the index reaches the end. Example: sizes 50, 30 and 20, all counted,
        // index 2 at progress 40 gives 50 + 30 + 20*40/100 = 88.
        long curSize = 0;

        // mUploadToInstaServer chooses the phase here, not isNeedUploadToInstaServer.
        if (shareParams.mUploadToInstaServer) {
            if (shareParams.mUploadIndex < shareParams.mShareItemSingles.length) {
                for (int itemIndex = 0; itemIndex < shareParams.mUploadIndex; itemIndex++) {
                    if (shareParams.mShareItemSingles[itemIndex].mNeedUpload) {
                        curSize += shareParams.mShareItemSingles[itemIndex].mEstimatedSize;
                    }
                }
                curSize += shareParams.mShareItemSingles[shareParams.mUploadIndex].mEstimatedSize * progress / (long) 100;
            }
        } else {
            if (shareParams.mExportIndex < shareParams.mShareItemSingles.length) {
                for (int itemIndex = 0; itemIndex < shareParams.mExportIndex; itemIndex++) {
                    if (shareParams.mShareItemSingles[itemIndex].mNeedExport) {
                        curSize += shareParams.mShareItemSingles[itemIndex].mEstimatedSize;
                    }
                }
                curSize += shareParams.mShareItemSingles[shareParams.mExportIndex].mEstimatedSize * progress / (long) 100;
            }
        }

        return curSize;
    }

    // 所有需要上传或导出的items的估计总大小
    private long getTotalSize(ShareParams shareParams) {
        // Counts the same items that getCurSize counts, chosen by the same flag; for the example
        // sizes 50, 30 and 20 the total is 100, giving a fraction of 0.88.
        long totalSize = 0;

        if (shareParams.mUploadToInstaServer) {
            for (int itemIndex = 0; itemIndex < shareParams.mShareItemSingles.length; itemIndex++) {
                if (shareParams.mShareItemSingles[itemIndex].mNeedUpload) {
                    totalSize += shareParams.mShareItemSingles[itemIndex].mEstimatedSize;
                }
            }
        } else {
            for (int itemIndex = 0; itemIndex < shareParams.mShareItemSingles.length; itemIndex++) {
                if (shareParams.mShareItemSingles[itemIndex].mNeedExport) {
                    totalSize += shareParams.mShareItemSingles[itemIndex].mEstimatedSize;
                }
            }
        }

        return totalSize;
    }

    /**
     * Facebook is opened through the dependency, which needs mActivity to be a FrameworksActivity;
     * any other target is opened by its package name.
     */
    public void openShareTargetApp() {
        if (mShareTarget instanceof ShareTarget_Facebook) {
            Share.getInstance().getShareDependency().facebookOpenApp((FrameworksActivity) mActivity);
        } else {
            FrameworksSystemUtils.openApp(mActivity, mShareTarget.getPackageName());
        }
    }

    /**
     * Progress events always carry error code 0.
     */
    private void sendAirShareSingleOverAllProgressEvent(int eventId, float realProgress) {
        ShareSingleOverAllProgressEvent event = new ShareSingleOverAllProgressEvent(eventId);
        event.setErrorCode(0);
        event.setProgress(realProgress);
        EventBus.getDefault().post(event);
    }

    /**
     * An error stops every stage before the result is posted, so listeners see a halted flow; code
     * 0 leaves the state as it is.
     */
    private void sendAirShareSingleOverAllResultEvent(int eventId, int errorCode, int errorCodeItem, String errorMsg, ShareSingleUtils.ShareResult shareResult) {
        // Any error stops the whole flow
        if (errorCode != 0) {
            stop();
        }

        ShareSingleOverAllResultEvent event = new ShareSingleOverAllResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(errorCodeItem);
        event.setErrorMsg(errorMsg);
        event.setShareResult(shareResult);
        EventBus.getDefault().post(event);
    }

    /**
     * Posted whatever the outcome of the server step; it also stops the fake progress and clears
     * the timing fields, so the next phase measures afresh.
     */
    private void sendAirShareSingleUploadToInstaServerOptionalResultEvent(int eventId, int errorCode, int errorCodeItem) {
        // When uploading to the insta server is optional, the flow goes on without it; only the failure is remembered.
        if (errorCode != 0) {
            mShareParams.mUploadToInstaServerOptionalAndFail = true;
        }

        // 上传、导出各环节相关
        stopOverAllFakeProgressRunnable();
        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;

        ShareSingleUploadToInstaServerOptionalResultEvent event = new ShareSingleUploadToInstaServerOptionalResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(errorCodeItem);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleExportSuccessEvent(int eventId) {
        ShareSingleExportSuccessEvent event = new ShareSingleExportSuccessEvent(eventId);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Under an optional upload the upload is wanted until a failure sets the flag; otherwise
     * mUploadToInstaServer decides. An optional upload with a failed key request gives false, so
     * export ends at TO_CONVERT_FORMAT.
     */
    private boolean isNeedUploadToInstaServer() {
        if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
            return !mShareParams.mUploadToInstaServerOptionalAndFail;
        } else {
            return mShareParams.mUploadToInstaServer;
        }
    }

    /**
     * Maps six exact width:height pairs to shape names; anything else, including 2:1 or a
     * non-reduced form such as 32:18, falls back to SHAPE_1_1.
     */
    private String getCoverShape(int ratioWidth, int ratioHeight){
        if (ratioWidth == 1 && ratioHeight == 1)
            return "SHAPE_1_1";
        if (ratioWidth == 3 && ratioHeight == 1)
            return "SHAPE_3_1";
        if (ratioWidth == 4 && ratioHeight == 3)
            return "SHAPE_4_3";
        if (ratioWidth == 16 && ratioHeight == 9)
            return "SHAPE_16_9";
        if (ratioWidth == 9 && ratioHeight == 16)
            return "SHAPE_9_16";
        if (ratioWidth == 47 && ratioHeight == 20)
            return "SHAPE_47_20";

        return "SHAPE_1_1";
    }
}
