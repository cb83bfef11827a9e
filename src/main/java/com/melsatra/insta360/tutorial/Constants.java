/*
 * Builds the tutorial cache paths: a tutorial folder under the framework's main cache directory,
 * with a video subfolder inside it.
 */
package com.melsatra.insta360.tutorial;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

public class Constants {
    public static final String TUTORIAL_CACHE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "tutorial/";
    public static final String ITEM_VIDEO_CACHE = TUTORIAL_CACHE + "video/";
}
