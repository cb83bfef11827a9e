package com.melsatra.insta360.sdk.hdr;

// SKELETON
public class Hdr {
}
