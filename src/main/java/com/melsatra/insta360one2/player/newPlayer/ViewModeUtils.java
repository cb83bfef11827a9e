/*
 * Holds three fixed view-mode catalogs, for bullet-time, 5.7K and normal video, each built once in
 * the static initializer. The type of the work picks the catalog, checking bullet time before
 * 5.7K, so a work that reports both gets the bullet-time modes. List getters return new ArrayList
 * copies, so callers can reorder or remove entries without changing the catalogs, though the
 * ViewMode objects inside are shared. Name lookups match the exact strings given at construction.
 */
package com.melsatra.insta360one2.player.newPlayer;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;

import java.util.ArrayList;
import java.util.List;

public class ViewModeUtils {

    /**
     * Filled only in the static block below and only read afterwards; insertion order is the order
     * callers receive.
     */
    private static ArrayList<INewPlayerView.ViewMode> sViewModeListForBulletTime;
    private static ArrayList<INewPlayerView.ViewMode> sViewModeListFor5p7K;
    private static ArrayList<INewPlayerView.ViewMode> sViewModeListForNormalVideo;

    static {
        // 子弹时间的视角模式
        sViewModeListForBulletTime = new ArrayList<>();
        // 9:16
        sViewModeListForBulletTime.add(new INewPlayerView.ViewMode("BULLET_TIME_9X16", 9, 16,
                72.5f, 110f, 72.5f, 650f, 790f, 650f, 0));
        // 1:1
        sViewModeListForBulletTime.add(new INewPlayerView.ViewMode("BULLET_TIME_1X1", 1, 1,
                81f, 121.5f, 81f, 650f, 790f, 650f, 0));
        // 4:3
        sViewModeListForBulletTime.add(new INewPlayerView.ViewMode("BULLET_TIME_4X3", 4, 3,
                85f, 130f, 85f, 650f, 790f, 650f, 0));
        // 16:9
        sViewModeListForBulletTime.add(new INewPlayerView.ViewMode("BULLET_TIME_16X9", 16, 9,
                90f, 140f, 90f, 650f, 790f, 650f, 0));

        // 5.7K视频的视角模式
        sViewModeListFor5p7K = new ArrayList<>();
        // 9:16
        sViewModeListFor5p7K.add(new INewPlayerView.ViewMode("5.7K_VIDEO_9X16", 9, 16,
                37.6f, 130f, 47f, 790f, 790f, 790f, 0));
        // 9:16
        sViewModeListFor5p7K.add(new INewPlayerView.ViewMode("5.7K_VIDEO_9X16_RL", 9, 16,
                37.6f, 121f, 50f, 396f, 790f, 455f, 2));
        // 1:1
        sViewModeListFor5p7K.add(new INewPlayerView.ViewMode("5.7K_VIDEO_1X1", 1, 1,
                37.6f, 133.65f, 43f, 790f, 790f, 790f, 0));
        // 1:1
        sViewModeListFor5p7K.add(new INewPlayerView.ViewMode("5.7K_VIDEO_1X1_RL", 1, 1,
                37.6f, 125f, 40f, 697f, 790f, 700f, 2));
        // 16:9
        sViewModeListFor5p7K.add(new INewPlayerView.ViewMode("5.7K_VIDEO_16X9", 16, 9,
                56f, 130f, 70f, 790f, 790f, 790f, 0));
        // 16:9
        sViewModeListFor5p7K.add(new INewPlayerView.ViewMode("5.7K_VIDEO_16X9_RL", 16, 9,
                37.6f, 121f, 70f, 569f, 790f, 655f, 2));
        // 线性 16:9
        sViewModeListFor5p7K.add(new INewPlayerView.ViewMode("5.7K_VIDEO_16X9_LINEAR", 16, 9,
                56f, 102f, 90f, 0f, 790f, 0f, 1));
        // 47:20
        sViewModeListFor5p7K.add(new INewPlayerView.ViewMode("5.7K_VIDEO_47X20", 47, 20,
                37.6f, 121f, 70f, 569f, 790f, 655f, 2));

        // 普通视频的视角模式
        sViewModeListForNormalVideo = new ArrayList<>();
        // 9:16
        sViewModeListForNormalVideo.add(new INewPlayerView.ViewMode("NORMAL_VIDEO_9X16", 9, 16,
                58f, 130f, 72.5f, 615f, 790f, 650f, 0));
        // 9:16
        sViewModeListForNormalVideo.add(new INewPlayerView.ViewMode("NORMAL_VIDEO_9X16_RL", 9, 16,
                37.6f, 121f, 50f, 396f, 790f, 455f, 2));
        // 1:1
        sViewModeListForNormalVideo.add(new INewPlayerView.ViewMode("NORMAL_VIDEO_1X1", 1, 1,
                65f, 130f, 81f, 604f, 790f, 650f, 0));
        // 1:1
        sViewModeListForNormalVideo.add(new INewPlayerView.ViewMode("NORMAL_VIDEO_1X1_RL", 1, 1,
                37.6f, 125f, 40f, 697f, 790f, 700f, 2));
        // 16:9
        sViewModeListForNormalVideo.add(new INewPlayerView.ViewMode("NORMAL_VIDEO_16X9", 16, 9,
                72f, 154f, 90f, 611f, 790f, 650f, 0));
        // 16:9
        sViewModeListForNormalVideo.add(new INewPlayerView.ViewMode("NORMAL_VIDEO_16X9_RL", 16, 9,
                37.6f, 121f, 70f, 569f, 790f, 655f, 2));
        // 线性 16:9
        sViewModeListForNormalVideo.add(new INewPlayerView.ViewMode("NORMAL_VIDEO_16X9_LINEAR", 16, 9,
                62f, 140f, 90f, 0f, 790f, 0f, 1));
        // 47:20
        sViewModeListForNormalVideo.add(new INewPlayerView.ViewMode("NORMAL_VIDEO_47X20", 47, 20,
                37.6f, 121f, 70f, 569f, 790f, 655f, 2));
    }

