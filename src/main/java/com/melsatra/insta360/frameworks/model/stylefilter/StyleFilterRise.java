/*
 * Single StyleFilter for the rise style. It gives a thumbnail drawable, a label from string
 * resources and the save name "RISE", and produces a new FWRiseFilter on the application context
 * whenever one is asked for.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWRiseFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterRise extends StyleFilter {

    private static StyleFilterRise instance;

    /**
     * Creates the only instance lazily on the first call and returns it from then on.
     */
    public static StyleFilterRise getInstance() {
        if (instance == null) {
            instance = new StyleFilterRise();
        }
        return instance;
    }

    private StyleFilterRise() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_02rise;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_rise);
    }

    @Override
    public String getSaveName() {
        // Fixed literal, independent of the label text.
        return "RISE";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Each call returns a separate FWRiseFilter rather than a cached one.
        return new FWRiseFilter(FrameworksApplication.getInstance());
    }

}
