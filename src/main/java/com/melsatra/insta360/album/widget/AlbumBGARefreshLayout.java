/*
 * Extends the BGA refresh layout to watch each touch gesture and report a long vertical drag to a
 * listener when the finger lifts. The parent's refresh handling and return values are left
 * unchanged. The down position and last move position are shared by the three touch hooks, and a
 * flag limits each gesture to one callback.
 */
package com.melsatra.insta360.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class AlbumBGARefreshLayout extends BGARefreshLayout {

    private IOnMoveListener mOnMoveListener;
    /**
     * True from ACTION_DOWN until the first ACTION_UP is handled. The same event can reach
     * handleAction from up to three hooks, so clearing this flag stops one release from firing the
     * listener more than once.
     */
    private boolean mNeedExecuteActionCallBack;
    private float mDownY;
    private float mMoveY;

    public AlbumBGARefreshLayout(Context context) {
        super(context, null);
    }

    public AlbumBGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMoveListener(IOnMoveListener onMoveListener) {
        mOnMoveListener = onMoveListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleAction(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleAction(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        handleAction(event);
        return super.dispatchTouchEvent(event);
    }

    private void handleAction(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mNeedExecuteActionCallBack = true;
                mDownY = event.getY();
                // falls through so the move position starts at the down position
            case MotionEvent.ACTION_MOVE:
                mMoveY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float minDy = FrameworksSystemUtils.dp2px(80); // 下拉或者上拉的距离
                // Example: down at y=100 and last move at y=400, with minDy of 240 px, gives 300 >
                // 240, so onPullListener runs. Down at 400 and move at 100 gives -300 < -240, so
                // onPushListener runs. The UP event's own y is never read, only the last recorded
                // move.
                if (mMoveY - mDownY > minDy && mOnMoveListener != null && mNeedExecuteActionCallBack) {
                    mOnMoveListener.onPullListener();
                }
                if (mMoveY - mDownY < -minDy && mOnMoveListener != null && mNeedExecuteActionCallBack) {
                    mOnMoveListener.onPushListener();
                }
                mNeedExecuteActionCallBack = false;
                break;
        }
    }

    public interface IOnMoveListener {

        void onPullListener();

        void onPushListener();
    }
}
