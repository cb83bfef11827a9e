package com.melsatra.insta360.export.services;

// SKELETON
public interface OnExportListener {
}