    /**
     * Bullet time is tested first, then 5.7K, and anything else falls to the normal-video list;
     * the copy keeps the catalog order.
     */
    public static ArrayList<INewPlayerView.ViewMode> getViewModeList(IWork work) {
        if (work.isBulletTime()) {
            return new ArrayList<>(sViewModeListForBulletTime);
        } else if (work.is5p7K()) {
            return new ArrayList<>(sViewModeListFor5p7K);
        } else {
            return new ArrayList<>(sViewModeListForNormalVideo);
        }
    }

    /**
     * Picks a mode by a fixed name: 16X9 for bullet time and 9X16 for the other two kinds; each
     * name is present in its catalog, so the lookup finds it.
     */
    public static INewPlayerView.ViewMode getDefaultViewMode(IWork work) {
        if (work.isBulletTime()) {
            return findViewModeInListByName(sViewModeListForBulletTime, "BULLET_TIME_16X9");
        } else if (work.is5p7K()) {
            return findViewModeInListByName(sViewModeListFor5p7K, "5.7K_VIDEO_9X16");
        } else {
            return findViewModeInListByName(sViewModeListForNormalVideo, "NORMAL_VIDEO_9X16");
        }
    }

    /**
     * Returns the first mode whose name exactly equals the given one (case-sensitive), or null
     * when the list is null or nothing matches.
     */
    private static INewPlayerView.ViewMode findViewModeInListByName(List<INewPlayerView.ViewMode> viewModeList, String name) {
        if (viewModeList == null) {
            return null;
        }

        for (INewPlayerView.ViewMode viewMode : viewModeList) {
            if (viewMode.getViewModeName().equals(name)) {
                return viewMode;
            }
        }

        return null;
    }

    /**
     * Builds a fresh combined list of all three catalogs on every call; a null name returns null.
     * Every name in the catalogs is unique, so the search order never changes the result.
     */
    public static INewPlayerView.ViewMode getViewModeByName(String name) {
        List<INewPlayerView.ViewMode> list = new ArrayList<>();
        list.addAll(sViewModeListForBulletTime);
        list.addAll(sViewModeListFor5p7K);
        list.addAll(sViewModeListForNormalVideo);
        for (INewPlayerView.ViewMode viewMode : list) {
            if (name != null && name.equals(viewMode.getViewModeName())) {
                return viewMode;
            }
        }
        return null;
    }

    /**
     * 获得转码V2接口需要的视角模式列表
     */
    public static ArrayList<INewPlayerView.ViewMode> getViewModeListForConvertVersion2(IWork work) {
        // Keeps only the modes whose getVersion() is 0, in the same order as getViewModeList
        // returns them for this work.
        ArrayList<INewPlayerView.ViewMode> viewModes = new ArrayList<>();
        for (INewPlayerView.ViewMode viewMode : getViewModeList(work)) {
            if (viewMode.getVersion() == 0) {
                viewModes.add(viewMode);
            }
        }
        return viewModes;
    }
}
