package com.melsatra.nativeutils;

// SKELETON
public class Log {
}
