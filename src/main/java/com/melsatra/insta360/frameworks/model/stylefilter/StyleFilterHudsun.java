/*
 * Single StyleFilter whose save name is the literal "HUDSUN", shown with an
 * R.string.style_filter_hudson label and a hudson thumbnail, and rendered through a fresh
 * FWHudsonFilter built on the application context.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWHudsonFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterHudsun extends StyleFilter {

    private static StyleFilterHudsun instance;

    /**
     * Lazily builds the one instance on the first call; later calls return that same object.
     */
    public static StyleFilterHudsun getInstance() {
        if (instance == null) {
            instance = new StyleFilterHudsun();
        }
        return instance;
    }

    private StyleFilterHudsun() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_03hudson;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_hudson);
    }

    @Override
    public String getSaveName() {
        // This literal is returned as is; it is not derived from the class name or the label.
        return "HUDSUN";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Each call constructs a separate filter, so callers do not share filter state through
        // this object.
        return new FWHudsonFilter(FrameworksApplication.getInstance());
    }

}
