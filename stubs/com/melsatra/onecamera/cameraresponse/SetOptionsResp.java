/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.SetOptionsResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class SetOptionsResp {
    public long requestID;
    public int result;
}
