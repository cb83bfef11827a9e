/*
 * Draws overlays on a player's timeline strip for the time window from mBeginTime to mEndTime:
 * capture and tracking segments, pivot markers, a delete button, speed sections with labels,
 * trimmed-out shading and a trim handle. The host supplies the data and the time-to-pixel mapping
 * through Listener, then calls update() as the window moves. update() triggers onDraw and, during
 * trim or speed editing, reports the window midpoint as the new position. The bottom
 * DEFAULT_IMAGE_WIDTH pixels form the tail band for records and pivots, and speed sections sit
 * above it. Hit tests store the touched item in fields that later draws and getters read.
 */
package com.melsatra.insta360one2.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.Record;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.SpeedSection;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;

import java.util.List;

/**
 * setListener must be called before update() gets a nonzero window, because drawSpeed,
 * drawFreeCaptureCloseBtn and hideFreeCapture use the listener without a null check.
 */
public class PlayerProgressCover extends View {

    private static final Logger sLogger = Logger.getLogger(PlayerProgressCover.class);

    /**
     * Side of the square pivot icon, which is centred vertically in the tail band.
     */
    private static final int DEFAULT_POINT_DRAWABLE_HEIGHT = FrameworksSystemUtils.dp2px(20);
    // 这个值也是free capture尾巴的高度
    private static final int DEFAULT_IMAGE_WIDTH = FrameworksSystemUtils.dp2px(48);
    /**
     * Also used by isClickIFramePoint: half this width, converted to time, is the tolerance for a
     * pivot hit.
     */
    private static final int DEFAULT_CLOSE_WIDTH = FrameworksSystemUtils.dp2px(13.3f);
    private static final int DEFAULT_CLOSE_HEIGHT = FrameworksSystemUtils.dp2px(14.7f);
    private static final int TRIM_EDIT_HEIGHT = FrameworksSystemUtils.dp2px(48);
    private static final int TRIM_EDIT_WIDTH = FrameworksSystemUtils.dp2px(8);
    /**
     * Width of the touch zone centred on the close button's x, so a tap counts within half of it
     * on either side.
     */
    private static final int DELETE_BTN_CLICK_AREA = FrameworksSystemUtils.dp2px(16);
    private static final int DEFAULT_SPEED_ITEM_HEIGHT = FrameworksSystemUtils.dp2px(20);
    private static final int DEFAULT_SPEED_TEXT_HEIGHT = FrameworksSystemUtils.dp2px(9);
    private static final int DEFAULT_SPEED_ITEM_PADDING_LEFT = FrameworksSystemUtils.dp2px(6);
    private static final int DEFAULT_SPEED_TEXT_HORIZON_PADDING = FrameworksSystemUtils.dp2px(8);
    private static final int DEFAULT_SPEED_TEXT_VERTICAL_PADDING = FrameworksSystemUtils.dp2px(4);
    /**
     * Side of the square delete icon drawn inside a selected speed section.
     */
    private static final int DEFAULT_SPEED_DELETE_WIDTH = FrameworksSystemUtils.dp2px(18);

    /**
     * update() sets this and the end of onDraw clears it, so a repeat update with an unchanged
     * window before the frame is drawn is dropped.
     */
    private boolean mIsDrawing = false;
    private EditStatus mEditStatus = EditStatus.none;

    /**
     * Both times are zero until the first update(), and onDraw draws nothing in that state.
     */
    private long mBeginTime;
    private long mEndTime;

    private Listener mListener;
    private Drawable mIFramePointDrawable;
    private Drawable mFreeCaptureDrawable;
    private Drawable mSmartTrackDrawable;
    private Drawable mSpeedBackgroundDrawable;
    private Drawable mDeleteDrawable;
    private Drawable mTrimDrawable;
    private Drawable mTrimEditDrawable;
    private Drawable mSpeedSectionDeleteDrawable;
    /**
     * Set by setFreeCaptureDeletePoint or by a tail-band hit in isClickRecordItem, and cleared by
     * hideFreeCapture. While it is non-null the close button is drawn and
     * isClickFreeCaptureDeleteBtn can succeed.
     */
    private INewPlayerView.Record mFreeCaptureDeletePoint = null; // 这里表示删除按钮的位置。
    /**
     * Set by isClickSpeedSection and cleared by clearSpeedSectionDeleteState. drawSpeed draws a
     * delete icon for this section in place of its speed label.
     */
    private SpeedSection mDeleteSpeedSection; // 这里表示删除按钮的位置。

