/*
 * Base for the selectable style filters. Each subclass supplies a drawable id, a label, a save
 * name and a factory for its GPU filter. This class derives a filter name from that factory and
 * stores a last-used timestamp in shared preferences, so lists of filters can be sorted by
 * recency.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public abstract class StyleFilter implements Comparable<StyleFilter> {

    public abstract int getImageResId();

    public abstract String getText();

    public abstract GPUImageFilter newGPUImageFilter();

    public abstract String getSaveName();

    public String getFilterName() {
        // Builds a throwaway filter only to read its name; a subclass whose factory returns null
        // yields the empty string.
        GPUImageFilter gpuImageFilter = newGPUImageFilter();
        return gpuImageFilter != null ? FilterNameUtils.getFilterName(gpuImageFilter) : "";
    }

    public long getLastUsedTime() {
        // Keyed by the subclass's simple class name, not by getSaveName. Returns 0 when nothing is
        // stored, so a filter that was never used sorts after any used one.
        return SharedPreferenceUtils.getLong(this.getClass().getSimpleName(), 0L);
    }

    public void setLastUsedTime(long now) {
        SharedPreferenceUtils.setLong(this.getClass().getSimpleName(), now);
    }

    // Most recently used filters sort first.
    @Override
    public int compareTo(StyleFilter o) {
        // The arguments are swapped to get descending order: with this at 200 and o at 100,
        // Long.compare(100, 200) is negative, so this sorts first.
        return Long.compare(o.getLastUsedTime(), this.getLastUsedTime());
    }
}
