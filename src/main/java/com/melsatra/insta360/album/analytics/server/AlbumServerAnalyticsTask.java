/*
 * Uploads capture metadata for album works to a server in batches, and remembers for each location
 * and type the creation time of the last item sent so that later runs send only newer items. The
 * background step queues six location/type directories, and startCollect works on the head of that
 * queue: it loads the directory's works, finds the first one newer than the stored mark, turns up
 * to twenty of them into JSON file entries and posts them with device and app details. Each
 * successful response stores the new mark and calls startCollect again, so batches and directories
 * go one request at a time through the network callback. Empty or fully sent directories are
 * dropped at once, any error stops the run, and the listener gets at most one result code.
 */
package com.melsatra.insta360.album.analytics.server;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.album.request.AlbumRequest;
import com.melsatra.insta360.album.util.AlbumAppConstans;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.request.model.CollectResultData;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fields hold the progress of one run and are shared by the background step and the network
 * callbacks; the dir list is filled in doInBackground and emptied as directories finish.
 */
public class AlbumServerAnalyticsTask extends AsyncTask<Object, Object, Object>{
    private static Logger sLogger = Logger.getLogger(AlbumServerAnalyticsTask.class);
    /**
     * Upper bound on the number of file entries put into one request.
     */
    private static final int ANALYTICS_MAX_SIZE = 20;

    private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_FILE_TYPE = "file_type";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_CAPTURE_TIME = "capture_time";

    /**
     * Position in mWorkList: -1 while no pending item is found, and one past the last item sent
     * once a batch is built.
     */
    private int mIndex = -1;
    /**
     * Creation-time mark for the current directory; the preference default of 0 makes every item
     * with a positive creation time count as not yet sent.
     */
    private long mLastCreateTime = -1;
    /**
     * Queue of directories still to process; index 0 is always the current one, and resetData
     * removes it.
     */
    private List<AlbumDir> mAlbumDirList = new ArrayList<>();
    /**
     * Works of the current directory; null means they have not been loaded yet, so later batches
     * of the same directory reuse the loaded list.
     */
    private List<IWork> mWorkList;

    private IOnAlbumCollectDataResultListener mIOnAlbumCollectDataResultListener;
    private AlbumLocation mAlbumLocation;
    private AlbumType mAlbumType;


    public AlbumServerAnalyticsTask(IOnAlbumCollectDataResultListener iOnAlbumCollectDataResultListener) {
        mIOnAlbumCollectDataResultListener = iOnAlbumCollectDataResultListener;
    }

    /**
     * Pairs a location with an album type to name one directory in the queue.
     */
    private class AlbumDir {
        AlbumLocation mAlbumLocation;
        AlbumType mAlbumType;

        public AlbumDir(AlbumLocation location, AlbumType albumType) {
            this.mAlbumLocation = location;
            this.mAlbumType = albumType;
        }
    }

