/*
 * The setters store the maximum speed, the current speed and the unit flag, then invalidate.
 * onDraw fits a square around the view's centre and draws the full 270-degree track. Over it go
 * the filled part from getFraction and, in the middle, the text from getSpeedText.
 */
package com.melsatra.insta360.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The speed gauge of the dashboard: an arc filled in proportion to the current speed of the
 * track's top speed, with the speed written in km/h (metric) or mph. Speeds are given in m/s.
 */
public class DashBoardSpeedView extends View {

    private static final float MS_TO_KMH = 3.6f;
    /**
     * Factor from m/s to mph: 10 m/s gives 22.4 mph.
     */
    private static final float MS_TO_MPH = 2.2369363f;
    /**
     * Degrees clockwise from the positive x axis. The arc starts at the lower left (135) and
     * sweeps 270 to the lower right, leaving the bottom quarter open.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private float mMaxValue;
    private float mCurrentValue;
    /**
     * True selects km/h, false selects mph.
     */
    private boolean mInternalUnit = true;

    public DashBoardSpeedView(Context context) {
        this(context, null);
    }

    public DashBoardSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setColor(0x66FFFFFF);
        mValuePaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setStrokeWidth(4 * density);
        mValuePaint.setColor(0xFFFFC107);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setCurrentValue(float currentValue) {
        mCurrentValue = currentValue;
        invalidate();
    }

    public void setInternalUnit(boolean internalUnit) {
        mInternalUnit = internalUnit;
        invalidate();
    }

    /**
     * The share of the arc filled: current / max, kept within 0..1.
     */
    public float getFraction() {
        // A max of 0 or less, including the unset default, gives an empty arc instead of dividing
        // by zero.
        if (mMaxValue <= 0) {
            return 0;
        }
        // Example: 12 of 20 m/s fills 0.6, which is 162 degrees. Negative speeds give 0, and
        // speeds above the max fill the whole arc.
        return Math.max(0, Math.min(1, mCurrentValue / mMaxValue));
    }

    /**
     * The speed as shown, e.g. "36.0 km/h" for 10 m/s.
     */
    public String getSpeedText() {
        if (mInternalUnit) {
            return String.format(Locale.US, "%.1f km/h", mCurrentValue * MS_TO_KMH);
        }
        return String.format(Locale.US, "%.1f mph", mCurrentValue * MS_TO_MPH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square is inset by one stroke width so the stroke, which straddles the arc's edge,
        // is not clipped. For example, a 200x120 view with a 4 px stroke gets a 112 px square at
        // left 44, top 4.
        float inset = mTrackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mArcRect.set(left, top, left + size, top + size);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE * getFraction(), false, mValuePaint);
        // Placing the baseline a third of the text size below the centre roughly centres the
        // glyphs vertically.
        canvas.drawText(getSpeedText(), getWidth() / 2f, getHeight() / 2f + mTextPaint.getTextSize() / 3, mTextPaint);
    }
}
