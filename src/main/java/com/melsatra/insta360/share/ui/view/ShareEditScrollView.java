/*
 * ScrollView that passes touches in a top band, as tall as the target view, to its children and
 * considers scrolling only for touches below it.
 */
package com.melsatra.insta360.share.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ShareEditScrollView extends ScrollView {

    private View mTarget;

    public ShareEditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(View view) {
        this.mTarget = view;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        int[] loc = new int[2];
        // setTarget must be called before any touch arrives. Because handleTop equals loc[1], the
        // test reduces to y < target height: with a 200px target, y=150 passes through.
        mTarget.getLocationOnScreen(loc);
        int handleTop = loc[1];
        if (y < mTarget.getHeight() - (loc[1] - handleTop)) {
            return false;
        } else
            return super.onInterceptTouchEvent(ev);
    }
}
