/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.GetFileExtraResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class GetFileExtraResp {
    public long requestID;
    public byte[] extraData;
}
