/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.StartStreamResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class StartStreamResp {
    public long requestID;
}
