/*
 * Draws a 270-degree arc centred in the padded area, turning it once per second from construction
 * time; each draw schedules the next frame while the view is VISIBLE.
 */
package com.melsatra.insta360.frameworks.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate loading indicator: an arc that turns while the view is visible.
 */
public class CircularProgress extends View {

    private static final long TURN_DURATION_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private long mStartTime;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The side is the smaller padded dimension; with no room nothing is drawn and no next
        // frame is requested.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the side but at least 2, and the box is inset by half of it so
        // the stroke stays inside the square; side 56 gives stroke 5.6 and a box 50.4 wide.
        float stroke = Math.max(2, size / 10);
        mPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        mBounds.set(left, top, left + size - stroke, top + size - stroke);
        // The start angle is elapsed time modulo one turn: 250 ms in gives 90 degrees.
        float angle = 360f * ((System.currentTimeMillis() - mStartTime) % TURN_DURATION_MS) / TURN_DURATION_MS;
        canvas.drawArc(mBounds, angle, 270, false, mPaint);
        // Only a visible view keeps requesting frames, so the loop stops once it is hidden and
        // restarts when it is drawn again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
