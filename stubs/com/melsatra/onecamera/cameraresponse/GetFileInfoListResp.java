/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.GetFileInfoListResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

import java.util.List;

public class GetFileInfoListResp {
    public long requestID;
    public List<FileInfo> mFileInfoList;
}
