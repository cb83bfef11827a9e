// Stand-in for the maker's GPUImage fork (com.melsatra.android.gpuimage), whose filters draw a
// texture through a GL shader. GL does not run here: a filter keeps its set-up (output size,
// target framebuffer, rotation) and its draw does nothing.
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;

/**
 * A style filter (colour grading).
 */
public class FWWaldenFilter extends GPUImageFilter {
    public FWWaldenFilter(Context context) {
    }
}
