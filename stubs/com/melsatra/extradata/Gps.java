package com.melsatra.extradata;

// SKELETON
public class Gps {
}
