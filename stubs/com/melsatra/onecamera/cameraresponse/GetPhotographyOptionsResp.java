/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.GetPhotographyOptionsResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.PhotoOptions;

public class GetPhotographyOptionsResp {
    public long requestID;
    public PhotoOptions result;
}
