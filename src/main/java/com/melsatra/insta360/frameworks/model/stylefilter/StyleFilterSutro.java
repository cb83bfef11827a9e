/*
 * Single StyleFilter for the sutro style. It joins a thumbnail drawable, a label from string
 * resources and the save name "SUTRO" with an FWSutroFilter created on the application context
 * each time one is requested.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWSutroFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterSutro extends StyleFilter {

    private static StyleFilterSutro instance;

    /**
     * The instance is made on the first call and then reused; no other copy can be built because
     * the constructor is private.
     */
    public static StyleFilterSutro getInstance() {
        if (instance == null) {
            instance = new StyleFilterSutro();
        }
        return instance;
    }

    private StyleFilterSutro() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_09sutro;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_sutro);
    }

    @Override
    public String getSaveName() {
        // Fixed literal that stays the same whatever the resource label says.
        return "SUTRO";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Every call yields a separate FWSutroFilter rather than a shared one.
        return new FWSutroFilter(FrameworksApplication.getInstance());
    }

}
