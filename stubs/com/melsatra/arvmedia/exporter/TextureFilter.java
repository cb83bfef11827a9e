package com.melsatra.arvmedia.exporter;

// SKELETON
public interface TextureFilter {
}
