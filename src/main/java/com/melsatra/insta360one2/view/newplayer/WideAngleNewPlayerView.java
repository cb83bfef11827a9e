/*
 * Configures the shared new-player view for wide-angle playback. It turns off GPS info loading and
 * playing with an angle, limits gestures to horizontal movement, and starts rendering with
 * FishEye2LittleStartStrategy; everything else is inherited from BaseNewPlayerView.
 */
package com.melsatra.insta360one2.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

/**
 * 广角播放器
 */
public class WideAngleNewPlayerView extends BaseNewPlayerView {

    public WideAngleNewPlayerView(Context context) {
        super(context);
    }

    public WideAngleNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WideAngleNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WideAngleNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean loadGpsInfo() {
        return false;
    }

    @Override
    protected boolean getPlayWithAngle() {
        return false;
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // The base controller is built first and then adjusted, so its other settings stay as they
        // are and only vertical movement is switched off.
        gestureController.setVerticalEnabled(false);
        return gestureController;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // A fresh strategy object is returned on each call, so no instance is shared between
        // renderers.
        return new IPlayerView.FishEye2LittleStartStrategy();
    }

}
