/*
 * Builds parameter maps for album page events and sends them, with an AlbumAnalyticsEvent, to
 * UmengAnalytics.count. Context such as the camera connection state is read from the Album
 * singleton's dependency at call time, and the "local" entry comes from AlbumUmengUtils. Methods
 * that take a list of works pass it through addTagType, which stores per-kind counts as one JSON
 * string under work_tag. countAlbumLocation and countAlbumPageSegment pick a private per-event
 * method. Every method is static and nothing is kept between calls.
 */
package com.melsatra.insta360.album.analytics.umeng;

import android.os.Build;
import android.support.annotation.NonNull;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.mvp.model.DownloadItem;
import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumUmengAnalytics {

    private static final String KEY_ALBUM_LOCATION = "albumLocation";
    private static final String KEY_CONNECT_STATE = "connectState";
    private static final String KEY_IS_CONNECT = "isConnect";
    private static final String KEY_IS_DELETE_PHONE_CAMERA = "isDeletePhoneCamera";
    /**
     * Keys of the JSON object that addTagType writes under work_tag, one per kind of work it
     * counts.
     */
    private static final String kEY_PANO_VIDEO_NORMAL = "pano_video_normal";
    private static final String kEY_PANO_VIDEO_BULLET_TIME = "pano_video_bullet_time";
    private static final String kEY_PANO_VIDEO_TIMELAPSE = "pano_video_time_lapse";
    private static final String kEY_PANO_PHOTO_INTERVA = "pano_photo_interval";
    private static final String kEY_PANO_PHOTO_NORMAL = "pano_photo_normal";
    private static final String kEY_PANO_PHOTO_HDR = "pano_photo_hdr";
    private static final String KEY_WORK_TAG = "work_tag";
    private static final String KEY_WORK_SIZE = "work_size";
    private static final String KEY_SYSTEM_VERSION = "system_version";
    private static final String KEY_APP_VERSION = "app_version";

    /**
     * 相册页进入
     */
    public static void countAlbumPageEnter() {
        HashMap<String, String> params = new HashMap<>();
        // The entry's value is "Unknown" when the dependency reports no local value.
        FrameworksUmengUtils.addEntryToMap(params, AlbumUmengUtils.getLocal());
        // isConnect is "true" for any connection state other than NONE; connectState on the next
        // line records which state it is, by enum name.
        params.put(KEY_IS_CONNECT, (Album.getInstance().getDependency().getCameraConnectedState() != IAlbumDependency.CameraConnectedState.NONE) + "");
        params.put(KEY_CONNECT_STATE, Album.getInstance().getDependency().getCameraConnectedState().name());
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Enter, params);
    }

    /**
     * 切换到本地相册
     */
    private static void countAlbumPageLocal() {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Local);
    }

    /**
     * 切换到相机相册
     */
    private static void countAlbumPageCamera() {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Camera);
    }

    /**
     * 点击相机拍照Segment
     */
    private static void countAlbumPageClickPhotoSegment(HashMap<String, String> paramsMap) {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_ClickPhotoSegment, paramsMap);
    }

    /**
     * 点击视频Segment
     */
    private static void countAlbumPageClickVideoSegment(HashMap<String, String> paramsMap) {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_ClickVideoSegment, paramsMap);
    }

    /**
     * 点击相机子弹时间Segment
     */
    private static void countAlbumPageClickBulletTimeSegment(HashMap<String, String> paramsMap) {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_ClickBuletTimeSegment, paramsMap);
    }

    /**
     * 普通模式下点击选择按钮
     */
    public static void countAlbumPageSelect() {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Select);
    }

    /**
     * 点击全选
     */
    public static void countSelectPagAll() {
        UmengAnalytics.count(AlbumAnalyticsEvent.SelectPage_All);
    }

    /**
     * 删除文件
     */
    public static void countAlbumPageDelete(boolean isLocal, List<IWork> worksList, boolean ischeck) {
        HashMap<String, String> params = new HashMap<>();
        // isLocal true maps to PHONE and false maps to CAMERA, so the value is "PHONE" or
        // "CAMERA".
        params.put(KEY_ALBUM_LOCATION, getAlbumLocation(isLocal).name());
        addTagType(worksList, params);
        // Boolean concatenation stores "true" or "false".
        params.put(KEY_IS_DELETE_PHONE_CAMERA, ischeck + "");
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Delete, params);
    }

    /**
     * Counts the works by kind and stores the six counts, as strings, in one JSON object under
     * work_tag. Photos are tested HDR first, then interval, else normal, so a photo that is both
     * HDR and interval counts only as HDR. Other works go to bullet time, then time lapse, else
     * normal video. A null list leaves every count at "0". Example: two HDR photos and one
     * time-lapse video give pano_photo_hdr "2", pano_video_time_lapse "1" and "0" for the other
     * four.
     */
    private static void addTagType(List<IWork> worksList, HashMap<String, String> params) {
        int bullet_time = 0;
        int pano_video_normal = 0;
        int pano_video_time_lapse = 0;
        int pano_photo_interval = 0;
        int pano_photo_normal = 0;
        int pano_photo_hdr = 0;
        if (worksList != null) {
            for (int i = 0; i < worksList.size(); i++) {
                IWork work = worksList.get(i);

                if (work.isPhoto()) {
                    if (work.isHDRPhoto()) {
                        pano_photo_hdr++;
                    } else if (work.isIntervalShooting()) {
                        pano_photo_interval++;
                    } else {
                        pano_photo_normal++;
                    }
                } else {
                    if (work.isBulletTime()) {
                        bullet_time++;
                    } else if (work.isTimeLapse()) {
                        pano_video_time_lapse++;
                    } else {
                        pano_video_normal++;
                    }
                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kEY_PANO_PHOTO_NORMAL, pano_photo_normal + "");
            jsonObject.put(kEY_PANO_PHOTO_HDR, pano_photo_hdr + "");
            jsonObject.put(kEY_PANO_PHOTO_INTERVA, pano_photo_interval + "");
            jsonObject.put(kEY_PANO_VIDEO_NORMAL, pano_video_normal + "");
            jsonObject.put(kEY_PANO_VIDEO_BULLET_TIME, bullet_time + "");
            jsonObject.put(kEY_PANO_VIDEO_TIMELAPSE, pano_video_time_lapse + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole object goes in as a single JSON text value, not as six separate map entries.
        params.put(KEY_WORK_TAG, jsonObject.toString());
    }

    /**
     * 保存到本地
     */
    public static void countAlbumPageSaveToLocal(List<IWork> worksList) {
        HashMap<String, String> params = new HashMap<>();
        // The state name is read when the save is counted, not when it started.
        params.put(KEY_CONNECT_STATE, Album.getInstance().getDependency().getCameraConnectedState().name());
        addTagType(worksList, params);
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_SaveToLocal, params);
    }

    /**
     * FromCamera下载成功
     */
    public static void countAlbumPageFromCameraDownSuccess(List<DownloadItem> downloadItems) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_CONNECT_STATE, Album.getInstance().getDependency().getCameraConnectedState().name());
        // With a null list no work_tag entry is added at all. The other callers instead pass null
        // through addTagType, which writes all zeros.
        if (downloadItems != null) {
            List<IWork> workList = new ArrayList<>();
            for (int i = 0; i < downloadItems.size(); i++) {
                // Only each item's mWork is kept, so the work list is as long as downloadItems.
                workList.add(downloadItems.get(i).mWork);
            }
            addTagType(workList, params);
        }
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_FromCameraDownSuccess, params);
    }

    /**
     * 购买
     */
    public static void countAlbumPageBuy() {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Buy);
    }

    public static void countAlbumLocation(IAlbumDependency.AlbumLocation albumLocation) {
        // Any value other than PHONE, null included, is counted as the camera event.
        if (albumLocation == IAlbumDependency.AlbumLocation.PHONE) {
            countAlbumPageLocal();
        } else {
            countAlbumPageCamera();
        }
    }

    public static void countAlbumPageSegment(boolean isLocal, IAlbumDependency.AlbumType albumType) {
        IAlbumDependency.AlbumLocation albumLocation = getAlbumLocation(isLocal);
        // The location is added before dispatch, so each segment event carries albumLocation.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_ALBUM_LOCATION, albumLocation.name());
        // A null albumType throws NullPointerException at the switch. A type without a case sends
        // no event, and the map is dropped.
        switch (albumType) {
            case PHOTO:
                countAlbumPageClickPhotoSegment(params);
                break;
            case VIDEO:
                countAlbumPageClickVideoSegment(params);
                break;
            case BULLET_TIME:
                countAlbumPageClickBulletTimeSegment(params);
                break;
        }
    }

    @NonNull
    private static IAlbumDependency.AlbumLocation getAlbumLocation(boolean isLocal) {
        return isLocal ? IAlbumDependency.AlbumLocation.PHONE : IAlbumDependency.AlbumLocation.CAMERA;
    }

    /**
     * 分享
     */
    public static void countAlbumPageShare(List<IWork> works) {
        HashMap<String, String> params = new HashMap<>();
        // works must not be null, because size() is read here before addTagType runs.
        params.put(AlbumUmengAnalytics.KEY_WORK_SIZE, "" + works.size());
        addTagType(works, params);
        // Adds the local entry and then the language entry from FrameworksUmengUtils, alongside
        // the OS release string and app version name below.
        FrameworksUmengUtils.addEntryToMap(params, AlbumUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        params.put(AlbumUmengAnalytics.KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);
        params.put(AlbumUmengAnalytics.KEY_APP_VERSION, FrameworksSystemUtils.getAppVersionName());
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Share, params);
    }

}