    /**
     * Playhead x, taken as half the display width rather than half the view width.
     */
    private int mCenterX;

    private boolean mShowFreeCaptureContent = true;  // 记录freeCapture是否展开模式

    /**
     * Created lazily by initSpeedDrawable together with mSpeedItemBGDrawable and
     * mSpeedSectionDeleteDrawable, so all three stay null until the first speed draw.
     */
    private Paint mSpeedPaint;
    private Drawable mSpeedItemBGDrawable;

    private Paint mWhitePointPaint;
    private int mWhitePointRadius;

    // 显示当前对准中间的pivot point
    private Record mLightingRecord;

    // 记录最近点击的帧间点
    private Record mClickPoivePoint;

    // 当前是否正在编辑阶段，只有编辑阶段才能选中速度区间
    private boolean mIsEditing = false;

    public PlayerProgressCover(Context context) {
        this(context, null);
    }

    public PlayerProgressCover(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgressCover(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The call is skipped only when a draw is still pending for the very same window; a different
     * window is accepted. In trim or speed modes the reported position is the window midpoint, the
     * time under the centred playhead: a window of 1000 to 5000 reports 3000.
     */
    public void update(long beginTime, long endTime) {
        if (mIsDrawing && mBeginTime == beginTime && mEndTime == endTime) {
            sLogger.e("update failed. is drawing");
            return;
        }
        mIsDrawing = true;
        mBeginTime = beginTime;
        mEndTime = endTime;
        if (mListener != null) {
            if (mEditStatus == EditStatus.trimStart) {
                mListener.onTrimStartPositionChange((mBeginTime + mEndTime) / 2);
            } else if (mEditStatus == EditStatus.trimEnd) {
                mListener.onTrimEndPositionChange((mBeginTime + mEndTime) / 2);
            }
        }
        // The speed callback is a separate check from the trim callbacks, but the modes are
        // exclusive, so at most one callback fires.
        if (mEditStatus == EditStatus.editSpeed && mListener != null) {
            mListener.onSpeedPositionChange((mBeginTime + mEndTime) / 2);
        }
        // The redraw scheduled here runs onDraw, which resets mIsDrawing.
        invalidate();
    }

    public boolean isTriming() {
        return mEditStatus == EditStatus.trimStart || mEditStatus == EditStatus.trimEnd;
    }

    public boolean isTrimingStart() {
        return mEditStatus == EditStatus.trimStart;
    }

    public boolean isEditingSpeed() {
        return mEditStatus == EditStatus.editSpeed;
    }

    public boolean isTrimingEnd() {
        return mEditStatus == EditStatus.trimEnd;
    }

    /**
     * A tap hits the button only when nothing is being edited, a delete point exists and y lies in
     * the tail band. The button's x comes from the same midpoint formula as
     * drawFreeCaptureCloseBtn, so the touch zone follows the drawn icon.
     */
    public boolean isClickFreeCaptureDeleteBtn(MotionEvent event) {
        // 当前没录像&没有可删除的freeCature
        if (mFreeCaptureDeletePoint == null || mEditStatus != EditStatus.none) {
            return false;
        }
        // 判断Y点是否落在尾巴区域内
        if (event.getY() < (getHeight() - DEFAULT_IMAGE_WIDTH)) {
            return false;
        }
        // 删除按钮位置中心点
        int xPos = mListener.getPosition(getFreeCaptureDeletePointTime() - mBeginTime);
        return event.getX() > (xPos - DELETE_BTN_CLICK_AREA / 2) && event.getX() < (xPos + DELETE_BTN_CLICK_AREA / 2);
    }

    /**
     * currentTime is a time, not a pixel. Half the close icon's width is turned into a time
     * margin, so the tolerance scales with zoom: if that margin is 200, a pivot whose first point
     * is at 3000 matches taps from 2800 to 3200. The first match is kept for getClickPoivePoint.
     */
    public boolean isClickIFramePoint(long currentTime, int y) {
        // 当前没录像&没有可删除的freeCature
        if (mListener == null || mEditStatus != EditStatus.none) {
            return false;
        }
        // 判断Y点
        if (y < (getHeight() - DEFAULT_IMAGE_WIDTH)) {
            return false;
        }

        // 按照icon的宽度作为点击判断阈值
        long startMargin = mListener.getTime(DEFAULT_CLOSE_WIDTH / 2);

        for (Record record : mListener.getPivotRecordList()) {
            // 判断x点，遍历record
            long centerTime = record.getFirstPoint().getTime();
            if (centerTime - startMargin <= currentTime && centerTime + startMargin >= currentTime) {
                mClickPoivePoint = record;
                return true;
            }
        }
        return false;
    }

    /**
     * The listener's current, unfinished capture record is appended to the list before testing, so
     * a segment still being recorded can be selected too. A hit stores the record as
     * mFreeCaptureDeletePoint.
     */
    public boolean isClickFreeCapture(long currentTime, int y) {
        // 当前没录像&没有可删除的freeCature
        if (mListener == null || mEditStatus != EditStatus.none) {
            return false;
        }
        // 获取可删除的freeCapture record
        List<Record> recordList = mListener.getViewFinderRecordList();
        if (recordList != null && mListener.getCurrentViewFinder() != null) {
            recordList.add(mListener.getCurrentViewFinder());
        }

        return isClickRecordItem(currentTime, y, recordList);
    }

    /**
     * Works the same way as isClickFreeCapture, but on the smart-track lists. A hit also lands in
     * mFreeCaptureDeletePoint.
     */
    public boolean isClickSmartTrack(long currentTime, int y) {
        // 当前没录像&没有可删除的freeCature
        if (mListener == null || mEditStatus != EditStatus.none) {
            return false;
        }
        // 获取可删除的smartTrack record
        List<Record> recordList = mListener.getSmartTrackRecordList();
        if (recordList != null && mListener.getCurrentSmartTrack() != null) {
            recordList.add(mListener.getCurrentSmartTrack());
        }
        return isClickRecordItem(currentTime, y, recordList);
    }

    /**
     * Works only in editing mode and outside speed editing. Unlike the record tests, y must lie
     * above the tail band. The first section whose inclusive range holds currentTime is selected,
     * and getSpeedSectionList must not return null.
     */
    public boolean isClickSpeedSection(long currentTime, int y) {
        if (mListener == null || !mIsEditing || mEditStatus == EditStatus.editSpeed) {
            return false;
        }

        if (y > getMeasuredHeight() - DEFAULT_IMAGE_WIDTH) {
            return false;
        }

        List<SpeedSection> list = mListener.getSpeedSectionList();
        for (SpeedSection section : list) {
            if (section.getStartTime() <= currentTime && section.getEndTime() >= currentTime) {
                // 点到了speed section
                mDeleteSpeedSection = section;
                return true;
            }
        }

        return false;
    }

    /**
     * Succeeds when a section is selected, speed editing is off, y lies above the tail band and
     * currentTime falls within the section's inclusive range or the band around its midpoint.
     */
    public boolean isClickSpeedSectionDeleteBtn(long currentTime, int y) {
        if (mDeleteSpeedSection == null || mEditStatus == EditStatus.editSpeed) {
            // 如果当前没有可删除对象，直接返回false
            return false;
        }

        // 点击在尾巴区域内的不算
        if (y > (getMeasuredHeight() - DEFAULT_IMAGE_WIDTH)) {
            return false;
        }

        if (currentTime >= mDeleteSpeedSection.getStartTime() && currentTime <= mDeleteSpeedSection.getEndTime()) {
            return true;
        }

        if (currentTime >= (mDeleteSpeedSection.getStartTime() + mDeleteSpeedSection.getEndTime()) / 2 - DEFAULT_SPEED_DELETE_WIDTH / 2 && currentTime <= (mDeleteSpeedSection.getStartTime() + mDeleteSpeedSection.getEndTime()) / 2 + DEFAULT_SPEED_DELETE_WIDTH / 2) {
            return true;
        }

        return false;
    }

    /**
     * No redraw is requested here, so the delete icon disappears on the next draw.
     */
    public void clearSpeedSectionDeleteState() {
        mDeleteSpeedSection = null;
    }

    public SpeedSection getDeletedSpeedSection() {
        return mDeleteSpeedSection;
    }

    public Record getClickPoivePoint() {
        return mClickPoivePoint;
    }

    public void setFreeCaptureDeletePoint(Record freeCaptureDeletePoint) {
        mFreeCaptureDeletePoint = freeCaptureDeletePoint;
    }

    /**
     * Only switches the mode. With no invalidate, the handle appears after the next update() or
     * redraw.
     */
    public void trimStart(long duration) {
        mEditStatus = EditStatus.trimStart;
    }

    public void trimEnd(long duration) {
        mEditStatus = EditStatus.trimEnd;
    }

    /**
     * Redraws so the trim handle is removed at once.
     */
    public void stopTrim() {
        mEditStatus = EditStatus.none;
        invalidate();
    }

    /**
     * From now on drawSpeed reads getCurrentSpeedSection, and update() reports the midpoint
     * through onSpeedPositionChange.
     */
    public void startEditSpeed() {
        mEditStatus = EditStatus.editSpeed;
        invalidate();
    }

    public void stopEditSpeed() {
        mEditStatus = EditStatus.none;
        invalidate();
    }


    public Record getFreeCaptureDeletePoint() {
        return mFreeCaptureDeletePoint;
    }

    /**
     * Pivot drawing stops while the content is hidden, so a lit pivot is released here to keep the
     * enter and leave callbacks paired.
     */
    public void hideFreeCapture() {
        mFreeCaptureDeletePoint = null;
        mShowFreeCaptureContent = false;
        invalidate();

        if (mLightingRecord != null) {
            mListener.onLeavePivotPoint(mLightingRecord.getId());
            mLightingRecord = null;
        }
    }

    public void showFreeCaptrue() {
        mShowFreeCaptureContent = true;
        invalidate();
    }

    /**
     * This flag only gates isClickSpeedSection.
     */
    public void enterEditingMode() {
        mIsEditing = true;
    }

    public void leaveEditingMode() {
        mIsEditing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBeginTime == 0 && mEndTime == 0) {
            return;
        }
        // Draw order sets stacking: pivots and the close button go over segments, and the trim
        // shading and handle go over everything drawn before them.
        if (mShowFreeCaptureContent) {
            drawFreeCaptureRecord(canvas);
            drawSmartTrackRecord(canvas);
            drawIFramePoints(canvas);
            drawFreeCaptureCloseBtn(canvas);
        }
        drawSpeed(canvas);
        drawTrim(canvas);
        drawTrimEdit(canvas);
        mIsDrawing = false;
    }

    private void initView() {
        mIFramePointDrawable = getResources().getDrawable(R.drawable.ic_player_new_progress_bar_point);
        mFreeCaptureDrawable = getResources().getDrawable(R.color.color_4DF13649);
        mSmartTrackDrawable = getResources().getDrawable(R.color.color_4DFFD200);
        mDeleteDrawable = getResources().getDrawable(R.drawable.ic_player_new_progress_bar_delete);
        mTrimDrawable = getResources().getDrawable(R.color.color_99000000);
        mTrimEditDrawable = getResources().getDrawable(R.color.white);
        mWhitePointPaint = new Paint();
        mWhitePointPaint.setColor(0xFFFFFFFF);
        mWhitePointRadius = FrameworksSystemUtils.dp2px(4);

        // The playhead is fixed once here, using the display width.
        mCenterX = getResources().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Shared hit test for capture and smart-track records. y must lie in the tail band, and the
     * first record whose inclusive start-to-end range holds currentTime becomes the delete point,
     * which also makes the close button appear.
     */
    private boolean isClickRecordItem(long currentTime, int y, List<Record> recordList) {
        if (recordList == null || recordList.isEmpty()) {
            return false;
        }
        // 判断Y点
        if (y < getHeight() - DEFAULT_IMAGE_WIDTH) {
            return false;
        }
        // 判断x需要区间判断
        for (Record record : recordList) {
            // 判断x点，遍历record
            if (currentTime >= record.getStartTime() && currentTime <= record.getEndTime()) {
                mFreeCaptureDeletePoint = record;
                return true;
            }
        }
        return false;
    }

    /**
     * Midpoint of the part of the selected record inside the window. With a window of 1000 to 5000
     * and a record of 4000 to 8000, the result is (4000 + 5000) / 2 = 4500, which keeps the button
     * over the visible part.
     */
    private long getFreeCaptureDeletePointTime() {
        return (Math.max(mBeginTime, mFreeCaptureDeletePoint.getStartTime()) + Math.min(mEndTime, mFreeCaptureDeletePoint.getEndTime())) / 2;
    }

    /**
     * A pivot is drawn when its middle time lies strictly inside the window, and it is lit when
     * its icon spans the playhead. The loop breaks at the first pivot past the window, so it
     * relies on ascending middle times. After the loop, the lit pivot is released if it left the
     * window or was never met.
     */
    private void drawIFramePoints(Canvas canvas) {
        if (mListener == null || mListener.getPivotRecordList() == null) {
            return;
        }
        List<Record> recordList = mListener.getPivotRecordList();

        int halfHeight = DEFAULT_POINT_DRAWABLE_HEIGHT / 2;
        int centerY = getHeight() - DEFAULT_IMAGE_WIDTH / 2;
        boolean findLighting = false;
        for (Record record : recordList) {
            long centerTime = record.getMiddleTime();
            if (centerTime > mBeginTime && centerTime < mEndTime) {
                int xPos = mListener.getPosition(centerTime - mBeginTime);
                int left = xPos - halfHeight;
                // Example: with a half height of 30, xPos 535 and a playhead at 540, left is 505,
                // below 540, and 565 is above 540, so the icon straddles the playhead and is lit.
                if (left < mCenterX && xPos + halfHeight > mCenterX) {
                    // One drawable serves every pivot, so its state must be set again before each
                    // draw.
                    mIFramePointDrawable.setState(new int[]{android.R.attr.state_selected});
                    // Only the first straddling pivot is entered; another one cannot take over
                    // until the current one is released.
                    if (mLightingRecord == null) {
                        mLightingRecord = record;
                        mListener.onEnterPivotPoint(record.getId());
                    }
                } else {
                    mIFramePointDrawable.setState(new int[]{});
                    if (mLightingRecord != null && mLightingRecord.getMiddleTime() == record.getMiddleTime()) {
                        mListener.onLeavePivotPoint(record.getId());
                        mLightingRecord = null;
                    }
                }

                mIFramePointDrawable.setBounds(left, centerY - halfHeight, xPos + halfHeight, centerY + halfHeight);
                mIFramePointDrawable.draw(canvas);
            } else if (centerTime > mEndTime) {
                break;
            }
            // Records whether the lit pivot was reached during the loop; if it was not, the branch
            // after the loop releases it.
            if (!findLighting) {
                findLighting = mLightingRecord != null && record != null && mLightingRecord.getMiddleTime() == record.getMiddleTime();
            }
        }

        if (mLightingRecord != null && (mLightingRecord.getMiddleTime() < mBeginTime || mLightingRecord.getMiddleTime() > mEndTime)) {
            // 当中间点不在区域内时，清空lighting点
            mListener.onLeavePivotPoint(mLightingRecord.getId());
            mLightingRecord = null;
        } else if (!findLighting && mLightingRecord != null) {
            mListener.onLeavePivotPoint(mLightingRecord.getId());
            mLightingRecord = null;
        }
    }

    /**
     * Each record fills the tail band between its start and end pixels, with a white dot at each
     * end. Records ending before the window are skipped, and the loop stops at the first record
     * starting after it, which relies on ascending start times. Offsets can fall outside the view,
     * and the canvas clips them.
     */
    private void drawFreeCaptureRecord(Canvas canvas) {
        if (mListener == null) {
            return;
        }
        List<Record> recordList = mListener.getViewFinderRecordList();
        if (recordList != null) {
            for (Record record : recordList) {
                if (record.getEndTime() < mBeginTime) {
                    // 如果freeCapture 的尾帧, 小于当前 progressBar 首帧，则不显示
                    continue;
                }
                if (record.getStartTime() > mEndTime) {
                    // 如果freeCapture 的首帧, 大于当前 progressBar 尾帧，则不显示
                    break;
                }
                int leftOffset = mListener.getPosition(record.getStartTime() - mBeginTime);
                int rightOffset = mListener.getPosition(record.getEndTime() - mBeginTime);
                mFreeCaptureDrawable.setBounds(leftOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH, rightOffset, getMeasuredHeight());
                mFreeCaptureDrawable.draw(canvas);

                canvas.drawCircle(leftOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH / 2, mWhitePointRadius, mWhitePointPaint);
                canvas.drawCircle(rightOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH / 2, mWhitePointRadius, mWhitePointPaint);
            }
        }

        // The unfinished segment runs from its start to the playhead and has only a start dot.
        if (mListener.getCurrentViewFinder() != null) {
            // 绘制当前没闭合的段落
            int leftOffset = mListener.getPosition(mListener.getCurrentViewFinder().getStartTime() - mBeginTime);
            int rightOffset = mCenterX;
            mFreeCaptureDrawable.setBounds(leftOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH, rightOffset, getMeasuredHeight());
            mFreeCaptureDrawable.draw(canvas);

            canvas.drawCircle(leftOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH / 2, mWhitePointRadius, mWhitePointPaint);

        }

    }

    /**
     * Same drawing scheme as drawFreeCaptureRecord, applied to smart-track records with their own
     * drawable.
     */
    private void drawSmartTrackRecord(Canvas canvas) {
        if (mListener == null) {
            return;
        }
        List<Record> recordList = mListener.getSmartTrackRecordList();

        if (recordList != null) {
            for (Record record : recordList) {
                if (record.getEndTime() < mBeginTime) {
                    // 如果freeCapture 的尾帧, 小于当前 progressBar 首帧，则不显示
                    continue;
                }
                if (record.getStartTime() > mEndTime) {
                    // 如果freeCapture 的首帧, 大于当前 progressBar 尾帧，则不显示
                    break;
                }
                int leftOffset = mListener.getPosition(record.getStartTime() - mBeginTime);
                int rightOffset = mListener.getPosition(record.getEndTime() - mBeginTime);
                mSmartTrackDrawable.setBounds(leftOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH, rightOffset, getMeasuredHeight());
                mSmartTrackDrawable.draw(canvas);

                canvas.drawCircle(leftOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH / 2, mWhitePointRadius, mWhitePointPaint);
                canvas.drawCircle(rightOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH / 2, mWhitePointRadius, mWhitePointPaint);
            }
        }

        if (mListener.getCurrentSmartTrack() != null) {
            // 绘制当前没闭合的段落
            int leftOffset = mListener.getPosition(mListener.getCurrentSmartTrack().getStartTime() - mBeginTime);
            int rightOffset = mCenterX;
            mSmartTrackDrawable.setBounds(leftOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH, rightOffset, getMeasuredHeight());
            mSmartTrackDrawable.draw(canvas);

            canvas.drawCircle(leftOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH / 2, mWhitePointRadius, mWhitePointPaint);
        }
    }

    /**
     * The close icon is centred vertically in the tail band at the midpoint of the visible part of
     * the selected record.
     */
    private void drawFreeCaptureCloseBtn(Canvas canvas) {
        if (mFreeCaptureDeletePoint == null) {
            return;
        }

        int xPos = mListener.getPosition(getFreeCaptureDeletePointTime() - mBeginTime);
        final int halfCloseWidth = DEFAULT_CLOSE_WIDTH / 2;
        int yPos = getHeight() - DEFAULT_IMAGE_WIDTH / 2;

        mDeleteDrawable.setBounds(xPos - halfCloseWidth, yPos - DEFAULT_CLOSE_HEIGHT / 2, xPos + halfCloseWidth, yPos + DEFAULT_CLOSE_HEIGHT / 2);
        mDeleteDrawable.draw(canvas);
    }

    /**
     * A trim position of 0 counts as unset. The start shade covers from the left edge to the
     * trim-start pixel, and its left edge is never below 0.
     */
    private void drawTrim(Canvas canvas) {
        if (mListener == null) {
            return;
        }
        long startTrimPosition = mListener.getStartTrimPosition();
        if (startTrimPosition != 0 && startTrimPosition > mBeginTime) {
            // Trim Start 绘制，当左侧Trim去到视图区域
            int leftPadding = -Math.min(mListener.getPosition(mBeginTime), 0);
            mTrimDrawable.setBounds(leftPadding, 0, mListener.getPosition(startTrimPosition - mBeginTime), getMeasuredHeight());
            mTrimDrawable.draw(canvas);
        }

        long endTrimPosition = mListener.getEndTrimPosition();
        // The end shade runs from the trim-end pixel to the pixel of the window's end.
        if (endTrimPosition != 0 && endTrimPosition < mEndTime) {
            // Trim End 绘制
            mTrimDrawable.setBounds(mListener.getPosition(endTrimPosition - mBeginTime), 0, mListener.getPosition(mEndTime - mBeginTime), getMeasuredHeight());
            mTrimDrawable.draw(canvas);
        }
    }

    /**
     * In trim-start mode the handle is drawn just left of the playhead; in trim-end mode, just
     * right of it. It is TRIM_EDIT_WIDTH wide and tail-band tall.
     */
    private void drawTrimEdit(Canvas canvas) {
        if (mEditStatus == EditStatus.trimStart) {
            mTrimEditDrawable.setBounds(mCenterX - TRIM_EDIT_WIDTH, getHeight() - DEFAULT_IMAGE_WIDTH, mCenterX, getHeight());
            mTrimEditDrawable.draw(canvas);
        } else if (mEditStatus == EditStatus.trimEnd) {
            mTrimEditDrawable.setBounds(mCenterX, getHeight() - DEFAULT_IMAGE_WIDTH, mCenterX + TRIM_EDIT_WIDTH, getHeight());
            mTrimEditDrawable.draw(canvas);
        }
    }

    /**
     * The section being edited can have its end pixel left of its start while dragging, so the
     * offsets are swapped with XOR without a temporary: left 300 and right 100 become 100 and 300.
     * It fills the full height above the tail band.
     */
    private void drawSpeed(Canvas canvas) {
        if (mEditStatus == EditStatus.editSpeed) {
            // 绘制当前正在编辑的速度区间
            SpeedSection section = mListener.getCurrentSpeedSection();
            int leftOffset = mListener.getPosition(section.getStartTime() - mBeginTime);
            int rightOffset = mListener.getPosition(section.getEndTime() - mBeginTime);
            if (leftOffset > rightOffset) {
                leftOffset ^= rightOffset;
                rightOffset ^= leftOffset;
                leftOffset ^= rightOffset;
            }
            initSpeedDrawable(section.getSpeed());
            mSpeedBackgroundDrawable.setBounds(leftOffset, 0, rightOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH);
            mSpeedBackgroundDrawable.draw(canvas);
        }

        // This list must be non-null. Sections are drawn without a break, so their order does not
        // matter.
        List<SpeedSection> list = mListener.getSpeedSectionList();

        if (list.isEmpty()) {
            return;
        }


        for (SpeedSection section : list) {
            // A section that only touches a window edge counts as outside.
            if (section.getEndTime() <= mBeginTime || section.getStartTime() >= mEndTime) {
                // 在视图区域外的速度段落不绘制
                continue;
            }
            int leftOffset = mListener.getPosition(section.getStartTime() - mBeginTime);
            int rightOffset = mListener.getPosition(section.getEndTime() - mBeginTime);

            initSpeedDrawable(section.getSpeed());
            // The +1 leaves a one-pixel gap between adjacent sections.
            mSpeedBackgroundDrawable.setBounds(leftOffset + 1, 0, rightOffset, getMeasuredHeight() - DEFAULT_IMAGE_WIDTH);
            mSpeedBackgroundDrawable.draw(canvas);

            // 当前删除的特殊处理
            if (section.equals(mDeleteSpeedSection)) {
                if (leftOffset < 0) {
                    leftOffset = 0;
                }

                if (rightOffset > getMeasuredWidth()) {
                    rightOffset = getMeasuredWidth();
                }

                int xPos = (leftOffset + rightOffset - DEFAULT_SPEED_DELETE_WIDTH) / 2;
                int yPos = (getMeasuredHeight() - DEFAULT_IMAGE_WIDTH - DEFAULT_SPEED_DELETE_WIDTH) / 2;

                mSpeedSectionDeleteDrawable.setBounds(xPos, yPos, xPos + DEFAULT_SPEED_DELETE_WIDTH, yPos + DEFAULT_SPEED_DELETE_WIDTH);
                mSpeedSectionDeleteDrawable.draw(canvas);
                continue;
            }

            float textLength = mSpeedPaint.measureText(section.getSpeedText());

            // 把这段speedSection的绘制范围限制在视图内，section的起点可能是负数
            if (leftOffset < 0) {
                leftOffset = 0;
            }

            if (rightOffset > getMeasuredWidth()) {
                rightOffset = getMeasuredWidth();
            }

            // The label is drawn only if the clamped span fits the text plus both paddings on each
            // side. For example, a 60-pixel text with paddings of 24 and 18 needs at least 60 + 48
            // + 36 = 144 pixels.
            if (rightOffset - leftOffset < textLength + DEFAULT_SPEED_TEXT_HORIZON_PADDING * 2 + DEFAULT_SPEED_ITEM_PADDING_LEFT * 2) {
                // 如果当前总长度过小的话，那文字就不绘制了
                continue;
            }

            int xPos = leftOffset + DEFAULT_SPEED_ITEM_PADDING_LEFT;
            int yPos = (getMeasuredHeight() - DEFAULT_IMAGE_WIDTH - DEFAULT_SPEED_ITEM_HEIGHT) / 2;

            mSpeedItemBGDrawable.setBounds(xPos, yPos, (int) textLength + xPos + DEFAULT_SPEED_TEXT_HORIZON_PADDING * 2, yPos + DEFAULT_SPEED_ITEM_HEIGHT);
            mSpeedItemBGDrawable.draw(canvas);

            xPos = xPos + DEFAULT_SPEED_TEXT_HORIZON_PADDING;

            // Moves from the top of the pill by half its spare height plus the text height, so the
            // baseline sits at the bottom of a vertically centred text box.
            yPos = yPos + (DEFAULT_SPEED_ITEM_HEIGHT - DEFAULT_SPEED_TEXT_HEIGHT) / 2 + DEFAULT_SPEED_TEXT_HEIGHT;
            canvas.drawText("" + section.getSpeedText(), xPos, yPos, mSpeedPaint);
        }
    }

    /**
     * The paint and the two fixed drawables are created once. Each call reloads the background
     * drawable and the text colour by speed: 1.0 and above use one colour resource, below 1.0 (for
     * example 0.5) the other. Because the drawable is replaced each time, callers set its bounds
     * after this call.
     */
    private void initSpeedDrawable(float speed) {
        if (mSpeedPaint == null) {
            mSpeedPaint = new Paint();
            mSpeedPaint.setTextSize(FrameworksSystemUtils.sp2px(10));
            mSpeedItemBGDrawable = getResources().getDrawable(R.drawable.player_progress_speed_bg);
            mSpeedSectionDeleteDrawable = getResources().getDrawable(R.drawable.ic_player_delete_speed);
        }

        if (speed >= 1) {
            mSpeedBackgroundDrawable = getResources().getDrawable(R.color.color_FFF85032);
            mSpeedPaint.setColor(getResources().getColor(R.color.color_FFF85032));
        } else {
            mSpeedBackgroundDrawable = getResources().getDrawable(R.color.color_FF4795E9);
            mSpeedPaint.setColor(getResources().getColor(R.color.color_FF4795E9));
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Any mode other than none disables the record and pivot hit tests. The trim modes drive the
     * handle and the trim callbacks, and editSpeed drives the current-section drawing and the
     * speed callback.
     */
    private enum EditStatus {
        none, trimStart, trimEnd, editSpeed
    }

    /**
     * Provides the timeline data, which is read on every draw, and receives the position and pivot
     * callbacks.
     */
    public interface Listener {

        /**
         * Maps a time offset from mBeginTime to an x pixel in this view.
         */
        int getPosition(long time);

        /**
         * Maps a pixel distance to a time span. isClickIFramePoint uses it for its tap tolerance.
         */
        long getTime(int position);

        List<Record> getViewFinderRecordList();

        Record getCurrentViewFinder();

        List<Record> getSmartTrackRecordList();

        Record getCurrentSmartTrack();

        /**
         * Returning 0 means trim-start is unset, and no start shade is drawn.
         */
        long getStartTrimPosition();

        /**
         * Returning 0 means trim-end is unset, and no end shade is drawn.
         */
        long getEndTrimPosition();

        List<SpeedSection> getSpeedSectionList();

        /**
         * Read only in editSpeed mode, and it must be non-null there.
         */
        SpeedSection getCurrentSpeedSection();

        java.util.List<Record> getPivotRecordList();

        void onTrimStartPositionChange(long position);

        void onTrimEndPositionChange(long position);

        /**
         * Sent with the lit pivot's id when it starts spanning the playhead. It is always followed
         * by onLeavePivotPoint for the same id before another pivot is entered.
         */
        void onEnterPivotPoint(int id);

        void onLeavePivotPoint(int id);

        void onSpeedPositionChange(long position);
    }
}
