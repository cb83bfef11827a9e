/*
 * Streams to a user-entered RTMP address with no server handshake: checkAvailable checks the saved
 * URL, and startLive copies it into mUrl and moves straight to pushing. Stopping, pausing and the
 * result dialog need no work here.
 */
package com.melsatra.insta360one2.live.platform;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.RtmpLiveInfo;

public class RtmpPlatform extends LivePlatform<RtmpLiveInfo> {

    public RtmpPlatform(Context context, CaptureActivity.CaptureMode captureMode) {
        super(context, (RtmpLiveInfo) LiveManager.getLiveInfo(captureMode, LiveManager.PLATFORM_RTMP), captureMode);
    }

    @Override
    public String getName() {
        return "RTMP";
    }

    @Override
    public LiveAvailableStatus checkAvailable() {
        if (!TextUtils.isEmpty(mLiveInfo.url) && mLiveInfo.url.matches("^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+")) {
            return LiveAvailableStatus.AVAILABLE;
        } else {
            return LiveAvailableStatus.IN_AVAILABLE;
        }
    }

    @Override
    public void startLive() {
        mUrl = mLiveInfo.url;
        // No room has to be created first, so the state goes directly to pushing and the listener
        // is told at once.
        mStatus = LivePlatformStatus.STATE_PUSHING;
        mLiveListener.onStatusChanged();
    }

    @Override
    void showLiveParamsDialog(long recordTime) {

    }

    @Override
    public void stopLive(boolean failed, long recordTime) {
        //do nothing
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
