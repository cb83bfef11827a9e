/*
 * Player variant that turns off angle-driven play, gesture control, GPS info loading and the
 * spherical flag. Each of these overrides returns a constant false, whatever the work or source.
 */
package com.melsatra.insta360one2.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class PanoramaNewPlayerView extends BaseNewPlayerView {

    public PanoramaNewPlayerView(Context context) {
        super(context);
    }

    public PanoramaNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaNewPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanoramaNewPlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected boolean getPlayWithAngle() {
        return false;
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

    @Override
    protected boolean loadGpsInfo() {
        return false;
    }

    @Override
    protected boolean needSpherical() {
        return false;
    }

}
