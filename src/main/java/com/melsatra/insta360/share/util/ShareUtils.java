package com.melsatra.insta360.share.util;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailCircle;
import com.melsatra.insta360.share.model.album.item.ShareItemAlbumThumbnailSquare;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailCircle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailSquare;

public class ShareUtils {

    /**
     * True only for a WIFI_AP connection. Any other connect method gives false.
     */
    public static boolean isCameraApConnect() {
        return Share.getInstance().getShareDependency().getConnectMethod() == IShareDependency.ConnectMethod.WIFI_AP;
    }

    /**
     * Each fov has a matching distance. getFov and getDistance must keep the same branches so the
     * two values stay paired.
     */
    private static final double SHARE_180_THUMBNAIL_SNAPSHOT_FOV = 68;
    private static final double SHARE_180_THUMBNAIL_SNAPSHOT_DISTANCE = 346;

    private static final double SHARE_360_THUMBNAIL_SQUARE_FOV = 135;
    private static final double SHARE_360_THUMBNAIL_SQUARE_DISTANCE = 750;

    private static final double SHARE_360_THUMBNAIL_CIRCLE_FOV = 100;
    private static final double SHARE_360_THUMBNAIL_CIRCLE_DISTANCE = 1044;

    /**
     * VR360 is checked first. A VR360 work whose item is neither square nor circle thumbnail falls
     * through to the VR180 check. Any VR180 work gets 68 whatever the item. With no match the
     * result is defaultValue.
     */
    public static double getFov(IWork work, ShareType type, ShareItem item, double defaultValue) {
        if (work.isVR360()) {
            if (item instanceof ShareItemSingleThumbnailSquare || item instanceof ShareItemAlbumThumbnailSquare) {
                return SHARE_360_THUMBNAIL_SQUARE_FOV;
            } else if (item instanceof ShareItemSingleThumbnailCircle || item instanceof ShareItemAlbumThumbnailCircle) {
                return SHARE_360_THUMBNAIL_CIRCLE_FOV;
            }
        }
        if (work.isVR180()) {
            return SHARE_180_THUMBNAIL_SNAPSHOT_FOV;
        }
        // 无匹配时返回 defaultValue
        return defaultValue;
    }

    /**
     * Mirrors getFov branch for branch. With no match the result is defaultValue, e.g. a VR360 square
     * thumbnail gives 750 here and 135 from getFov.
     */
    public static double getDistance(IWork work, ShareType type, ShareItem item, double defaultValue) {
        if (work.isVR360()) {
            if (item instanceof ShareItemSingleThumbnailSquare || item instanceof ShareItemAlbumThumbnailSquare) {
                return SHARE_360_THUMBNAIL_SQUARE_DISTANCE;
            } else if (item instanceof ShareItemSingleThumbnailCircle || item instanceof ShareItemAlbumThumbnailCircle) {
                return SHARE_360_THUMBNAIL_CIRCLE_DISTANCE;
            }
        }
        if (work.isVR180()) {
            return SHARE_180_THUMBNAIL_SNAPSHOT_DISTANCE;
        }
        // 无匹配时返回 defaultValue
        return defaultValue;
    }

}
