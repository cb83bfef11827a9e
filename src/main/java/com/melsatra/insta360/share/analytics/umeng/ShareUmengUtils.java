/*
 * Builds small pieces of analytics payload for share events: key/value entries for login state and
 * locale, a category string for the shared content, and the model of an item. Login and locale are
 * read on each call from the share dependency held by the Share singleton, so they reflect its
 * state at call time.
 */
package com.melsatra.insta360.share.analytics.umeng;

import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

import java.util.AbstractMap;
import java.util.Map;

public class ShareUmengUtils {

    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_LOCAL = "local";

    public static Map.Entry<String, String> getIsLoginEntry() {
        // The value is the string "false" when the dependency reports no logged-in user, and
        // "true" otherwise.
        return new AbstractMap.SimpleEntry<String, String>(KEY_IS_LOGIN, Share.getInstance().getShareDependency().isLoginUserNull() ? "false" : "true");
    }

    public static Map.Entry<String, String> getLocal() {
        String local = Share.getInstance().getShareDependency().getAnalyticsLocal();
        // A null locale is reported as "Unknown", so the entry value is never null.
        if (local != null) {
            return new AbstractMap.SimpleEntry<String, String>(KEY_LOCAL, local);
        }
        return new AbstractMap.SimpleEntry<String, String>(KEY_LOCAL, "Unknown");
    }

    /**
     * Non-360 content ignores shareType and yields a 2D photo or video label. For 360 content the
     * label depends on both flags, e.g. (true, false, BULLET_TIME) gives "bullet_time" while
     * (true, true, BULLET_TIME) gives an empty string.
     */
    public static String getShareType(boolean is360, boolean isPhoto, ShareType shareType) {
        if (is360) {
            if (isPhoto) {
                switch (shareType) {
                    case TEMPLATE_ANIMATION:
                        return "pano_photo_animation";
                    case PANORAMA360:
                        return "pano_photo_pano";
                    case LITTLE_STAR:
                        return "pano_photo_little_stat";
                    case FIX_FRAME:
                        return "";
                    case BULLET_TIME:
                        return "";
                    case PANORAMA360_CAPTURE:
                        return "";
                }
            } else {
                switch (shareType) {
                    case TEMPLATE_ANIMATION:
                        return "";
                    case PANORAMA360:
                        return "pano_video_pano";
                    case LITTLE_STAR:
                        return "pano_video_little_star";
                    case FIX_FRAME:
                        return "fix_frame";
                    case BULLET_TIME:
                        return "bullet_time";
                    case PANORAMA360_CAPTURE:
                        return "panorama360_capture";
                }
            }
        } else {
            if (isPhoto) {
                return "normal_photo_2d";
            } else {
                return "normal_video_2d";
            }
        }
        // Reached only for 360 content whose shareType matches no listed case.
        return "";
    }

    public static String getModel(ShareItemSingleOriginal item) {
        return item.mModel;
    }
}
