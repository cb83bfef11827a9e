/*
 * Progress report for one download. The params identify the download, and the byte counts give the
 * fraction done. For example, 512 of 2048 bytes means 25%.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;

public class DownloadProgressEvent extends BaseEvent {

    private DownloadParams mDownloadParams;
    private long mSoFarBytes;
    /**
     * This is 0 until it is set, so the fraction can only be computed once a nonzero total
     * arrives.
     */
    private long mTotalBytes;

    public DownloadProgressEvent(int eventId) {
        super(eventId);
    }

    public DownloadParams getDownloadParams() {
        return mDownloadParams;
    }

    public void setDownloadParams(DownloadParams downloadParams) {
        mDownloadParams = downloadParams;
    }

    public long getSoFarBytes() {
        return mSoFarBytes;
    }

    public void setSoFarBytes(long soFarBytes) {
        mSoFarBytes = soFarBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        mTotalBytes = totalBytes;
    }
}
