/*
 * Player view that starts with a FishEye2LittleStartStrategy, limits gestures to the horizontal
 * direction and restores display defaults on reset.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

public class WideAnglePlayerView extends BasePlayerView {

    public WideAnglePlayerView(Context context) {
        super(context);
    }

    public WideAnglePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WideAnglePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public WideAnglePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController =  super.createGestureController();
        // Vertical movement is turned off, so gestures can only pan horizontally.
        gestureController.setVerticalEnabled(false);
        return gestureController;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // The strategy is used with its own defaults, unlike PlayerPlayerView, which overrides the
        // field of view and camera distance.
        return new IPlayerView.FishEye2LittleStartStrategy();
    }

    @Override
    protected void resetSettings() {
        // Six settings return to their defaults; anti-shake and watermark are reapplied from
        // mVideoAntiShakerTemp and mIsWatermarkEnabled, so a reset keeps the user's choice for
        // those two.
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setRemovePurpleEnabled(isRemovePurpleEnabledDefault());
        setStyleFilter(getStyleFilterDefault());
        setBeautyFilterLevel(getBeautyFilterLevelDefault());
        setVideoAntiShaker(mVideoAntiShakerTemp);
        setWatermarkEnabled(mIsWatermarkEnabled);
    }

}
