/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.TakePicture (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

/** One photo, or with aeb_ev_bias one bracketed photo per exposure bias (HDR). */
public class TakePicture {
    public int mode;
    public int[] aeb_ev_bias;
    public byte[] extra_metadata;
}
