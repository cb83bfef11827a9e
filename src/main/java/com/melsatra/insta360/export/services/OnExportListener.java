package com.melsatra.insta360.export.services;

/**
 * Told, on the manager's handler, how an export goes: progress in percent, the output's size as
 * it grows, and how it ended.
 */
public interface OnExportListener {

    void onProgress(String reqId, int progress);

    void onError(String reqId, int error);

    void onComplete(String output);

    void onCancel(String reqId);

    void onFileSizeChanged(String reqId, String output, long fileSize);
}
