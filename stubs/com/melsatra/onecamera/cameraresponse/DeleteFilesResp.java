/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.DeleteFilesResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class DeleteFilesResp {
    public long requestID;
}
