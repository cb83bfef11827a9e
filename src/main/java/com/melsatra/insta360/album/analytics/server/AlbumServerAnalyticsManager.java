/*
 * Starts album analytics collection in the background at most once at a time, gated by whether
 * this is the first use overall or the first use after a camera was marked as inserted.
 * startCollectData reads camera readiness from Album's dependency, sets the gate flags and runs
 * AlbumServerAnalyticsTask, whose callback clears the collecting flag; setCameraInsertInit re-arms
 * the camera path.
 */
package com.melsatra.insta360.album.analytics.server;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.frameworks.log.Logger;

public class AlbumServerAnalyticsManager {

    private static AlbumServerAnalyticsManager sInstance;
    private Logger sLogger = Logger.getLogger(AlbumServerAnalyticsManager.class);
    private boolean mIsCollecting = false;
    // 是否是第一次使用相册功能
    private boolean mIsInit = true;
    // 相机刚插入相机，是否是第一次使用相册功能
    private boolean mIsCameraInsertInit = false;

    private AlbumServerAnalyticsManager() {
    }

    /**
     * Created lazily on the first call.
     */
    public static AlbumServerAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumServerAnalyticsManager();
        }
        return sInstance;
    }

    /**
     * Runs when idle and either no camera is ready while mIsInit is still true, or a camera is
     * ready while mIsCameraInsertInit is true; each run consumes the matching flag.
     */
    public void startCollectData() {
        if (mIsCollecting) {
            sLogger.d("Album data is collecting!");
            return;
        }
        if (!Album.getInstance().getDependency().isCameraReady() && !mIsInit) {
            sLogger.d("Album data is not the first time!");
            return;
        }
        if (Album.getInstance().getDependency().isCameraReady() && !mIsCameraInsertInit) {
            sLogger.d("Camera is ready, album data is not the first time!");
            return;
        }
        mIsCollecting = true;
        mIsInit = false;
        if (Album.getInstance().getDependency().isCameraReady()) {
            mIsCameraInsertInit = false;
        }
        sLogger.d("album data starts to collect!");
        new AlbumServerAnalyticsTask(errorCode -> {
            sLogger.d("album collect data finish errorCode: " + errorCode);
            mIsCollecting = false;
        }).execute();
    }

    /**
     * Passing true lets the next call with a ready camera collect again.
     */
    public void setCameraInsertInit(boolean cameraInsertInit) {
        mIsCameraInsertInit = cameraInsertInit;
    }
}
