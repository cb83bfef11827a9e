/*
 * Horizontal scrubbing timeline for a video player. A thumbnail strip scrolls under a fixed
 * playhead, a cover view draws trim handles, speed sections and free-capture marks on top of it,
 * and a text view shows the time under the playhead. Time and pixel offset are linked by
 * convertTimeToPosition and convertPositionToTime: one 48 dp thumbnail cell stands for
 * mPeerDuration milliseconds, and mTotalScrolled holds the playhead's pixel offset. setListener
 * must be called before init or any scroll, because the conversions and the scroll clamping call
 * the listener without a null check. dispatchTouchEvent sorts touches into a TouchMode, and drags
 * scroll the thumbnail view, whose onScroll callback clamps each step with filterDistance, updates
 * the cover and the time, and reports the new time through IListener.
 */
package com.melsatra.insta360one2.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerProgressBar extends FrameLayout {
    private static Logger sLogger = Logger.getLogger(PlayerProgressBar.class);

    private static final String HEADER_IMAGE = "header_image";
    private static final String FOOTER_IMAGE = "footer_image";
    /**
     * Pixel width of one thumbnail cell; convertTimeToPosition maps mPeerDuration milliseconds to
     * exactly this many pixels.
     */
    private static final int DEFAULT_IMAGE_WIDTH = FrameworksSystemUtils.dp2px(48.0F);
    private static final int DEFAULT_POINT_DRAWABLE_HEIGHT = FrameworksSystemUtils.dp2px(20.0F);
    /**
     * Raw pixels, not dp, that the finger must move horizontally from the down point before a move
     * counts as a drag; smaller moves are swallowed in dispatchTouchEvent.
     */
    private static final int MOVE_AVALIED_DISTANCE = 10;//避免误判


    private PlayerProgressThumbnail mThumbnailView;
    private PlayerProgressCover mCoverView;
    private TextView mTimeView;
    private ProgressRecycleLayoutManager mLayoutManager;
    private IListener mListener;
    private IFreeCaptureListener mFreeCaptureListener;

    /**
     * X of the last ACTION_DOWN, compared against each move to detect a drag.
     */
    private int mDownPointX;
    /**
     * Time bounds of the speed section being edited, set by startEditSpeed; filterDistance, the
     * layout manager and onSpeedPositionChange clamp to them.
     */
    private long mCurrentSpeedSectionLimitStartTime;
    private long mCurrentSpeedSectionLimitEndTime;

    private boolean mInited = false;
    private long mDuration;
    /**
     * Milliseconds covered by one thumbnail cell; starts at 1000 so conversions before init have a
     * non-zero divisor.
     */
    private float mPeerDuration;
    /**
     * Half of the shorter screen side in pixels. The playhead sits this far from the left edge, so
     * a touch at x lies at position x - mHeaderWidth + mTotalScrolled, and the cover is asked to
     * draw one mHeaderWidth either side of the playhead.
     */
    private int mHeaderWidth;
    /**
     * Playhead offset in pixels from time zero; set from playback in updateProgress and advanced
     * by user scrolls in onScroll.
     */
    private int mTotalScrolled;
    private int mStart;
    private int mLast;
    private boolean mScrollByClickPoint;

    /**
     * Class of the current gesture; reset to None on up, on cancel and on any other action.
     */
    private TouchMode mTouchMode = TouchMode.None;

    public PlayerProgressBar(@NonNull Context context) {
        this(context, null);
    }

    public PlayerProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPeerDuration = 1000;
        mScrollByClickPoint = false;
        initView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled bar consumes every event, so neither it nor its children react.
        if (!isEnabled()) {
            return true;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onActionDown(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves shorter than MOVE_AVALIED_DISTANCE are consumed here and never reach the
            // thumbnail view, so a tap with slight jitter does not scroll the strip.
            if (onActionMove(ev)) {
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            onActionUp(ev);
        } else {
            // Cancel and any other action end the gesture without running the up handling.
            mTouchMode = TouchMode.None;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the thumbnail view when the bar leaves the window; destroy does nothing if init
        // never ran.
        destroy();
    }

    /**
     * Reads the duration from the listener, so setListener must come first. Without a listener, or
     * with a duration under 1 ms, the error is logged and a duration of 1 is used.
     */
    public void init(String[] thumbnails, boolean smooth, long position, boolean isBlur) {
        long duration = -1;
        if (mListener != null) {
            duration = mListener.getDuration();
        }
        if (duration < 1) {
            sLogger.e("init param error: duration = " + duration);
            duration = 1;
        }
        mInited = true;
        mDuration = duration;
        // duration / 1000 is long division, so the seconds count is truncated before Math.round.
        // For example, 10999 ms gives 10 seconds and 1099.9 ms per cell, which makes the whole
        // duration fill a whole number of cells.
        int durationSecond = Math.round(duration / 1000);
        if (durationSecond < 1) {
            durationSecond = 1;
        }
        mPeerDuration = mDuration * 1.0f / durationSecond;
        mThumbnailView.init(mDuration, mPeerDuration, thumbnails, smooth, isBlur);
        // Negative start positions are clamped to 0.
        updateProgress(position > 0 ? position : 0);
    }

    public void destroy() {
        if (mInited) {
            mThumbnailView.release();
        }
    }

    public void updateProgress(long progress) {
        updateProgress(progress, false);
    }

    public void updateProgress(long progress, boolean smoothScroll) {
        // While the user drags, playback updates are ignored so the strip does not jump away from
        // the finger.
        if (mTouchMode == TouchMode.Drag) {
            return;
        }

        // The playhead offset is recomputed from the time and pushed to the strip, the cover and
        // the time text, replacing any offset built up by scrolling.
        mTotalScrolled = convertTimeToPosition(progress);
        mThumbnailView.updateProgress(mTotalScrolled);
        updateCoverView();
        updateTimeView();
    }

    /**
     * Time at the playhead; it is clamped into the trim times when the playhead lies inside the
     * trim range (see convertPositionToTime).
     */
    public long getTime() {
        return convertPositionToTime(mTotalScrolled);
    }


    public void updateProgressThumbnail(boolean reload) {
        mThumbnailView.updateView(reload);
    }

    public void trimBegin(long position) {
        mCoverView.trimStart(position);
    }

    public void trimEnd(long position) {
        mCoverView.trimEnd(position);
    }

    /**
     * The limits are stored before the cover enters speed editing, so the first scroll already
     * clamps to them.
     */
    public void startEditSpeed(long leftLimit, long rightLimit) {
        mCurrentSpeedSectionLimitStartTime = leftLimit;
        mCurrentSpeedSectionLimitEndTime = rightLimit;
        mCoverView.startEditSpeed();
    }

    public void stopEditSpeed() {
        mCoverView.stopEditSpeed();
    }

    public void stopTrim() {
        mCoverView.stopTrim();
    }

    public void hideFreeCapture() {
        mCoverView.hideFreeCapture();
    }

    public void showFreeCaptrue() {
        mCoverView.showFreeCaptrue();
    }

    public void hideThumbnail() {
        mThumbnailView.hideThumbnail();
    }

    public void showThumbnail() {
        mThumbnailView.showThumbnail();
    }

    public void enterEditingMode() {
        mCoverView.enterEditingMode();
    }

    public void leaveEditingMode() {
        mCoverView.leaveEditingMode();
    }

    public void setListener(IListener listener) {
        this.mListener = listener;
    }

    public void setFreeCaptureListener(IFreeCaptureListener listener) {
        this.mFreeCaptureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Passes the time span visible on screen, one mHeaderWidth either side of the playhead, and
     * reports onTrimming while the cover is in a trim state so the host sees each trim step.
     */
    public void updateCoverView() {
        mCoverView.update(convertPositionToTime(mTotalScrolled - mHeaderWidth), convertPositionToTime(mTotalScrolled + mHeaderWidth));
        if (mCoverView.isTriming()) {
            if (mListener != null) {
                mListener.onTrimming();
            }
        }
    }

    public void clearDeleteInfo() {
        mCoverView.setFreeCaptureDeletePoint(null);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_player_progress_bar, this);
        // Parsed as ARGB; the F2 alpha makes the near-black background almost opaque.
        setBackgroundColor(Color.parseColor("#F20D0D0D"));
        mCoverView = (PlayerProgressCover) findViewById(R.id.player_progress_cover);
        mThumbnailView = (PlayerProgressThumbnail) findViewById(R.id.player_progress_thumb);
        mTimeView = (TextView) findViewById(R.id.progress_text);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Using the shorter side keeps the playhead offset the same in portrait and landscape.
        int minScreenWdth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        mHeaderWidth = minScreenWdth / 2;
        mLayoutManager = new ProgressRecycleLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The thumbnail view asks this bar for every time/pixel conversion and reports its own
        // scroll steps back through onScroll.
        mThumbnailView.setCallback(new PlayerProgressThumbnail.Callback() {
            @Override
            public long getTime(int position) {
                return convertPositionToTime(position);
            }

            @Override
            public int getPosition(long position) {
                return convertTimeToPosition(position);
            }

            @Override
            public long getSrcTime(long position) {
                if (mListener != null) {
                    return mListener.convertToSrcTime(position);
                }
                // Without a listener, the source time falls back to 0 and the render parameter to
                // null.
                return 0;
            }

            @Override
            public ProgressRenderParam getProgressRenderParam(long position) {
                if (mListener != null) {
                    return mListener.getProgressRenderParam(position);
                }
                return null;
            }

            @Override
            public void onScroll(int distance) {
                // Each step is clamped first, so mTotalScrolled stays within the range allowed by
                // the current trim or speed-edit state.
                distance = filterDistance(distance);
                mTotalScrolled += distance;
                // A scroll not driven by a point click clears the selected free-capture delete
                // point and the speed-section delete state.
                if (!mScrollByClickPoint) {
                    mCoverView.setFreeCaptureDeletePoint(null);
                    mCoverView.clearSpeedSectionDeleteState();
                }
                if (distance != 0) {
                    updateCoverView();
                }
                // The time view's enabled state serves as the user-tracking flag. The first scroll
                // of a drag turns it on and fires onStartTrackingTouch once, and
                // onScrollStateChange turns it off again.
                if (mTouchMode == TouchMode.Drag && !mTimeView.isEnabled()) {
                    mTimeView.setEnabled(true);
                    if (mListener != null) {
                        mListener.onStartTrackingTouch();
                    }
                }
                updateTimeView();
                // The clamped offset is pushed back to the thumbnail view, so its scroll matches
                // mTotalScrolled even when the step was shortened.
                mThumbnailView.updateProgress(mTotalScrolled);
                // Progress is reported with fromUser true only while the tracking flag is on.
                if (mTimeView.isEnabled()) {
                    notifyPositionChangeByUser();
                }
            }

            @Override
            public void onScrollStateChange(ScrollState scrollState) {
                // When scrolling becomes idle, tracking ends and onStopTrackingTouch fires once.
                if (scrollState == ScrollState.ideal) {
                    if (mTimeView.isEnabled()) {
                        mTimeView.setEnabled(false);
                        if (mListener != null) {
                            mListener.onStopTrackingTouch();
                        }
                    }
                }
                if (scrollState == ScrollState.ideal) {
                    mScrollByClickPoint = false;
                }

            }

        });
        // The cover reads its records, trim bounds and speed sections through these callbacks.
        // Missing listeners yield null records, and the list methods return a fresh empty list.
        mCoverView.setListener(new PlayerProgressCover.Listener() {
            @NonNull
            @Override
            public List<INewPlayerView.Record> getPivotRecordList() {
                if (mFreeCaptureListener != null) {
                    return mFreeCaptureListener.getPivotRecordList();
                } else {
                    return new ArrayList<>();
                }
            }

            @NonNull
            @Override
            public List<INewPlayerView.Record> getViewFinderRecordList() {
                if (mFreeCaptureListener != null) {
                    return mFreeCaptureListener.getViewFinderRecordList();
                } else {
                    return new ArrayList<>();
                }
            }

            @NonNull
            @Override
            public List<INewPlayerView.Record> getSmartTrackRecordList() {
                if (mFreeCaptureListener != null) {
                    return mFreeCaptureListener.getSmartTrackRecordList();
                } else {
                    return new ArrayList<>();
                }
            }

            @Override
            public INewPlayerView.Record getCurrentViewFinder() {
                if (mFreeCaptureListener != null) {
                    return mFreeCaptureListener.getCurrentViewFinder();
                } else {
                    return null;
                }
            }

            @Override
            public INewPlayerView.Record getCurrentSmartTrack() {
                if (mFreeCaptureListener != null) {
                    return mFreeCaptureListener.getCurrentSmartTrack();
                } else {
                    return null;
                }
            }

            @Override
            public long getStartTrimPosition() {
                if (mListener != null) {
                    return mListener.getStartTrimPosition();
                }
                return 0;
            }

            @Override
            public long getEndTrimPosition() {
                if (mListener != null) {
                    return mListener.getEndTrimPosition();
                }
                return 0;
            }

            @Override
            public void onTrimStartPositionChange(long position) {
                if (mListener != null) {
                    mListener.onTrimStartPositionChange(position);
                }
            }

            @Override
            public void onTrimEndPositionChange(long position) {
                if (mListener != null) {
                    mListener.onTrimEndPositionChange(position);
                }
            }

            @Override
            public List<INewPlayerView.SpeedSection> getSpeedSectionList() {
                if (mListener != null) {
                    return mListener.getSpeedSectionList();
                }
                return new ArrayList<>();
            }

            @Override
            public INewPlayerView.SpeedSection getCurrentSpeedSection() {
                if (mListener != null) {
                    return mListener.getCurrentSpeedSection();
                }
                return null;
            }

            @Override
            public void onSpeedPositionChange(long position) {
                if (mListener != null) {
                    // A dragged speed position is clamped to the limits given to startEditSpeed.
                    // For example, with limits 2000..8000 a report of 9100 is forwarded as 8000;
                    // nothing is forwarded without a listener.
                    if (position < mCurrentSpeedSectionLimitStartTime) {
                        position = mCurrentSpeedSectionLimitStartTime;
                    } else if (position > mCurrentSpeedSectionLimitEndTime) {
                        position = mCurrentSpeedSectionLimitEndTime;
                    }
                    mListener.onSpeedPositionChange(position);
                }
            }

            @Override
            public void onEnterPivotPoint(int id) {
                if (mFreeCaptureListener != null) {
                    mFreeCaptureListener.onEnterPivotPoint(id);
                }
            }

            @Override
            public void onLeavePivotPoint(int id) {
                if (mFreeCaptureListener != null) {
                    mFreeCaptureListener.onLeavePivotPoint(id);
                }
            }

            @Override
            public long getTime(int position) {
                return convertPositionToTime(position);
            }

            @Override
            public int getPosition(long time) {
                return convertTimeToPosition(time);
            }

        });

    }

    /**
     * Shortens a scroll step so the playhead stays inside what the current edit state allows. The
     * zero check comes first because the trim branches take the sign as distance /
     * Math.abs(distance). Needs a listener for the trim positions.
     */
    private int filterDistance(int distance) {
        if (distance == 0) {
            return 0;
        }
        int startPos = convertTimeToPosition(mListener.getStartTrimPosition());
        int endPos = convertTimeToPosition(mListener.getEndTrimPosition());
        int target = mTotalScrolled + distance;
        // Dragging the end trim stops at the clip end and keeps the trim span at least one second
        // wide. With 144 px per 1000 ms, start 0, end 288 and a step of -200, the span would be 88
        // px, under 144, so the step becomes -(288 - 144) = -144, leaving exactly one second.
        if (mCoverView.isTrimingEnd()) {
            if (target > convertTimeToPosition(mDuration)) {
                distance = convertTimeToPosition(mDuration) - endPos;

            } else if (endPos - startPos + distance < convertTimeToPosition(1000)) {
                int move = endPos - startPos - convertTimeToPosition(1000);
                distance = distance / Math.abs(distance) * move;
            }
        } else if (mCoverView.isTrimingStart()) {
            sLogger.d("startPos = " + startPos + ", endPos = " + endPos +
                    ", distance = " + distance + ", mTotalScroll = " + mTotalScrolled +
                    ", target = " + target);
            // Dragging the start trim never goes before time zero, and a step that would shrink
            // the span below one second is cut to the remaining slack: a span of 288 px with a
            // step of +200 becomes +144.
            if (target < 0) {
                distance = -mTotalScrolled;
            } else if (endPos - startPos - distance < convertTimeToPosition(1000)) {
                int move = endPos - startPos - convertTimeToPosition(1000);
                distance = distance / Math.abs(distance) * move;
            }
        } else if (mCoverView.isEditingSpeed()) {
            // While editing speed, the target is clamped to the section limits from
            // startEditSpeed.
            int speedStart = convertTimeToPosition(mCurrentSpeedSectionLimitStartTime);
            int speedEnd = convertTimeToPosition(mCurrentSpeedSectionLimitEndTime);
            if (speedStart > target) {
                distance = speedStart - mTotalScrolled;
            } else if (speedEnd < target) {
                distance = speedEnd - mTotalScrolled;
            }
        } else {
            // During normal scrubbing, the target is clamped to the current trim range.
            if (target < startPos) {
                distance = startPos - mTotalScrolled;
            } else if (target > endPos) {
                distance = endPos - mTotalScrolled;
            }
        }
        sLogger.d("after filter distance = " + distance);
        return distance;
    }

    private void updateTimeView() {
        if (mTimeView == null) return;
        // Formats the playhead time as mm:ss with seconds rounded. 125600 ms becomes 126 s, shown
        // as 02:06, and minutes are not capped, so 6000 s shows as 100:00; negative times show as
        // 00:00.
        long time = convertPositionToTime(mTotalScrolled);
        if (time < 0) time = 0;
        float temp = time / 1000F;
        int m = Math.round(temp) / 60;
        int s = Math.round(temp) % 60;
        String timeStr = (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
        mTimeView.setText(timeStr);
    }

    private void notifyPositionChangeByUser() {
        notifyPositionChangeByUser(convertPositionToTime(mTotalScrolled));
    }

    private void notifyPositionChangeByUser(long position) {
        if (mListener != null) {
            mListener.onProgressChanged(position, true);
        }
    }

    /**
     * Converts the touch x to the time under the finger and tests the cover's hit areas in a fixed
     * order, delete buttons before points and sections. If nothing is hit, mTouchMode keeps its
     * value, which is None after any finished gesture.
     */
    private void onActionDown(MotionEvent ev) {
        long time = convertPositionToTime((int) (ev.getX() - mHeaderWidth + mTotalScrolled));
        mDownPointX = (int) ev.getX();
        if (mCoverView.isClickFreeCaptureDeleteBtn(ev)) {
            mTouchMode = TouchMode.ClickFreeCaptureDeleteArea;
            if (mFreeCaptureListener != null) {
                // getFreeCaptureDeletePoint is read only after isClickFreeCaptureDeleteBtn reports
                // a hit; the point is cleared afterwards and the cover redrawn.
                mFreeCaptureListener.onFreeCaptureDeleteBtnClicked(mCoverView.getFreeCaptureDeletePoint().getId());
            }
            mCoverView.setFreeCaptureDeletePoint(null);
            updateCoverView();
        } else if (mCoverView.isClickSpeedSectionDeleteBtn(time, (int) ev.getY())) {
            mTouchMode = TouchMode.ClickSpeedSectionDeleteBtn;
            if (mListener != null) {
                // The section to delete is passed to the listener before the cover's delete state
                // is cleared.
                mListener.onSpeedSectionDeleteBtnClicked(mCoverView.getDeletedSpeedSection());
            }
            mCoverView.clearSpeedSectionDeleteState();
            updateCoverView();
        } else if (mCoverView.isClickIFramePoint(time, (int) ev.getY())) {
            mTouchMode = TouchMode.ClickIFramePointArea;
        } else if (mCoverView.isClickFreeCapture(time, (int) ev.getY())) {
            mTouchMode = TouchMode.ClickFreeCaptureArea;
        } else if (mCoverView.isClickSmartTrack(time, (int) ev.getY())) {
            mTouchMode = TouchMode.ClickSmartTrackArea;
        } else if (mCoverView.isClickSpeedSection(time, (int) ev.getY())) {
            mTouchMode = TouchMode.ClickSpeedSection;
        }
    }

    /**
     * Returns true to swallow the move while it stays within MOVE_AVALIED_DISTANCE of the down
     * point. Once past that distance the mode becomes Drag until up or cancel, which also blocks
     * updateProgress.
     */
    private boolean onActionMove(MotionEvent ev) {
        if (Math.abs((int) ev.getX() - mDownPointX) < MOVE_AVALIED_DISTANCE) {
            return true;
        }
        mTouchMode = TouchMode.Drag;
        return false;
    }

    /**
     * Taps on free-capture, smart-track or speed-section areas only redraw the cover. A tap on a
     * point makes the result of getClickPoivePoint the free-capture delete point, which the down
     * handler reads when the delete button is hit. Drags and unmatched taps only reset the mode.
     */
    private void onActionUp(MotionEvent ev) {
        if (mTouchMode == TouchMode.ClickFreeCaptureArea
                || mTouchMode == TouchMode.ClickSmartTrackArea
                || mTouchMode == TouchMode.ClickSpeedSection) {
            updateCoverView();
        } else if (mTouchMode == TouchMode.ClickIFramePointArea) {
            mCoverView.setFreeCaptureDeletePoint(mCoverView.getClickPoivePoint());
            updateCoverView();
        }
        mTouchMode = TouchMode.None;
    }


    /**
     * convertPositionToTime: 将位置转换为时间，时间的计算需要根据当前的处于编辑模式（裁剪视频/慢动作）而有所变化
     *
     * @param position 位置
     * @return 时间
     */
    private long convertPositionToTime(int position) {
        // Time is position * mPeerDuration / DEFAULT_IMAGE_WIDTH, rounded; inside the trim range
        // in pixels, it is clamped to the trim times. With 144 px cells, 1000 ms per cell and trim
        // 500..4000 ms, position 72 gives 500, while position 600 lies past 576 and gives 4167,
        // unclamped. Needs a listener.
        long startTrimPositionTime = mListener.getStartTrimPosition();
        long endTrimPositonTime = mListener.getEndTrimPosition();
        boolean isInTrimRange = position >= convertTimeToPosition(startTrimPositionTime)
                && position <= convertTimeToPosition(endTrimPositonTime);
        long progressTime = isInTrimRange ? Math.round(position
                * mPeerDuration / DEFAULT_IMAGE_WIDTH)
                : Math.round(position
                * mPeerDuration / DEFAULT_IMAGE_WIDTH);

        return isInTrimRange ? Math.min(Math.max(progressTime
                , startTrimPositionTime), endTrimPositonTime)
                : progressTime;

    }

    private int convertTimeToPosition(long time) {
        // DEFAULT_IMAGE_WIDTH * time is computed as a long, then divided as a float and rounded to
        // int: 2500 ms at 1000 ms per 144 px cell gives 360.
        return Math.round(DEFAULT_IMAGE_WIDTH * time / mPeerDuration);
    }

    /**
     * Gesture classes set in onActionDown and onActionMove and acted on in onActionUp; Drag also
     * makes updateProgress ignore playback.
     */
    enum TouchMode {
        None,
        ClickFreeCaptureArea,
        ClickSmartTrackArea,
        ClickIFramePointArea,
        ClickFreeCaptureDeleteArea,
        ClickSpeedSection,
        ClickSpeedSectionDeleteBtn,
        Drag,
    }

    /**
     * Host callbacks for duration, trim and speed-section data. This class calls onProgressChanged
     * only with fromUser true.
     */
    public interface IListener {

        void onProgressChanged(long progress, boolean fromUser);

        void onStartTrackingTouch();

        void onStopTrackingTouch();

        void onTrimming();

        /**
         * Trim bounds in milliseconds; every time/pixel conversion and scroll clamp reads them.
         */
        long getStartTrimPosition();

        long getEndTrimPosition();

        void onTrimStartPositionChange(long startPosition);

        void onTrimEndPositionChange(long endPosition);

        long getDuration();

        List<INewPlayerView.SpeedSection> getSpeedSectionList();

        INewPlayerView.SpeedSection getCurrentSpeedSection();

        void onSpeedPositionChange(long position);

        void onSpeedSectionDeleteBtnClicked(INewPlayerView.SpeedSection deleteSpeedSection);

        ProgressRenderParam getProgressRenderParam(long position);

        long convertToSrcTime(long position);
    }

    /**
     * Optional source of free-capture record lists and point events for the cover; without it the
     * cover receives empty lists and null records.
     */
    public interface IFreeCaptureListener {

        @NonNull
        List<INewPlayerView.Record> getPivotRecordList();

        @NonNull
        List<INewPlayerView.Record> getViewFinderRecordList();

        @NonNull
        List<INewPlayerView.Record> getSmartTrackRecordList();

        INewPlayerView.Record getCurrentViewFinder();

        INewPlayerView.Record getCurrentSmartTrack();

        void onFreeCaptureDeleteBtnClicked(int id);

        void onEnterPivotPoint(int id);

        void onLeavePivotPoint(int id);

    }

    /**
     * Applies the same clamping rules as filterDistance to RecyclerView scrolls, except that
     * trim-handle drags are not bounded by time zero or the clip end, then passes the adjusted dx
     * to LinearLayoutManager.
     */
    private class ProgressRecycleLayoutManager extends LinearLayoutManager {

        public ProgressRecycleLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Needs a listener; the trim bounds are read again on every scroll call.
            int startPos = convertTimeToPosition(mListener.getStartTrimPosition());
            int endPos = convertTimeToPosition(mListener.getEndTrimPosition());
            int target = mTotalScrolled + dx;
            if (mCoverView.isTrimingEnd()) {
                if (endPos - startPos + dx < convertTimeToPosition(1000)) {
                    int move = endPos - startPos - convertTimeToPosition(1000);
                    dx = dx / Math.abs(dx) * move;
                }
            } else if (mCoverView.isTrimingStart()) {
                if (endPos - startPos - dx < convertTimeToPosition(1000)) {
                    int move = endPos - startPos - convertTimeToPosition(1000);
                    dx = dx / Math.abs(dx) * move;
                }
            } else if (mCoverView.isEditingSpeed()) {
                int speedStart = convertTimeToPosition(mCurrentSpeedSectionLimitStartTime);
                int speedEnd = convertTimeToPosition(mCurrentSpeedSectionLimitEndTime);
                if (speedStart > target) {
                    dx = speedStart - mTotalScrolled;
                } else if (speedEnd < target) {
                    dx = speedEnd - mTotalScrolled;
                }
            } else {
                if (target < startPos) {
                    dx = startPos - mTotalScrolled;
                } else if (target > endPos) {
                    dx = endPos - mTotalScrolled;
                }
            }
            return super.scrollHorizontallyBy(dx, recycler, state);
        }
    }
}
