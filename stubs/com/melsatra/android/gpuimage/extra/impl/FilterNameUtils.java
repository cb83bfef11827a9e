// Stand-in for the maker's GPUImage fork (com.melsatra.android.gpuimage), whose filters draw a
// texture through a GL shader. GL does not run here: a filter keeps its set-up (output size,
// target framebuffer, rotation) and its draw does nothing.
package com.melsatra.android.gpuimage.extra.impl;

import com.melsatra.android.gpuimage.GPUImageFilter;

public class FilterNameUtils {

    /**
     * The name a filter is saved under: its class name without the "FW" or "GPUImage" prefix and
     * the "Filter" suffix, e.g. "Hefe" for FWHefeFilter.
     */
    public static String getFilterName(GPUImageFilter filter) {
        String name = filter.getClass().getSimpleName();
        if (name.startsWith("FW")) {
            name = name.substring(2);
        } else if (name.startsWith("GPUImage")) {
            name = name.substring("GPUImage".length());
        }
        if (name.endsWith("Filter")) {
            name = name.substring(0, name.length() - "Filter".length());
        }
        return name;
    }
}
