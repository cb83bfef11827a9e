// Stand-in for the maker's GPUImage fork (com.melsatra.android.gpuimage), whose filters draw a
// texture through a GL shader. GL does not run here: a filter keeps its set-up (output size,
// target framebuffer, rotation) and its draw does nothing.
package com.melsatra.android.gpuimage;

import android.content.Context;
import android.content.res.Resources;

import com.melsatra.insta360.arutils.utils.CropRect;

/**
 * Draws a watermark image into a rectangle of the picture.
 */
public class GPUImageWatermarkFilter extends GPUImageSourceOverBlendFilter {

    private Resources mResources;
    private int mResId;
    private int mIndex;
    private CropRect mBoarder;

    public GPUImageWatermarkFilter(Context context) {
        super(context);
    }

    /**
     * The drawable resId is the image of slot index.
     */
    public void setBitmapByIndex(Resources resources, int resId, int index) {
        mResources = resources;
        mResId = resId;
        mIndex = index;
    }

    public void setBoarder(CropRect boarder) {
        mBoarder = boarder;
    }
}
