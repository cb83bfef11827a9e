/*
 * Lazily created singleton LUT filter that builds a fresh GPUImageLutFilter, bound to the
 * application instance, on each newGPUImageFilter call.
 */
package com.melsatra.insta360.frameworks.model.lutfilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageLutFilter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class LutFilterLut extends LutFilter {


    private static LutFilterLut sInstance;

    private LutFilterLut() {

    }

    public static LutFilterLut getInstance() {
        if (sInstance == null) {
            sInstance = new LutFilterLut();
        }
        return sInstance;
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        return new GPUImageLutFilter(FrameworksApplication.getInstance());
    }

    @Override
    public String getFilterName() {
        // "Lut" pairs with "LutOff" from LutFilterOriginal.
        return "Lut";
    }

}
