/*
 * Common view contract that lets PanoramaView hold either a SurfaceView-based or a
 * TextureView-based Rajawali surface and control frame rate, render mode, renderer, lifecycle and
 * drawing cache.
 */
package com.melsatra.insta360.sdk.render.view;

import android.graphics.Bitmap;

import org.rajawali3d.surface.IRajawaliSurfaceRenderer;

public interface IPanoramaView {
	public void setFrameRate(double rate);
    void setRenderMode(int renderMode);
    void setSurfaceRenderer(IRajawaliSurfaceRenderer renderer) throws IllegalStateException;
    void onPause();
    void onResume();
    public void setDrawingCacheEnabled(boolean enable);
    public Bitmap getDrawingCache();
}
