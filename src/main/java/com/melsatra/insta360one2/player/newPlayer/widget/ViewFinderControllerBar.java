/*
 * Draws a horizontal slider with a record-button thumb and turns touches into a value from 0 to 1.
 * onDraw places the track and thumb from mValue and sets the drawable bounds that the down handler
 * hit-tests against. onTouchEvent passes actions to the down, move and up handlers, which step
 * mTouchMode through the TouchMode states. Thumb drags and track taps go through changeValue,
 * which reports to the Callback, while setValue only sets and redraws.
 */
package com.melsatra.insta360one2.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;

public class ViewFinderControllerBar extends View {

    private static final Logger sLogger = Logger.getLogger(ViewFinderControllerBar.class);
    private static final int RECORD_BUTTON_WIDTH = FrameworksSystemUtils.dp2px(56);
    private static final int RECORD_BACKGROUND_WIDTH = FrameworksSystemUtils.dp2px(201);
    private static final int RECORD_BACKGROUND_HEIGHT = FrameworksSystemUtils.dp2px(24);
    private static final int BACKGROUND_MARGIN = FrameworksSystemUtils.dp2px(16);
    /**
     * This is the distance the thumb centre travels from value 0 to 1: the track width minus its
     * height, so the centre stays half a height in from each end. In dp terms, 201 - 24 = 177.
     */
    private static final int BACKGROUND_LENGTH = RECORD_BACKGROUND_WIDTH - RECORD_BACKGROUND_HEIGHT;

    /**
     * The threshold is in raw pixels, not dp. A horizontal move must reach it before a press turns
     * into a drag or a track tap is dropped.
     */
    private static final int SMALLEST_MOVE_DISTANCE = 10;

    private Drawable mRecordBtnDrawable;
    private Drawable mBackgroundDrawable;
    private float mValue;
    /**
     * Holds the distance from the touch-down x to the thumb centre. changeValue subtracts it so
     * the thumb keeps its grab point while dragged; it is zero for track taps.
     */
    private float mOffset;
    private float mDownPointX;
    private TouchMode mTouchMode;
    private Callback mCallback;

    public ViewFinderControllerBar(@NonNull Context context) {
        this(context, null);
    }

