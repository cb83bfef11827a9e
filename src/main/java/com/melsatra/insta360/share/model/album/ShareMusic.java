/*
 * Enumerates the background music tracks for album sharing. Each track pairs a display name, a
 * localized style label and a post index, and the name also forms the track's asset path under
 * musics/album/.
 */
package com.melsatra.insta360.share.model.album;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public enum ShareMusic {

    /**
     * None has an empty style and post index -1, unlike the tracks numbered 1 to 5; its getPath
     * still yields musics/album/None.mp3.
     */
    None("None", "", -1),
    /**
     * Style labels are looked up once, when the enum class is initialized, so they keep the
     * language that was active at that moment.
     */
    Sight_Seeing_With_You("Sight Seeing With You", FrameworksStringUtils.getInstance().getString(R.string.dynamic), 1),
    Slow_Walk_Down_The_Lane("Slow Walk Down The Lane", FrameworksStringUtils.getInstance().getString(R.string.cheerful), 2),
    Sound_Lighter("Sound Lighter", FrameworksStringUtils.getInstance().getString(R.string.blues), 3),
    Sunny_Day("Sunny Day", FrameworksStringUtils.getInstance().getString(R.string.romantic), 4),
    Sweet_Moments("Sweet Moments", FrameworksStringUtils.getInstance().getString(R.string.popular), 5);

    private static final String MUSIC_SHARE_FOLDER = "musics/album/";
    private static final String MUSIC_SHARE_SUFFIX = ".mp3";

    private String mName;
    private String mStyle;
    private int mPostIndex;

    ShareMusic(String name, String style, int postIndex) {
        mName = name;
        mStyle = style;
        mPostIndex = postIndex;
    }

    public String getName() {
        return mName;
    }

    /**
     * Builds the relative asset path from the name with its spaces kept, e.g. Sunny_Day gives
     * musics/album/Sunny Day.mp3.
     */
    public String getPath() {
        return MUSIC_SHARE_FOLDER + mName + MUSIC_SHARE_SUFFIX;
    }

    public String getStyle() {
        return mStyle;
    }

    public int getPostIndex() {
        return mPostIndex;
    }

}
