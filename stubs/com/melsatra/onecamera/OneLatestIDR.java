/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.OneLatestIDR (only the members the app uses).
 */
package com.melsatra.onecamera;

/** The latest key frame of the preview stream. */
public class OneLatestIDR {
}
