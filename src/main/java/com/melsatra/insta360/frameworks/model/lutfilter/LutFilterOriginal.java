/*
 * Lazily created singleton for the no-LUT choice, named "LutOff".
 */
package com.melsatra.insta360.frameworks.model.lutfilter;

import com.melsatra.android.gpuimage.GPUImageFilter;

public class LutFilterOriginal extends LutFilter {

    private static LutFilterOriginal sInstance;

    private LutFilterOriginal() {

    }

    public static LutFilterOriginal getInstance() {
        if (sInstance == null) {
            sInstance = new LutFilterOriginal();
        }
        return sInstance;
    }

    @Override
    public String getFilterName() {
        return "LutOff";
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Returns null rather than a filter, so callers must handle null before using the result.
        return null;
    }
}
