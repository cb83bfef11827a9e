/*
 * Shared parent for the bullet-time player views: each shorter constructor chains down to the
 * three-argument base constructor with a null attribute set and a zero style, and the gesture
 * controller is reported as disabled.
 */
package com.melsatra.insta360one2.view.newplayer.bullettime;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360one2.view.newplayer.BaseNewPlayerView;

public class BulletTimeBaseNewPlayerView extends BaseNewPlayerView {

    public BulletTimeBaseNewPlayerView(Context context) {
        this(context, null);
    }

    public BulletTimeBaseNewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletTimeBaseNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

}
