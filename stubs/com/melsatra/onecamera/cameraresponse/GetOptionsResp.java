/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.GetOptionsResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.Options;

public class GetOptionsResp {
    public long requestID;
    public int errorCode;
    public Options result;
}
