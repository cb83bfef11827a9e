/*
 * SurfaceView-backed IPanoramaView whose interface methods are inherited from RajawaliSurfaceView.
 * Both constructors ask to keep the EGL context across onPause, so GL state can outlive a pause.
 */
package com.melsatra.insta360.sdk.render.view;

import android.content.Context;
import android.util.AttributeSet;

import org.rajawali3d.surface.RajawaliSurfaceView;

class PanoramaSurfaceView extends RajawaliSurfaceView implements IPanoramaView {

    @SuppressWarnings("unused")
    private static final String TAG = "RajawaliSurfaceView";

    public PanoramaSurfaceView(Context context) {
        super(context);
        setPreserveEGLContextOnPause(true);
    }

    public PanoramaSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPreserveEGLContextOnPause(true);
    }
}
