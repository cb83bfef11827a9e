// Stand-in for the maker's native previewer (com.melsatra.arvpreviewer.INSPreviewer). No video is
// decoded: it keeps the clock of its media items (each item's source range, the whole file when
// the range is -1), runs it while playing, and reports prepared, playing, paused, seek and
// completion through its callback on its own thread. A missing local file is an error.
package com.melsatra.arvpreviewer;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

import java.io.File;

public class INSPreviewer {

    public static class MediaItem {
        public enum Align {
            Video, Audio
        }

        public String fileUrl;
        public long startTime;
        public long endTime;
        public Align align;
    }

    public static class FrameInfo {
        public long rawPts;
    }

    public interface Callback {
        void onNewItem(int idx);

        void onSeekComplete(long timestamp);

        void onSeekIgnored(long timestamp);

        void onPaused();

        void onPlaying();

        void onPrepared();

        void onCompletion();

        void onError(int error);
    }

    private HandlerThread mThread;
    private Handler mHandler;
    private Callback mCallback;
    private MediaItem[] mItems;
    private long mDuration;
    private long mPosition;
    private long mStartedAt;
    private boolean mPlaying;
    private double mSpeed = 1;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mPlaying && getCurrentPosition() >= mDuration) {
                mPosition = mDuration;
                mPlaying = false;
                if (mCallback != null) {
                    mCallback.onCompletion();
                }
            }
        }
    };

    public void init() {
        mThread = new HandlerThread("INSPreviewer");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void addCallback(Callback callback) {
        mCallback = callback;
    }

    public void setBGM(INSBGMControler bgm) {
    }

    public void setMediaItems(MediaItem[] items) {
        mItems = items;
    }

    public void setEnableHwaccel(boolean enable) {
    }

    public void setGlTarget(GlTarget target) {
    }

    public void setSurface(Surface surface) {
    }

    public void prepare() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long duration = 0;
                for (MediaItem item : mItems) {
                    if (item.fileUrl == null || (!item.fileUrl.contains("://") && !new File(item.fileUrl).isFile())) {
                        if (mCallback != null) {
                            mCallback.onError(-1);
                        }
                        return;
                    }
                    long start = Math.max(0, item.startTime);
                    long end = item.endTime >= 0 ? item.endTime : fileDuration(item.fileUrl);
                    duration += Math.max(0, end - start);
                }
                mDuration = duration;
                mPosition = 0;
                if (mCallback != null) {
                    mCallback.onPrepared();
                }
            }
        });
    }

    private static long fileDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized long getCurrentPosition() {
        long position = mPosition + (mPlaying ? Math.round((SystemClock.uptimeMillis() - mStartedAt) * mSpeed) : 0);
        return Math.min(position, mDuration);
    }

    public long getDuration() {
        return mDuration;
    }

    public void getFrameInfo(FrameInfo info) {
        info.rawPts = getCurrentPosition();
    }

    public synchronized void start() {
        if (mPosition >= mDuration) {
            mPosition = 0;
        }
        play();
    }

    public synchronized void resume() {
        play();
    }

    private void play() {
        mStartedAt = SystemClock.uptimeMillis();
        mPlaying = true;
        mHandler.removeCallbacks(mCompletion);
        mHandler.postDelayed(mCompletion, Math.max(0, Math.round((mDuration - mPosition) / mSpeed)));
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onPlaying();
                    }
                }
            });
        }
    }

    public synchronized void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletion);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onPaused();
                }
            }
        });
    }

    public synchronized void stop() {
        mPlaying = false;
        mPosition = 0;
        if (mHandler != null) {
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public synchronized void seekTo(final int ms) {
        mPosition = Math.max(0, Math.min(ms, mDuration));
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onSeekComplete(ms);
                }
            }
        });
    }

    public synchronized void setPlaybackSpeed(double speed) {
        if (speed > 0) {
            mPosition = getCurrentPosition();
            mStartedAt = SystemClock.uptimeMillis();
            mSpeed = speed;
        }
    }

    public synchronized void release() {
        mPlaying = false;
        if (mThread != null) {
            mHandler.removeCallbacksAndMessages(null);
            mThread.quitSafely();
            mThread = null;
        }
    }
}
