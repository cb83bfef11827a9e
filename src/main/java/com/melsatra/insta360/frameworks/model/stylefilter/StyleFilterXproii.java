/*
 * Single StyleFilter whose save name is "XPROII". It is shown with the
 * R.string.style_filter_xproii label and its thumbnail, and renders through a fresh FWXproIIFilter
 * created on the application context.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWXproIIFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterXproii extends StyleFilter {

    private static StyleFilterXproii instance;

    /**
     * Builds the instance on the first call and reuses it afterwards; the private constructor
     * prevents any other instance.
     */
    public static StyleFilterXproii getInstance() {
        if (instance == null) {
            instance = new StyleFilterXproii();
        }
        return instance;
    }

    private StyleFilterXproii() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_04xproii;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_xproii);
    }

    @Override
    public String getSaveName() {
        // Fixed literal that stays the same whatever the resource label says.
        return "XPROII";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Each call constructs a new filter rather than returning a cached one.
        return new FWXproIIFilter(FrameworksApplication.getInstance());
    }

}
