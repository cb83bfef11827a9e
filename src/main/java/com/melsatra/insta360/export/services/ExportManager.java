package com.melsatra.insta360.export.services;

// SKELETON
public class ExportManager {
}
