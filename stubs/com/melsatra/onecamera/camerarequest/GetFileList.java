/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.GetFileList (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

/** A page of the camera's file list; media_type 1 photos, 2 videos, 3 RAW photos. */
public class GetFileList {
    public int media_type;
    public int start;
    public int limit;
}
