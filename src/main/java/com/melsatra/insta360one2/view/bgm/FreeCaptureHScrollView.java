/*
 * A horizontal scroll view that passes every scroll change to an optional listener and, once the
 * finger lifts, reports where scrolling came to rest as a fraction of the view width. Each
 * constructor installs the same touch listener. On ACTION_UP it schedules a 50 ms poll on a
 * Handler, and the poll reschedules itself while scrollX keeps changing, so fling momentum is
 * waited out before onScrollEnd fires.
 */
package com.melsatra.insta360one2.view.bgm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class FreeCaptureHScrollView extends HorizontalScrollView {

    private FreeCaptureHScrollChangeListener mFreeCaptureHScrollChangeListener;

    public FreeCaptureHScrollView(Context context) {
        super(context);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFreeCaptureOnTouchListener();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFreeCaptureHScrollChangeListener != null)
            mFreeCaptureHScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
    }

    private void setFreeCaptureOnTouchListener() {
        setOnTouchListener(new OnTouchListener() {

            private int lastX = 0;
            // Only a tag: handleMessage acts only on messages whose what equals this value, and
            // both senders use it.
            private int touchEventId = -9983761;
            // After the finger lifts, polls the scroll position every 50 ms until it stops moving
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scrollView = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // An unchanged scrollX between two samples means scrolling has settled.
                        // Example: lastX is 0, the user flings and lifts. The first tick sees 300,
                        // stores it and reschedules. The next tick also sees 300, so it reports
                        // 300 / width.
                        if (lastX == scrollView.getScrollX()) {
                            if (mFreeCaptureHScrollChangeListener != null)
                                mFreeCaptureHScrollChangeListener.onScrollEnd(1.0f * lastX / scrollView.getWidth());
                        } else {
                            // Samples again in 50 ms. lastX is updated before that message runs,
                            // because the message is handled later on the same looper.
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scrollView), 50);
                            lastX = scrollView.getScrollX();
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 50);
                }
                // Returning false leaves the event unconsumed, so HorizontalScrollView still
                // scrolls and flings normally.
                return false;
            }
        });
    }

    public void setFreeCaptureHScrollChangeListener(FreeCaptureHScrollChangeListener freeCaptureHScrollChangeListener) {
        mFreeCaptureHScrollChangeListener = freeCaptureHScrollChangeListener;
    }

    /**
     * onScrollChanged gets the raw scroll coordinates on every change. onScrollEnd's percent is
     * the settled scrollX divided by the view width, not by the scroll range: width 1000 and
     * scrollX 250 give 0.25.
     */
    public interface FreeCaptureHScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollEnd(float percent);
    }
}
