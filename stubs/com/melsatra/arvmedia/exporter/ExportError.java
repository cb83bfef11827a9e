package com.melsatra.arvmedia.exporter;

// SKELETON
public class ExportError {
}
