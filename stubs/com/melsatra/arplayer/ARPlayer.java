// Stand-in for the maker's native media player (com.melsatra.arplayer.ARPlayer). No video is
// decoded: the player keeps the media clock of the source (its duration from the file's or http
// video's media metadata or extra data, none for a stream), runs it while started, reports
// prepared, seek, position and completion like the real player on the given looper, and reports a
// missing local file as an error.
package com.melsatra.arplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.melsatra.extradata.ARObject;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class ARPlayer {

    public interface OnPreparedListener {
        void onPrepared(ARPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(ARPlayer player);
    }

    public interface OnErrorListener {
        void onError(ARPlayer player, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(ARPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(ARPlayer player, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(ARPlayer player, int percent);
    }

    public interface OnRenderingFpsUpdateListener {
        void onRenderingFpsUpdate(ARPlayer player, int fps);
    }

    public interface OnRendererFpsReportListener {
        void onRendererFpsReport(ARPlayer player, double fps);
    }

    /** MediaPlayer's codes: unknown error, and an I/O failure. */
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private final Handler mHandler;
    /**
     * Options are only stored in this stub: nothing reads them, so they change no behaviour here.
     */
    private final Map<String, Object> mOptions = new HashMap<>();
    private String mPath;
    private boolean mStream;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mDuration;
    private long mPosition;
    private long mStartedAt;
    private boolean mMute;
    private Surface mSurface;
    private GlTarget mGlTarget;

    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnErrorListener mErrorListener;
    private OnSeekCompleteListener mSeekCompleteListener;
    private OnInfoListener mInfoListener;
    private OnBufferingUpdateListener mBufferingUpdateListener;
    private OnRenderingFpsUpdateListener mRenderingFpsUpdateListener;
    private OnRendererFpsReportListener mRendererFpsReportListener;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mPlaying && !mStream && mDuration > 0 && getCurrentPosition() >= mDuration) {
                mPosition = mDuration;
                mPlaying = false;
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(ARPlayer.this);
                }
            }
        }
    };

    public ARPlayer(Context context, Looper looper) {
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setOption(String key, boolean value) {
        mOptions.put(key, value);
    }

    public void setOption(String key, int value) {
        mOptions.put(key, value);
    }

    public void setOption(String key, long value) {
        mOptions.put(key, value);
    }

    public void setOption(String key, double value) {
        mOptions.put(key, value);
    }

    public void setDataSource(String path) throws IOException {
        String lower = path.toLowerCase();
        mStream = lower.startsWith("rtmp://") || lower.startsWith("rtsp://") || lower.startsWith("usb://");
        mPath = lower.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri.toString());
    }

    public void setDataSource(FileDescriptor fd) throws IOException {
        setDataSource(fd, 0, Long.MAX_VALUE);
    }

    /**
     * A descriptor source leaves no path, so prepareAsync reports no error and sets the duration
     * to 0, and the clock then runs with no end and no completion.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        if (fd == null || !fd.valid()) {
            throw new IOException("invalid file descriptor");
        }
        mStream = false;
        mPath = null;
    }

    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPath != null && !mStream && !isHttp(mPath) && !new File(mPath).isFile()) {
                    if (mErrorListener != null) {
                        mErrorListener.onError(ARPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                    return;
                }
                mDuration = mStream || mPath == null ? 0 : readDuration(mPath);
                mPosition = 0;
                mPrepared = true;
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(ARPlayer.this);
                }
            }
        });
    }

    private static long readDuration(String path) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isHttp(path)) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (duration <= 0) {
            duration = ARObject.create(path).getTotalTime() * 1000;
        }
        return duration;
    }

    private static boolean isHttp(String path) {
        return path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://");
    }

    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (!mStream && mDuration > 0 && mPosition >= mDuration) {
            mPosition = 0;
        }
        mStartedAt = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleCompletion();
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public void stop() {
        pause();
        mPosition = 0;
    }

    public void seekTo(int ms) {
        mPosition = Math.max(0, mDuration > 0 ? Math.min(ms, mDuration) : ms);
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSeekCompleteListener != null) {
                    mSeekCompleteListener.onSeekComplete(ARPlayer.this);
                }
            }
        });
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mPlaying && !mStream && mDuration > 0) {
            mHandler.postDelayed(mCompletion, Math.max(0, mDuration - getCurrentPosition()));
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int getCurrentPosition() {
        long position = mPosition + (mPlaying ? SystemClock.uptimeMillis() - mStartedAt : 0);
        if (!mStream && mDuration > 0) {
            position = Math.min(position, mDuration);
        }
        return (int) position;
    }

    public long getDuration() {
        return mDuration;
    }

    public boolean canPause() {
        return mPrepared;
    }

    public boolean canSeekBackward() {
        return mPrepared && !mStream;
    }

    /**
     * The gyro sample of the current frame; none is decoded here, so it is empty.
     */
    public ByteBuffer getGyro() {
        return ByteBuffer.allocate(0);
    }

    public Bundle getMetadata() {
        Bundle bundle = new Bundle();
        bundle.putLong("duration", mDuration);
        return bundle;
    }

    /**
     * Writes the current frame's time ("originalPts", microseconds) into out.
     */
    public boolean getMediaInfo(Bundle out) {
        out.putLong("originalPts", getCurrentPosition() * 1000L);
        return true;
    }

    /**
     * Muting is only remembered in this stub, which plays no audio.
     */
    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setGlTarget(GlTarget target) {
        mGlTarget = target;
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
        mPrepared = false;
        mSurface = null;
        mGlTarget = null;
    }

    public void setOnPreparedListener(OnPreparedListener l) { mPreparedListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { mCompletionListener = l; }
    public void setOnErrorListener(OnErrorListener l) { mErrorListener = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { mSeekCompleteListener = l; }
    /**
     * This info listener and the buffering and fps listeners below are stored but never called in
     * this stub.
     */
    public void setOnInfoListener(OnInfoListener l) { mInfoListener = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { mBufferingUpdateListener = l; }
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener l) { mRenderingFpsUpdateListener = l; }
    public void setOnRendererFpsReportListener(OnRendererFpsReportListener l) { mRendererFpsReportListener = l; }
}
