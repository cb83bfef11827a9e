/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class SetPhotographyOptionsResp {
    public long requestID;
    public int result;
}
