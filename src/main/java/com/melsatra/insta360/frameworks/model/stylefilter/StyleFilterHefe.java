/*
 * Single StyleFilter that pairs a thumbnail drawable, a label read from string resources, the
 * fixed save name "HEFE" and an FWHefeFilter built on the application context.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWHefeFilter;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterHefe extends StyleFilter {

    private static StyleFilterHefe instance;

    /**
     * Created on the first call and reused afterwards; the private constructor leaves this as the
     * only way to get one.
     */
    public static StyleFilterHefe getInstance() {
        if (instance == null) {
            instance = new StyleFilterHefe();
        }
        return instance;
    }

    private StyleFilterHefe() {
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_03brannan;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_hefe);
    }

    @Override
    public String getSaveName() {
        // Fixed literal, unaffected by the string resources that getText reads.
        return "HEFE";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // A new filter object is returned on every call, including the call getFilterName makes
        // only to read a name.
        return new FWHefeFilter(FrameworksApplication.getInstance());
    }

}
