package com.melsatra.insta360.export2.render;

// SKELETON
public class FilterParam {
}
