package com.melsatra.insta360.export2.render;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;

/**
 * A filter pass of an export, made when the export's renderer is set up.
 */
public class FilterParam {

    private final GPUImageFilter mFilter;

    public FilterParam(GPUImageFilter filter) {
        mFilter = filter;
    }

    public GPUImageFilter createFilter(Context context) {
        return mFilter;
    }
}