    public ViewFinderControllerBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFinderControllerBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }

    public interface Callback{
        void onValueChange(float value);
        void onPressStatusChange(boolean isDown);
    }

    private void initView() {
        mRecordBtnDrawable = getResources().getDrawable(R.drawable.ic_player_new_view_finder_controller_bar_record);
        mBackgroundDrawable = getResources().getDrawable(R.drawable.ic_player_new_view_finder_controller_bar_slider);
        mTouchMode = TouchMode.none;
        updateRecordState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int backgroundTop = getMeasuredHeight() / 2 - RECORD_BACKGROUND_HEIGHT / 2;
        int backgroundBottom = backgroundTop + RECORD_BACKGROUND_HEIGHT;
        mBackgroundDrawable.setBounds(BACKGROUND_MARGIN
                , backgroundTop
                , BACKGROUND_MARGIN + RECORD_BACKGROUND_WIDTH
                , backgroundBottom);
        mBackgroundDrawable.draw(canvas);

        // The thumb centre is margin + half the track height + mValue * length, and its left edge
        // is that minus half the button width. In dp, value 0 gives centre 28 and left 0, while
        // value 1 gives centre 205 and left 177.
        int btnLeft = (int) (BACKGROUND_MARGIN + mValue * BACKGROUND_LENGTH
                + RECORD_BACKGROUND_HEIGHT / 2 - RECORD_BUTTON_WIDTH / 2);
        mRecordBtnDrawable.setBounds(btnLeft
                , 0, btnLeft + RECORD_BUTTON_WIDTH, RECORD_BUTTON_WIDTH);
        mRecordBtnDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, a held thumb is released so the callback sees a matching press end.
        // Returning false declines the rest of the gesture.
        if(!isEnabled()){
            if(mTouchMode == TouchMode.clickRecordBtn || mTouchMode == TouchMode.drag){
                notifyPressStatusChange(false);
            }
            mTouchMode = TouchMode.none;
            updateRecordState();
            return false;
        }

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            return onActionDown(event);
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            return onActionMove(event);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            return onActionUp(event);
        }else{
            // Any other action, such as cancel, ends the gesture like an up but without a
            // track-tap value change.
            if(mTouchMode == TouchMode.clickRecordBtn || mTouchMode == TouchMode.drag){
                notifyPressStatusChange(false);
            }
            mTouchMode = TouchMode.none;
            updateRecordState();
            return true;
        }
    }

    /**
     * Clamps to 0..1 and redraws without calling onValueChange, so a value set from outside is not
     * echoed back to the callback.
     */
    public void setValue(float value){
        mValue = value;
        if(mValue < 0){
            mValue = 0;
        }
        if(mValue > 1){
            mValue = 1;
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        updateRecordState();
        invalidate();
    }

    private boolean onActionDown(MotionEvent event){
        mDownPointX = event.getX();
        // The thumb is tested first, so a touch where it overlaps the track grabs the thumb. Both
        // bounds are the ones set by the last onDraw.
        if(mRecordBtnDrawable.getBounds().contains((int)event.getX(), (int)event.getY())){
            mTouchMode = TouchMode.clickRecordBtn;
            calculateOffset(mDownPointX);
            updateRecordState();
            invalidate();
            notifyPressStatusChange(true);
            return true;
        }else if(mBackgroundDrawable.getBounds().contains((int)event.getX(), (int)event.getY())){
            mTouchMode = TouchMode.clickBackground;
            mOffset = 0;
            return true;
        }

        return false;
    }

    private boolean onActionMove(MotionEvent event){
        if(Math.abs(event.getX() - mDownPointX) < SMALLEST_MOVE_DISTANCE
                && mTouchMode != TouchMode.drag){
            // 不需要拖动
            return true;
        }

        if(mTouchMode == TouchMode.clickRecordBtn || mTouchMode == TouchMode.drag){
            mTouchMode = TouchMode.drag;
            changeValue(event.getX());
            invalidate();
        }else if(mTouchMode == TouchMode.clickBackground){
            mTouchMode = TouchMode.none;
        }
        return true;
    }

    private boolean onActionUp(MotionEvent event){
        if(mTouchMode == TouchMode.drag || mTouchMode == TouchMode.clickRecordBtn){
            mTouchMode = TouchMode.none;
            notifyPressStatusChange(false);
        }else if(mTouchMode == TouchMode.clickBackground){
            // Because mOffset was reset to 0 on down, the thumb centre jumps to the tap point. In
            // dp, a tap at x = 116.5 gives (116.5 - 16 - 12) / 177 = 0.5.
            changeValue(mDownPointX);
        }

        mTouchMode = TouchMode.none;
        updateRecordState();
        invalidate();
        return true;
    }

    private void notifyPressStatusChange(boolean isDown){
        if(mCallback != null){
            mCallback.onPressStatusChange(isDown);
        }
    }

    // 记录点击的位置与圆心的偏移量
    private void calculateOffset(float downPoint){
        // With value 0.5 the centre is at 116.5 dp, so a press at 120 dp stores an offset of 3.5
        // dp.
        mOffset = downPoint - (BACKGROUND_MARGIN + mValue * BACKGROUND_LENGTH
                + RECORD_BACKGROUND_HEIGHT / 2);
    }

    /**
     * Pressed state is shown while the thumb is held or dragged and plain enabled state otherwise.
     * An empty state set is used when the view is disabled.
     */
    private void updateRecordState(){
        if(isEnabled()){
            if(mTouchMode == TouchMode.drag || mTouchMode == TouchMode.clickRecordBtn){
                mRecordBtnDrawable.setState(new int[]{android.R.attr.state_enabled
                        , android.R.attr.state_pressed});
            }else{
                mRecordBtnDrawable.setState(new int[]{android.R.attr.state_enabled});
            }
        }else{
            mRecordBtnDrawable.setState(new int[]{});
        }
    }

    private void changeValue(float position){
        float centerX = position - mOffset;
        // centerX - MARGIN 为背景左起长度，除以长度表示百分比
        mValue = ((centerX - BACKGROUND_MARGIN) - RECORD_BACKGROUND_HEIGHT / 2)/ BACKGROUND_LENGTH;
        // Drags past either end are clamped here. onValueChange fires on every call, even when the
        // clamped value is unchanged.
        if(mValue < 0){
            mValue = 0;
        }
        if(mValue > 1){
            mValue = 1;
        }
        if(mCallback != null){
            mCallback.onValueChange(mValue);
        }
    }

    // 拖动滑块的状态
    enum TouchMode{
        /**
         * clickRecordBtn and clickBackground are presses that have not yet moved past the
         * threshold; drag is entered only from clickRecordBtn.
         */
        none, clickRecordBtn, clickBackground, drag
    }
}
