/*
 * Player view for VR display: it renders on a DoubleScreen with a FishEyeStrategy, turns VR mode
 * on during initialisation and keeps gesture control without zoom.
 */
package com.melsatra.insta360one2.view.player;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

public class VRImagePlayerView extends BasePlayerView {

    public VRImagePlayerView(Context context) {
        // The shorter constructors chain into the three-argument one with a null attribute set and
        // a zero default style; this class has no four-argument constructor.
        this(context, null);
    }

    public VRImagePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRImagePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Set after super.initView, so this is the value in place once initialisation finishes,
        // whatever the base class assigned.
        mIsVREnabled = true;
    }

    @Override
    protected BaseScreen getRenderScreen(String url) {
        return new DoubleScreen(true);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new FishEyeStrategy();
    }

    @Override
    protected GestureController createGestureController() {
        GestureController controller = super.createGestureController();
        // Only zoom is turned off; the controller's other gestures stay as the base class
        // configured them.
        controller.setZoomEnabled(false);
        return controller;
    }

}
