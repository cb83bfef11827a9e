/*
 * Shows a whole-second countdown before a capture and calls a listener when it ends. startCount
 * queues a tick on a handler. Each tick lowers mTime and then either shows the new value and
 * queues the next tick one second later, or, at zero, notifies the listener and hides the view. A
 * pending tick is what marks the countdown as running.
 */
package com.melsatra.insta360one2.camera.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 取景界面的倒计时
 */

public class CountDownView extends TextView {
    public interface IOnCaptureCountDownListener {
        void onCaptureCountDownOver();
    }

    /**
     * Holds the view weakly so queued ticks do not keep a detached view alive; a tick whose view
     * is gone simply stops.
     */
    private static class CountDownHandler extends Handler {
        private static final int MESSAGE_COUNT_DOWN = 0;

        private WeakReference<CountDownView> mWeakCountDownView;

        public CountDownHandler(CountDownView countDownView) {
            mWeakCountDownView = new WeakReference<>(countDownView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_COUNT_DOWN: {
                    CountDownView countDownView = mWeakCountDownView.get();
                    if (countDownView == null) {
                        return;
                    }
                    countDownView.mTime--;
                    if (countDownView.mTime <= 0) {
                        // The tick being handled has already left the queue, so isCounting()
                        // returns false inside this callback.
                        if (countDownView.mOnCaptureCountDownListener != null) {
                            countDownView.mOnCaptureCountDownListener.onCaptureCountDownOver();
                        }
                        countDownView.stopCount();
                    } else {
                        countDownView.setText(String.valueOf(countDownView.mTime));
                        Message newMessage = Message.obtain();
                        newMessage.what = MESSAGE_COUNT_DOWN;
                        sendMessageDelayed(newMessage, 1000);
                    }
                    break;
                }
            }
        }
    }

    private Handler mHandler;
    private IOnCaptureCountDownListener mOnCaptureCountDownListener;
    private int mTime;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new CountDownHandler(this);
    }

    public void startCount(int time) {
        // The first, immediate tick uses up the extra one. For example, startCount(3) sets 4 and
        // shows 3, then 2 and 1 a second apart, and fires the listener one second after 1.
        // startCount(0) fires on the first tick.
        mTime = time + 1;
        setText("");
        setVisibility(VISIBLE);
        Message message = Message.obtain();
        message.what = CountDownHandler.MESSAGE_COUNT_DOWN;
        mHandler.sendMessage(message);
    }

    public void stopCount() {
        setVisibility(GONE);
        mHandler.removeMessages(CountDownHandler.MESSAGE_COUNT_DOWN);
    }

    public boolean isCounting() {
        return mHandler.hasMessages(CountDownHandler.MESSAGE_COUNT_DOWN);
    }

    public void setOnCaptureCountDownListener(IOnCaptureCountDownListener listener) {
        mOnCaptureCountDownListener = listener;
    }
}
