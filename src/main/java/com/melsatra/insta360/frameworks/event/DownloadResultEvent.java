/*
 * Result event for one download. The params identify which download finished, and the inherited
 * error code tells how, with 0 meaning success.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;

public class DownloadResultEvent extends BaseEvent {

    private DownloadParams mDownloadParams;

    public DownloadResultEvent(int eventId) {
        super(eventId);
    }

    public DownloadParams getDownloadParams() {
        return mDownloadParams;
    }

    public void setDownloadParams(DownloadParams downloadParams) {
        mDownloadParams = downloadParams;
    }
}
