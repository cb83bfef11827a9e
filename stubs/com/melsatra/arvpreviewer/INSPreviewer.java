package com.melsatra.arvpreviewer;

// SKELETON
public class INSPreviewer {
}
