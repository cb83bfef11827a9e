package com.melsatra.arvmedia.previewer;

// SKELETON
public class VideoTexture {
}
