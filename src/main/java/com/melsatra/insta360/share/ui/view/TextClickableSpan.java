package com.melsatra.insta360.share.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A "#tag" span of TagEditText: drawn in the given colour without underline, and passes clicks
 * to the listener when there is one.
 */
public class TextClickableSpan extends ClickableSpan {

    private final View.OnClickListener mListener;
    private final int mColor;

    public TextClickableSpan(View.OnClickListener listener, int color) {
        mListener = listener;
        mColor = color;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
