/*
 * Single StyleFilter for the sketch style, pairing a thumbnail, a resource label and the save name
 * "SKETCH" with a GPUImageSketchFilter.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageSketchFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterSketch extends StyleFilter {

    private static StyleFilterSketch instance;

    /**
     * Lazily creates the one instance; the constructor is private.
     */
    public static StyleFilterSketch getInstance() {
        if (instance == null) {
            instance = new StyleFilterSketch();
        }
        return instance;
    }

    private StyleFilterSketch() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_10sketch;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_sketch);
    }

    @Override
    public String getSaveName() {
        // Fixed literal, unaffected by the label text.
        return "SKETCH";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Built with no constructor arguments, unlike the filters in this package that take the
        // application context, and a new one is made per call.
        return new GPUImageSketchFilter();
    }

}
