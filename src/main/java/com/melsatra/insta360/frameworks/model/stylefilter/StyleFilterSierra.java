/*
 * Single StyleFilter for the sierra style. It pairs a thumbnail, a resource-backed label and the
 * save name "SIERRA" with a new FWSierraFilter built on the application context on each call.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWSierraFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterSierra extends StyleFilter {

    private static StyleFilterSierra instance;

    /**
     * The first call creates the instance and later calls reuse it; the private constructor
     * prevents any other.
     */
    public static StyleFilterSierra getInstance() {
        if (instance == null) {
            instance = new StyleFilterSierra();
        }
        return instance;
    }

    private StyleFilterSierra() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_07sierra;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_sierra);
    }

    @Override
    public String getSaveName() {
        // Fixed literal, not taken from the class name or the resource label.
        return "SIERRA";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Builds a new filter on every call; getFilterName also calls this just to read a name.
        return new FWSierraFilter(FrameworksApplication.getInstance());
    }

}
