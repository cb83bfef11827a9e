/*
 * Single StyleFilter with no GPU filter: it supplies only a thumbnail, a label and the save name
 * "ORIGINAL", and its factory returns null.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterOriginal extends StyleFilter {

    private static StyleFilterOriginal instance;

    /**
     * Built on the first call and then reused; the private constructor blocks other instances.
     */
    public static StyleFilterOriginal getInstance() {
        if (instance == null) {
            instance = new StyleFilterOriginal();
        }
        return instance;
    }

    private StyleFilterOriginal() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_01original;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_original);
    }

    @Override
    public String getSaveName() {
        return "ORIGINAL";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Null here means no filter; StyleFilter.getFilterName maps it to an empty string, and any
        // other caller of this method must handle null itself.
        return null;
    }

}
