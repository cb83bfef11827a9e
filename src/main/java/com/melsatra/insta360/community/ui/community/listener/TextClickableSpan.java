package com.melsatra.insta360.community.ui.community.listener;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable run of text in its own colour and without underline. A null listener leaves the run
 * coloured only.
 */
public class TextClickableSpan extends ClickableSpan {

    private View.OnClickListener mOnClickListener;
    private int mColor;

    public TextClickableSpan(View.OnClickListener onClickListener, int color) {
        mOnClickListener = onClickListener;
        mColor = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
