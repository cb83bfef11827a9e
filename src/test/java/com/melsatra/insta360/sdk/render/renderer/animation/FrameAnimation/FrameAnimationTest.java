package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melsatra.insta360.sdk.render.renderer.animation.ease.BounceEaseOut;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuadraticEaseIn;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuadraticEaseOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameAnimationTest {

    @Test
    public void animationsInterpolateBetweenKeyFrames() throws Exception {
        // The second half of a run, eased in: at three quarters of the run it is a quarter of the
        // way (0.5 eased to 0.25) from 0 to 100.
        FramePropertyAnimation late = new FramePropertyAnimation(100, 0, 0.5, 1);
        late.setInterpolator(new QuadraticEaseIn());
        late.update(0.75);
        assertEquals(25, late.getCurrentValue(), 1e-6);
        // Outside its window it keeps its last value.
        late.update(0.25);
        assertEquals(25, late.getCurrentValue(), 1e-6);

        assertEquals(0.75f, new QuadraticEaseOut().getInterpolation(0.5f), 1e-6f);
        assertEquals(1f, new BounceEaseOut().getInterpolation(1f), 1e-6f);

        // An animator runs its animations to the end of the run on its own thread.
        final FramePropertyAnimation zoom = new FramePropertyAnimation(60, 90);
        Animator animator = new Animator(200);
        animator.addFrameAnimation(zoom);
        // An input listener (a finger, say) gives the progress instead of the clock: the whole
        // way.
        animator.setAnimationInputListener(new Animator.AnimationInputListener() {
            @Override
            public double getInput() {
                return 1.0;
            }
        });
        runToTheEnd(animator);
        assertEquals(60, zoom.getCurrentValue(), 1e-6);
    }

    @Test
    public void aTimedRunEndsAtItsTargetValue() throws Exception {
        // With no input listener the clock drives the run: it ends at the target, not at the
        // value of its last frame.
        final FramePropertyAnimation zoom = new FramePropertyAnimation(60, 90);
        Animator animator = new Animator(200);
        animator.addFrameAnimation(zoom);
        runToTheEnd(animator);
        assertEquals(60, zoom.getCurrentValue(), 1e-6);
    }

    /** Starts the animator and waits until it reports its end. */
    private static void runToTheEnd(Animator animator) throws InterruptedException {
        final CountDownLatch ended = new CountDownLatch(1);
        animator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator a) {
            }

            @Override
            public void onAnimationProgress(Animator a, double progress) {
            }

            @Override
            public void onAnimationEnd(Animator a, boolean interrupted) {
                ended.countDown();
            }
        });
        animator.start();
        assertTrue(ended.await(5, TimeUnit.SECONDS));
    }
}
