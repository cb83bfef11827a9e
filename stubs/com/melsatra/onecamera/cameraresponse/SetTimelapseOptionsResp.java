/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class SetTimelapseOptionsResp {
    public long requestID;
    public int result;
}
