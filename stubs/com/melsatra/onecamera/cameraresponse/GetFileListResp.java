/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.GetFileListResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

import java.util.List;

public class GetFileListResp {
    public long requestID;
    public List<String> mUriList;
}
