/*
 * Player view with no spherical rendering and no gesture control that, unlike NormalPlayerView,
 * resets the full set of display settings.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class PanoramaPlayerView extends BasePlayerView {

    public PanoramaPlayerView(Context context) {
        super(context);
    }

    public PanoramaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public PanoramaPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void resetSettings() {
        // Six settings go back to their defaults; anti-shake and watermark instead take the stored
        // values in mVideoAntiShakerTemp and mIsWatermarkEnabled, keeping the user's choice for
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

    @Override
    protected boolean needSpherical() {
        // Constant answers; spherical rendering and gestures stay off for the life of the view.
        return false;
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

}
