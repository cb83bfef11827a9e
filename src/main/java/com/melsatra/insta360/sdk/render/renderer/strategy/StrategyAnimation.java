/*
 * Animates the view from a starting orientation, field of view and distance toward target values
 * over one second, and passes each intermediate state to a callback. A ValueAnimator runs from 0
 * to 1 with deceleration, and this object listens to it. On each update it interpolates fov and
 * distance by the animator's progress and steps the orientation by slerp. While the animation
 * runs, playback is paused through the delegate if it was playing, then resumed on end or cancel.
 * Every lifecycle event is also forwarded to an optional extra listener. Call start() once, and
 * call stop() to end the animation and release its references.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Looper;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import org.rajawali3d.math.Quaternion;

public class StrategyAnimation implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * Cleared by stop(), so any update frame delivered afterwards does nothing.
     */
    private boolean mEnabled = true;

    /**
     * True only when this animation paused a playing delegate, so end and cancel resume playback
     * only in that case.
     */
    private boolean isStarted = false;

    public StrategyAnimation(PlayerDelegate delegate, Quaternion lastQuater, final double lastFov, final double lastDistance, Quaternion dstQuater, final double dstFov,
                             final double dstDistance,
                             StrategyAnimationCallback callback) {
        this.mPlayDelegate = delegate;

        this.mLastQuaternion = lastQuater;
        // Both quaternions are normalized so that the slerp in onAnimationUpdate works on unit
        // quaternions.
        this.mLastQuaternion.normalize();
        this.mLastFov = lastFov;
        this.mLastDistance = lastDistance;
        this.mDstFov = dstFov;
        this.mDstDistance = dstDistance;
        this.mCallback = callback;

        mDstQuaternion = dstQuater;
        mDstQuaternion.normalize();

        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(this);
        mAnimator.addListener(this);
    }

    private double mLastFov;
    private double mDstFov;
    private double mLastDistance;

    private double mDstDistance;

    private Looper mStartLooper;

    private PlayerDelegate mPlayDelegate;
    private Quaternion mDstQuaternion;

    private StrategyAnimationCallback mCallback;
    private ValueAnimator mAnimator;
    private Quaternion mLastQuaternion;


    public void start() {

        mAnimator.start();
        // The starting looper is recorded so that stop() can tell whether it is running on the
        // same thread as the animator.
        mStartLooper = Looper.myLooper();
    }

    public void stop() {

        mEnabled = false;
        // the animator may only be cancelled from the looper that started it
        if (mAnimator != null && Looper.myLooper() == mStartLooper) {
            try {
                // Cancelling fires onAnimationCancel, which resumes playback if this animation had
                // paused it.
                mAnimator.cancel();
            } catch (Exception e) {}
        }

        // Once these are cleared, start() cannot be used again; a new instance is needed for
        // another animation.
        mStartLooper = null;
        mAnimator = null;

        mLastQuaternion = null;
        mDstQuaternion = null;
        mCallback = null;
    }

    private Animator.AnimatorListener animatorListener;

    public void setOnAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (mPlayDelegate != null && mPlayDelegate.isPlaying()) {
            mPlayDelegate.pause();
            isStarted = true;
        }
        if (animatorListener != null) {
            animatorListener.onAnimationStart(animator);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (mPlayDelegate != null && isStarted) {
            mPlayDelegate.start();
        }
        if (animatorListener != null) {
            animatorListener.onAnimationEnd(animator);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        if (mPlayDelegate != null && isStarted) {
            mPlayDelegate.start();
        }
        if (animatorListener != null) {
            animatorListener.onAnimationCancel(animator);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        if (animatorListener != null) {
            animatorListener.onAnimationRepeat(animator);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        if (!mEnabled) return;

        float progress = (float) valueAnimator.getAnimatedValue();
        // The frame at progress 0 is skipped because it would only repeat the starting values.
        if (progress == 0) return;

        // Example: going from a fov of 100 to 148, a progress of 0.5 gives 124. Distance is
        // interpolated the same way.
        double fov = mLastFov + (mDstFov - mLastFov) * progress;
        double distance = mLastDistance + (mDstDistance - mLastDistance) * progress;

        // 做slerp；
        Quaternion slerpNew = Quaternion.slerpAndCreate(mLastQuaternion,
                mDstQuaternion, 0.1f);
        slerpNew.normalize();
        // Each frame moves the stored orientation a fixed tenth of the remaining way toward the
        // target, regardless of progress, so after n frames 0.9^n of the original angle remains.
        // How close it gets therefore depends on how many frames fit in the second.
        mLastQuaternion = slerpNew;

        if (mCallback != null) {
            mCallback.onUpdate(fov, distance, slerpNew);
        }
    }

    /**
     * Receives each frame's fov, distance and orientation. It is not called after stop(), because
     * stop() clears the reference.
     */
    public interface StrategyAnimationCallback {

        public void onUpdate(double fov, double distance, Quaternion quaternion);
    }
}
