/*
 * Player view that starts rendering with LittleStarStrategy and restores its display settings on
 * reset.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

public class LittleStarPlayerView extends BasePlayerView {

    public LittleStarPlayerView(Context context) {
        super(context);
    }

    public LittleStarPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LittleStarPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public LittleStarPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // A new strategy object is returned on every call, so no strategy state carries over
        // between initialisations.
        return new LittleStarStrategy();
    }

    @Override
    protected void resetSettings() {
        // Gyro, logo, purple removal, style and beauty filters return to their defaults, while
        // anti-shake and watermark are reapplied from the values kept in mVideoAntiShakerTemp and
        // mIsWatermarkEnabled, so a reset keeps those two choices.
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
