/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.FileInfo (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

/** A file on the camera's card with the metadata kept with it. */
public class FileInfo {
    public String mUrl;
    public byte[] extraData;

    @Override
    public String toString() {
        return mUrl;
    }
}
