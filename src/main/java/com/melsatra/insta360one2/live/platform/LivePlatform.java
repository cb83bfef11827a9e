/*
 * Base for each streaming platform. It holds the shared state that subclasses update as a live
 * session moves through its statuses and that callers read back after a listener callback.
 * Subclasses set mUrl, mStatus, mMsg and mLiveError, then call onStatusChanged; callers read them
 * with getRtmpUtl, getStatus, getMsg and getError. The URL and error getters consume their values,
 * so each is seen only once per change.
 */
package com.melsatra.insta360one2.live.platform;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.live.LiveListener;
import com.melsatra.insta360one2.live.liveinfo.LiveInfo;

public abstract class LivePlatform<T extends LiveInfo> {
    private static final Logger sLogger = Logger.getLogger(LivePlatform.class);

    public enum LiveAvailableStatus {
        AVAILABLE,
        IN_AVAILABLE,
        ERROR,
    }

    public enum LivePlatformStatus {
        STATUS_INIT,
        STATE_PREPARING,
        STATE_PUSHING,
        STATE_LIVING,
        STATUS_PAUSE,
        STATE_STOPPING,
    }

    /**
     * Among the predefined constants, non-negative codes mark successes and negative ones
     * failures; platforms also build errors carrying server error codes.
     */
    public static class LiveError {
        public String name;
        public int code;

        LiveError(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }

    public static final LiveError OK = new LiveError("OK", 0);

    public static final LiveError LIVE_SUCCESS_FOR_YOUTUBE = new LiveError("LIVE_SUCCESS_FOR_YOUTUBE", 1);

    public static final LiveError PAUSE_SUCCESS = new LiveError("PAUSE_SUCCESS", 2);

    public static final LiveError RESUME_SUCCESS = new LiveError("RESUME_SUCCESS", 3);

    public static final LiveError NET_WORK_ERROR = new LiveError("NETWORK_ERROR", -1000);

    public static final LiveError PAUSE_ERROR = new LiveError("PAUSE_ERROR", -1999);

    public static final LiveError RESUME_ERROR = new LiveError("RESUME_ERROR", -1998);

    public static final LiveError CREATE_STREAM_FAIL = new LiveError("CREATE_STREAM_FAIL", -1997);

    public static final LiveError BIND_STREAM_FAIL = new LiveError("BIND_STREAM_FAIL", -1996);

    protected Context mContext;

    protected T mLiveInfo;

    protected LiveListener mLiveListener;

    protected String mMsg;

    protected LiveError mLiveError;

    protected LivePlatformStatus mStatus;

    protected CaptureActivity.CaptureMode mCaptureMode;

    protected String mUrl;

    /**
     * Every platform starts at STATUS_INIT with no error, an empty message and no URL; the
     * listener is attached later through setLiveListener.
     */
    public LivePlatform(Context context, T liveInfo, CaptureActivity.CaptureMode mode) {
        mContext = context;
        mLiveInfo = liveInfo;
        mCaptureMode = mode;
        mStatus = LivePlatformStatus.STATUS_INIT;
        mLiveError = OK;
        mMsg = "";
        mUrl = null;
    }

    public void setLiveListener(LiveListener listener) {
        mLiveListener = listener;
    }

    /**
     * Returns the pending push URL once and clears it, so a second call returns null until a
     * platform sets a new one.
     */
    public String getRtmpUtl() {
        String url = mUrl;
        mUrl = null;
        return url;
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * Hands out the last error and resets to OK, so repeated polling after one failure reports it
     * only once.
     */
    public LiveError getError() {
        LiveError error = mLiveError;
        mLiveError = OK;
        return error;
    }

    public T getLiveInfo() {
        return mLiveInfo;
    }

    public void setStatus(LivePlatformStatus status) {
        mStatus = status;
        // Only the switch to STATE_LIVING clears the message and notifies, which needs a listener
        // to be set; other statuses are stored without notice.
        if (mStatus == LivePlatformStatus.STATE_LIVING) {
            mMsg = "";
            mLiveListener.onStatusChanged();
        }
    }

    public LivePlatformStatus getStatus() {
        return mStatus;
    }

    abstract String getName();

    public boolean isProgressing() {
       return false;
    }

    public abstract LiveAvailableStatus checkAvailable();

    /**
     * input the last live record
     * @param time
     */
    abstract void showLiveParamsDialog(long time);

    public abstract void pause();

    public abstract void resume();

    public abstract void onResult(int requestCode, int resultCode, Intent data);

    public abstract void startLive();

    /***
     *
     * @param finished 是否结束直播了
     * @param lastRecord 相当于是总的时长，如果结束直播了，就是说总时长可以拿来作为分享使用
     */
    public abstract void stopLive(boolean finished, long lastRecord);

    public abstract String getPlayUrl();

}