    /**
     * Queues the six directories (phone photo, video and bullet time, then the same for the
     * camera) and starts the chain; the directories are handled in this order.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // build dir which we collect data
        mAlbumDirList.add(new AlbumDir(AlbumLocation.PHONE, AlbumType.PHOTO));
        mAlbumDirList.add(new AlbumDir(AlbumLocation.PHONE, AlbumType.VIDEO));
        mAlbumDirList.add(new AlbumDir(AlbumLocation.PHONE, AlbumType.BULLET_TIME));
        mAlbumDirList.add(new AlbumDir(AlbumLocation.CAMERA, AlbumType.PHOTO));
        mAlbumDirList.add(new AlbumDir(AlbumLocation.CAMERA, AlbumType.VIDEO));
        mAlbumDirList.add(new AlbumDir(AlbumLocation.CAMERA, AlbumType.BULLET_TIME));

        // start collect
        startCollect();
        // The outcome is reported through the listener, often after this returns, because later
        // batches run from network callbacks.
        return null;
    }

    /**
     * collect data from all specific dirs, one by one, when one dir collect finish, then start collect next dir
     */
    private void startCollect() {
        // Only reached once every directory has been removed, so 0 is the code for a completed
        // run.
        if (mAlbumDirList.size() == 0) {
            sLogger.d("all dir has finished!");
            setResult(0);
            return;
        }

        mAlbumType = mAlbumDirList.get(0).mAlbumType;
        mAlbumLocation = mAlbumDirList.get(0).mAlbumLocation;

        // Skipped on re-entry after a partial batch, so the same list is kept and is not fetched
        // again.
        if (mWorkList == null) {
            mWorkList = new ArrayList<>();
            mWorkList.addAll(Album.getInstance().getDependency().getWorkList(mAlbumLocation, mAlbumType));
            // The list is reversed before the search below, which takes the first work newer than
            // the mark and sends from that position onward.
            Collections.reverse(mWorkList);
        }

        // Loads the stored mark for this directory; camera marks are read only while the camera
        // reports ready.
        if (mAlbumLocation == AlbumLocation.PHONE && mAlbumType != null) {
            switch (mAlbumType) {
                case PHOTO:
                    mLastCreateTime = SharedPreferenceUtils.getLong(
                            "album_pone_photo_last_upload_create_time", 0);
                    break;
                case VIDEO:
                    mLastCreateTime = SharedPreferenceUtils.getLong(
                            "album_phone_video_last_upload_create_time", 0);
                    break;
                case BULLET_TIME:
                    mLastCreateTime = SharedPreferenceUtils.getLong(
                            "album_phone_bullet_last_upload_create_time", 0);
                    break;
                default:
                    sLogger.e("Location phone, the albumType do not match any one!");
                    break;
            }
        } else if (mAlbumLocation == AlbumLocation.CAMERA && mAlbumType != null
                && Album.getInstance().getDependency().isCameraReady()) {
            switch (mAlbumType) {
                case PHOTO:
                    mLastCreateTime = SharedPreferenceUtils.getLong(
                            "album_camera_photo_last_upload_create_time", 0);
                    break;
                case VIDEO:
                    mLastCreateTime = SharedPreferenceUtils.getLong(
                            "album_camera_video_last_upload_create_time", 0);
                    break;
                case BULLET_TIME:
                    mLastCreateTime = SharedPreferenceUtils.getLong(
                            "album_camera_bullet_last_upload_create_time", 0);
                    break;
                default:
                    sLogger.e("Location camera, the albumType do not match any one!");
                    break;
            }
        }

        sLogger.d("AlbumLocation is:" + mAlbumLocation + ", AlbumType is: " + mAlbumType +", lastCreateTime is: " + mLastCreateTime);
        // An empty directory is dropped and the next one is tried right away through a synchronous
        // recursive call.
        if (mWorkList == null || mWorkList.size() == 0) {
            sLogger.d("Album workList is null or size = 0, continue next dir collect!");
            resetData();
            startCollect();
        } else {
            try {
                // Finds the first work whose creation time is strictly newer than the mark; a work
                // with a time equal to the mark counts as already sent.
                for (int i = 0; i < mWorkList.size(); i++) {
                    if (mWorkList.get(i).getCreationTime() > mLastCreateTime) {
                        mIndex = i;
                        break;
                    }
                }

                sLogger.d("Album index is: " + mIndex);
                // No newer work means this directory is up to date, so it is dropped and the next
                // one starts.
                if (mIndex == -1) {
                    sLogger.d("Album all item has been collected!");
                    resetData();
                    startCollect();
                    return;
                }

                // Batch size is the smaller of the items left and the limit. Example: 50 works
                // with the first new one at 10 gives 40 left, so 20 are sent (items 10 to 29) and
                // mIndex becomes 30; the next pass sends 30 to 49 and mIndex reaches 50.
                int itemSize = mWorkList.size() - mIndex > ANALYTICS_MAX_SIZE ? ANALYTICS_MAX_SIZE : mWorkList.size() - mIndex;

                JSONArray itemList = new JSONArray();

                // Items are taken in list order starting at mIndex.
                for (int j = 0; j < itemSize; j++) {
                    JSONObject fileInfo = getFileInfo(mWorkList.get(j + mIndex));
                    itemList.add(fileInfo);
                }

                // onApiSuccess reads mIndex - 1 as the last item sent, so the advance must be in
                // place before the request goes out.
                mIndex = mIndex + itemSize;
                collectData(getItemParams(itemList));

            } catch (JSONException e) {
                // A JSON failure ends the whole run with its own code, and the stored mark is not
                // moved, so these items are tried again on a later run.
                sLogger.e("parse collect data json exception!");
                e.printStackTrace();
                setResult(AlbumAppConstans.ErrorCode.ALBUM_COLLECT_DATA_PARSE_JSON_ERROR);
            } catch (Exception e) {
                sLogger.e("collect data exception!");
                e.printStackTrace();
                setResult(AlbumAppConstans.ErrorCode.ALBUM_COLLECT_DATA_UNKNOWN_ERROR);
            }
        }
    }

