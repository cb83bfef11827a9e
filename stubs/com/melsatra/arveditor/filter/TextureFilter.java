package com.melsatra.arveditor.filter;

// SKELETON
public interface TextureFilter {
}
