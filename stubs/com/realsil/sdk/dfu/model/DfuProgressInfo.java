/*
 * Stand-in for the transfer progress of Realtek's DFU SDK (not served): bytes sent of the image's bytes.
 */
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {

    private final long mBytesSent;
    private final long mTotalBytes;

    public DfuProgressInfo(long bytesSent, long totalBytes) {
        mBytesSent = bytesSent;
        mTotalBytes = totalBytes;
    }

    /** Percent of the image sent. */
    public int getProgress() {
        return mTotalBytes <= 0 ? 0 : (int) (mBytesSent * 100 / mTotalBytes);
    }

    @Override
    public String toString() {
        return "DfuProgressInfo{" + mBytesSent + "/" + mTotalBytes + "}";
    }
}
