// Stand-in for the maker's native media previewer (com.melsatra.arvmedia.previewer). No video is
// decoded: it keeps the clock of the edited timeline (the media items one after another, each
// speed section lasting its source length divided by its speed), runs it while started, converts
// between media and source time, and reports prepared, seek and completion on its own thread.
package com.melsatra.arvmedia.previewer;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.melsatra.arvmedia.MediaItem;
import com.melsatra.arvmedia.MediaSpeedSection;
import com.melsatra.extradata.ARObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPreviewer {

    public interface Callback {
        void onPrepared(int result);

        void onSeekComplete(long mediaTimeMs);

        void onCompletion();

        void onError(int errorInfo);
    }

    /** The first file of the sources is missing. */
    public static final int ERROR_SOURCE = -1;
    /** The time a real decoder takes to open a file, before onPrepared. */
    private static final long PREPARE_DELAY_MS = 100;

    /**
     * One stretch of the timeline: source time [srcStart, srcEnd) played at speed, starting at
     * media time mediaStart.
     */
    private static class Segment {
        long srcStart, srcEnd, mediaStart;
        double speed;

        long mediaLength() {
            return Math.round((srcEnd - srcStart) / speed);
        }
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    private final List<Segment> mSegments = new ArrayList<>();
    private HandlerThread mThread;
    private Handler mHandler;
    private MediaItem[] mItems;
    private long mDuration;
    private long mPosition;
    private long mStartedAt;
    private boolean mPlaying;
    private double mPlaySpeed = 1;
    private float mVolume = 1;
    private VideoTexture mVideoTexture;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mPlaying && getPosition() >= mDuration) {
                mPosition = mDuration;
                mPlaying = false;
                for (Callback callback : callbacks()) {
                    callback.onCompletion();
                }
            }
        }
    };

    public MediaPreviewer() {
        mThread = new HandlerThread("MediaPreviewer");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public synchronized void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    private synchronized List<Callback> callbacks() {
        return new ArrayList<>(mCallbacks);
    }

    /**
     * The native previewer makes its own GL context here; the channels say which lens images
     * it leaves out.
     */
    public void initGLContext(boolean disableLeftChannel, boolean disableRightChannel) {
    }

    public void setDataSource(MediaItem[] items, MediaItem[] musicItems, float bgmWeight, boolean needAudio) {
        mItems = items;
    }

    public void prepare() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int result = buildTimeline();
                for (Callback callback : callbacks()) {
                    if (result == 0) {
                        callback.onPrepared(0);
                    } else {
                        callback.onError(result);
                    }
                }
            }
        }, PREPARE_DELAY_MS);
    }

    private synchronized int buildTimeline() {
        mSegments.clear();
        long media = 0;
        if (mItems == null || mItems.length == 0) {
            return ERROR_SOURCE;
        }
        for (MediaItem item : mItems) {
            String path = item.fileUrl == null || item.fileUrl.length == 0 ? null : item.fileUrl[0];
            if (path == null || (!path.contains("://") && !new File(path).isFile())) {
                return ERROR_SOURCE;
            }
            long end = item.endTime;
            long fileDuration = readDuration(path);
            if (fileDuration > 0) {
                end = Math.min(end, fileDuration);
            }
            long at = item.startTime;
            if (item.speedSections != null) {
                for (MediaSpeedSection section : item.speedSections) {
                    long s = Math.max(at, section.startTime);
                    long e = Math.min(end, section.endTime);
                    if (s > at) {
                        media = add(at, s, 1, media);
                    }
                    if (e > s) {
                        media = add(s, e, section.speed > 0 ? section.speed : 1, media);
                        at = e;
                    }
                }
            }
            if (end > at) {
                media = add(at, end, 1, media);
            }
        }
        mDuration = media;
        mPosition = 0;
        return 0;
    }

    private long add(long srcStart, long srcEnd, double speed, long mediaStart) {
        Segment segment = new Segment();
        segment.srcStart = srcStart;
        segment.srcEnd = srcEnd;
        segment.speed = speed;
        segment.mediaStart = mediaStart;
        mSegments.add(segment);
        return mediaStart + segment.mediaLength();
    }

    private static long readDuration(String path) {
        if (path.contains("://")) {
            return 0;
        }
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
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

    public synchronized long convertMediaTimeToSrcTime(long mediaTime) {
        for (Segment segment : mSegments) {
            if (mediaTime < segment.mediaStart + segment.mediaLength()) {
                return segment.srcStart + Math.round(Math.max(0, mediaTime - segment.mediaStart) * segment.speed);
            }
        }
        return mSegments.isEmpty() ? mediaTime : mSegments.get(mSegments.size() - 1).srcEnd;
    }

    public synchronized long convertSrcTimeToMediaTime(long srcTime) {
        for (Segment segment : mSegments) {
            if (srcTime < segment.srcEnd) {
                return segment.mediaStart + Math.round(Math.max(0, srcTime - segment.srcStart) / segment.speed);
            }
        }
        return mDuration;
    }

    private synchronized long getPosition() {
        long position = mPosition;
        if (mPlaying) {
            position += Math.round((SystemClock.uptimeMillis() - mStartedAt) * mPlaySpeed);
        }
        return Math.min(position, mDuration);
    }

    public PlayPosition getCurrentPosition() {
        long media = getPosition();
        return new PlayPosition(media, convertMediaTimeToSrcTime(media));
    }

    public long getDuration() {
        return mDuration;
    }

    public synchronized void start() {
        if (mPlaying) {
            return;
        }
        if (mPosition >= mDuration) {
            mPosition = 0;
        }
        mStartedAt = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleCompletion();
    }

    public synchronized void pause() {
        if (mPlaying) {
            mPosition = getPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public synchronized void stop() {
        pause();
        mPosition = 0;
    }

    public synchronized void seekTo(int mediaTimeMs) {
        mPosition = Math.max(0, Math.min(mediaTimeMs, mDuration));
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        final long position = mPosition;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks()) {
                    callback.onSeekComplete(position);
                }
            }
        });
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mPlaying) {
            mHandler.postDelayed(mCompletion, Math.max(0, Math.round((mDuration - getPosition()) / mPlaySpeed)));
        }
    }

    public synchronized void setPlaySpeed(double speed) {
        if (speed <= 0) {
            return;
        }
        mPosition = getPosition();
        mStartedAt = SystemClock.uptimeMillis();
        mPlaySpeed = speed;
        scheduleCompletion();
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVideoTexture(VideoTexture videoTexture) {
        mVideoTexture = videoTexture;
    }

    public synchronized void release() {
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
        mThread.quitSafely();
        mCallbacks.clear();
        mVideoTexture = null;
    }
}
