package com.melsatra.insta360one2.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.onecamera.OneCallbacks;

public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {

    // Sends a heart beat every 500 ms while started; a start before the looper is ready takes effect once it is.
    private class HeartBeatHandlerThread extends HandlerThread {
        private final static int MSG_SEND_HEART_BEAT = 111;
        private HeartBeatHandler mHeartBeatHandler;
        private boolean mIsStartHeartBeat = false;

        private HeartBeatHandlerThread(String name) {
            super(name);
        }

        @Override
        protected synchronized void onLooperPrepared() {
            mHeartBeatHandler = new HeartBeatHandler(getLooper());
            // Picks up a start made before the handler existed. The lock shared with start and
            // stop keeps the flag and handler consistent.
            if (mIsStartHeartBeat) {
                sendHeartBeatIfNeed();
                postNextHeartBeat();
            }

            super.onLooperPrepared();
        }

        private synchronized void startHeartBeat() {
            mIsStartHeartBeat = true;
            // The flag stays set, so onLooperPrepared starts the beat once the looper is ready.
            if (mHeartBeatHandler == null) {
                return;
            }

            sendHeartBeatIfNeed();
            postNextHeartBeat();
        }

        private synchronized void stopHeartBeat() {
            // Clearing the flag also stops a message already being handled from posting the next
            // one, because postNextHeartBeat checks it under the same lock.
            mIsStartHeartBeat = false;
            if (mHeartBeatHandler == null) {
                return;
            }

            mHeartBeatHandler.removeMessages(MSG_SEND_HEART_BEAT);
        }

        /**
         * Callers must have created mHeartBeatHandler first. Each beat schedules the next, so the
         * chain ends only when the flag is cleared.
         */
        private synchronized void postNextHeartBeat() {
            if (mIsStartHeartBeat) {
                mHeartBeatHandler.sendEmptyMessageDelayed(MSG_SEND_HEART_BEAT, 500);
            }
        }

        private class HeartBeatHandler extends Handler {
            private HeartBeatHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_HEART_BEAT:
                        // Runs on this thread's looper, not the caller's.
                        sendHeartBeatIfNeed();
                        postNextHeartBeat();
                        break;
                }
            }
        }
    }

    public enum ConnectMethod {
        NONE,
        WIFI_AP,
        WIFI_P2P,
        ADAPTER
    }

    public enum CameraWorkingStatus {
        IDLE,
        STARTING,
        WORKING,
        STOPPING
    }

    public enum CameraWorkingType {
        IDLE,
        CAPTURE,
        HDR_CAPTURE,
        INTERVAL_SHOOTING,
        NORMAL_RECORD,
        TIMELAPSE_RECORD,
        BULLET_TIME,
        HDR_RECORD,
        LIVE
    }

    public enum PreviewStatus {
        CLOSED,
        OPENING,
        OPENED
    }

    public enum CameraStatus {
        ABSENT,
        PLUGIN,
        OPENING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
        CLOSING
    }

}
