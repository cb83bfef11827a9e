package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

/**
 * Text that shows at most three lines with a "more" link while shrunk, and all of it once
 * expanded. Its clickable spans take their own taps; a tap elsewhere goes to the click-end
 * listener, or, on expanded text without one, shrinks it again.
 */
public class ExpandableTextView extends TextView {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;

    private static final int MAX_LINES_SHRINK = 3;
    private static final String ELLIPSIS = "... ";

    private OnExpandListener mOnExpandListener;
    private IOnClickEndListener mOnClickEndListener;
    private int mState = STATE_SHRINK;
    private ClickableSpan mPressedSpan;

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    public interface IOnClickEndListener {
        void onClickEnd(int index);
    }

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandListener(OnExpandListener onExpandListener) {
        mOnExpandListener = onExpandListener;
    }

    public void setOnClickEndListener(IOnClickEndListener onClickEndListener) {
        mOnClickEndListener = onClickEndListener;
    }

    /**
     * Shows text in the given state (STATE_SHRINK or STATE_EXPAND) for a view of width pixels. A
     * width of 0 (not laid out yet) shows the whole text.
     */
    public void updateForRecyclerView(CharSequence text, int width, int state) {
        mState = state;
        setText(getShownText(text == null ? "" : text, width - getPaddingLeft() - getPaddingRight()));
    }

    private CharSequence getShownText(CharSequence text, int layoutWidth) {
        if (layoutWidth <= 0 || mState == STATE_EXPAND) {
            return text;
        }
        StaticLayout layout = new StaticLayout(text, getPaint(), layoutWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getLineCount() <= MAX_LINES_SHRINK) {
            return text;
        }
        String more = FrameworksStringUtils.getInstance().getString(R.string.more);
        float room = getPaint().measureText(ELLIPSIS + more);
        int lineStart = layout.getLineStart(MAX_LINES_SHRINK - 1);
        int end = layout.getLineEnd(MAX_LINES_SHRINK - 1);
        while (end > lineStart && (text.charAt(end - 1) == '\n'
                || getPaint().measureText(text, lineStart, end) + room > layoutWidth)) {
            end--;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text, 0, end);
        builder.append(ELLIPSIS);
        int moreStart = builder.length();
        builder.append(more);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull android.view.View widget) {
                if (mOnExpandListener != null) {
                    mOnExpandListener.onExpand(ExpandableTextView.this);
                }
            }
        }, moreStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int offset = getOffset(event);
        ClickableSpan span = null;
        if (offset >= 0 && getText() instanceof Spanned) {
            ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
            if (spans.length > 0) {
                span = spans[0];
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedSpan = span;
                if (span != null || mOnClickEndListener != null || (mState == STATE_EXPAND && mOnExpandListener != null)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (span != null && span == mPressedSpan) {
                    span.onClick(this);
                    return true;
                }
                if (span == null && mPressedSpan == null) {
                    if (mOnClickEndListener != null) {
                        mOnClickEndListener.onClickEnd(offset);
                        return true;
                    }
                    if (mState == STATE_EXPAND && mOnExpandListener != null) {
                        mOnExpandListener.onShrink(this);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPressedSpan = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    private int getOffset(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null) {
            return -1;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        return layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
    }
}
