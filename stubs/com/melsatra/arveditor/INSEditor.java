package com.melsatra.arveditor;

// SKELETON
public class INSEditor {
}
