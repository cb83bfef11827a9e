package com.melsatra.insta360.export2;

// SKELETON
public class ExportParam {
}
