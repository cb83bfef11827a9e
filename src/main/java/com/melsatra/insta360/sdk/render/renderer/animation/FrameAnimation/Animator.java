/*
 * Drives a list of frame animations on one background thread. start flags any running task to stop
 * and queues a new AnimationTask on a single-thread executor. The task sleeps for the delay, fires
 * onAnimationStart, and then runs the requested number of passes. Each pass feeds a progress value
 * from 0 to 1 to every registered IFrameAnimation roughly every 16 ms over mDuration. Progress
 * comes from elapsed time or, when an input listener is set, from that listener. Stopping is
 * cooperative through a flag, and stopAndWait blocks on a semaphore that the task releases when it
 * finishes.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class Animator {
    protected long mDuration;
    protected AnimationListener mAnimationListener;
    protected AnimationInputListener mAnimationInputListener;
    protected AnimationTask mAnimationTask;

    /**
     * One worker thread, so a newly queued task runs only after the previous task's run returns;
     * start relies on this so two loops never overlap.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    protected List<IFrameAnimation> mFrameAnimations = new ArrayList<>();

    public Animator(long duration) {
        this.mDuration = duration;
    }

    /**
     * Runs on the worker thread with a value already clamped to [0, 1]; the list lock keeps add
     * and clear from other threads from changing the list mid-iteration.
     */
    public void applyTransformation(double interpolatedTime) {
        synchronized (mFrameAnimations) {
            for (IFrameAnimation frameAnimation : mFrameAnimations) {
                frameAnimation.update(interpolatedTime);
            }
        }
    }

    public AnimationListener getAnimationListener() {
        return mAnimationListener;
    }

    public long getDuration(){
        return this.mDuration;
    }

    public void setAnimationListener(AnimationListener mAnimationListener) {
        this.mAnimationListener = mAnimationListener;
    }

    public void setAnimationInputListener(AnimationInputListener mAnimationInputListener) {
        this.mAnimationInputListener = mAnimationInputListener;
    }

    public void addFrameAnimation(IFrameAnimation mFrameAnimation) {
        synchronized (mFrameAnimations) {
            mFrameAnimations.add(mFrameAnimation);
        }
    }

    /**
     * Swaps the list reference while holding the old list's lock; later calls lock the new list,
     * so an iteration already in progress finishes on the old one.
     */
    public void setFrameAnimations(List<IFrameAnimation> mFrameAnimations) {
        synchronized (this.mFrameAnimations) {
            this.mFrameAnimations = mFrameAnimations;
        }
    }

    public void clearFrameAnimations() {
        synchronized (mFrameAnimations) {
            mFrameAnimations.clear();
        }
    }

    public void start() {
        start(1);
    }

    public void start(int counter) {
        start(counter, 0);
    }

    /**
     * The old task is only flagged, not awaited; it exits at its next check, and the new task then
     * runs on the freed worker thread.
     */
    public void start(int counter, long delay) {
        stop();
        mAnimationTask = new AnimationTask(counter, delay);
        mSingleThreadExecutor.execute(mAnimationTask);
    }

    public void stop() {
        if (mAnimationTask != null) {
            mAnimationTask.stop();
        }
    }

    /**
     * Returns at once if start was never called; otherwise blocks until the current task's run
     * reaches its finally block.
     */
    public void stopAndWait() {
        if (mAnimationTask != null) {
            mAnimationTask.stopAndWait();
        }
    }

    public interface AnimationListener {
        void onAnimationStart(Animator animator);

        void onAnimationProgress(Animator animator, double progress);

        void onAnimationEnd(Animator animator, boolean interrupted);
    }

    public interface AnimationInputListener{
        double getInput();
    }

    class AnimationTask implements Runnable {
        /**
         * Passes still to run, decremented at the start of each pass unless it is -1.
         */
        protected int mCounter;
        protected long mStartTime;
        protected long mDelay;
        /**
         * Checked before each pass and each frame, and passed to onAnimationEnd as the interrupted
         * flag.
         */
        protected boolean mNeedStop;
        /**
         * Starts with no permits; run releases one in its finally block, and stopAndWait acquires
         * it.
         */
        protected Semaphore mSemaphore = new Semaphore(0);

        public AnimationTask(int counter, long delay) {
            this.mCounter = counter;
            this.mDelay = delay;
        }

        public void stop() {
            this.mNeedStop = true;
        }

        public void stopAndWait() {
            this.mNeedStop = true;
            try {
                mSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                // Delay is in milliseconds and runs before onAnimationStart, so a task stopped
                // during the delay still fires both start and end.
                Thread.sleep(mDelay);
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationStart(Animator.this);
                }
                // a counter of -1 repeats until stopped
                while (mCounter > 0 || mCounter == -1) {
                    if (mCounter > 0) {
                        mCounter--;
                   }
                    mStartTime = System.currentTimeMillis();
                    if (mNeedStop) {
                        return;
                    }

                    // One frame about every 16 ms plus the callback time, for as long as elapsed
                    // time stays within mDuration.
                    while (System.currentTimeMillis() - mStartTime <= mDuration) {
                        double interpolatedTime;
                        if (mAnimationInputListener != null) {
                            interpolatedTime = mAnimationInputListener.getInput();
                        } else {
                            // Example: mDuration 1000 and 250 ms elapsed give 0.25; the division
                            // is done in float and then widened to double.
                            interpolatedTime = (System.currentTimeMillis() - mStartTime) * 1.0f / mDuration;
                        }
                        // Clamps both listener input and a late clock reading into [0, 1].
                        if (interpolatedTime > 1.0) {
                            interpolatedTime = 1.0;
                        }
                        if (interpolatedTime < 0) {
                            interpolatedTime = 0;
                        }
                        if (mNeedStop) {
                            break;
                        }
                        if (mAnimationListener != null) {
                            mAnimationListener.onAnimationProgress(Animator.this, interpolatedTime);
                        }
                        applyTransformation(interpolatedTime);
                        Thread.sleep(16);
                    }
                    if (mNeedStop) {
                        return;
                    }
                    // The clock loop can exit below 1, so a final frame at exactly 1.0 is forced;
                    // with an input listener, the listener's last value stands instead.
                    if (mAnimationInputListener == null) {
                        if (mAnimationListener != null) {
                            mAnimationListener.onAnimationProgress(Animator.this, 1.0);
                        }
                        applyTransformation(1.0);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Released before onAnimationEnd, so a thread blocked in stopAndWait may resume
                // while the end callback is still running.
                mSemaphore.release();
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEnd(Animator.this, mNeedStop);
                }
            }
        }
    }
}
