/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.CheckAuthorization (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

/** Asks the camera to let this phone (its unique id) in. */
public class CheckAuthorization {
    public String uniqueId;
}
