/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.SetFileExtraResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class SetFileExtraResp {
    public long requestID;
}
