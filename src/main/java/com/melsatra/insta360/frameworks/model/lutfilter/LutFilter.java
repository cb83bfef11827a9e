/*
 * Base for colour lookup filters: each supplies a GPU image filter and a display name.
 */
package com.melsatra.insta360.frameworks.model.lutfilter;

import com.melsatra.android.gpuimage.GPUImageFilter;

public abstract class LutFilter {

    public abstract GPUImageFilter newGPUImageFilter();

    public abstract String getFilterName();

}
