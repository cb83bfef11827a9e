/*
 * Watches the vertical travel of each touch gesture and tells a registered listener when the
 * finger lifts more than 80dp below or above where it went down. The same handleAction runs before
 * the parent's handling in dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent, so a single
 * event can be seen up to three times. A per-gesture flag stops that from firing the listener more
 * than once.
 */
package com.melsatra.insta360.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

/**
 * 给BGA Fresh Layout添加了一个监听，用于监听翻页动作的方向
 */
public class AlbumBGAFreshLayout extends BGARefreshLayout {

    private IOnMoveListener mOnMoveListener;
    private float mDownY ;
    private float mMoveY ;
    /**
     * Set on ACTION_DOWN and cleared after the first ACTION_UP pass, so the repeat passes of that
     * same UP event find it false and fire nothing.
     */
    private boolean mNeedExecuteActionCallBack ;

    public void setOnMoveListener(IOnMoveListener onMoveListener) {
        mOnMoveListener = onMoveListener;
    }

    public interface IOnMoveListener {
        void onPullListener();          // 向下翻页
        void onPushListener();          // 向上翻页
    }

    public AlbumBGAFreshLayout(Context context) {
        super(context, null);
    }

    public AlbumBGAFreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleAction(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleAction(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleAction(ev);
        return super.dispatchTouchEvent(ev);
    }

    // 处理手指动作
    private void handleAction(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mNeedExecuteActionCallBack = true;
                // No break: DOWN falls into the MOVE case, which sets mMoveY to the down position,
                // so a tap with no move gives a delta of zero instead of reusing the last
                // gesture's end point.
                mDownY = ev.getY();

            case MotionEvent.ACTION_MOVE:
                mMoveY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                // End minus start in pixels, so a positive delta means the finger moved down the
                // screen.
                if (mMoveY - mDownY > FrameworksSystemUtils.dp2px(80.0f) && mOnMoveListener != null && mNeedExecuteActionCallBack) {
                    mOnMoveListener.onPullListener();       // 向下翻动
                }

                if (mMoveY - mDownY < -FrameworksSystemUtils.dp2px(80.0f) && mOnMoveListener != null && mNeedExecuteActionCallBack) {
                    mOnMoveListener.onPushListener();       // 向上翻动
                }

                mNeedExecuteActionCallBack = false;
                break;
        }
    }
}
