package com.melsatra.insta360.export2.thumb;

// SKELETON
public class ThumbExportParam {
}
