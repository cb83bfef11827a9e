/*
 * Inline image span that draws a red dot drawable with a short string centred on it in white 10 sp
 * text, the badge widening to fit longer strings.
 */
package com.melsatra.insta360.frameworks.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class RedCircleSpan extends ImageSpan {
    private String mStr;
    private int mPaddingLeft;
    private Rect mRect;
    private Paint.FontMetricsInt mFontMetrics;

    public RedCircleSpan(String str, int paddingLeft) {
        super(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.red_dot_shape));
        // Width is the measured text width plus 8 dp but at least 16 dp, and height is 16 dp. At
        // density 2, text 12 px wide gives 32 px and 30 px wide gives 46 px. The inherited span
        // sizing reserves this width in the line.
        getDrawable().setBounds(
                0,
                0,
                Math.max(FrameworksSystemUtils.dp2px(8) + getStrRect(FrameworksSystemUtils.sp2px(10), str).width(), FrameworksSystemUtils.dp2px(16)),
                FrameworksSystemUtils.dp2px(16)
        );
        mStr = str;
        mRect = getDrawable().getBounds();
        mPaddingLeft = paddingLeft;
    }

    private Rect getStrRect(float textSize, String str) {
        // Measures with a new Paint at the same 10 sp size used in draw, so the bounds match the
        // drawn text.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Changes the paint passed in by the layout.
        paint.setTextSize(FrameworksSystemUtils.sp2px(10));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        Drawable drawable = getDrawable();
        canvas.save();
        // Shifted to the line's top, so the drawable's top sits at the top of its own line rather than
        // relative to the baseline.
        canvas.translate(x + mPaddingLeft, top);
        drawable.draw(canvas);
        // Metrics are read once, after the text size is set, and reused on later draws.
        if (mFontMetrics == null) {
            mFontMetrics = paint.getFontMetricsInt();
        }
        // Puts the baseline so the middle of the font's top-to-bottom box meets the middle of the
        // drawable's bounds.
        int _y = (mRect.bottom + mRect.top - mFontMetrics.bottom - mFontMetrics.top)/2; // 文字居中
        // Coordinates are relative to the translated canvas, and with centre alignment the text is
        // centred horizontally on the badge.
        canvas.drawText(mStr, mRect.centerX(), _y, paint);
        canvas.restore();
    }
}
