/*
 * Common contract for thumbnail exporters: export one capture task and report success, or stop and
 * release the current export.
 */
package com.melsatra.insta360.progressbar.thumbnail;

import com.melsatra.insta360.progressbar.CaptureTask;

public interface ThumbnailExport {
    void stop();
    boolean exportThumbnail(CaptureTask task);
}
