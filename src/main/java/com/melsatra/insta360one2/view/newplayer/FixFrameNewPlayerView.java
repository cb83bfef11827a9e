/*
 * Player variant whose only change from the base player is that the gesture controller is always
 * off, so touch input is not passed to the gesture controller.
 */
package com.melsatra.insta360one2.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class FixFrameNewPlayerView extends BaseNewPlayerView {

    public FixFrameNewPlayerView(Context context) {
        super(context);
    }

    public FixFrameNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixFrameNewPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixFrameNewPlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

}
