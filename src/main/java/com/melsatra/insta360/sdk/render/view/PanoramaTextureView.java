/*
 * TextureView-backed counterpart of PanoramaSurfaceView. The IPanoramaView methods are inherited
 * from RajawaliTextureView. Every constructor asks to keep the EGL context across onPause, so the
 * renderer's GL state can survive pause and resume.
 */
package com.melsatra.insta360.sdk.render.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import org.rajawali3d.surface.RajawaliTextureView;

class PanoramaTextureView extends RajawaliTextureView implements IPanoramaView {

	@SuppressWarnings("unused")
	private static final String TAG = "PanoramaTextureView";

	public PanoramaTextureView(Context context) {
		super(context);
		setPreserveEGLContextOnPause(true);
	}

	public PanoramaTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPreserveEGLContextOnPause(true);
	}

	public PanoramaTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPreserveEGLContextOnPause(true);
	}

	/**
	 * Requires API 21 because it passes defStyleRes to the four-argument superclass constructor.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PanoramaTextureView(Context context, AttributeSet attrs, int defStyleAttr,
							   int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setPreserveEGLContextOnPause(true);
	}

}
