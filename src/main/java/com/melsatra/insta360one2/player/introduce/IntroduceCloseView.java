/*
 * Draws a close control: a filled quarter-circle in the view's top-left corner with an X inside,
 * and the X turns gray while pressed. All colors are derived from the transparent flag, which
 * makes both the background and the X fully transparent but leaves touch handling active.
 * onMeasure computes the shapes and onDraw paints them.
 */
package com.melsatra.insta360one2.player.introduce;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IntroduceCloseView extends View {

    private Paint mPaint;
    private RectF mRectFCircle;
    private RectF mRectFClose;
    private int mHeight, mWidth;
    private int mBackgroundColor, mCloseColor;
    private boolean mIsTransparent;

    public IntroduceCloseView(Context context) {
        super(context);
        init();
    }

    public IntroduceCloseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IntroduceCloseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mRectFCircle = new RectF();
        mRectFClose = new RectF();

        // mIsTransparent is still false here, so a new view starts opaque until setTransparent is
        // called.
        mBackgroundColor = getBackgroundColor();
        mCloseColor = getCloseColor(Color.WHITE);
    }

    private int getBackgroundColor() {
        return mIsTransparent ? Color.TRANSPARENT : Color.parseColor("#2D2D2D");
    }

    private int getCloseColor(int color) {
        return mIsTransparent ? Color.TRANSPARENT : color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN keeps the gesture routed to this view, so ACTION_UP
        // arrives there, restores white and fires the click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCloseColor = getCloseColor(Color.GRAY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mCloseColor = getCloseColor(Color.WHITE);
                invalidate();
                performClick();
                break;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The circle has radius size and is centred at (size, 0); with size 64 the rectangle is
        // (0, -64, 128, 64).
        int size = Math.min(mHeight, mWidth);
        mRectFCircle.set(0, -size, 2 * size, size);
        // With size 64 the X box is (28, 16, 48, 36), a 20-pixel square; integer division
        // truncates the other sizes.
        mRectFClose.set(size * 7 / 16, size / 4, size * 3 / 4, size * 9 / 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mBackgroundColor);
        mPaint.setStrokeWidth(1);
        // Sweeps from 90° (down) to 180° (left) with useCenter, filling the wedge that lies inside
        // the square from (0,0) to (size,size).
        canvas.drawArc(mRectFCircle, 90, 90, true, mPaint);

        mPaint.setColor(mCloseColor);
        mPaint.setStrokeWidth(4);
        canvas.drawLine(mRectFClose.left, mRectFClose.top, mRectFClose.right, mRectFClose.bottom, mPaint);
        canvas.drawLine(mRectFClose.right, mRectFClose.top, mRectFClose.left, mRectFClose.bottom, mPaint);
    }

    public void setTransparent(boolean transparent) {
        mIsTransparent = transparent;
        mBackgroundColor = getBackgroundColor();
        mCloseColor = getCloseColor(Color.WHITE);
        invalidate();
    }

}
