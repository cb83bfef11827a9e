/*
 * Queues thumbnail exports per IWork and runs them one at a time through One2ExportManager.
 * startExportThumbnail builds ExportParams, stores them with the caller's callback in an
 * insertion-ordered map, and calls tryExport, which starts the oldest task unless one is already
 * running. When the manager reports success, error or cancel for that task's event id, the task is
 * removed, the callback is told, and tryExport moves on to the next task. stopExportThumbnail
 * drops a task and asks the manager to stop it.
 */
package com.melsatra.insta360one2.export;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360one2.app.One2Application;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.rajawali3d.math.Matrix4;

public class ThumbnailGenerator {

    /**
     * Used in the identical key only for VR360 works, but fov and distance go into every
     * thumbnail's ExportParams.
     */
    private static final String ALBUM_360_THUMBNAIL_TYPE_MAGICBALL = "magicBall";
    private static final double ALBUM_360_THUMBNAIL_CIRCLE_FOV = 100.0;
    private static final double ALBUM_360_THUMBNAIL_CIRCLE_DISTANCE = 1044.0;

    private static ThumbnailGenerator sInstance;

    private static Logger sLogger = Logger.getLogger(ThumbnailGenerator.class);

    /**
     * Set in doExport and cleared only in onExportResult; while it is true, tryExport starts
     * nothing.
     */
    private boolean mIsExporting = false;

    /**
     * LinkedHashMap keeps insertion order, so tryExport takes the oldest task. A task stays here
     * while it runs, which lets duplicates be rejected and stopExportThumbnail find it. The map
     * also serves as the lock object.
     */
    private final LinkedHashMap<IWork, ThumbnailGeneratorParams> mTaskMap = new LinkedHashMap<>();

    public static ThumbnailGenerator getInstance() {
        if (sInstance == null) {
            sInstance = new ThumbnailGenerator();
        }
        return sInstance;
    }

    public interface IGenerateThumbnailCallback {

        void generateThumbnailSuccess(String[] sourcePaths, String targetPath);

        void generateThumbnailError(String[] sourcePaths, String targetPath, int errCode);

        void generateThumbnailCancel(String[] sourcePaths, String targetPath);

    }

    private static class ThumbnailGeneratorParams {

        int mEventId;
        ExportParams mExportParams;
        IGenerateThumbnailCallback mGenerateThumbnailCallback;

        private ThumbnailGeneratorParams(ExportParams exportParams, IGenerateThumbnailCallback generateThumbnailCallback) {
            // Fixed when the task is created; used to start the export, to stop it, and to match
            // listener reports to this task.
            mEventId = One2Application.getInstance().getEventId();
            mExportParams = exportParams;
            mGenerateThumbnailCallback = generateThumbnailCallback;
        }

        @Override
        public String toString() {
            return "ThumbnailGeneratorParams{" +
                    "mExportParams=" + mExportParams +
                    ", mGenerateThumbnailCallback=" + mGenerateThumbnailCallback +
                    '}';
        }

    }

    /**
     * 获取缩略图的唯一标识
     */
    public String getThumbnailIdenticalKey(IWork work) {

        double fov = 0;
        double distance = 0;
        String thumbnailType = "";
        if (work.isVR360()) {
            fov = ALBUM_360_THUMBNAIL_CIRCLE_FOV;
            distance = ALBUM_360_THUMBNAIL_CIRCLE_DISTANCE;
            thumbnailType = ALBUM_360_THUMBNAIL_TYPE_MAGICBALL;
        }

        // Doubles concatenate in Java's decimal form. Key k gives k0.00.0 for a flat work and
        // k100.01044.0magicBall for a VR360 work, and that string is then MD5-hashed.
        String identicalKey = work.getIdenticalKey() + fov + distance + thumbnailType;
        return MD5Util.getMD5String(identicalKey);

    }

