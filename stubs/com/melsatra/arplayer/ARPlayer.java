package com.melsatra.arplayer;

// SKELETON
public class ARPlayer {
}
