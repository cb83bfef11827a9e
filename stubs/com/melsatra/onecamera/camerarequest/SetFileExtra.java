/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.SetFileExtra (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class SetFileExtra {
    public String uri;
    public int extra_type;
    public byte[] data;
}
