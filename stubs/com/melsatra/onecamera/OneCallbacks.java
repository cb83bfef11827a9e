/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.OneCallbacks (only the members the app uses).
 */
package com.melsatra.onecamera;

import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

/** Events of an open camera, delivered on the handler given to OneCamera. */
public interface OneCallbacks {
    void onOpenComplete();

    void onError(int error, int errorCode, String msg);

    void onDetached();

    void onUsbState(int state, int error);

    void onUsbSpeedTest(String result);

    void onStillImageCaptured(int errCode, String filePath);

    void onStillImageWithStorageNotify(TakePictureResponse response);

    void onPhotoCaptured(int errorCode, String uri);

    void onRecordComplete(RecordType type, String filePath);

    void onRecordError(int errCode, RecordType type, String filePath);

    void onRecordVideoStateNotify(int state, VideoResult result);

    void onTimelapseNotify(int state, VideoResult result);
}
