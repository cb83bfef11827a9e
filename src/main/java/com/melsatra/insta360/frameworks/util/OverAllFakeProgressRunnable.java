/*
 * Drives a smoothed progress display. Each run steps a displayed value toward the real progress
 * given to setRealProgress, sends it to a handler as a Float percentage under MSG_UPDATE_PROGRESS,
 * and reposts itself after a delay based on how fast real progress moved. Progress is kept as a
 * fraction and multiplied by 100 for display, which never exceeds 99.9. A caller must run or post
 * it once to start, and the handler is held weakly so the loop ends once the handler is gone.
 */
package com.melsatra.insta360.frameworks.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class OverAllFakeProgressRunnable implements Runnable {
    private static final float MAX_FAKE_PROGRESS = 99.9f;
    public static final int MSG_UPDATE_PROGRESS = 0xFF01;

    private float mRealProgress = 0;
    private float mFakeProgress = 0.0f;
    private float mLastTrueProgress = 0.0f;
    private WeakReference<Handler> mWRHander;
    private long mLastFakeProgressUpdateTime = System.currentTimeMillis();

    public OverAllFakeProgressRunnable(Handler handler) {
        mWRHander = new WeakReference<>(handler);
    }

    @Override
    public void run() {
        // The delay is computed from the values before this step's advance.
        float waitingTime = calculateWaitingTimeWithFakeProgress(mFakeProgress, mRealProgress);
        if (mFakeProgress < mRealProgress) {
            // When behind, the display advances a quarter of the gap, at most 0.09: real 0.5 with
            // displayed 0.1 gives 0.19, and displayed 0.46 gives 0.47; at or ahead of real
            // progress it creeps by 0.001.
            float delta = (float) ((mRealProgress - mFakeProgress) / 4.0);
            if (delta > 0.09) {
                mFakeProgress += 0.09;
            } else {
                mFakeProgress += delta;
            }
        } else {
            mFakeProgress += 0.001;
        }
        // For example, 0.1234 becomes 12.3.
        float progress = Math.round(mFakeProgress * 100f * 10f) / 10f; // 保留小数点后一位
        // The negated comparison also catches NaN.
        if (!(progress <= MAX_FAKE_PROGRESS)) { // 进度的上限是99.9
            progress = MAX_FAKE_PROGRESS;
        }
        if (mWRHander != null && mWRHander.get() != null) {
            Message msg = mWRHander.get().obtainMessage();
            msg.obj = progress;
            msg.what = MSG_UPDATE_PROGRESS;
            mWRHander.get().sendMessage(msg);
            // The repost happens only while the handler exists, so the chain stops once it has
            // been collected.
            mWRHander.get().postDelayed(this, (long) (waitingTime * 1000));
        }
    }

    /**
     * Returns a delay in seconds scaled from the time since the previous call. When real progress
     * is at or ahead of the display, the delay is 0.6 of that time, at least 0.25 s. When the
     * display is ahead, the factor is 1.02, 1.01 or 0.6 as real progress grew by no points, up to
     * one point or more, with a 100 s cap. For example, 2 s elapsed with 3 points of growth gives
     * 1.2 s.
     */
    private float calculateWaitingTimeWithFakeProgress(float fakeProgress, float realProgress) {
        long time = System.currentTimeMillis();
        float periodTime = (time - mLastFakeProgressUpdateTime) / 1000f;
        float waitingTime = 100f; // 等待时间（秒）
        if (realProgress >= fakeProgress) {
            waitingTime = (float) (periodTime * 0.6);
            if (waitingTime <= 0.25) {
                waitingTime = 0.25f;
            }
        } else {
            float deltaProgress = (realProgress - mLastTrueProgress) * 100;
            if (deltaProgress <= 0) { // 表示真实进度和虚拟进度并没有增长，或者甚至还趋向于越来越小
                waitingTime = (float) (periodTime * 1.02);
            } else if (deltaProgress <= 1) { // 表示实际还是在均速且缓慢地在推进，预估一下为了增长1%的真实进度需要的时间
                waitingTime = (float) (periodTime * 1.01);
            } else {
                waitingTime = (float) (periodTime * 0.6);
            }
            if (waitingTime > 100f) { // 等待时间最大不能超过100秒
                waitingTime = 100f;
            }
        }
        // Both fields are updated on every call, so the next elapsed time and growth are measured
        // from here.
        mLastTrueProgress = realProgress;
        mLastFakeProgressUpdateTime = time;
        return waitingTime;
    }

    public void setRealProgress(float currentTotalProgress) {
        mRealProgress = currentTotalProgress;
    }
}
