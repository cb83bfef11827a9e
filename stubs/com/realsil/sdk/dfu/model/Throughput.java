/*
 * Stand-in for the transfer speed report of Realtek's DFU SDK (not served).
 */
package com.realsil.sdk.dfu.model;

public class Throughput {

    private final long mBytes;
    private final long mElapsedMs;

    public Throughput(long bytes, long elapsedMs) {
        mBytes = bytes;
        mElapsedMs = elapsedMs;
    }

    @Override
    public String toString() {
        return "Throughput{" + mBytes + " bytes in " + mElapsedMs + " ms}";
    }
}
