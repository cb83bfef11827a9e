/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.AudioSource (only the members the app uses).
 */
package com.melsatra.onecamera;

public enum AudioSource {
    AUDIO_NONE,
    AUDIO_CAMERA
}
