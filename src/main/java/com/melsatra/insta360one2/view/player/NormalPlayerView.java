/*
 * Player view for flat playback: it asks for no spherical rendering, turns gesture control off,
 * and on reset leaves every setting except the watermark state untouched.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class NormalPlayerView extends BasePlayerView {

    public NormalPlayerView(Context context) {
        super(context);
    }

    public NormalPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public NormalPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void resetSettings() {
        // only the watermark status is reapplied
        setWatermarkEnabled(mIsWatermarkEnabled);
    }

    @Override
    protected boolean needSpherical() {
        // Both flags are constant, so this view cannot be switched to spherical or gesture mode at
        // runtime.
        return false;
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

}
