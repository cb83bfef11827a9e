// Stand-in for the maker's GPUImage fork (com.melsatra.android.gpuimage), whose filters draw a
// texture through a GL shader. GL does not run here: a filter keeps its set-up (output size,
// target framebuffer, rotation) and its draw does nothing.
package com.melsatra.android.gpuimage;

import android.content.Context;

/**
 * Draws an image over the picture.
 */
public class GPUImageSourceOverBlendFilter extends GPUImageFilter {
    public GPUImageSourceOverBlendFilter(Context context) {
    }
}
