/*
 * Plays a work with a looping camera animation built from a sequence of states. playWork stores
 * the states and interpolators before the base class loads the work, and each time the render
 * model is replaced the animation is rebuilt against the new model and restarted. The Animator is
 * created in initView and stopped in onDestroy. Gestures are turned off, so the animation alone
 * moves the camera.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.share.IShareDependency;

public class TemplateAnimationPlayerView extends BasePlayerView implements IShareDependency.ITemplateAnimationPlayerView {

    private static final Logger sLogger = Logger.getLogger(TemplateAnimationPlayerView.class);

    /**
     * Length passed to the Animator constructor, in whatever unit Animator uses.
     */
    private static final int EXPORT_DEFAULT_DURATION = 9800;

    private Animator mAnimator;
    private AnimationState[] mAnimationStates;
    private Interpolator[] mInterpolators;

    public TemplateAnimationPlayerView(Context context) {
        super(context);
    }

    public TemplateAnimationPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateAnimationPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public TemplateAnimationPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Created after the base initialisation; onDestroy and playAnimation both use it, so
        // initView has to run before either.
        mAnimator = new Animator(EXPORT_DEFAULT_DURATION);
    }

    @Override
    public void onDestroy() {
        // Stopping first ends the endless loop started in playAnimation before the base teardown
        // runs.
        mAnimator.stop();
        super.onDestroy();
    }

    @Override
    protected void resetSettings() {
        // Six settings return to defaults; anti-shake and watermark are reapplied from
        // mVideoAntiShakerTemp and mIsWatermarkEnabled instead.
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setRemovePurpleEnabled(isRemovePurpleEnabledDefault());
        setStyleFilter(getStyleFilterDefault());
        setBeautyFilterLevel(getBeautyFilterLevelDefault());
        setVideoAntiShaker(mVideoAntiShakerTemp);
        setWatermarkEnabled(mIsWatermarkEnabled);
    }

    @Override
    protected void afterRenderModelReplaced() {
        // Each animation holds the model and camera it was built with, so a replaced model needs
        // them rebuilt; this depends on playWork having stored both arrays first.
        playAnimation(mAnimationStates, mInterpolators);
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

    @Override
    public void playWork(IWork work, AnimationState[] animationStates, Interpolator[] interpolators) {
        // Stored before super.playWork so they are in place when loading replaces the render model
        // and afterRenderModelReplaced reads them.
        mAnimationStates = animationStates;
        mInterpolators = interpolators;
        super.playWork(work);
    }

    @Override
    public void playAnimation(AnimationState[] animationStates, Interpolator[] interpolators) {
        // The lock is the class object, so playAnimation calls on every instance are serialised,
        // not only those on this view.
        synchronized (TemplateAnimationPlayerView.class) {
            sLogger.d("playTemplateAnimation");

            // reset render effect strategy
            mRenderer.setRenderEffectStrategy(getRenderEffectStrategy());

            // clear previous animations
            mAnimator.clearFrameAnimations();

            // One animation per interpolator, from state i to state i+1, so animationStates needs
            // at least one more entry than interpolators; 3 interpolators and 4 states give 0 to
            // 1, 1 to 2 and 2 to 3.
            for (int i = 0; i < interpolators.length; i++) {
                FramePropertySwitchAnimation animation =
                        new FramePropertySwitchAnimation(
                                mRenderer.getRenderModel(),
                                mRenderer.getRenderModel().getCamera(),
                                animationStates[i],
                                animationStates[i + 1]
                        );
                animation.setInterpolator(interpolators[i]);
                mAnimator.addFrameAnimation(animation);
            }
            // repeat without end
            mAnimator.start(-1);
        }
    }

}
