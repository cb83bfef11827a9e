/*
 * A full-size overlay that gives a short flash when a photo is taken. It stays hidden until
 * doFlash runs a 120 ms alpha animation that fades it up to 0.8 and back down, and it is shown
 * only while that animation runs.
 */
package com.melsatra.insta360one2.camera.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melsatra.insta360one2.R;

/**
 * 拍照动画
 */
public class CaptureFlash extends FrameLayout {

    public CaptureFlash(Context context) {
        super(context);
        initView();
    }

    public CaptureFlash(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CaptureFlash(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView()
    {
        // Hidden from the start so the flash background never covers the preview outside an
        // animation.
        setVisibility(GONE);
        setBackgroundResource(R.drawable.ic_capture_flash);
    }

    public void doFlash()
    {
        // A new animator is built on each call. The keyframes 0, 0.8 and 0 put peak opacity at the
        // midpoint of the animation's progress and return it to zero at the end.
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 0.0f, 0.8f, 0.0f)).setDuration(120);
        objectAnimatorAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimatorAlpha.start();
    }
}
