/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.options.ButtonPressOptions (only the members the app uses).
 */
package com.melsatra.onecamera.options;

public class ButtonPressOptions {
    public int triple_click;
}