    /**
     * Posts one batch; the next step of the chain happens only in these callbacks, so without a
     * response nothing further is collected.
     */
    private void collectData(JSONObject jsonObject) {
        sLogger.d("Collect album jsonObj: " + jsonObject);
        RxNetworkHelper.pack(AlbumRequest.recordCaptureItems(jsonObject), CollectResultData.class)
                .subscribe(new InstaApiSubscriber<CollectResultData>() {
                    @Override
                    public void onApiSuccess(CollectResultData data) {
                        sLogger.d("Collect onApiSuccess");
                        // Saving the creation time of the last item sent makes the next search
                        // start just after it, both in this run and in later runs.
                        mLastCreateTime = mWorkList.get(mIndex - 1).getCreationTime();
                        saveLastCreateTime();
                        // When the index has passed the end, this directory is finished and is
                        // removed before the next startCollect call; otherwise startCollect sends
                        // the next batch of the same directory.
                        if (mIndex >= mWorkList.size()) {
                            // finish current dir, try next
                            resetData();
                        }
                        startCollect();
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        sLogger.d("Collect onApiError" + instaApiError.toString());
                        // An API error ends the run without calling startCollect, so the remaining
                        // batches and directories wait for a later run.
                        setResult(AlbumAppConstans.ErrorCode.ALBUM_COLLECT_DATA_API_ERROR);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        sLogger.d("Collect onPlainError");
                        // A plain error also ends the run, with the framework's network error
                        // code.
                        setResult(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Sends one result and then clears the listener, so any later call does nothing and only the
     * first code is delivered.
     */
    private void setResult(int resultCode) {
        if (mIOnAlbumCollectDataResultListener != null) {
            mIOnAlbumCollectDataResultListener.onOnAlbumCollectDataResult(resultCode);
            mIOnAlbumCollectDataResultListener = null;
        }
    }

    /**
     * drop the current dir so that collecting goes on with the next one
     */
    private void resetData() {
        // Expects a non-empty queue; the callers run it only after startCollect has confirmed a
        // current directory exists.
        mAlbumDirList.remove(0);
        mWorkList = null;
        mIndex = -1;
    }

    /**
     * Wraps the file entries in a request body that describes the app, the connected camera, the
     * phone and its state at the time of sending.
     */
    private JSONObject getItemParams(JSONArray itemList) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // The uid key is added only when a local id exists; the other keys are always written.
        if (!TextUtils.isEmpty(FrameworksApplication.getInstance().getFrameworksConfig().getAppLocalId())) {
            jsonObject.put("uid", FrameworksApplication.getInstance().getFrameworksConfig().getAppLocalId());
        }
        jsonObject.put("serial", FrameworksApplication.getInstance().getFrameworksConfig().getCameraLastConnectSerial());
        jsonObject.put("firmware_version", FrameworksApplication.getInstance().getFrameworksConfig().getCameraLastConnectedFirmwareVersion());

        jsonObject.put("account", Album.getInstance().getDependency().getAccountEmail());
        jsonObject.put("phone_identifier", FrameworksSystemUtils.getDeviceId(FrameworksApplication.getInstance()));
        jsonObject.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
        jsonObject.put("app_version", FrameworksSystemUtils.getAppVersionName());

        jsonObject.put("camera", Album.getInstance().getDependency().isCameraReady());
        jsonObject.put("phone_model", Build.MODEL);
        jsonObject.put("phone_system_version", Build.VERSION.RELEASE);
        // Any connection that is not wifi is reported as "4g".
        jsonObject.put("network", FrameworksSystemUtils.isWifiNetWorkAvailable() ? "wifi" : "4g");
        jsonObject.put("language", LanguageManager.getInstance().getCurrentLanguage().getAbbreviation());
        jsonObject.put("country", FrameworksApplication.getInstance().mCountry);

        JSONObject diskJsonObj = new JSONObject();
        // Storage sizes are converted to MB; "used" is total minus available, read again from the
        // system in a separate call.
        diskJsonObj.put("total", FrameworksSystemUtils.convertStorageUnit(FrameworksSystemUtils.getPrimaryStorageTotalSize(), FrameworksSystemUtils.StorageUnit.MB));
        diskJsonObj.put("available", FrameworksSystemUtils.convertStorageUnit(FrameworksSystemUtils.getPrimaryStorageAvailableSize(), FrameworksSystemUtils.StorageUnit.MB));
        diskJsonObj.put("used", FrameworksSystemUtils.convertStorageUnit(FrameworksSystemUtils.getPrimaryStorageTotalSize() - FrameworksSystemUtils.getPrimaryStorageAvailableSize(), FrameworksSystemUtils.StorageUnit.MB));
        jsonObject.put("disk_info", diskJsonObj);

        JSONObject memoryJsonObj = new JSONObject();
        // Memory values are sent in the unit the helper returns, with "used" taken as total minus
        // available.
        memoryJsonObj.put("total", FrameworksSystemUtils.getTotalMemory());
        memoryJsonObj.put("available", FrameworksSystemUtils.getAvailMemory());
        memoryJsonObj.put("used", FrameworksSystemUtils.getTotalMemory() - FrameworksSystemUtils.getAvailMemory());
        jsonObject.put("memory_info", memoryJsonObj);

        jsonObject.put("files", itemList);
        sLogger.i("jsonObject: " + jsonObject.toString());

        return jsonObject;
    }

    /**
     * Builds one file entry: name, a type label for panoramic works, capture time, and the
     * duration, gps, frame count and log flag where they apply.
     */
    private JSONObject getFileInfo(IWork work) throws JSONException {
        JSONObject object = new JSONObject();

        object.put(KEY_FILE_NAME, work.getName());

        if (!work.isUnPanorama()) {
            // For videos the checks run in this order and the first match sets the label;
            // non-video works are labelled raw, then by a ".jpg" or ".insp" name ending. When
            // nothing matches, the entry has no file_type key.
            if (work.isVideo()) {
                if (work.isBulletTime()) {
                    object.put(KEY_FILE_TYPE, "3K100bullettime");
                } else if (work.isHDRPhoto()) {
                    object.put(KEY_FILE_TYPE, "HDRvideo");
                } else if (work.isTimeLapse()) {
                    object.put(KEY_FILE_TYPE, "HDRvideo");
                } else if (is5p7K30FPS(work)) {
                    object.put(KEY_FILE_TYPE, "5.7K30video");
                } else if (is5p7K25FPS(work)) {
                    object.put(KEY_FILE_TYPE, "5.7K25video");
                } else if (is5p7K24FPS(work)) {
                    object.put(KEY_FILE_TYPE, "5.7K24video");
                } else if (is3K100FPS(work)) {
                    object.put(KEY_FILE_TYPE, "3K100video");
                } else if (is4K50FPS(work)) {
                    object.put(KEY_FILE_TYPE, "4K50video");
                } else if(is4K30FPS(work)) {
                    object.put(KEY_FILE_TYPE, "4K30video");
                }
            } else if (work.isRaw()) {
                object.put(KEY_FILE_TYPE, "Raw");
            } else if (work.getName().endsWith(".jpg")) {
                object.put(KEY_FILE_TYPE, "jpg");
            } else if (work.getName().endsWith(".insp")) {
                object.put(KEY_FILE_TYPE, "photo");
            }
        }

        // Only videos carry a duration.
        if (work.isVideo()) {
            object.put(KEY_DURATION, work.getDurationInS());
        }
        object.put(KEY_CAPTURE_TIME, work.getCreationTime());

        // The gps object is added only when the dependency returns one for this work.
        JSONObject gpsJsonObj = Album.getInstance().getDependency().getWorkGpsJsonObject(work);
        if (gpsJsonObj != null) {
            object.put("gps", gpsJsonObj);
        }

        if (work.isIntervalShooting()) {
            // The number of URLs is sent as a string, not a number.
            object.put("size", work.getUrls().length + "");
        }

        object.put("log", work.isLog());

        return object;
    }

    /**
     * The 5.7K checks use the work's own flag plus an exact frame-rate match.
     */
    private boolean is5p7K24FPS(IWork iWork) {
        return iWork.is5p7K() && iWork.getFps() == 24;
    }

    private boolean is5p7K25FPS(IWork iWork) {
        return iWork.is5p7K() && iWork.getFps() == 25;
    }

    private boolean is5p7K30FPS(IWork iWork) {
        return iWork.is5p7K() && iWork.getFps() == 30;
    }

    /**
     * The 4K and 3K checks need an exact match of frame rate, width and height, so other sizes
     * fall through to the next check.
     */
    private boolean is4K30FPS(IWork iWork) {
        return iWork.getFps() == 30 && iWork.getHeight() == 1920 && iWork.getWidth() == 3840;
    }

    private boolean is4K50FPS(IWork iWork) {
        return iWork.getFps() == 50 && iWork.getHeight() == 1920 && iWork.getWidth() == 3840;
    }

    private boolean is3K100FPS(IWork iWork) {
        return iWork.getFps() == 100 && iWork.getHeight() == 1504 && iWork.getWidth() == 3008;
    }
    /**
     * Writes the mark back under the same key startCollect reads for this location and type; the
     * two sets of keys must match exactly, or the next run starts again from 0.
     */
    private void saveLastCreateTime() {
        sLogger.d("save createTime albumLocation: " + mAlbumLocation + ", albumType: " + mAlbumType
                + ", lastCreateTime: " + mLastCreateTime);
        if (mAlbumLocation == AlbumLocation.PHONE) {
            // mAlbumType always comes from the fixed directory queue, so it is not null here; a
            // switch on null would throw.
            switch (mAlbumType) {
                case PHOTO:
                    SharedPreferenceUtils.setLong(
                            "album_pone_photo_last_upload_create_time", mLastCreateTime);
                    break;
                case VIDEO:
                    SharedPreferenceUtils.setLong(
                            "album_phone_video_last_upload_create_time", mLastCreateTime);
                    break;
                case BULLET_TIME:
                    SharedPreferenceUtils.setLong(
                            "album_phone_bullet_last_upload_create_time", mLastCreateTime);
                    break;
                default:
                    sLogger.e("Location phone, the albumType do not match any one!");
                    break;
            }
        } else if (mAlbumLocation == AlbumLocation.CAMERA) {
            switch (mAlbumType) {
                case PHOTO:
                    SharedPreferenceUtils.setLong(
                            "album_camera_photo_last_upload_create_time", mLastCreateTime);
                    break;
                case VIDEO:
                    SharedPreferenceUtils.setLong(
                            "album_camera_video_last_upload_create_time", mLastCreateTime);
                    break;
                case BULLET_TIME:
                    SharedPreferenceUtils.setLong(
                            "album_camera_bullet_last_upload_create_time", mLastCreateTime);
                    break;
                default:
                    sLogger.e("Location camera, the albumType do not match any one!");
                    break;
            }
        }
    }

    /**
     * Receives the single result code of a run: 0 when every directory finished, or an album or
     * network error code.
     */
    public interface IOnAlbumCollectDataResultListener {
        void onOnAlbumCollectDataResult(int resultCode);
    }

}
