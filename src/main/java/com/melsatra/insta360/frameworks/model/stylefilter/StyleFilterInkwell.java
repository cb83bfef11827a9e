/*
 * Single StyleFilter for the inkwell style. It joins a thumbnail drawable, a label from string
 * resources and the save name "INKWELL" with an FWInkwellFilter created on the application context
 * each time one is requested.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWInkwellFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterInkwell extends StyleFilter {

    private static StyleFilterInkwell instance;

    /**
     * Creates the instance on first use; the constructor is private, so no other copy can be made.
     */
    public static StyleFilterInkwell getInstance() {
        if (instance == null) {
            instance = new StyleFilterInkwell();
        }
        return instance;
    }

    private StyleFilterInkwell() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_06inkwell;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_inkwell);
    }

    @Override
    public String getSaveName() {
        // Fixed literal that stays the same whatever the resource label says.
        return "INKWELL";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // A fresh FWInkwellFilter is made per call, including the call getFilterName makes only to
        // read its name.
        return new FWInkwellFilter(FrameworksApplication.getInstance());
    }

}
