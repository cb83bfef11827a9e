package com.melsatra.insta360.playstate;

// SKELETON
public class StatePoint {
}
