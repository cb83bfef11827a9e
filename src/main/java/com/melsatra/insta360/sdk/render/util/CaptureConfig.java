package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

/**
 * What a screen capture takes: the region (in screen pixels), the bitmap config, the factor by
 * which it is scaled down, and whether and how strongly it is blurred.
 */
public class CaptureConfig {

    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final Bitmap.Config mConfig;
    private final int mScale;
    private final boolean mNeedBlur;
    private final int mRadius;
    private final CaptureScreenCallback mCallback;

    public CaptureConfig(int x, int y, int width, int height, Bitmap.Config config, int scale, boolean needBlur,
                         int radius, CaptureScreenCallback callback) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mConfig = config;
        mScale = scale;
        mNeedBlur = needBlur;
        mRadius = radius;
        mCallback = callback;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Bitmap.Config getConfig() {
        return mConfig;
    }

    public int getScale() {
        return mScale;
    }

    public boolean isNeedBlur() {
        return mNeedBlur;
    }

    public int getRadius() {
        return mRadius;
    }

    public CaptureScreenCallback getCallback() {
        return mCallback;
    }
}
