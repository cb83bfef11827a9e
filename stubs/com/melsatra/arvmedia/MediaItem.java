package com.melsatra.arvmedia;

// SKELETON
public class MediaItem {
}
