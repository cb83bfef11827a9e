/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;

public class GetTimelapseOptionsResp {
    public long requestID;
    public TimelapseOptionsInfo timelapse_options;
}
