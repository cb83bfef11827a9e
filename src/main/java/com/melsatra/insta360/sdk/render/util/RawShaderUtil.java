package com.melsatra.insta360.sdk.render.util;

// SKELETON
public class RawShaderUtil {
}