    /**
     * 开始生成缩略图
     */
    public void startExportThumbnail(IWork work, String targetPath, IGenerateThumbnailCallback generateThumbnailCallback) {

        if (work == null) {
            sLogger.e("startExportThumbnail, but work is null!");
            return;
        }

        // A second request for a work already queued or running is dropped and its callback never
        // fires. The first request's callback and target path stay in place.
        if (mTaskMap.containsKey(work)) {
            sLogger.e("startExportThumbnail, but task already exists!");
            return;
        }

        // The params are then built, the task is queued, and tryExport starts it only if nothing
        // else is exporting.
        sLogger.d("startExportThumbnail, work: " + work);

        // 生成导出参数
        ExportParams exportParams = buildExportParams(work, targetPath);
        // 添加到任务列表
        mTaskMap.put(work, new ThumbnailGeneratorParams(exportParams, generateThumbnailCallback));
        // 尝试执行导出操作
        tryExport();

    }

    private ExportParams buildExportParams(IWork work, String mTargetPath) {

        ExportParams exportParams = new ExportParams();

        // Only the first source path is inspected below, so this array needs at least one element.
        exportParams.mSourcePath = work.getUrlsForThumbnail();
        exportParams.mSourceHeight = work.getHeight();
        exportParams.mSourceWidth = work.getWidth();
        exportParams.mTargetPath = mTargetPath;
        exportParams.mOffset = work.getOffsetForPlay();
        exportParams.mHeight = 256;
        exportParams.mWidth = 256;

        // The first path's ending decides the type, ignoring case: a.INSV or b.mp4 becomes
        // VIDEO_THUMB, and c.jpg becomes PANO_PHOTO.
        if (StringUtils.endsWithIgnoreCase(exportParams.mSourcePath[0], "insv") || StringUtils.endsWithIgnoreCase(exportParams.mSourcePath[0], "mp4")) {
            exportParams.mExportType = ExportParams.ExportType.VIDEO_THUMB;
            exportParams.mImageModeType = 4;
            // Video thumbnails always get an identity post matrix, whatever the work's gyro
            // settings.
            exportParams.mPostMatrix = new Matrix4();
            // timelapse不用陀螺仪
            exportParams.mIsNeedGyro = !work.isTimeLapse();
            if (work.useCustomizedRollingShutterParams()) {
                // only apply to insv and mp4
                exportParams.mBiasTimeMs = (int) work.getGyroTimestamp();
                exportParams.mSweepTimeMs = (float) work.getRollingShutterTime();
            }
        } else {
            exportParams.mExportType = ExportParams.ExportType.PANO_PHOTO;
            exportParams.mImageModeType = 103;
            // Photos use the gyro auto matrix when gyro auto is on, other non-video works when
            // anti-shake is on, and identity otherwise.
            if (work.isPhoto()) {
                exportParams.mPostMatrix = work.isGyroAutoEnabled() ? work.getGyroAutoMatrix() : new Matrix4();
            } else {
                exportParams.mPostMatrix = work.isAntiShakeEnabled() ? work.getGyroAutoMatrix() : new Matrix4();
            }
        }

        exportParams.mPreMatrix = work.getEulerMatrix();

        // Same constants as in the identical key, but applied to every work, not only VR360 ones.
        exportParams.mFov = ALBUM_360_THUMBNAIL_CIRCLE_FOV;
        exportParams.mDistance = ALBUM_360_THUMBNAIL_CIRCLE_DISTANCE;

        exportParams.mLutFilter = work.getLutFilter();
        exportParams.mStyleFilter = work.getStyleFilter();
        exportParams.mBeautyFilterLevel = work.getBeautyFilterLevel();

        exportParams.mQuality = 100;

        exportParams.mSeekPosition = 0.5f;

        exportParams.mOriginDuration = work.getDurationInMs();

        return exportParams;

    }

    /**
     * 停止生成缩略图
     */
    public void stopExportThumbnail(IWork work) {

        sLogger.d("stopExportThumbnail, work: " + work);

        synchronized (mTaskMap) {
            // Works whether the task is waiting or running; the stop request goes out with the
            // task's event id in both cases.
            ThumbnailGeneratorParams params = mTaskMap.get(work);
            // If the task was running, mIsExporting stays true until the listener reports a result
            // for it, and that result then starts the next task.
            if (params != null) {
                // 删除任务
                mTaskMap.remove(work);
                // 停止导出
                One2ExportManager.getInstance().stopExport(params.mEventId);
            }
        }

    }

