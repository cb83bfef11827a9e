package com.melsatra.insta360.arutils.utils;

/**
 * A call back with no arguments, run when an asynchronous step has finished.
 */
public interface ACallback {
    void callback();
}
