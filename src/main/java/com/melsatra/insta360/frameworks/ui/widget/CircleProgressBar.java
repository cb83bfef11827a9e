/*
 * Draws a ring arc whose length follows a percentage, starting at the top and running clockwise.
 * Paint colour and stroke width are read from XML attributes once, at construction. setProgress
 * clamps and stores the value and asks for a redraw, and onDraw turns the stored value into a
 * sweep angle.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.insta360.frameworks.R;

public class CircleProgressBar extends View {
    private Paint mRingPaint;
    /**
     * Percent complete, kept within 0..100 by setProgress.
     */
    private int mProgress = 0;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Clamps to 0..100 so the arc never sweeps past a full circle: 150 becomes 100 and -5 becomes
     * 0. invalidate then schedules onDraw with the new value.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The oval spans the whole view bounds, so a non-square view draws an elliptical arc.
        RectF ovalRect = new RectF(0, 0, getWidth(), getHeight());
        // Canvas angle 0 points to three o'clock and positive angles run clockwise, so -90 starts
        // the arc at twelve o'clock.
        float startAngle = (float) -90;
        // Dividing by 100.0 keeps the fraction in floating point; for example, 25 gives 90
        // degrees, a quarter ring.
        float sweepAngle = (float) (360 * mProgress / 100.0);
        // useCenter is false, so only the stroked arc is drawn, with no wedge to the centre.
        canvas.drawArc(ovalRect, startAngle, sweepAngle, false, mRingPaint);
    }

    private void initView(AttributeSet attrs) {
        TypedArray typedArray =  getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        int progressColor = typedArray.getColor(R.styleable.CircleProgressBar_progressColor, Color.parseColor("#ffffff"));
        // getDimension returns pixels, so the fallback width is 4 px when the attribute is absent.
        float strokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_strokeWidth, 4);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(progressColor);
        mRingPaint.setStrokeWidth(strokeWidth);
    }
}
