/*
 * Draws a scrollable strip of square video thumbnails and fetches missing ones in two stages.
 * onDraw lays tiles from the offset set by updateProgress, and each tile lacking a fresh bitmap
 * goes to renderBitmap. If a JPEG for that source second was already captured, OffscreenRender
 * turns it into a bitmap kept in mBitmapCache. Otherwise ThumbnailCapture writes the JPEG, at once
 * for local files or one per three seconds for others, and its result prompts another draw.
 * Touches become drag and fling distances sent through Callback, which also maps positions to
 * times. init enables drawing and release stops capture and rendering.
 */
package com.melsatra.insta360one2.player.newPlayer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.progressbar.OffscreenRender;
import com.melsatra.insta360.progressbar.ThumbnailCapture;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressThumbnail.Callback.ScrollState;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerProgressThumbnail extends View {

    private static final Logger sLogger = Logger.getLogger(PlayerProgressThumbnail.class);

    /**
     * Side of each square tile in pixels; tile x positions, the cache size and the tiles-per-view
     * count are derived from it.
     */
    static final int DEFAULT_IMAGE_WIDTH = FrameworksSystemUtils.dp2px(48);

    /**
     * Gap in milliseconds between queued captures for non-local files, used by loadThumbCapture
     * and mCaptureRunnable.
     */
    private static final int DEFAULT_CAPTURE_DELAY_TIME = 3000;

    /**
     * Delay in ms before a finished drag returns to ideal; it gives onFling, which runs on the
     * same ACTION_UP, the chance to remove the pending runnable and switch to fling instead.
     */
    private static final int CHANGE_SCROLL_STATE_DELAY = 5;

    @Nullable
    private Callback mCallback;

    private ThumbnailCapture mThumbnailCapture;
    private OffscreenRender mOffscreenRender;
    private GestureDetector mGestureDetector;
    private Paint mPaint;
    private Drawable mEmptyThumbDrawable;

    // input
    private boolean mCanDraw = false;
    /**
     * When false, drawBitmap shows only the placeholder and requests no new renders.
     */
    private boolean mShowThumbnail = true;
    /**
     * Decides the capture path in loadThumbCapture: local files capture at once, others are
     * queued.
     */
    private boolean mIsLocalFile = true;
    private boolean mApplyAntiShake = false;
    /**
     * Timeline length in ms; onDraw stops laying tiles once a tile's start time reaches it.
     */
    private long mDuration;
    private String[] mInputFilePath;
    /**
     * Per-video folder for captured JPEGs, named after the input file name without its extension;
     * each JPEG is named by its source second.
     */
    private String mProgressCacheDir;
    /**
     * Timeline milliseconds covered by one tile; tile keys are a start time divided by this value.
     */
    private float mPeerDuration = 1000f;
    // one side
    int mHeaderWidth;
    int mCurrentPos;
    /**
     * Rendered tiles keyed by time index; LruCache counts each bitmap as one entry by default, so
     * it holds the visible tile count plus three.
     */
    LruCache<Integer, Bitmap> mBitmapCache;
    /**
     * Snapshot taken by updateView(true); its bitmaps are still drawn until a new render for the
     * same key arrives.
     */
    Map<Integer, Bitmap> mExpiredBitmaps;
    // async
    Handler mHandler = new Handler();
    /**
     * Timeline start times of tiles waiting for a delayed capture; onDraw clears it on every
     * frame, so only the latest frame's tiles stay queued.
     */
    private List<Long> mCachedCaptureRequest = Collections.synchronizedList(new ArrayList<>());
    /**
     * Captured JPEG path per source second, filled by the ThumbnailCapture callback and read by
     * renderBitmap.
     */
    private Map<Integer, String> mPicUrlCache = new HashMap<>();

    private ScrollState mCurrentState = ScrollState.ideal;
    /**
     * Source seconds with a capture in flight; blocks duplicate requests and lets onDraw cancel
     * those that scrolled out of range.
     */
    private List<Integer> mCapturingList = Collections.synchronizedList(new ArrayList<>());
    private ValueAnimator mFlingAnimation;
    /**
     * Play time of the previous fling update, so each update scrolls only by the time elapsed
     * since then.
     */
    private long mAnimationTime;

    public PlayerProgressThumbnail(Context context) {
        this(context, null);
    }

    public PlayerProgressThumbnail(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgressThumbnail(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initView();
    }

    /**
     * The first path names the cache folder, e.g. a path ending in clip.mp4 gives folder clip/.
     * Drawing is enabled before the checks, so on invalid input the view still draws while
     * mInputFilePath and mProgressCacheDir keep their earlier values.
     */
    public void init(long duration, float peerDuration, String[] inputFile, boolean isLocalFile, boolean applyAntiShake) {
        mCanDraw = true;
        mDuration = duration;
        mPeerDuration = peerDuration;
        mApplyAntiShake = applyAntiShake;

        if (inputFile == null || inputFile.length < 1) {
            sLogger.e("inputFile is empty");
            return;
        }

        String file = inputFile[0];
        if (TextUtils.isEmpty(file)) {
            sLogger.e("inputFile is empty");
            return;
        }
        mIsLocalFile = isLocalFile;

        String[] fileName = file.split("\\/");
        if (fileName == null || fileName.length == 0) {
            sLogger.e("inputFile is illegal. file = " + file);
            return;
        }
        String videoName = fileName[fileName.length - 1];
        int dotIndex = videoName.lastIndexOf(".");
        // A name without a dot is used whole; a name that is only an extension, such as .mp4,
        // yields an empty uuid and is rejected.
        String uuid = dotIndex < 0 ? videoName : videoName.substring(0, dotIndex);
        if (TextUtils.isEmpty(uuid)) {
            sLogger.e("inputFile is illegal. file = " + file);
            return;
        }

        mInputFilePath = inputFile;
        mProgressCacheDir = FrameworksSystemUtils.getCurrentStoragePath()
                            + One2AppConstants.Constants.DIR_MAIN_CACHE_PROGRESS_THUMBNAIL + uuid + "/";
        File dir = new File(mProgressCacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mCurrentPos = 0;
        invalidate();
    }

    public void updateProgress(int currentPos) {
        mCurrentPos = currentPos;
        invalidate();
    }

    /**
     * With needClearCache the current bitmaps move to mExpiredBitmaps, so tiles keep their old
     * image while drawBitmap requests new renders.
     */
    public void updateView(boolean needClearCache) {
        if (needClearCache) {
            mExpiredBitmaps = mBitmapCache.snapshot();
            mBitmapCache.evictAll();
        }
        invalidate();
    }

    public void hideThumbnail() {
        mShowThumbnail = false;
        invalidate();
    }

    public void showThumbnail() {
        mShowThumbnail = true;
        invalidate();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Queued requests and pending handler work are dropped first so no new capture starts while
     * capture and rendering shut down.
     */
    public void release() {
        mCachedCaptureRequest.clear();
        mThumbnailCapture.cancel();
        mHandler.removeCallbacksAndMessages(null);

        // shut down off the main thread
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Thread(() -> {
                mThumbnailCapture.shutdown();
                mOffscreenRender.cancel();
                mOffscreenRender.shutdown();
            }).start();
        } else {
            mThumbnailCapture.shutdown();
            mOffscreenRender.cancel();
            mOffscreenRender.shutdown();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag ending schedules the return to ideal; if this same up event is a fling, onFling
        // removes that runnable before it runs.
        if (event.getAction() == MotionEvent.ACTION_UP && mCurrentState == ScrollState.drag) {
            mHandler.postDelayed(mChangeScrollStateRunnable, CHANGE_SCROLL_STATE_DELAY);
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void invalidate() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.invalidate();
        } else {
            super.postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCanDraw) {
            return;
        }
        // Left edge of the strip in content pixels. With 144 px tiles, mCurrentPos 1000 and
        // mHeaderWidth 540 give 460, so the first tile starts at x = -(460 % 144) = -28;
        // mCurrentPos 300 gives -240, which puts the first tile at x = 240 with time 0.
        int currentPos = mCurrentPos - mHeaderWidth;
        // The callback is used here without a null check, so setCallback must come before init.
        long currentOffset = mCallback.getTime(currentPos);
        double startTime = currentOffset;
        int startX = -(currentPos % DEFAULT_IMAGE_WIDTH);
        if (currentPos < 0) {
            startX = -currentPos;
            startTime = 0;
        }
        // Drops the previous frame's queued captures; the tiles drawn below queue again whatever
        // is still missing.
        if (!mCachedCaptureRequest.isEmpty()) {
            mCachedCaptureRequest.clear();
        }
        // The loop also ends once the next tile would start at or past the duration, with a 0.001
        // ms tolerance for the summed double.
        while (startX < (mHeaderWidth * 2)) {
            drawBitmap(canvas, startTime, startX);
            startTime += mPeerDuration;
            startX += DEFAULT_IMAGE_WIDTH;
            if (startTime - mDuration >= -0.001) {
                break;
            }
        }

        // Source seconds covered by the visible tiles plus one; e.g. offset 5000 ms, mPeerDuration
        // 1000 and 7 tiles per view reach 13000 ms. An upper bound that maps to 0 falls back to
        // the whole duration.
        int srcMinSecond = (int) (mCallback.getSrcTime(currentOffset) / 1000);
        int srcMaxSecond = (int) (mCallback.getSrcTime((long) (currentOffset + mPeerDuration * (mHeaderWidth * 2 / DEFAULT_IMAGE_WIDTH + 1))) / 1000);
        if (srcMaxSecond == 0 && srcMaxSecond <= srcMinSecond) {
            srcMaxSecond = (int) (mDuration / 1000L);
        }

        // Captures more than one second outside that range are cancelled and forgotten. The loop
        // holds the list lock because iterating a synchronized list needs it while callbacks
        // remove entries.
        List<Integer> cancelList = new ArrayList<>();
        synchronized (mCapturingList) {
            for (Integer second : mCapturingList) {
                if (second < (srcMinSecond - 1) || second > (srcMaxSecond + 1)) {
                    cancelList.add(second);
                    mThumbnailCapture.cancel(second * 1000);
                }
            }
            if (!cancelList.isEmpty()) {
                mCapturingList.removeAll(cancelList);
            }
        }
    }

    private void initView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mPaint = new Paint();
        mEmptyThumbDrawable = getResources().getDrawable(R.drawable.ic_player_new_progress_bar_none_preview);
        // The strip width comes from the shorter screen side, not from the view's measured size.
        mHeaderWidth = Math.min(dm.widthPixels, dm.heightPixels) / 2;
        mBitmapCache = new LruCache<>(mHeaderWidth * 2 / DEFAULT_IMAGE_WIDTH + 3);
        mThumbnailCapture = new ThumbnailCapture(getContext(), ThumbnailCapture.CAPTURE_TYPE_ARVMEDIA);
        mOffscreenRender = new OffscreenRender(getContext());
        // Rendered tiles are 96 px squares, and captured JPEGs are 300 by 150 px.
        mOffscreenRender.setWidth(96);
        mOffscreenRender.setHeight(96);
        mThumbnailCapture.setWidth(300);
        mThumbnailCapture.setHeight(150);
        mThumbnailCapture.addCallback(new ThumbnailCapture.Callback() {
            @Override
            public void onResult(String[] inputFile, int startMs, long delayMs, String picUrl, boolean result) {
                // Only successful captures are recorded; after a failure the second stays in
                // mCapturingList, so loadThumbCapture skips it until onDraw cancels it.
                if (result) {
                    mPicUrlCache.put(startMs, picUrl);
                    // The cast makes remove match the element instead of treating startMs as a
                    // list index.
                    mCapturingList.remove((Integer) startMs);
                    invalidate();
                }
            }
        });

        mOffscreenRender.addCallback(new OffscreenRender.Callback() {
            @Override
            public void onResult(int startTime, String url, int videoType, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // Cache updates run on mHandler's looper, and results with a videoType other than
                // 0 are ignored.
                mHandler.post(() -> {
                    if (bitmap != null && !bitmap.isRecycled() && videoType == 0) {
                        // Keys from two tiles before to two tiles after the span are accepted,
                        // because the decrement and increment below widen it once more. E.g.
                        // mCurrentPos 1000, mHeaderWidth 540 and 144 px tiles give start 2 then 1
                        // and end 11 then 12.
                        int start = (mCurrentPos - mHeaderWidth) / DEFAULT_IMAGE_WIDTH - 1;
                        int end = (mCurrentPos + mHeaderWidth) / DEFAULT_IMAGE_WIDTH + 1;
                        // The stale copy is removed even when the new bitmap then falls outside
                        // the range and is dropped.
                        if (mExpiredBitmaps != null) {
                            mExpiredBitmaps.remove(startTime);
                        }
                        if (startTime < --start || startTime > ++end) {
                            return;
                        }
                        mBitmapCache.put(startTime, bitmap);
                        invalidate();
                    }
                });
            }
        });

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling stops it and reports ideal; the false result is not used,
                // since onTouchEvent always returns true.
                if (mFlingAnimation != null && mFlingAnimation.isRunning() && mCallback != null) {
                    changeScrollState(ScrollState.ideal);
                    mFlingAnimation.pause();
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mCallback == null) {
                    return false;
                }
                // The first scroll from idle starts a drag; distanceX is the old x minus the new
                // one and is passed on unchanged.
                if (mCurrentState == ScrollState.ideal) {
                    changeScrollState(ScrollState.drag);
                }
                mCallback.onScroll((int) distanceX);
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mHandler.removeCallbacks(mChangeScrollStateRunnable);
                if (mCurrentState == ScrollState.drag) {
                    changeScrollState(ScrollState.fling);
                    // Velocity in px/s decays to 0 over |v| / 10 * 1.5 ms, e.g. 2000 px/s lasts
                    // 300 ms.
                    mFlingAnimation = ValueAnimator.ofFloat(velocityX, 0);
                    mFlingAnimation.setDuration((long) (Math.abs(velocityX) / 10 * 1.5));
                    mFlingAnimation.setInterpolator(new DecelerateInterpolator());
                    mFlingAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            long currentPlayTime = animation.getCurrentPlayTime();
                            // Pixels covered since the last update, negated to match onScroll's
                            // sign: 16 ms at 2000 px/s gives -32.
                            int onScrollDistance = (int) (-((currentPlayTime - mAnimationTime) * (Float) animation.getAnimatedValue() / 1000));
                            mAnimationTime = currentPlayTime;
                            mCallback.onScroll(onScrollDistance);

                            // The final update carries 0, which ends the fling.
                            if ((Float) animation.getAnimatedValue() == 0) {
                                changeScrollState(ScrollState.ideal);
                            }
                        }
                    });
                    // Reset so the first update measures from the start of the animation.
                    mAnimationTime = 0;
                    mFlingAnimation.start();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Draws one tile at startX and requests a render when the tile has no bitmap or only an
     * expired one. The tile key is startTime / mPeerDuration, e.g. 5000 ms at 1000 ms per tile is
     * key 5, while capture uses the source second from getSrcTime.
     */
    private void drawBitmap(Canvas canvas, double startTime, int startX) {
        if (mCallback == null) {
            return;
        }
        int srcTime = (int) (mCallback.getSrcTime((long) startTime) / 1000);
        int timeIndex = (int) (startTime / mPeerDuration);
        Bitmap bitmap = mBitmapCache.get(timeIndex);
        boolean isCache = false;
        if (bitmap == null && mExpiredBitmaps != null) {
            bitmap = mExpiredBitmaps.get(timeIndex);
            isCache = true;
        }

        if (bitmap != null && mShowThumbnail) {
            canvas.drawBitmap(bitmap, null,
                    new Rect(startX, 0, startX + DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_WIDTH),
                    mPaint);
        } else {
            mEmptyThumbDrawable.setBounds(startX, 0, startX + DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_WIDTH);
            mEmptyThumbDrawable.draw(canvas);
        }

        if (mShowThumbnail && (bitmap == null || isCache)) {
            renderBitmap(srcTime, timeIndex, startTime);
        }
    }

    /**
     * A JPEG already captured for the source second is rendered under the tile key with the view
     * settings the callback gives for this time, and a null setting skips this frame. Without a
     * JPEG a capture is requested instead.
     */
    private void renderBitmap(int srcTime, int timeIndex, double startTime) {
        if (!TextUtils.isEmpty(mPicUrlCache.get(srcTime))) {
            ProgressRenderParam progressRenderParam = mCallback.getProgressRenderParam((long) startTime);
            if (progressRenderParam != null) {
                mOffscreenRender.render(timeIndex,
                        mPicUrlCache.get(srcTime),
                        progressRenderParam.getFov(),
                        progressRenderParam.getDistance(),
                        progressRenderParam.getRenderQuaternion(),
                        progressRenderParam.getLayer0Quaternion(),
                        progressRenderParam.getLayer1Quaternion()
                );
            }
        } else {
            loadThumbCapture(srcTime, timeIndex, (long) startTime, !mIsLocalFile);
        }
    }

    /**
     * Posted when a drag is released to report ideal; onFling removes it when the release is a
     * fling.
     */
    private Runnable mChangeScrollStateRunnable = new Runnable() {
        @Override
        public void run() {
            changeScrollState(ScrollState.ideal);
        }
    };

    /**
     * The callback is told on every call, without a check that the state changed.
     */
    private void changeScrollState(ScrollState state) {
        mCurrentState = state;
        if (mCallback != null) {
            mCallback.onScrollStateChange(mCurrentState);
        }
    }

    /**
     * With cache false the capture starts at once unless that second is already in flight. With
     * cache true the timeline start time is queued, and the first entry in an empty queue
     * schedules mCaptureRunnable three seconds out. The JPEG is the cache folder plus the second,
     * e.g. 12.jpg.
     */
    private void loadThumbCapture(int srcTime, int timeIndex, long startTime, boolean cache) {
        String picUrl = mProgressCacheDir + srcTime + ".jpg";
        if (!cache) {
            if (!mCapturingList.contains(srcTime)) {
                mThumbnailCapture.capture(mInputFilePath, srcTime, srcTime * 1000, picUrl, mApplyAntiShake);
                mCapturingList.add(srcTime);
            }
        } else {
            if (mCachedCaptureRequest.isEmpty()) {
                mHandler.postDelayed(mCaptureRunnable, DEFAULT_CAPTURE_DELAY_TIME);
            }
            mCachedCaptureRequest.add(startTime);
        }
    }


    /**
     * Serves the queue from its head one entry per three seconds, turning the timeline time into a
     * source second and capturing directly; a queued time of 0 is removed without a capture.
     */
    private Runnable mCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mCachedCaptureRequest) {
                if (mCachedCaptureRequest == null || mCachedCaptureRequest.isEmpty()) {
                    return;
                }
                long startTime = mCachedCaptureRequest.remove(0);
                if (startTime != 0) {
                    long srcTime = startTime;
                    if (mCallback != null) {
                        srcTime = mCallback.getSrcTime(startTime);
                    }
                    loadThumbCapture((int) (srcTime / 1000L), (int) (startTime / mPeerDuration), startTime, false);
                }
                if (!mCachedCaptureRequest.isEmpty()) {
                    mHandler.postDelayed(mCaptureRunnable, DEFAULT_CAPTURE_DELAY_TIME);
                }
            }
        }
    };

    /**
     * Maps strip pixels to timeline ms and timeline ms to source ms, receives scroll distances and
     * states, and supplies render settings for a time; getSrcTime results are divided by 1000 to
     * get seconds.
     */
    public interface Callback {
        int getPosition(long time);

        long getTime(int position);

        long getSrcTime(long time);

        void onScrollStateChange(ScrollState state);
        void onScroll(int onScrollDistance);
        ProgressRenderParam getProgressRenderParam(long startTime);

        /**
         * ideal means no touch scrolling, drag follows the finger, and fling runs the decaying
         * animation.
         */
        enum ScrollState {
            ideal,
            drag,
            fling,
        }
    }
}
