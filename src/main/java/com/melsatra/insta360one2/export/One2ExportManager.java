/*
 * Runs photo, template and video export jobs and reports each one to a caller-supplied listener
 * under an integer id. startExport uses useExport2 to choose between the legacy ExportManager
 * queue (unpano, pano photo, template) and the export2 or ThumbExportManager engines (bullet time,
 * fix frame, capture pano video, video thumbnails). It builds the matching request from
 * ExportParams and stores the engine's task id in a shared map. Engine callbacks go through the
 * onExport* helpers, which compare the callback's id with the stored one before notifying the
 * listener and clearing the entry. Output is rendered to a cache path and renamed to the target
 * path on completion.
 */
package com.melsatra.insta360one2.export;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.Interpolator;

import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.arvmedia.MediaItem;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.export.services.TemplateRequest;
import com.melsatra.insta360.export2.ExportParam;
import com.melsatra.insta360.export2.RenderExportError;
import com.melsatra.insta360.export2.thumb.ThumbExportManager;
import com.melsatra.insta360.export2.thumb.ThumbExportParam;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.player.newPlayer.RecordUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.WatermarkUtils;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class One2ExportManager {

    private static final Logger sLogger = Logger.getLogger(One2ExportManager.class);

    /**
     * Metadata keys shared by getBuilder, buildUnpanoRequest, buildTemplateRequest and
     * buildPanoRequest, so every path except the thumbnail one writes the same four entries.
     */
    private static final String KEY_METADATA_CREATE_TIME = "CreateTime";

    private static final String KEY_METADATA_GPS = "GPS";

    private static final String KEY_METADATA_MAKE = "Make";

    private static final String KEY_METADATA_MODEL = "Model";

    /**
     * Filled lazily by getInstance and then reused, so the legacy ExportManager is created and
     * registered only once per process.
     */
    private static One2ExportManager sInstance = null;

    /**
     * Legacy export engine; requests enqueued on it are identified by String ids, which is how the
     * rest of this class tells its tasks apart from export2 tasks.
     */
    private ExportManager mExportManager;

    /**
     * Maps the caller's id to the engine task id: a String for legacy requests, an Integer for
     * export2 and thumbnail tasks. The value's type selects the cancel path in stopExport and the
     * check in each callback. An entry exists only while a task is in flight, so isExporting and
     * the duplicate check in startExport rely on it.
     */
    private ConcurrentHashMap<Integer, Object> mExportInfoMap;

    /**
     * Callback contract for callers; every method receives the caller's own id, never the engine's
     * task id.
     */
    public interface ExportListener {

        void onComplete(int id, String exportFile);

        void onCancel(int id);

        void onError(int id, int errorCode, String errorDesc);

        /**
         * For export2 tasks the value is the engine's 0.0–1.0 fraction scaled to a whole percent;
         * legacy tasks pass the engine's value unchanged. Thumbnail tasks never call this.
         */
        void onProgress(int id, int progress);

        /**
         * path is the legacy engine's output argument, or null for export2 tasks, whose callback
         * carries no path.
         */
        void onFileSizeChanged(int id, String path, long fileSize);
    }

    /**
     * Creates the manager on first use and returns that same instance on every later call.
     */
    public static One2ExportManager getInstance() {
        if (sInstance == null) {
            sInstance = new One2ExportManager();
        }
        return sInstance;
    }

    private One2ExportManager() {
        // The Handler is bound to the main looper, so the legacy engine is given the UI thread for
        // delivering its work; register() is called once, right after construction.
        mExportManager = new ExportManager(FrameworksApplication.getInstance(), new Handler(Looper.getMainLooper()));
        mExportManager.register();
        mExportInfoMap = new ConcurrentHashMap<>();
    }

    public void startExport(final int id, final ExportParams exportParams, final ExportListener
            exportListener) {
        // A second start for an id that still has a map entry is rejected with
        // EXPORT_ALREADY_EXPORTING and leaves the running task untouched.
        if (mExportInfoMap.get(id) != null) {
            if (exportListener != null) {
                exportListener.onError(id, One2AppConstants.ErrorCode.EXPORT_ALREADY_EXPORTING, "");
            }
            return;
        }

        sLogger.d("startExport source: " + Arrays.toString(exportParams
                .mSourcePath) + ", target: " + exportParams
                .mTargetPath);

        //已经导出成功了就不需要再导出了;
        File targetFile = new File(exportParams.mTargetPath);
        // An existing target file is treated as a finished export: the listener gets onComplete at
        // once and no engine is involved. A stale or partial file at the target would therefore
        // also count as success.
        if (targetFile.exists()) {
            sLogger.d("try to export but file already existed, treat as export success");
            sLogger.d("export completely");
            mExportInfoMap.remove(id);
            if (exportListener != null) {
                exportListener.onComplete(id, exportParams.mTargetPath);
            }
            return;
        }

        //先导出到缓存路径，成功后再移动到目标路径;
        if (TextUtils.isEmpty(exportParams.mCachePath)) {
            // With no cache path, the engine writes straight to the target; onExportComplete then
            // sees equal paths and skips the rename.
            exportParams.mCachePath = exportParams.mTargetPath;
        }

        File cacheFile = new File(exportParams.mCachePath);

        // Both parent directories are created up front because the engine writes to the cache path
        // and the later rename needs the target directory to exist.
        FileUtils.createDirectoryIfNeeded(cacheFile.getParentFile().getAbsolutePath());
        FileUtils.createDirectoryIfNeeded(targetFile.getParentFile().getAbsolutePath());

        // Any leftover cache file from an earlier attempt is removed so the engine starts from an
        // empty output.
        FileUtils.fullDelete(cacheFile);

        sLogger.d("exportParams: " + exportParams.toString());

        // Chooses the engine by export type only; an unknown type yields false and then falls to
        // the default branch of the legacy switch below.
        Boolean enableExport = useExport2(exportParams.mExportType);
        if (!enableExport) {
            //不用新的api;
            String exportId = null;

            switch (exportParams.mExportType) {
                case PANO_PHOTO:
                    //全景照片导出;
                    Request panoRequest = buildPanoRequest(exportParams);
                    OnExportListener exportParamListener = getExportListener(id, exportListener,
                            exportParams);
                    // enqueue returns the engine's String request id; it is only recorded below,
                    // once the switch has finished.
                    exportId = mExportManager.enqueue(panoRequest, exportParamListener);
                    break;
                case TEMPLATE_ANIMATION:
                    //模板导出;
                    TemplateRequest templateRequest = buildTemplateRequest(exportParams);
                    OnExportListener templateListener = getExportListener(id, exportListener,
                            exportParams);
                    exportId = mExportManager.enqueue(templateRequest, templateListener);
                    break;
                case UNPANO:
                    //原始照片导出;
                    Request unPanoRequest = buildUnpanoRequest(exportParams);
                    OnExportListener unPanoListener = getExportListener(id, exportListener,
                            exportParams);
                    exportId = mExportManager.enqueue(unPanoRequest, unPanoListener);
                    break;
                // Unknown types log and leave exportId null, so nothing is recorded and the
                // listener is never called for this start.
                default:
                    sLogger.d("unknown export type!");
                    break;
            }
            //判断是否成功开启;
            if (!TextUtils.isEmpty(exportId)) {
                // An empty or null id means the request was not accepted; no entry is stored, so
                // the id stays free for another start.
                mExportInfoMap.put(id, exportId);
            }
        } else {
            //用新api;
            int exportId = -1;
            // Each export2 case builds an ExportParam through getBuilder, plus case-specific
            // settings, and the Integer task id it gets back is stored the same way.
            switch (exportParams.mExportType) {
                case BULLET_TIME:
                    //子弹时间视频转换;
                    ExportParam bulletTimeParam = buildBulletTimeRequest(exportParams);
                    com.melsatra.insta360.export2.ExportManager.RenderExportCallback bulletTimeCallback =
                            getExport2Callback(id,
                            exportListener,
                            exportParams);
                    exportId = com.melsatra.insta360.export2.ExportManager.getInstance()
                            .export(One2Application.getInstance(), bulletTimeParam,
                                    bulletTimeCallback);
                    break;
                case VIDEO_THUMB:
                    //视频转换成特效缩略图;
                    ThumbExportParam thumbExportParam = getThumbnailBuilder(exportParams).build();
                    // Thumbnail tasks use their own callback type, which has no progress or
                    // file-size events.
                    ThumbExportManager.RenderExportCallback thumbExportCallback =
                            getThumbnailRenderExportCallback(id, exportListener, exportParams);
                    exportId = ThumbExportManager.getInstance().export(One2Application
                            .getInstance(), thumbExportParam, thumbExportCallback);
                    break;
                case FIX_FRAME:
                    //定格帧转换为视频;
                    ExportParam keyExportParam = buildFixFrameRequest(exportParams);
                    com.melsatra.insta360.export2.ExportManager.RenderExportCallback keyExportCallback =
                            getExport2Callback(id, exportListener,
                            exportParams);
                    exportId = com.melsatra.insta360.export2.ExportManager.getInstance()
                            .export(One2Application.getInstance(), keyExportParam,
                                    keyExportCallback);
                    break;
                case CAPTURE_PANO_VIDEO:
                    //防抖全景视频导出;
                    ExportParam camExportParam = buildCapturePanoVideoRequest(exportParams);
                    com.melsatra.insta360.export2.ExportManager.RenderExportCallback capturePanoCallback =
                            getExport2Callback(id,
                            exportListener,
                            exportParams);
                    exportId = com.melsatra.insta360.export2.ExportManager.getInstance()
                            .export(One2Application.getInstance(), camExportParam,
                                    capturePanoCallback);
                    break;
                default:
                    sLogger.d("unknown export type!");
                    break;
            }
            // -1 is both the initial value and the engine's failure result, so a task that was not
            // started leaves no map entry.
            if (exportId != -1) {
                mExportInfoMap.put(id, exportId);
            }
        }
    }

    /**
     * Wraps a caller listener for a legacy request. Events are matched by string against the
     * String id stored in the map, so callbacks from an older request under the same caller id are
     * dropped.
     */
    private OnExportListener getExportListener(final int id, final ExportListener exportListener,
                                               final ExportParams exportParams) {
        return new OnExportListener() {
            @Override
            public void onProgress(String reqId, int progress) {
                // Progress is forwarded only while the entry is a String, that is, while a legacy
                // request owns this id.
                if (mExportInfoMap.get(id) instanceof String) {
                    String remoteId = (String) mExportInfoMap.get(id);
                    onExportProgress(reqId, progress, remoteId, exportListener, id);
                }
            }

            @Override
            public void onError(String reqId, int error) {
                sLogger.e("export error: " + error);
                onExportError(reqId, error, "", id, exportListener, exportParams);
            }

            @Override
            public void onComplete(String output) {
                sLogger.d("export completely");
                // The legacy completion callback passes only its output string; onExportComplete
                // uses it as the id it compares with the stored request id.
                onExportComplete(output, exportParams, id, exportListener);
            }

            @Override
            public void onCancel(String reqId) {
                sLogger.d("export cancel");
                onExportCancel(reqId, id, exportListener, exportParams);
            }

            @Override
            public void onFileSizeChanged(String reqId, String output, long fileSize) {
                if (mExportInfoMap.get(id) instanceof String) {
                    String remoteId = (String) mExportInfoMap.get(id);
                    onExportFileSizeChanged(reqId, output, fileSize, remoteId, exportListener, id);
                }
            }
        };
    }

    /**
     * Adapts an export2 callback to the shared helpers. Each int task id is turned into a String
     * with taskId + "", so the same string comparison works for both engines.
     */
    private com.melsatra.insta360.export2.ExportManager.RenderExportCallback getExport2Callback(final int id,
                                                    final ExportListener exportListener, final
                                                    ExportParams exportParams) {
        return new com.melsatra.insta360.export2.ExportManager.RenderExportCallback() {

            @Override
            public void onCanceled(int taskId) {
                sLogger.d("export2 onCanceled");
                onExportCancel(taskId + "", id, exportListener, exportParams);
            }

            @Override
            public void onComplete(int taskId, String result) {
                sLogger.d("export2 completely");
                onExportComplete(taskId + "", exportParams, id, exportListener);
            }

            @Override
            public void onError(int taskId, RenderExportError error) {
                sLogger.e("export2 onError errorCode: " + error.getErrorCode() + ", errorDesc: "
                        + error.getErrorDesc() + ", errorDomain: " + error.getErrorDomain());
                String errorDesc = "errorDesc: " + error.getErrorDesc() + ", errorDomain: " +
                        error.getErrorDomain();
                onExportError(taskId + "", error.getErrorCode(), errorDesc, id, exportListener,
                        exportParams);
            }

            @Override
            public void onProgressChange(int taskId, double progress) {
                sLogger.d("id: " + taskId + ", progress: " + progress);
                if (mExportInfoMap.get(id) instanceof Integer) {
                    int remoteId = (int) mExportInfoMap.get(id);
                    // The engine's fraction is multiplied by 100 and truncated, e.g. 0.457 becomes
                    // 45; 1.0 becomes 100.
                    onExportProgress(taskId + "", (int) (progress * 100), remoteId + "",
                            exportListener, id);
                }
            }

            @Override
            public void onFileSizeChanged(int taskId, long fileSize) {
                if (mExportInfoMap.get(id) instanceof Integer) {
                    Integer remoteId = (Integer) mExportInfoMap.get(id);
                    // export2 gives no output path here, so the listener receives null as the
                    // path.
                    onExportFileSizeChanged(taskId + "", null, fileSize, remoteId + "",
                            exportListener, id);
                }
            }
        };
    }

    /**
     * Adapter for ThumbExportManager tasks. Only completion, cancel and error are forwarded, so a
     * thumbnail export reports no progress to the listener.
     */
    private ThumbExportManager.RenderExportCallback getThumbnailRenderExportCallback(final int id,
            final ExportListener exportListener, final ExportParams exportParams) {
        return new ThumbExportManager.RenderExportCallback() {
            @Override
            public void onComplete(int taskId, String result) {
                sLogger.d("thumbnail export complete");
                onExportComplete(taskId + "", exportParams, id, exportListener);
            }

            @Override
            public void onCanceled(int taskId) {
                sLogger.d("thumbnail export cancel");
                onExportCancel(taskId + "", id, exportListener, exportParams);
            }

            @Override
            public void onError(int taskId, RenderExportError error) {
                sLogger.e("thumbnail export error errorCode: " + error.getErrorCode() + ", " +
                        "errorDesc: " + error.getErrorDesc() + ", errorDomain: " + error
                        .getErrorDomain());
                String errorDesc = "errorDesc: " + error.getErrorDesc() + ", errorDomain: " +
                        error.getErrorDomain();
                onExportError(taskId + "", error.getErrorCode(), errorDesc, id, exportListener,
                        exportParams);
            }
        };
    }

    /**
     * Forwards a file-size update only when the event's id equals the stored task id; a null
     * stored id drops the event.
     */
    private void onExportFileSizeChanged(String reqId, String output, long fileSize, String
            remoteId, ExportListener exportListener, int id) {
        if (remoteId != null && remoteId.equals(reqId)) {
            if (exportListener != null) {
                exportListener.onFileSizeChanged(id, output, fileSize);
            }
        }
    }

    /**
     * Forwards progress only for the task currently stored for this caller id, so late events from
     * a replaced task are ignored.
     */
    private void onExportProgress(String reqId, int progress, String remoteId, ExportListener
            exportListener, int id) {
        if (remoteId != null && remoteId.equals(reqId)) {
            if (exportListener != null) {
                exportListener.onProgress(id, progress);
            }
        }
    }

    /**
     * Reads the stored id in either form, String as is or Integer as its decimal text, and
     * compares it with reqId. On a match the entry is removed before the listener is told, so the
     * listener may start a new export with the same id.
     */
    private void onExportError(String reqId, int error, String errorDesc, int id, ExportListener
            exportListener, ExportParams exportParams) {
        String remoteId = "";
        if (mExportInfoMap.get(id) instanceof String) {
            remoteId = (String) mExportInfoMap.get(id);
        } else if (mExportInfoMap.get(id) instanceof Integer) {
            remoteId = (int) mExportInfoMap.get(id) + "";
        }
        if (remoteId != null && remoteId.equals(reqId)) {
            mExportInfoMap.remove(id);
            if (exportListener != null) {
                exportListener.onError(id, error, errorDesc);
            }
        }
        // The cache file is deleted even when the ids do not match, so a stale error callback also
        // clears whatever sits at the current cache path.
        FileUtils.fullDelete(new File(exportParams.mCachePath));
    }

    /**
     * Same matching and cleanup as onExportError, but the listener gets onCancel; this is the only
     * place a cancelled task's entry is removed.
     */
    private void onExportCancel(String reqId, int id, ExportListener exportListener, ExportParams
            exportParams) {
        String remoteId = "";
        if (mExportInfoMap.get(id) instanceof String) {
            remoteId = (String) mExportInfoMap.get(id);
        } else if (mExportInfoMap.get(id) instanceof Integer) {
            remoteId = (int) mExportInfoMap.get(id) + "";
        }
        if (remoteId != null && remoteId.equals(reqId)) {
            mExportInfoMap.remove(id);
            if (exportListener != null) {
                exportListener.onCancel(id);
            }
        }
        FileUtils.fullDelete(new File(exportParams.mCachePath));
    }

    /**
     * Moves the cache file to the target, then reports. The rename runs before the id check, so it
     * happens even for a callback whose id no longer matches the stored one.
     */
    private void onExportComplete(String output, ExportParams exportParams, int id, ExportListener
            exportListener) {
        //导出任务成功后把文件移动到目标路径;
        File cacheFile = new File(exportParams.mCachePath);
        File targetFile = new File(exportParams.mTargetPath);
        int error = 0;
        // The paths are compared case-insensitively; when they are the same (no cache path was
        // given) no rename is attempted and the result counts as success.
        if (!cacheFile.getAbsolutePath().equalsIgnoreCase(targetFile.getAbsolutePath())) {
            // renameTo returns false instead of throwing, for example when the cache file is
            // missing; that is mapped to EXPORT_RENAME_FAIL.
            boolean result = cacheFile.renameTo(targetFile);
            sLogger.d("export to cache, rename result: " + result);
            if (!result) {
                error = One2AppConstants.ErrorCode.EXPORT_RENAME_FAIL;
            }
        }

        String remoteId = "";
        if (mExportInfoMap.get(id) instanceof String) {
            remoteId = (String) mExportInfoMap.get(id);
        } else if (mExportInfoMap.get(id) instanceof Integer) {
            remoteId = (int) mExportInfoMap.get(id) + "";
        }

        // Only a matching completion clears the entry and notifies. A rename failure reaches the
        // listener as onError with an empty description rather than onComplete.
        if (output != null && output.equals(remoteId)) {
            mExportInfoMap.remove(id);
            if (exportListener != null) {
                if (error == 0) {
                    exportListener.onComplete(id, exportParams.mTargetPath);
                } else {
                    exportListener.onError(id, error, "");
                }
            }
        }

    }

    /**
     * Requests cancellation but leaves the map entry in place; the entry is cleared only when the
     * engine calls back with a cancel, so isExporting stays true until then. Does nothing for an
     * id with no entry.
     */
    public void stopExport(int id) {
        if (mExportInfoMap.get(id) instanceof String) {
            String remoteId = (String) mExportInfoMap.get(id);
            mExportManager.cancel(remoteId);
        }
        // The map does not record which engine owns an Integer id, so the id is cancelled on both
        // export2 and the thumbnail manager.
        if (mExportInfoMap.get(id) instanceof Integer) {
            Integer remoteId = (Integer) mExportInfoMap.get(id);
            //取消export2任务;
            com.melsatra.insta360.export2.ExportManager.getInstance().cancel(remoteId);
            //取消缩略图任务;
            ThumbExportManager.getInstance().cancel(remoteId);
        }
    }

    /**
     * True from a successful start until a matching complete, error or cancel callback removes the
     * entry.
     */
    public boolean isExporting(int id) {
        if (mExportInfoMap.get(id) != null) {
            return true;
        }
        return false;
    }


    /**
     * Panoramic video export: source type 0 with pano output on.
     */
    private ExportParam buildCapturePanoVideoRequest(ExportParams exportParams) {
        ExportParam.Builder builder = getBuilder(exportParams);

        // The final true is the same argument that buildFixFrameRequest and buildBulletTimeRequest
        // pass.
        MediaItem mediaItem = RecordUtils.prepareVideoMediaItem(exportParams.mSourcePath, exportParams.mOriginDuration, exportParams.mSpeedSectionList, exportParams.mDefaultSpeed, exportParams.mTrimStart, exportParams.mTrimEnd, true);
        //原相机信息;
        builder.setSourceItem(mediaItem);
        //原相机类型;
        builder.setSourceType(0);
        //是否使用全景输出;
        builder.setIsPanoOutPut(true);

        //是否启用RSC信息;
        builder.setIsRSCEnable(exportParams.mRollingShutterAntiShake);

        //是否使用定向防抖;
        builder.setIsDirectionalEnable(exportParams.mIsDirectionalAntiShake);
        // Gyro stabilisation follows the same flag as RSC, so the two are always switched on or
        // off together here.
        builder.setIsApplyGyroStabilizer(exportParams.mRollingShutterAntiShake);
        //是否去除紫边;
        builder.setRemovePurple(exportParams.mIsRemovePurple);
        //是否打开光流追踪;
        builder.setDrifferOptimize(exportParams.mDrifterOptimize);
        //是否使用追踪贴纸;
        builder.setStickerInfo(exportParams.mStickerInfo);

        return builder.build();
    }

    /**
     * Fix-frame export: like the capture pano build but with pano output off, and with the
     * recorded play states, which supply the per-frame view.
     */
    private ExportParam buildFixFrameRequest(ExportParams exportParams) {
        MediaItem sourceMediaItem = RecordUtils.prepareVideoMediaItem(exportParams
                .mSourcePath, exportParams.mOriginDuration, exportParams
                .mSpeedSectionList, exportParams.mDefaultSpeed, exportParams.mTrimStart,
                exportParams.mTrimEnd, true);

        ExportParam.Builder builder = getBuilder(exportParams);

        //原相机信息;
        builder.setSourceItem(sourceMediaItem);
        //原相机类型;
        builder.setSourceType(0);
        //是否使用全景输出;
        builder.setIsPanoOutPut(false);
        //播放状态数组;
        builder.setPlayStates(exportParams.mStateList);
        //是否启用RSC信息;
        builder.setIsRSCEnable(exportParams.mRollingShutterAntiShake);
        //是否使用定向防抖;
        builder.setIsDirectionalEnable(exportParams.mIsDirectionalAntiShake);
        builder.setIsApplyGyroStabilizer(exportParams.mRollingShutterAntiShake);
        //setDrifferOptimize;
        builder.setDrifferOptimize(exportParams.mDrifterOptimize);
        //setRemovePurple;
        builder.setRemovePurple(exportParams.mIsRemovePurple);
        //setStickerInfo;
        builder.setStickerInfo(exportParams.mStickerInfo);

        return builder.build();
    }

    /**
     * Bullet-time export: source type 1 with gyro stabilisation always on, whatever the params
     * say, and the caller's crop rect applied.
     */
    private ExportParam buildBulletTimeRequest(ExportParams exportParams) {
        MediaItem mediaItem = RecordUtils.prepareVideoMediaItem(exportParams.mSourcePath,
                exportParams.mOriginDuration, exportParams.mSpeedSectionList, exportParams
                        .mDefaultSpeed, exportParams.mTrimStart, exportParams.mTrimEnd,
                true);
        // The builder already holds the shared settings from getBuilder; the calls below add or
        // override only what is specific to bullet time.
        ExportParam.Builder builder = getBuilder(exportParams);
        //原相机信息;
        builder.setSourceItem(mediaItem);
        //原相机类型;
        builder.setSourceType(1);
        //是否使用全景输出;
        builder.setIsPanoOutPut(false);
        builder.setIsApplyGyroStabilizer(true);
        builder.setCropRect(exportParams.mCropRect);
        return builder.build();
    }

    /**
     * Shared export2 setup for every video type: output goes to the cache path, never the target,
     * so onExportComplete can rename it later. The segmented-gyro flag maps to input type 1,
     * otherwise 0.
     */
    private ExportParam.Builder getBuilder(ExportParams exportParams) {

        ExportParam.Builder builder = new ExportParam.Builder(One2Application.getInstance());
        //目标输出路径;
        builder.setOutputUrl(exportParams.mCachePath);
        //输出视频的宽高;
        builder.setWidth(exportParams.mWidth);
        builder.setHeight(exportParams.mHeight);
        //设置码率;
        builder.setBitrate(exportParams.mBitrate);
        //设置MetaData;
        builder.addMeteData(KEY_METADATA_MAKE, exportParams.mMake);
        builder.addMeteData(KEY_METADATA_MODEL, exportParams.mModel);
        builder.addMeteData(KEY_METADATA_GPS, exportParams.mGps);
        builder.addMeteData(KEY_METADATA_CREATE_TIME, exportParams.mCreationTime);
        //设置帧率;
        builder.setFps(exportParams.mFps);
        //设置是否分段;
        builder.setIsFragmentFormat(exportParams.mNeedFragmentFormat);
        //fov参数;
        builder.setFov(exportParams.mFov);
        //设置距离;
        builder.setDistance(exportParams.mDistance);
        //设置视频总时间用于进度计算;
        builder.setVideoMediaDuration(exportParams.mDuration);
        //设置视频延时时间;
        builder.setBiasTimsMs(exportParams.mBiasTimeMs);
        //设置全景转换时间;
        builder.setSweepTimeMs(exportParams.mSweepTimeMs);

        //设置运动模糊;
        builder.setOpenMotionBlur(exportParams.mMotionBlur);

        //设置防水优化;
        builder.setWaterProofOptimize(exportParams.mWaterProofOptimize);

        //设置导出29.97帧率;
        builder.setExportFps29p97(exportParams.mExportFps29P97);

        //设置导出23.98帧率;
        builder.setExportFps23p98(exportParams.mExportFps23p98);

        //设置陀螺仪是否分段;
        builder.setGyroInputType(exportParams.mInputGyroBySegment ? 1 : 0);

        //设置仪表盘参数;
        builder.setDashBoardSpeedEnable(exportParams.mDashBoardSpeedOn);
        builder.setDashBoardElevationEnable(exportParams.mDashBoardElevationOn);
        builder.setDashBoardDirectionEnable(exportParams.mDashBoardDirectionOn);
        builder.setDashBoardDistanceEnable(exportParams.mDashBoardDistanceOn);
        builder.setDashBoardSlopeEnable(exportParams.mDashBoardGradeOn);
        builder.setDashBoardTrackEnable(exportParams.mDashBoardTrackOn);

        // Dashboard title text comes from string resources, so rendered labels follow the app's
        // locale.
        builder.setDashboardElevationTitleText(FrameworksStringUtils.getInstance().getString(R
                .string.dash_board_item_elevation));
        builder.setDashboardSlopeTitleText(FrameworksStringUtils.getInstance().getString(R.string
                .dash_board_item_slope));

        // The engine takes a boolean, so only METRIC turns the international unit system on; every
        // other UnitSystem value turns it off.
        builder.setDashBoardUseInternationalUnitSystem(exportParams.mDashBoardUnitSystem ==
                INewPlayerView.UnitSystem.METRIC);

        builder.setDashBoardGpsDataList(exportParams.mDashBoardGpsDataList);
        builder.setDashBoardGpsStartTime(exportParams.mDashBoardGpsStartTime);


        // Background music settings are applied only when a BGM URL is present; otherwise offset,
        // weight and duration are ignored.
        if (!TextUtils.isEmpty(exportParams.mBgmUrl)) {
            //添加背景音乐;
            builder.setBgmOffset(exportParams.mBgmOffset);
            builder.setBgmUrl(exportParams.mBgmUrl);
            builder.setBgmWeight(exportParams.mBgmWeight);
            builder.setBgmDuration(exportParams.mBgmDuration);
        }


        // Filters are compared by reference with the "original" singletons; only a different
        // instance creates a new GPU filter for the export.
        if (exportParams.mLutFilter != LutFilterOriginal.getInstance()) {
            //设置Lut滤镜;
            builder.setLutFilter(exportParams.mLutFilter.newGPUImageFilter());
        }
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            //设置风格滤镜;
            builder.setStyleFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        // Beauty level is 1-based in params and 0-based for BeautifyTypeFilter: level 0 disables
        // it, level 3 is passed as 2.
        if (exportParams.mBeautyFilterLevel > 0) {
            //美颜滤镜;
            builder.setBeautyFilter(new BeautifyTypeFilter(FrameworksApplication.getInstance(),
                    exportParams.mBeautyFilterLevel - 1));
        }
        // The watermark rect is computed for the full output size at offset (0, 0), once for the
        // filter and once for the builder.
        if (exportParams.mNeedWatermark) {
            //放在最后进行;
            builder.setWaterMarkFilter(WatermarkUtils.getWatermarkFilter(WatermarkUtils
                    .getWatermarkRect(exportParams.mWidth, exportParams.mHeight, 0, 0)));
            builder.setWaterMarkRect(WatermarkUtils.getWatermarkRect(exportParams.mWidth,
                    exportParams.mHeight, 0, 0));
            builder.setWaterMarkResId(WatermarkUtils.getWatermarkResId());
        }
        return builder;
    }

    /**
     * Builds a one-frame thumbnail request from the first source path list. The timestamp is the
     * cast product of origin duration and seek fraction, e.g. 10000 × 0.25 gives 2500. Image mode
     * 0 selects panoramic output, and the same value is the stitch strategy; seamless stitching is
     * always off.
     */
    private ThumbExportParam.Builder getThumbnailBuilder(ExportParams exportParams) {
        ThumbExportParam.Builder builder = new ThumbExportParam.Builder();
        //设置输入;
        builder.setInputUrl(exportParams.mSourcePath);
        //设置渲染帧的输入时间戳;
        builder.setTimeStamp((int) (exportParams.mOriginDuration * exportParams
                .mSeekPosition));
        //设置输出路径;
        builder.setOutputUrl(exportParams.mCachePath);
        //设置输出宽高;
        builder.setTargetH(exportParams.mHeight);
        builder.setTargetW(exportParams.mWidth);
        //fov参数;
        builder.setFov(exportParams.mFov);
        //设置距离;
        builder.setDistance(exportParams.mDistance);
        //设置是否注入陀螺仪;
        builder.setNeedGyro(exportParams.mIsNeedGyro);
        //设置是否拼接;
        builder.setNeedStitch(exportParams.mIsNeedStitch);
        //设置使用Pana源;
        builder.setIsPanaSource(true);
        //设置使用全景输出;
        builder.setIsPanoOutPut(exportParams.mImageModeType == 0);
        //设置拼接模式，与源保持一致;
        builder.setStrategyType(exportParams.mImageModeType);
        //设置防水优化;
        builder.setWaterProofOptimize(exportParams.mWaterProofOptimize);

        //是否使用无缝拼接;
        builder.setUseSeamless(false);

        //设置陀螺仪是否分段;
        builder.setGyroInputType(exportParams.mInputGyroBySegment ? 1 : 0);
        // Filters follow the same rules as getBuilder, except that no watermark is added to
        // thumbnails.
        if (exportParams.mLutFilter != LutFilterOriginal.getInstance()) {
            //设置Lut滤镜;
            builder.setLutFilter(exportParams.mLutFilter.newGPUImageFilter());
        }
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            //设置风格滤镜;
            builder.setStyleFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            //美颜;
            builder.setBeautyFilter(new BeautifyTypeFilter(FrameworksApplication.getInstance(),
                    exportParams.mBeautyFilterLevel - 1));
        }
        return builder;
    }

    /**
     * Legacy request for an unpano export: only the first source path is used, and the crop rect
     * below covers the whole output.
     */
    private Request buildUnpanoRequest(ExportParams exportParams) {
        Request request = new Request(exportParams.mImageModeType);
        //设置输入;
        request.setInput(exportParams.mSourcePath[0]);
        //设置输出路径;
        request.setOutput(exportParams.mCachePath);
        //设置输出的高;
        request.setHeight(exportParams.mHeight);
        //设置输出的宽;
        request.setWidth(exportParams.mWidth);
        //设置前台导出;
        request.setForegroundTask(true);
        //设置是否分段ts;
        request.setFragmentFormat(exportParams.mNeedFragmentFormat);
        //设置通知栏;
        request.setNotificationTitle(FrameworksStringUtils.getInstance().getString(R.string
                .export_notification_title));
        request.setNotificationContent(FrameworksStringUtils.getInstance().getString(R.string
                .export_notification_content));
        //设置颜色;
        request.setColor(0xffffffff);
        //fov参数;
        request.setFov(exportParams.mFov);
        //设置距离;
        request.setDistance(exportParams.mDistance);
        //设置品质;
        request.setQuality(exportParams.mQuality);
        //设置导出目标码率;
        request.setBitrate(exportParams.mBitrate);
        //设置批处理;
        request.setBatchProcesses(true);
        //设置要写入到exif的信息;
        request.setMetadata(KEY_METADATA_MAKE, exportParams.mMake);
        request.setMetadata(KEY_METADATA_MODEL, exportParams.mModel);
        request.setMetadata(KEY_METADATA_GPS, exportParams.mGps);
        request.setMetadata(KEY_METADATA_CREATE_TIME, exportParams.mCreationTime);
        //设置陀螺仪是否分段;
        request.setGyroInputMode(exportParams.mInputGyroBySegment ? 1 : 0);

        // A crop of (0, 0, width, height) keeps the full frame, e.g. 4000×3000 gives left 0, right
        // 4000, top 0, bottom 3000.
        CropRect cropRect = new CropRect();
        cropRect.left = 0;
        cropRect.right = exportParams.mWidth;
        cropRect.top = 0;
        cropRect.bottom = exportParams.mHeight;
        request.setCropRect(cropRect);
        //设置导出位置;
        request.setSeekPosition(exportParams.mSeekPosition);

        sLogger.i("request: " + request.toString());
        return request;
    }

    /**
     * Legacy template request: a square output, a crop band that holds the real frame, one
     * animation per interpolator, the pre and post matrices, and extra filters.
     */
    private TemplateRequest buildTemplateRequest(ExportParams exportParams) {
        TemplateRequest templateRequest = null;
        //使用模板的Model;
        if (!exportParams.mHasOffset) {
            // Without an offset the plain spherical model is used; with one, the stitch model.
            templateRequest = new TemplateRequest(SphericalModel.class);
        } else {
            //使用模板+调色板的模型;
            templateRequest = new TemplateRequest(SphericalStitchModel.class);
        }
        //设置输入;
        templateRequest.setInput(exportParams.mSourcePath[0]);
        //设置输出路径;
        templateRequest.setOutput(exportParams.mCachePath);
        //模板使用正方形输出，边长取宽高中的较大值;
        int max = Math.max(exportParams.mWidth, exportParams.mHeight);
        // Square side is the larger dimension, e.g. 1920×1080 gives a 1920×1920 output.
        templateRequest.setWidth(max);
        templateRequest.setHeight(max);

        CropRect cropRect = new CropRect();
        // Centres the original frame inside the square: for 1920×1080, max is 1920, top is
        // (1920-1080)/2 = 420 and bottom is 1920-420 = 1500. A 1080×1920 frame gives left 420 and
        // right 1500 instead.
        if (exportParams.mWidth > exportParams.mHeight) {
            //横屏上下留黑边，截取正中央;
            cropRect.left = 0;
            cropRect.right = exportParams.mWidth;
            cropRect.top = (max - exportParams.mHeight) / 2;
            cropRect.bottom = max - (max - exportParams.mHeight) / 2;
        } else {
            //竖屏左右留黑边，截取正中央;
            cropRect.left = (max - exportParams.mWidth) / 2;
            cropRect.right = max - (max - exportParams.mWidth) / 2;
            cropRect.top = 0;
            cropRect.bottom = exportParams.mHeight;
        }
        templateRequest.setCropRect(cropRect);

        //设置前台导出;
        templateRequest.setForegroundTask(true);
        //设置是否分段ts;
        templateRequest.setFragmentFormat(exportParams.mNeedFragmentFormat);
        //设置通知栏;
        templateRequest.setNotificationTitle(FrameworksStringUtils.getInstance().getString(R
                .string.export_notification_title));
        templateRequest.setNotificationContent(FrameworksStringUtils.getInstance().getString(R
                .string.export_notification_content));

        //设置帧率;
        templateRequest.setFps(exportParams.mFps);
        //设置码率;
        templateRequest.setBitrate(exportParams.mBitrate);
        //设置导出时间;
        templateRequest.setDuration(exportParams.mDuration);
        //设置要写入到exif的信息;
        templateRequest.setMetadata(KEY_METADATA_MAKE, exportParams.mMake);
        templateRequest.setMetadata(KEY_METADATA_MODEL, exportParams.mModel);
        templateRequest.setMetadata(KEY_METADATA_GPS, exportParams.mGps);
        templateRequest.setMetadata(KEY_METADATA_CREATE_TIME, exportParams.mCreationTime);
        //设置陀螺仪是否分段;
        templateRequest.setGyroInputMode(exportParams.mInputGyroBySegment ? 1 : 0);

        AnimationState[] animationStates = exportParams.mTemplateAnimationStates;
        Interpolator[] interpolators = exportParams.mTemplateInterpolators;
        // Interpolator i animates from state i to state i+1, so the state array needs at least one
        // more entry than the interpolator array, e.g. 3 states and 2 interpolators give 2
        // animations.
        for (int i = 0; i < interpolators.length; i++) {
            AnimationState sourceState = animationStates[i];
            AnimationState targetState = animationStates[i + 1];
            FramePropertySwitchAnimation animation = new FramePropertySwitchAnimation(sourceState, targetState);
            animation.setInterpolator(interpolators[i]);
            templateRequest.getFrameAnimations().add(animation);
        }

        // 设置前置预乘矩阵、前置矩阵、后置矩阵
        if (exportParams.mExtraMatrix == null) {
            // An extra matrix, when present, is multiplied onto the pre-matrix
            // (pre.multiply(extra)); otherwise the pre-matrix is used as given.
            templateRequest.setPreMatrix(exportParams.mPreMatrix);
        } else {
            templateRequest.setPreMatrix(exportParams.mPreMatrix.multiply(exportParams.mExtraMatrix));
        }
        templateRequest.setPostMatrix(exportParams.mPostMatrix);

        templateRequest.setSticker(exportParams.mStickerInfo);
        templateRequest.setRmPurple(exportParams.mIsRemovePurple);

        templateRequest.setWaterProofOptimize(exportParams.mWaterProofOptimize);

        // Unlike the pano request, no LUT filter is applied here; style, beauty and watermark are
        // set in that order through setExtraGPUImageFilter.
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            //设置风格滤镜;
            templateRequest.setExtraGPUImageFilter(exportParams.mStyleFilter
                    .newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            //美颜;
            templateRequest.setExtraGPUImageFilter(new BeautifyTypeFilter(FrameworksApplication
                    .getInstance(), exportParams.mBeautyFilterLevel - 1));
        }
        // The watermark rect is computed for the original frame size, then shifted into the
        // visible band of the square output.
        if (exportParams.mNeedWatermark) {
            CropRect watermarkRect = WatermarkUtils.getWatermarkRect(exportParams.mWidth,
                    exportParams.mHeight, 0, 0);

            // Landscape shifts the rect down by the crop's top, e.g. 420 for 1920×1080; portrait
            // shifts it right by the crop's left.
            if (exportParams.mWidth > exportParams.mHeight) {
                //横屏上下留黑边，
                watermarkRect.top += cropRect.top;
                watermarkRect.bottom += cropRect.top;
            } else {
                //竖屏左右留黑边;
                watermarkRect.left += cropRect.left;
                watermarkRect.right += cropRect.left;
            }
            //设置通用滤镜水印层;
            templateRequest.setExtraGPUImageFilter(WatermarkUtils.getWatermarkFilter(watermarkRect));

        }
        return templateRequest;
    }

    /**
     * Legacy pano photo request: as in the unpano build, but it also carries pano info, an
     * optional offset, the pre and post matrices, sticker and purple-fringe settings, and up to
     * four extra filters.
     */
    private Request buildPanoRequest(ExportParams exportParams) {
        Request request = new Request(exportParams.mImageModeType);
        //设置输入;
        request.setInput(exportParams.mSourcePath[0]);
        //设置输出路径;
        request.setOutput(exportParams.mCachePath);
        //设置输出的高;
        request.setHeight(exportParams.mHeight);
        //设置输出的宽;
        request.setWidth(exportParams.mWidth);
        //设置前台导出;
        request.setForegroundTask(true);
        //设置是否分段ts;
        request.setFragmentFormat(exportParams.mNeedFragmentFormat);
        //设置通知栏;
        request.setNotificationTitle(FrameworksStringUtils.getInstance().getString(R.string
                .export_notification_title));
        request.setNotificationContent(FrameworksStringUtils.getInstance().getString(R.string
                .export_notification_content));
        //设置颜色;
        request.setColor(0xffffffff);
        //fov参数;
        request.setFov(exportParams.mFov);
        //设置距离;
        request.setDistance(exportParams.mDistance);
        //设置品质;
        request.setQuality(exportParams.mQuality);
        //设置导出目标码率;
        request.setBitrate(exportParams.mBitrate);
        //设置批处理;
        request.setBatchProcesses(true);
        //设置导出文件时写入全景信息;
        request.setNeedPanoInfo(exportParams.mNeedPanoInfo);
        //设置要写入到exif的信息;
        request.setMetadata(KEY_METADATA_MAKE, exportParams.mMake);
        request.setMetadata(KEY_METADATA_MODEL, exportParams.mModel);
        request.setMetadata(KEY_METADATA_GPS, exportParams.mGps);
        request.setMetadata(KEY_METADATA_CREATE_TIME, exportParams.mCreationTime);
        //设置陀螺仪是否分段;
        request.setGyroInputMode(exportParams.mInputGyroBySegment ? 1 : 0);
        //设置偏移属性;
        if (exportParams.mOffset != null) {
            // The offset is set only when present, so a null offset leaves the request's own
            // setting untouched.
            request.setOffset(exportParams.mOffset);
        }
        // 设置前置预乘矩阵、前置矩阵、后置矩阵
        if (exportParams.mExtraMatrix == null) {
            // Same pre-matrix rule as the template request: pre.multiply(extra) when an extra
            // matrix exists.
            request.setPreMatrix(exportParams.mPreMatrix);
        } else {
            request.setPreMatrix(exportParams.mPreMatrix.multiply(exportParams.mExtraMatrix));
        }
        request.setPostMatrix(exportParams.mPostMatrix);
        request.setSticker(exportParams.mStickerInfo);
        request.setRmPurple(exportParams.mIsRemovePurple);

        request.setWaterProofOptimize(exportParams.mWaterProofOptimize);

        // Extra filters are set in the order LUT, style, beauty, watermark, each only when
        // enabled.
        if (exportParams.mLutFilter != LutFilterOriginal.getInstance()) {
            //设置Lut滤镜;
            request.setExtraGPUImageFilter(exportParams.mLutFilter.newGPUImageFilter());
        }
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            //设置风格滤镜;
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            //美颜;
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(FrameworksApplication
                    .getInstance(), exportParams.mBeautyFilterLevel - 1));
        }
        if (exportParams.mNeedWatermark) {
            //设置通用滤镜水印层;
            request.setExtraGPUImageFilter(WatermarkUtils.getWatermarkFilter(WatermarkUtils
                    .getWatermarkRect(exportParams.mWidth, exportParams.mHeight, 0, 0)));
        }
        return request;
    }

    /**
     * Photo and template types use the legacy engine (false); bullet time, fix frame, capture pano
     * video and thumbnails use the newer engines (true).
     */
    private boolean useExport2(ExportParams.ExportType exportType) {
        switch (exportType) {
            case UNPANO:
                //原始照片导出;
                return false;
            case PANO_PHOTO:
                //全景照片导出;
                return false;
            case TEMPLATE_ANIMATION:
                //模板导出
                return false;
            case BULLET_TIME:
                //子弹时间视频转换;
                return true;
            case FIX_FRAME:
                //定格帧转换为视频;
                return true;
            case CAPTURE_PANO_VIDEO:
                //防抖全景视频导出;
                return true;
            case VIDEO_THUMB:
                //视频转换成特效缩略图;
                return true;
            // An unknown type returns false, so startExport sends it to the legacy switch, where
            // it is logged again and no task is started.
            default:
                sLogger.e("unknown export type!");
                return false;
        }
    }
}