    /**
     * 尝试执行导出操作
     */
    private void tryExport() {

        sLogger.d("tryExport");

        // Another export is in flight; its result handler calls tryExport again.
        if (mIsExporting) {
            return;
        }

        Map.Entry<IWork, ThumbnailGeneratorParams> entry = null;

        synchronized (mTaskMap) {
            // Peeks at the first entry without removing it. The task leaves the map only in
            // onExportResult or stopExportThumbnail.
            Iterator<Map.Entry<IWork, ThumbnailGeneratorParams>> iterator = mTaskMap.entrySet().iterator();
            if (iterator.hasNext()) {
                entry = iterator.next();
            }
        }

        if (entry == null) {
            sLogger.d("mTaskMap is empty!");
            return;
        }

        // 执行导出
        doExport(entry);

    }

    /**
     * 执行导出
     */
    private void doExport(final Map.Entry<IWork, ThumbnailGeneratorParams> entry) {

        sLogger.d("doExport");

        mIsExporting = true;

        final IWork work = entry.getKey();
        final ThumbnailGeneratorParams thumbnailGeneratorParams = entry.getValue();
        // The anonymous listener captures this entry, work and params, so every result it handles
        // refers to this task.
        One2ExportManager.getInstance().startExport(thumbnailGeneratorParams.mEventId, thumbnailGeneratorParams.mExportParams, new One2ExportManager.ExportListener() {

            // Local state codes for onExportResult, distinct from the 0 used for success.
            private final int CANCEL = -1001;
            private final int ERROR = -1002;

            // Progress and file-size updates are ignored.
            @Override
            public void onProgress(int eventId, int progress) {
            }

            @Override
            public void onComplete(int eventId, String filePath) {
                sLogger.d("export onComplete: " + filePath);
                // Reports for other event ids are ignored, so only this task's own export can
                // finish it.
                if (entry.getValue().mEventId == eventId) {
                    onExportResult(0, -1);
                }
            }

            @Override
            public void onError(int eventId, int errCode, String msg) {
                sLogger.d("export onError: " + errCode + ", errorMsg: " + msg);
                if (entry.getValue().mEventId == eventId) {
                    onExportResult(ERROR, errCode);
                }
            }

            @Override
            public void onCancel(int eventId) {
                sLogger.d("export onCancel");
                if (entry.getValue().mEventId == eventId) {
                    onExportResult(CANCEL, -1);
                }
            }

            @Override
            public void onFileSizeChanged(int eventId, String filePath, long size) {
            }

            private void onExportResult(int state, int errCode) {

                // Cleared before tryExport at the end; otherwise the queue would stop advancing.
                mIsExporting = false;

                synchronized (mTaskMap) {
                    // A no-op if stopExportThumbnail already removed the work.
                    mTaskMap.remove(work);
                }

                // With a null callback the report is skipped, but the queue still advances.
                if (thumbnailGeneratorParams.mGenerateThumbnailCallback != null) {
                    switch (state) {
                        case 0:
                            thumbnailGeneratorParams.mGenerateThumbnailCallback.generateThumbnailSuccess(thumbnailGeneratorParams.mExportParams.mSourcePath, thumbnailGeneratorParams.mExportParams.mTargetPath);
                            break;
                        case ERROR:
                            thumbnailGeneratorParams.mGenerateThumbnailCallback.generateThumbnailError(thumbnailGeneratorParams.mExportParams.mSourcePath, thumbnailGeneratorParams.mExportParams.mTargetPath, errCode);
                            break;
                        case CANCEL:
                            thumbnailGeneratorParams.mGenerateThumbnailCallback.generateThumbnailCancel(thumbnailGeneratorParams.mExportParams.mSourcePath, thumbnailGeneratorParams.mExportParams.mTargetPath);
                            break;
                        default:
                            break;
                    }
                }

                // Starts the next queued task, so each result moves the queue on until the map is
                // empty.
                tryExport();

            }

        });

    }

}
