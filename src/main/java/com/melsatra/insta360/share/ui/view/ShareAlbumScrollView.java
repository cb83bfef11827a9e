/*
 * A ScrollView that calls one optional listener on every scroll position change. It forwards no
 * offsets. The listener can be replaced at any time, or cleared by passing null.
 */
package com.melsatra.insta360.share.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling page of ShareAlbumActivity; tells its listener each time the page scrolls.
 */
public class ShareAlbumScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged();
    }

    private OnScrollListener mOnScrollListener;

    public ShareAlbumScrollView(Context context) {
        super(context);
    }

    public ShareAlbumScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            // The listener gets no offsets, so it has to read the position itself, for example
            // with getScrollY().
            mOnScrollListener.onScrollChanged();
        }
    }
}
