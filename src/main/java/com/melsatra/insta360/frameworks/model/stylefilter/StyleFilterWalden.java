/*
 * Single StyleFilter for the walden style. It supplies a thumbnail, a resource-backed label and
 * the save name "WALDEN", and builds a new FWWaldenFilter on the application context whenever
 * asked.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWWaldenFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterWalden extends StyleFilter {

    private static StyleFilterWalden instance;

    /**
     * Created the first time it is requested and returned unchanged after that; the private
     * constructor keeps it the only instance.
     */
    public static StyleFilterWalden getInstance() {
        if (instance == null) {
            instance = new StyleFilterWalden();
        }
        return instance;
    }

    private StyleFilterWalden() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_05walden;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_walden);
    }

    @Override
    public String getSaveName() {
        // Fixed literal, not derived from the class or its label.
        return "WALDEN";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // A new filter per call, including the one getFilterName makes only to read a name.
        return new FWWaldenFilter(FrameworksApplication.getInstance());
    }

}
