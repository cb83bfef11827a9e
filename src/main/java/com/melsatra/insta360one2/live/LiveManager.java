/*
 * Keeps one LivePlatform for a capture mode and forwards each live-stream call to it, so callers
 * use one API whatever the service. The platform id is read from shared preferences under a key
 * built from the capture mode name, with Facebook as the default, and switchPlatform builds the
 * matching platform object. Per-platform LiveInfo is also stored as JSON in shared preferences,
 * with getLiveInfo and setLiveInfo as the read and write pair. The instance methods rely on
 * livePlatform having been set by switchPlatform, which the constructor calls.
 */
package com.melsatra.insta360one2.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.live.liveinfo.FbLiveInfo;
import com.melsatra.insta360one2.live.liveinfo.LiveInfo;
import com.melsatra.insta360one2.live.liveinfo.RtmpLiveInfo;
import com.melsatra.insta360one2.live.liveinfo.WbLiveInfo;
import com.melsatra.insta360one2.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360one2.live.platform.FacebookPlatform;
import com.melsatra.insta360one2.live.platform.LivePlatform;
import com.melsatra.insta360one2.live.platform.RtmpPlatform;
import com.melsatra.insta360one2.live.platform.WbPlatform;
import com.melsatra.insta360one2.live.platform.YoutubePlatform;

public class LiveManager {

    /**
     * Platform ids stored in preferences and appended to each LiveInfo key; Facebook is the
     * default when none is stored.
     */
    public final static int PLATFORM_FACEBOOK = 0;
    public final static int PLATFORM_YOUTUBE = 1;
    public final static int PLATFORM_WEIBO = 2;
    public final static int PLATFORM_RTMP = 3;

    /**
     * Set only by switchPlatform; the instance methods below delegate to it.
     */
    private LivePlatform livePlatform;
    private Context mContext;
    public LiveManager(Context context, CaptureActivity.CaptureMode captureMode) {
        this.mContext=context;
        switchPlatform(captureMode);
    }

    /**
     * Creates a new platform object for the stored id on each call; an id outside 0 to 3 matches
     * no case and leaves livePlatform as it was, which is null right after construction.
     */
    public void switchPlatform(CaptureActivity.CaptureMode captureMode){
        switch (getPlatform(captureMode)) {
            case PLATFORM_FACEBOOK:
                livePlatform = new FacebookPlatform(mContext, captureMode);
                break;
            case PLATFORM_YOUTUBE:
                livePlatform = new YoutubePlatform(mContext, captureMode);
                break;
                case PLATFORM_WEIBO:
                    livePlatform = new WbPlatform(mContext, captureMode);
                    break;
            case PLATFORM_RTMP:
                livePlatform = new RtmpPlatform(mContext, captureMode);
                break;
        }
    }
    public LivePlatform.LiveAvailableStatus checkLive(){
        return livePlatform.checkAvailable();
    }

    /**
     * The listener is attached first so that it is in place when startLive runs.
     */
    public void startLive(LiveListener liveListener){
        livePlatform.setLiveListener(liveListener);
        livePlatform.startLive();
    }

    public void stopLive(boolean force, long delay) {
        livePlatform.stopLive(force, delay);
    }

    public void setLiveStatus(LivePlatform.LivePlatformStatus status){
        livePlatform.setStatus(status);
    }

    public String getRtmpUrl(){
        return livePlatform.getRtmpUtl();
    }

    public String getMsg(){
        return livePlatform.getMsg();
    }

    public LivePlatform.LiveError getError() {
        return livePlatform.getError();
    }

  public String getPlayUrl(){
       return livePlatform.getPlayUrl();
  }

    /**
     * Passes activity results through to the active platform unchanged.
     */
    public void onResult(int requestCode, int resultCode, Intent data){
        livePlatform.onResult(requestCode, resultCode, data);
    }

    public LivePlatform.LivePlatformStatus getLiveStatus(){
        return livePlatform.getStatus();
    }

    public void pause() {
        livePlatform.pause();
    }

    public void resume() {
        livePlatform.resume();
    }

    public boolean isProgressing() {
        return livePlatform.isProgressing();
    }

    /**
     * The key is the mode name plus "CURRENT_LIVE_PLATFORM", so a mode named LIVE gives
     * "LIVECURRENT_LIVE_PLATFORM"; with nothing stored the result is PLATFORM_FACEBOOK.
     */
    public static int getPlatform(CaptureActivity.CaptureMode captureMode) {
        return SharedPreferenceUtils.getInt(captureMode.name()+"CURRENT_LIVE_PLATFORM", PLATFORM_FACEBOOK);
    }

    /**
     * Stores the choice only; a LiveManager already built keeps its platform until switchPlatform
     * is called again.
     */
    public static void setPlatform(CaptureActivity.CaptureMode captureMode, int platform) {
        SharedPreferenceUtils.setInt(captureMode.name()+"CURRENT_LIVE_PLATFORM", platform);
    }

    /**
     * The key is the mode name followed by the platform id, so LIVE and 1 give "LIVE1"; a missing
     * or empty value, or an id outside 0 to 3, yields null.
     */
    public static LiveInfo getLiveInfo(CaptureActivity.CaptureMode captureMode, int platform) {
        LiveInfo liveInfo = null;
        String liveInfoJson = SharedPreferenceUtils.getString(captureMode.name()+"" + platform, "");
        if (!TextUtils.isEmpty(liveInfoJson)) {
            switch (platform) {
                case PLATFORM_FACEBOOK:
                    liveInfo = new FbLiveInfo(liveInfoJson);
                    break;
                case PLATFORM_YOUTUBE:
                    liveInfo = new YtLiveInfo(liveInfoJson);
                    break;
                case PLATFORM_WEIBO:
                    liveInfo = new WbLiveInfo(liveInfoJson);
                    break;
                case PLATFORM_RTMP:
                    liveInfo = new RtmpLiveInfo(liveInfoJson);
            }
        }
        return liveInfo;
    }

    /**
     * Writes under the same key that getLiveInfo reads; a null LiveInfo stores an empty string,
     * which getLiveInfo reads back as null.
     */
    public static void setLiveInfo(CaptureActivity.CaptureMode captureMode, int platform, LiveInfo liveInfo) {
        if (liveInfo == null) {
            SharedPreferenceUtils.setString(captureMode.name()+platform, "");
        }
        else {
            SharedPreferenceUtils.setString(captureMode.name()+platform, liveInfo.toJson().toString());
        }
    }
}
