/*
 * Builds the filter choices offered for editing: style filters, beauty levels and LUT filters. It
 * also stamps a style filter's last-used time. The filter entries are shared singleton instances,
 * but each call returns a newly built list. Marking a filter as used therefore changes the same
 * object that every returned list holds.
 */
package com.melsatra.insta360one2.utils;

import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterHefe;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterHudsun;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterInkwell;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterRise;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterSierra;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterSketch;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterSutro;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterWalden;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterXproii;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FilterUtils {

    // Sorted filters, with the original filter always first
    public static List<StyleFilter> getSupportedStyleFilterList() {
        // A fresh ArrayList per call, so callers may reorder or edit it without affecting other
        // callers.
        List<StyleFilter> filters = new ArrayList<>();
        filters.add(StyleFilterSketch.getInstance());
        filters.add(StyleFilterRise.getInstance());
        filters.add(StyleFilterHudsun.getInstance());
        filters.add(StyleFilterXproii.getInstance());
        filters.add(StyleFilterWalden.getInstance());
        filters.add(StyleFilterInkwell.getInstance());
        filters.add(StyleFilterSierra.getInstance());
        filters.add(StyleFilterHefe.getInstance());
        filters.add(StyleFilterSutro.getInstance());
        // Sorts by StyleFilter's own natural ordering. The original filter is inserted only after
        // sorting, so the sort cannot move it and every sorted entry shifts one place right.
        Collections.sort(filters);
        filters.add(0, StyleFilterOriginal.getInstance());
        return filters;
    }

    public static void setStyleFilterLastestUsed(StyleFilter filter) {
        // Milliseconds since the epoch; the value is written onto the shared singleton.
        filter.setLastUsedTime(new Date().getTime());
    }

    public static List<Integer> getSupportedBeautyFilterLevelList() {
        // Six levels, 0 to 5. Arrays.asList returns a fixed-size list, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(0, 1, 2, 3, 4, 5);
    }

    public static List<LutFilter> getSupportedLutFilterList() {
        List<LutFilter> filters = new ArrayList<>();
        filters.add(LutFilterLut.getInstance());
        // Inserting at index 0 gives the order [original, LUT].
        filters.add(0, LutFilterOriginal.getInstance());
        return filters;
    }
}
