/*
 * Connects the album module's IAlbumDependency contract to the app's own services for phone and
 * camera works, samples, sharing, players, thumbnails, full and trimmed downloads, and camera
 * state. Most methods forward a call to a singleton manager and wrap its callback so results reach
 * the album-side listener, skipping a null listener. The instance keeps shared state: wrapper maps
 * so each album listener can later be unregistered with the same manager listener, a per-work
 * cancel flag for the chained AR metadata append, the current full downloader, and camera listener
 * lists. The constructor registers the instance on the default EventBus, and the main-thread
 * camera events it receives are what notify those lists.
 */
package com.melsatra.insta360one2.app.dependency;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.trimdownloader.TrimDownloadParam;
import com.melsatra.insta360.sdk.trimdownloader.TrimDownloader;
import com.melsatra.insta360.sdk.trimdownloader.TrimExportError;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.connect.ConnectManager;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360one2.export.ThumbnailGenerator;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.LocalWork;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.model.work.OneWorkDownloader;
import com.melsatra.insta360one2.model.work.Sample;
import com.melsatra.insta360one2.model.work.SampleManager;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.model.work.WorkThumbnailManager;
import com.melsatra.insta360one2.player.bullettime.view.BulletTimeActivity;
import com.melsatra.insta360one2.player.introduce.IntroduceUtils;
import com.melsatra.insta360one2.player.introduce.PlayerIntroduceActivity;
import com.melsatra.insta360one2.player.newPlayer.PlayerActivity;
import com.melsatra.insta360one2.player.preview.PreviewActivity;
import com.melsatra.insta360one2.player.trim.PlayerTrimActivity;
import com.melsatra.insta360one2.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.view.albumEmptyView.AlbumSampleEmptyView;
import com.melsatra.insta360one2.view.albumEmptyView.CameraAlbumConnectEmptyView;
import com.melsatra.insta360one2.view.albumEmptyView.CameraAlbumDisconnectEmptyView;
import com.melsatra.insta360one2.view.albumEmptyView.PhoneAlbumEmptyView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * None of the maps and lists below are synchronized; the EventBus handlers that read the camera
 * listener lists are delivered on the main thread (ThreadMode.MAIN).
 */
public class AlbumDependencyImpl implements IAlbumDependency {

    /**
     * A single static logger shared by all instances; it mostly traces each step of the AR append
     * chain, including the error code of each step.
     */
    private static Logger sLogger = Logger.getLogger(AlbumDependencyImpl.class);

    /**
     * Keys are album-side listeners and values are the FileManager wrappers created for them, so
     * unregistering can pass FileManager the same wrapper object. Registering one album listener
     * twice overwrites its entry, and only the newest wrapper can then be found for unregistering.
     */
    private HashMap<IWorkListUpdatedListener, FileManager.IOneWorkUpdateListener> mOneWorkListUpdatedListenerMap = new HashMap<>();
    /**
     * The same bridging as the work map, for sample listeners and their SampleManager wrappers.
     */
    private HashMap<ISampleListUpdatedListener, SampleManager.ISampleUpdateListener> mSampleListUpdatedListenerMap = new HashMap<>();
    /**
     * Cancel flag per camera work for startAppendARObjectInfo. It is false while a chain runs,
     * true after stopAppendARObjectInfo, and removed once a result is delivered. A missing entry
     * reads as canceled, and HashMap equality of IWork decides which entry a stop call reaches.
     */
    private HashMap<IWork, Boolean> mIsAppendARObjectInfoCanceledMap = new HashMap<>();
    /**
     * The full download currently running, or null when idle. It is cleared on complete, error or
     * stop. A second startFullDownload overwrites it, so stopFullDownloadCameraWork then reaches
     * only the newest downloader.
     */
    private OneWorkDownloader mOneWorkDownloader;
    /**
     * Camera ready/absent listeners, kept without duplicates by the contains check on register and
     * notified from onCameraStatusChangeEvent.
     */
    private List<IOnCameraStateChangeListener> mCameraStateChangeListeners = new ArrayList<>();
    /**
     * Storage listeners, kept without duplicates and notified only from
     * onCameraStorageStateChangeEvent.
     */
    private List<IOnCameraStorageStateChangeListener> mCameraStorageStateChangeListeners = new ArrayList<>();

    public AlbumDependencyImpl() {
        // The @Subscribe handlers below receive events only after this registration; without it
        // the camera listener lists would never be notified.
        EventBus.getDefault().register(this);
    }

    @Override
    public void refreshWorkList(IRefreshWorkListListener refreshWorkListListener) {
        // The refresh result arrives later through the callback, not as a return value. A null
        // listener is allowed: the refresh still runs and its error code is dropped.
        FileManager.getInstance().refreshOneWorkList(new FileManager.IOneWorkRefreshListener() {
            @Override
            public void onOneWorkRefreshResult(int errorCode) {
                if (refreshWorkListListener != null) {
                    refreshWorkListListener.onRefreshResult(errorCode);
                }
            }
        });
    }

    @Override
    public List<IWork> getWorkList(AlbumLocation albumLocation, AlbumType albumType) {
        // The result is a new list holding the same IWork objects, so the caller can add to,
        // remove from or sort it without changing FileManager's list.
        List<IWork> list = new ArrayList<>();
        // Album enums are mapped to FileManager enums by the private helpers, which return null
        // for any value they do not list; that null is passed on to FileManager unchanged.
        list.addAll(FileManager.getInstance().getOneWorkList(getWorkLocation(albumLocation), getWorkType(albumType)));
        return list;
    }

    @Override
    public void registerWorkUpdatedListener(IWorkListUpdatedListener workListUpdatedListener) {
        // The wrapper skips a null album listener when it fires, but a null listener is still
        // stored as a null key in the map and registered with FileManager.
        FileManager.IOneWorkUpdateListener oneWorkUpdateListener = new FileManager.IOneWorkUpdateListener() {
            @Override
            public void onOneWorkUpdate() {
                if (workListUpdatedListener != null) {
                    workListUpdatedListener.onWorkUpdated();
                }
            }
        };
        mOneWorkListUpdatedListenerMap.put(workListUpdatedListener, oneWorkUpdateListener);
        FileManager.getInstance().register(oneWorkUpdateListener);
    }

    @Override
    public void unregisterWorkUpdatedListener(IWorkListUpdatedListener workListUpdatedListener) {
        // Looks up the wrapper created at registration. FileManager is told to unregister that
        // exact object before the mapping is dropped; a listener that was never registered yields
        // null here.
        FileManager.IOneWorkUpdateListener oneWorkUpdateListener = mOneWorkListUpdatedListenerMap.get(workListUpdatedListener);
        FileManager.getInstance().unregister(oneWorkUpdateListener);
        mOneWorkListUpdatedListenerMap.remove(workListUpdatedListener);
    }

    @Override
    public void refreshSampleList(IRefreshSampleListListener refreshSampleListListener) {
        // Same pattern as refreshWorkList: the SampleManager refresh result is forwarded when it
        // arrives, and dropped if the listener is null.
        SampleManager.getInstance().refreshSamples(new SampleManager.ISampleRefreshListener() {
            @Override
            public void onSampleRefreshResult(int errorCode) {
                if (refreshSampleListListener != null) {
                    refreshSampleListListener.onRefreshResult(errorCode);
                }
            }
        });
    }

    @Override
    public List<IWork> getSampleList(AlbumType albumType) {
        // Returns a new list of the same sample objects, so callers can change it freely;
        // getSampleType yields null for album types it does not map.
        ArrayList<IWork> list = new ArrayList<>();
        list.addAll(SampleManager.getInstance().getSampleList(getSampleType(albumType)));
        return list;
    }

    @Override
    public void registerSampleUpdatedListener(ISampleListUpdatedListener sampleListUpdatedListener) {
        // Wrapper for SampleManager notifications, stored so that unregisterSampleUpdatedListener
        // can find it.
        SampleManager.ISampleUpdateListener sampleUpdateListener = new SampleManager.ISampleUpdateListener() {
            @Override
            public void onSampleUpdate() {
                if (sampleListUpdatedListener != null) {
                    sampleListUpdatedListener.onSampleUpdated();
                }
            }
        };
        mSampleListUpdatedListenerMap.put(sampleListUpdatedListener, sampleUpdateListener);
        SampleManager.getInstance().register(sampleUpdateListener);
    }

    @Override
    public void unregisterSampleUpdatedListener(ISampleListUpdatedListener sampleListUpdatedListener) {
        // Unregisters the stored wrapper from SampleManager first, then removes the bridging
        // entry.
        SampleManager.ISampleUpdateListener sampleUpdateListener = mSampleListUpdatedListenerMap.get(sampleListUpdatedListener);
        SampleManager.getInstance().unregister(sampleUpdateListener);
        mSampleListUpdatedListenerMap.remove(sampleListUpdatedListener);
    }

    @Override
    public void deleteWorkList(List<IWork> workList, boolean removeOriginal, boolean removeThumbnail) {
        // Splits a mixed list by runtime type: OneWork items go to FileManager and Sample items go
        // to SampleManager. Items of any other type are skipped. Both delete calls run even when a
        // sublist is empty.
        List<OneWork> oneWorkList = new ArrayList<>();
        List<Sample> sampleList = new ArrayList<>();

        for (IWork work : workList) {
            if (work instanceof OneWork) {
                oneWorkList.add((OneWork) work);
            }
            if (work instanceof Sample) {
                sampleList.add((Sample) work);
            }
        }

        // removeOriginal and removeThumbnail apply only to OneWork deletion; sample deletion below
        // takes no such options and gets a null listener, so it reports no completion here.
        FileManager.getInstance().deleteOneWorkList(oneWorkList, removeOriginal, removeThumbnail);
        SampleManager.getInstance().deleteSampleList(sampleList, null);
    }

    @Override
    public void selectShareTarget(FrameworksActivity activity, IWork work, String category, IOnShareTargetSelectListener onShareTargetSelectListener) {
        // The share target type comes from the work itself through the share API, and only the
        // user's choice of type and name is forwarded back.
        ApiFactory.getInstance().getShareApi().selectShareTarget(activity, ApiFactory.getInstance().getShareApi().getShareTargetTypeByWork(work), category, new IShareApi.IOnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(String shareTargetType, String shareTargetName) {
                if (onShareTargetSelectListener != null) {
                    onShareTargetSelectListener.onShareTargetSelected(shareTargetType, shareTargetName);
                }
            }
        });
    }

    @Override
    public void share(FrameworksActivity activity, IWork work, String category, IOnShareListener shareListener) {
        // Gate shared by share, play and startTrim: a work without extra data gets
        // onPrepareResult(WORK_WITHOUT_EXTRA_DATA) and nothing starts. Otherwise
        // onPrepareResult(0) is sent before the action, so the listener always receives the
        // prepare result before any later callback.
        if (!hasExtraData(work)) {
            if (shareListener != null) {
                shareListener.onPrepareResult(One2AppConstants.ErrorCode.WORK_WITHOUT_EXTRA_DATA);
            }
            return;
        }

        if (shareListener != null) {
            shareListener.onPrepareResult(0);
        }
        // Player parameters are built from the work so the shared item matches how it plays. The
        // three forwarded callbacks cover the support check, login and final share result, the
        // last one with the share URL.
        ApiFactory.getInstance().getShareApi().shareSingle(activity, category, work, DependencyUtils.getPlayerParams(work),
                null, new IShareApi.IOnShareListener() {
                    @Override
                    public void onCheckSupportShareResult(int errorCode, String work, String category) {
                        if (shareListener != null) {
                            shareListener.onCheckSupportShareResult(errorCode, work, category);
                        }
                    }

                    @Override
                    public void onLoginResult(int errorCode, String work, String category) {
                        if (shareListener != null) {
                            shareListener.onLoginResult(errorCode, work, category);
                        }
                    }

                    @Override
                    public void onShareResult(int errorCode, String work, String shareUrl, String category) {
                        if (shareListener != null) {
                            shareListener.onShareResult(errorCode, work, shareUrl, category);
                        }
                    }
                });
    }

    @Override
    public void shareAlbum(FrameworksActivity activity, List<IWork> workList, List<IWork> selectedWorkList, IOnShareAlbumResultListener shareListener) {
        // Every work in workList must have extra data, while selectedWorkList is not checked. An
        // empty list passes. For example, three works where the second lacks extra data fail at
        // index 1 and only the prepare error is reported.
        if (!hasExtraData(workList)) {
            if (shareListener != null) {
                shareListener.onPrepareResult(One2AppConstants.ErrorCode.WORK_WITHOUT_EXTRA_DATA);
            }
            return;
        }

        if (shareListener != null) {
            shareListener.onPrepareResult(0);
        }
        // Album sharing reports only the prepare result; no completion callback is wired here.
        ApiFactory.getInstance().getShareApi().shareAlbum(activity, workList, selectedWorkList);
    }

    /**
     * Chooses one of three players in a fixed order: bullet time first, then video that is not
     * unpanorama, and everything else goes to the normal player. A bullet-time video therefore
     * opens the bullet-time player. The context is cast to Activity, so it must be one.
     */
    @Override
    public void play(Context context, int requestCode, AlbumLocation albumLocation, IWork work, List<IWork> workList, IOnPlayResultListener playResultListener) {
        if (!hasExtraData(work)) {
            if (playResultListener != null) {
                playResultListener.onPrepareResult(One2AppConstants.ErrorCode.WORK_WITHOUT_EXTRA_DATA);
            }
            return;
        }

        if (playResultListener != null) {
            playResultListener.onPrepareResult(0);
        }

        // launch bullet time player
        if (work.isBulletTime()) {
            BulletTimeActivity.launchForResult((Activity) context, albumLocation, work.getId(), requestCode);
        }
        // launch video player
        else if (work.isVideo() && !work.isUnPanorama()) {
            // check player introduce
            String introduceIndexResource = IntroduceUtils.getIntroduceIndexResource();
            // When the preference is absent it defaults to false. In that case the introduction
            // screen is shown first, and the video player starts only from the introduction's
            // completion callback.
            if (!SharedPreferenceUtils.getBoolean("NEW_PLAYER_INTRODUCED", false)) {
                PlayerIntroduceActivity.launchForResult(context, introduceIndexResource, false, () -> {
                    // Validity is checked when the introduction finishes, not when play was
                    // called, so no player opens for a work that became invalid in the meantime.
                    if (work.isValid()) {
                        PlayerActivity.launchForResult((Activity) context, albumLocation, work.getId(), requestCode);
                    }
                });
                // Records that the tutorial was started with the source "auto"; this runs right
                // after the introduction is launched, not after it closes.
                NewPlayerUmengAnalytics.PlaybackVideo_StartTutorial("auto");
            } else {
                PlayerActivity.launchForResult((Activity) context, albumLocation, work.getId(), requestCode);
            }
        }
        // launch normal player
        else {
            // Only this branch reads workList, which must be non-null here. The ids keep the
            // list's order so the normal player can page through them; for example, works with ids
            // 5, 8 and 9 give {5, 8, 9}.
            int[] idList = new int[workList.size()];
            for (int i = 0; i < idList.length; i++) {
                idList[i] = workList.get(i).getId();
            }
            com.melsatra.insta360one2.player.normalPlayer.PlayerActivity.launchForResult((Activity) context, albumLocation, work.getId(), requestCode, idList);
        }
    }

    @Override
    public void startTrim(FrameworksActivity activity, IWork work, long startTime, long endTime, AlbumSelectMode albumSelectMode, int requestCode, IOnTrimPlayResultListener trimPlayResultListener) {
        if (!hasExtraData(work)) {
            if (trimPlayResultListener != null) {
                trimPlayResultListener.onPrepareResult(One2AppConstants.ErrorCode.WORK_WITHOUT_EXTRA_DATA);
            }
            return;
        }

        if (trimPlayResultListener != null) {
            trimPlayResultListener.onPrepareResult(0);
        }
        // Only AlbumSelectMode.SINGLE becomes true for the trim screen; every other mode passes
        // false.
        PlayerTrimActivity.launchForResult(activity, work.getId(), startTime, endTime, albumSelectMode == AlbumSelectMode.SINGLE, requestCode);
    }

    @Override
    public void previewForResult(FrameworksActivity activity, IWork currentWork, List<IWork> list, List<IWork> selectedList, int maxLength, int requestCode) {
        // The current work is passed by id, while both lists and maxLength are handed to the
        // preview screen as given.
        PreviewActivity.launchForResult(activity, currentWork.getId(), list, selectedList, maxLength, requestCode);
    }

    @Override
    public boolean isSample(IWork work) {
        return work instanceof Sample;
    }

    @Override
    public IEmptyView getPhoneAlbumEmptyView(FrameworksActivity activity, ViewGroup parent) {
        return new PhoneAlbumEmptyView(activity, parent);
    }

    @Override
    public IEmptyView getCameraConnectEmptyView(AlbumType albumType) {
        // The camera-connect and sample empty views are built with the application context, while
        // the phone and disconnect views below use the caller's activity.
        return new CameraAlbumConnectEmptyView(One2Application.getInstance(), albumType);
    }

    @Override
    public IEmptyView getCameraDisconnectEmptyView(FrameworksActivity context) {
        return new CameraAlbumDisconnectEmptyView(context);
    }

    @Override
    public IEmptyView getAlbumSampleEmptyView() {
        return new AlbumSampleEmptyView(One2Application.getInstance());
    }

    @Override
    public boolean isAlbumThumbnailExist(IWork work) {
        // For a OneWork the answer depends on whether the thumbnail file exists on disk right now.
        // A Sample always counts as present because its thumbnail is a URL, and any other type
        // gives false.
        if (work instanceof OneWork) {
            return new File(One2PathUtils.getAlbumThumbnailPath((OneWork) work)).exists();
        }
        if (work instanceof Sample) {
            return true;
        }
        return false;
    }

    @Override
    public String getAlbumThumbnailPath(IWork work) {
        // The path pairs with isAlbumThumbnailExist: a OneWork path is returned even when no file
        // exists there yet, a Sample gives its thumbnail URL, and other types give null.
        if (work instanceof OneWork) {
            return One2PathUtils.getAlbumThumbnailPath((OneWork) work);
        }
        if (work instanceof Sample) {
            return work.getThumbnailUrl();
        }
        return null;
    }

    /**
     * Chains five asynchronous loads on the camera work, each started inside the previous
     * callback: extra data, exposure time, gyro segment, time-lapse timestamps, then GPS. After
     * each load, a nonzero error code ends the chain with that code, and then a cancel check ends
     * it with ERROR_CODE_APPEND_AROBJECT_INFO_CANCELED. When every load succeeds, the extra
     * metadata is rebuilt for the trim and written with the other blocks into the downloaded file.
     * Every exit goes through onAppendARObjectInfoResult.
     */
    @Override
    public void startAppendARObjectInfo(IWork workInCamera, IWork workDownloaded, long[] trimParam, long trimFirstFrame, IAppendARObjectInfoListener appendARObjectInfoListener) {

        // load extra data
        sLogger.d("startAppendARObjectInfo, loadExtraData start");
        // The false flag must exist before the first load, because isAppendARObjectInfoCanceled
        // treats a missing entry as canceled and would stop the chain after its first step.
        // Starting again for an equal work resets the flag to false.
        mIsAppendARObjectInfoCanceledMap.put(workInCamera, false);
        workInCamera.loadExtraData(new IWork.ILoadExtraDataListener() {
            @Override
            public void onExtraDataLoadFinish(int errorCode, byte[] extraData) {
                sLogger.d("startAppendARObjectInfo, loadExtraData end, error code is " + errorCode + ", data is " + extraData);
                // check error code
                if (errorCode != 0) {
                    // No gyro file exists yet at this step, so null is passed and nothing is
                    // deleted.
                    onAppendARObjectInfoResult(workInCamera, errorCode, null, appendARObjectInfoListener);
                    return;
                }
                // The cancel check comes after the error check, so a failing load reports its own
                // code even if stop was already called.
                if (isAppendARObjectInfoCanceled(workInCamera)) {
                    onAppendARObjectInfoResult(workInCamera, IAppendARObjectInfoListener.ERROR_CODE_APPEND_AROBJECT_INFO_CANCELED, null, appendARObjectInfoListener);
                    return;
                }

                // load exposure time
                sLogger.d("startAppendARObjectInfo, loadExposureTime start");
                workInCamera.loadExposureTime(new IWork.ILoadExposureTimeListener() {
                    @Override
                    public void onLoadExposureTimeFinish(int errorCode, byte[] exposureTimeStamp) {
                        sLogger.d("startAppendARObjectInfo, loadExposureTime end, error code is " + errorCode + ", data is " + exposureTimeStamp);
                        // check error code
                        if (errorCode != 0) {
                            onAppendARObjectInfoResult(workInCamera, errorCode, null, appendARObjectInfoListener);
                            return;
                        }
                        if (isAppendARObjectInfoCanceled(workInCamera)) {
                            onAppendARObjectInfoResult(workInCamera, IAppendARObjectInfoListener.ERROR_CODE_APPEND_AROBJECT_INFO_CANCELED, null, appendARObjectInfoListener);
                            return;
                        }

                        // load gyro segment
                        sLogger.d("startAppendARObjectInfo, loadGyroSegment start");
                        workInCamera.loadGyroSegment(new IWork.ILoadGyroSegmentListener() {
                            @Override
                            public boolean onGyroSegmentLoadProgress(int progress, int total) {
                                // Called for each progress update while the gyro segment loads.
                                // The return value tells the loader whether to continue: true
                                // while the flag is false, false once stop has set it true.
                                if (appendARObjectInfoListener != null) {
                                    appendARObjectInfoListener.onAppendARObjectInfoProgress(progress, total);
                                }

                                // A missing entry, such as after a result was already delivered,
                                // returns false so that loading stops.
                                if (mIsAppendARObjectInfoCanceledMap.containsKey(workInCamera)) {
                                    return !mIsAppendARObjectInfoCanceledMap.get(workInCamera);
                                }
                                return false;
                            }

                            @Override
                            public void onGyroSegmentLoadFinish(int errorCode, String gyroPath) {
                                sLogger.d("startAppendARObjectInfo, loadGyroSegment end, error code is " + errorCode + ", data is " + gyroPath);
                                // check error code, -18021 is handled like a cancel
                                if (errorCode != 0 && errorCode != One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_CANCEL) {
                                    onAppendARObjectInfoResult(workInCamera, errorCode, gyroPath, appendARObjectInfoListener);
                                    return;
                                }
                                if (isAppendARObjectInfoCanceled(workInCamera) || errorCode == One2AppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_CANCEL) {
                                    onAppendARObjectInfoResult(workInCamera, IAppendARObjectInfoListener.ERROR_CODE_APPEND_AROBJECT_INFO_CANCELED, gyroPath, appendARObjectInfoListener);
                                    return;
                                }

                                // load timeLapseTimeStamp
                                sLogger.d("startAppendARObjectInfo, loadTimeLapseTimeStamp start");
                                workInCamera.loadTimeLapseTimeStamp(new IWork.ILoadTimeLapseTimeStampListener() {
                                    @Override
                                    public void onTimeLapseTimeStampLoadFinish(int errorCode, byte[] timeStamp) {
                                        sLogger.d("startAppendARObjectInfo, loadTimeLapseTimeStamp end, error code is " + errorCode + ", data is " + timeStamp);
                                        // check error code
                                        if (errorCode != 0) {
                                            onAppendARObjectInfoResult(workInCamera, errorCode, gyroPath, appendARObjectInfoListener);
                                            return;
                                        }
                                        if (isAppendARObjectInfoCanceled(workInCamera)) {
                                            onAppendARObjectInfoResult(workInCamera, IAppendARObjectInfoListener.ERROR_CODE_APPEND_AROBJECT_INFO_CANCELED, gyroPath, appendARObjectInfoListener);
                                            return;
                                        }

                                        // load gps
                                        sLogger.d("startAppendARObjectInfo, loadGps start");
                                        workInCamera.loadGps(new IWork.ILoadGpsListener() {
                                            @Override
                                            public void onGpsDataLoadFinish(int errorCode, byte[] gpsData) {
                                                sLogger.d("startAppendARObjectInfo, loadGps end, error code is " + errorCode + ", data is " + gpsData);
                                                // check error code
                                                if (errorCode != 0) {
                                                    onAppendARObjectInfoResult(workInCamera, errorCode, gyroPath, appendARObjectInfoListener);
                                                    return;
                                                }
                                                if (isAppendARObjectInfoCanceled(workInCamera)) {
                                                    onAppendARObjectInfoResult(workInCamera, IAppendARObjectInfoListener.ERROR_CODE_APPEND_AROBJECT_INFO_CANCELED, gyroPath, appendARObjectInfoListener);
                                                    return;
                                                }

                                                // Stays null unless decoding and re-encoding both
                                                // succeed; the catch branch returns before the
                                                // write, so null is never written.
                                                byte[] resultData = null;
                                                try {
                                                    sLogger.d("trim download, firstTimeStamp is " + trimFirstFrame);
                                                    // read original extra meta data
                                                    ExtraMetadata extraMetadata = ExtraMetadata.ADAPTER.decode(extraData);

                                                    // set total time
                                                    ARObject arObject = ARObject.create(null);
                                                    ARObject.readFromExtraMetadata(extraMetadata, arObject);
                                                    // Total time is the trim end (trimParam[1]) minus
                                                    // the first frame, divided by 1000 in float and
                                                    // rounded, not truncated. For example, 3700 - 1200 =
                                                    // 2500 gives 2.5, which Math.round makes 3.
                                                    arObject.setTotalTime(Math.round((trimParam[1] - trimFirstFrame) * 1.0F / 1000));
                                                    // set first frame time stamp
                                                    arObject.setFirstFrameTimestamp(arObject.getVideoGyroTimeOffset() + trimFirstFrame);
                                                    // set first gps time stamp
                                                    arObject.setFirstGpsTimestamp(workInCamera.getFirstGpsTimeStampFormatted(GpsData.ByteArray2GpsData(gpsData)) + trimFirstFrame);
                                                    // write ARObject to extra meta data
                                                    extraMetadata = ARObject.bundleToExtraMetadata(arObject);
                                                    // The re-encoded metadata replaces the decoded
                                                    // extraData in the write below; the original
                                                    // extraData bytes are not written.
                                                    resultData = ExtraMetadata.ADAPTER.encode(extraMetadata);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    sLogger.e("update extra data fail!");
                                                    onAppendARObjectInfoResult(workInCamera, One2AppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR, gyroPath, appendARObjectInfoListener);
                                                    return;
                                                }

                                                // write to file
                                                sLogger.d("startAppendARObjectInfo, write file start");
                                                // Writes to the downloaded work's parse URL the
                                                // rebuilt metadata, the gyro file, the exposure,
                                                // time-lapse and GPS bytes, with null for the unused
                                                // slots. This runs on whatever thread delivered the
                                                // GPS callback.
                                                ARObject.write(workDownloaded.getUrlForParse(), resultData, gyroPath, null, exposureTimeStamp, null, timeStamp, gpsData, 3);
                                                sLogger.d("startAppendARObjectInfo, write file end");

                                                // Reporting 0 also removes the cancel entry and
                                                // deletes the gyro file through
                                                // onAppendARObjectInfoResult.
                                                onAppendARObjectInfoResult(workInCamera, 0, gyroPath, appendARObjectInfoListener);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void stopAppendARObjectInfo(IWork workInCamera) {
        // Only flips an existing entry, so stopping a work that is not running adds nothing and
        // cannot pre-cancel a later start. The running chain sees the flag at its next check or
        // gyro progress callback; a load already in progress is not interrupted.
        if (mIsAppendARObjectInfoCanceledMap.containsKey(workInCamera)) {
            mIsAppendARObjectInfoCanceledMap.put(workInCamera, true);
        }
    }

    @Override
    public void startExportThumbnail(IWork work, String outputPath, IExportThumbnailCallback generateThumbnailCallback) {
        // Forwards only the first input path of each generator callback, so the generator's
        // inputPaths must hold at least one element or index 0 throws.
        ThumbnailGenerator.getInstance().startExportThumbnail(work, outputPath, new ThumbnailGenerator.IGenerateThumbnailCallback() {
            @Override
            public void generateThumbnailSuccess(String[] inputPaths, String outputPath) {
                if (generateThumbnailCallback != null) {
                    generateThumbnailCallback.exportThumbnailSuccess(inputPaths[0], outputPath);
                }
            }

            @Override
            public void generateThumbnailError(String[] inputPaths, String outputPath, int code) {
                if (generateThumbnailCallback != null) {
                    generateThumbnailCallback.exportThumbnailError(inputPaths[0], outputPath, code);
                }
            }

            @Override
            public void generateThumbnailCancel(String[] inputPaths, String outputPath) {
                if (generateThumbnailCallback != null) {
                    generateThumbnailCallback.exportThumbnailCancel(inputPaths[0], outputPath);
                }
            }
        });
    }

    @Override
    public void stopExportThumbnail(IWork work) {
        // Stops by work, so it relies on ThumbnailGenerator matching the same work passed to
        // startExportThumbnail.
        ThumbnailGenerator.getInstance().stopExportThumbnail(work);
    }

    @Override
    public CameraConnectedState getCameraConnectedState() {
        // Both Wi-Fi connect methods collapse to WIFI. Any method not listed falls through to the
        // final NONE.
        switch (One2Camera.getInstance().getConnectMethod()) {
            case ADAPTER:
                return CameraConnectedState.ADAPTER;
            case NONE:
                return CameraConnectedState.NONE;
            case WIFI_AP:
            case WIFI_P2P:
                return CameraConnectedState.WIFI;
        }
        return CameraConnectedState.NONE;
    }

    @Override
    public List<IWork> getWorkListById(int[] workIds) {
        return WorkFactory.get(workIds);
    }

    @Override
    public void tryConnectCamera(FrameworksActivity activity) {
        // The page passed is always AlbumFragment, whichever album screen calls this.
        ConnectManager.getInstance().tryConnect(activity, ConnectManager.EnterPage.AlbumFragment);
    }

    @Override
    public String getTrimDownloadCacheDir() {
        return One2PathUtils.getAlbumTrimDownloadCacheDir();
    }

    @Override
    public String getPhoneAlbumDir(AlbumType originalWorkType) {
        // Album types without a case return null. A null argument throws NullPointerException,
        // since Java switch on a null enum does.
        switch (originalWorkType) {
            case PHOTO:
                return One2PathUtils.getPhotoFolder();
            case VIDEO:
                return One2PathUtils.getVideoFolder();
            case BULLET_TIME:
                return One2PathUtils.getBulletTimeFolder();
        }
        return null;
    }

    @Override
    public void addWork(IWork work) {
        // The cast accepts only OneWork; any other IWork type throws ClassCastException before
        // FileManager is called.
        FileManager.getInstance().addOrRefreshOneWork((OneWork) work);
    }

    @Override
    public void registerCameraStateChangeListener(IOnCameraStateChangeListener cameraStateChangeListener) {
        // The contains check uses equals, so each listener is added at most once and is notified
        // once per event.
        if (!mCameraStateChangeListeners.contains(cameraStateChangeListener)) {
            mCameraStateChangeListeners.add(cameraStateChangeListener);
        }
    }

    @Override
    public void unRegisterCameraStateChangeListener(IOnCameraStateChangeListener cameraStateChangeListener) {
        // Removes the listener if present; unknown listeners are ignored.
        if (mCameraStateChangeListeners.contains(cameraStateChangeListener)) {
            mCameraStateChangeListeners.remove(cameraStateChangeListener);
        }
    }

    @Override
    public void registerCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener cameraStorageStateChangeListener) {
        // Same de-duplicating registration as the camera state list, for storage listeners.
        if (!mCameraStorageStateChangeListeners.contains(cameraStorageStateChangeListener)) {
            mCameraStorageStateChangeListeners.add(cameraStorageStateChangeListener);
        }
    }

    @Override
    public void unRegisterCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener cameraStorageStateChangeListener) {
        if (mCameraStorageStateChangeListeners.contains(cameraStorageStateChangeListener)) {
            mCameraStorageStateChangeListeners.remove(cameraStorageStateChangeListener);
        }
    }

    @Override
    public boolean isCameraReady() {
        return One2Camera.getInstance().isReady();
    }

    @Override
    public void loadExtraData(IWork work, ILoadExtraDataListener loadExtraDataListener) {
        // The work is added to the forwarded callback so a caller running several loads can tell
        // which one finished.
        work.loadExtraData(new IWork.ILoadExtraDataListener() {
            @Override
            public void onExtraDataLoadFinish(int errorCode, byte[] extraData) {
                if (loadExtraDataListener != null) {
                    loadExtraDataListener.onExtraDataLoadFinish(work, errorCode, extraData);
                }
            }
        });
    }

    @Override
    public void startLoadThumbnail(IWork work, ILoadThumbnailListener loadThumbnailListener) {
        // The thumbnail error code is dropped; the album side learns only success or failure for
        // the work.
        WorkThumbnailManager.getInstance().startLoadWorkThumbnail(work, new WorkThumbnailManager.ILoadThumbnailCallback() {
            @Override
            public void onSuccess(IWork work) {
                loadThumbnailListener.onSuccess(work);
            }

            @Override
            public void onError(IWork work, int errorCode) {
                loadThumbnailListener.onFail(work);
            }
        });
    }

    @Override
    public void stopLoadThumbnail(IWork work) {
        WorkThumbnailManager.getInstance().stopLoadWorkThumbnail(work);
    }

    @Override
    public void startFullDownload(IWork work, ArrayList<String> resultPaths, IOneWorkDownloadCallback oneWorkDownloadCallback) {
        // A work of any other type is logged and ignored, with no callback, so the caller gets no
        // result at all.
        if (!(work instanceof OneWork)) {
            sLogger.e("only oneWork can download!");
            return;
        }
        // The new downloader replaces any earlier reference before it starts.
        mOneWorkDownloader = new OneWorkDownloader((OneWork) work, resultPaths, new OneWorkDownloader.IOneWorkDownloadCallback() {
            @Override
            public void onProgress(IWork work, ArrayList<String> resultPaths, int percent) {
                if (oneWorkDownloadCallback != null) {
                    oneWorkDownloadCallback.onProgress(work, resultPaths, percent);
                }
            }

            @Override
            public void onComplete(IWork work, ArrayList<String> resultPaths) {
                // Cleared before forwarding, so a callback that starts another download keeps its
                // new downloader in the field.
                mOneWorkDownloader = null;
                if (oneWorkDownloadCallback != null) {
                    oneWorkDownloadCallback.onComplete(work, resultPaths);
                }
            }

            @Override
            public void onError(IWork work, ArrayList<String> resultPaths, int errorCode) {
                mOneWorkDownloader = null;
                if (oneWorkDownloadCallback != null) {
                    oneWorkDownloadCallback.onError(work, resultPaths, errorCode);
                }
            }
        });
        // Started only after the field is set, so a stop call made afterwards can reach this
        // downloader.
        mOneWorkDownloader.startDownload();
    }

    @Override
    public void stopFullDownloadCameraWork() {
        if (mOneWorkDownloader != null) {
            // Stops and forgets the downloader; with none running, nothing happens.
            mOneWorkDownloader.stopDownload();
            mOneWorkDownloader = null;
        }
    }

    @Override
    public JSONObject getWorkGpsJsonObject(IWork work) {
        // Returns null when the work has no GPS; otherwise builds an object with "lat" and "lng"
        // keys from the work's coordinates.
        if (work.getGps() == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lat", work.getGps().getLatitude());
        jsonObject.put("lng", work.getGps().getLongitude());

        return jsonObject;
    }

    @Override
    public Object getAccountEmail() {
        // Returns whatever the account API's getAccount provides, typed as Object.
        return ApiFactory.getInstance().getAccountApi().getAccount();
    }

    @Override
    public IWork createWork(String[] localPaths) {
        // The new work is built from local paths only and is not added to FileManager here;
        // addWork does that.
        OneWork work = new OneWork();
        work.setLocalWork(new LocalWork(localPaths));
        return work;
    }

    @Override
    public int startTrimDownload(ArrayList<String> inputPaths, ArrayList<String> outputPaths, long startTime, long endTime, ITrimDownloadCallback trimDownloadCallback) {
        // Builds the trim request from input and output paths and the time range. The callback
        // forwards the task id with each event and turns TrimExportError into a code and a
        // description.
        TrimDownloadParam.Builder builder = new TrimDownloadParam.Builder(inputPaths, outputPaths);
        builder.startTime(startTime);
        builder.endTime(endTime);
        builder.callback(new TrimDownloader.TrimDownloadCallback() {
            @Override
            public void onError(int taskId, TrimExportError error) {
                if (trimDownloadCallback != null) {
                    trimDownloadCallback.onError(taskId, error.getErrorCode(), error.getErrorDesc());
                }
            }

            @Override
            public void onProgressChange(int taskId, double percent) {
                if (trimDownloadCallback != null) {
                    trimDownloadCallback.onProgressChange(taskId, percent);
                }
            }

            @Override
            public void onComplete(int taskId, ArrayList<String> remoteFiles, long firstFrameStamp) {
                if (trimDownloadCallback != null) {
                    trimDownloadCallback.onComplete(taskId, remoteFiles, firstFrameStamp);
                }
            }

            @Override
            public void onCanceled(int taskId) {
                if (trimDownloadCallback != null) {
                    trimDownloadCallback.onCanceled(taskId);
                }
            }
        });
        TrimDownloadParam param = builder.build();
        // The returned task id is the value stopTrimDownload expects.
        return TrimDownloader.getInstance().startDownload(param);
    }

    @Override
    public void stopTrimDownload(int taskId) {
        // Cancels by task id through TrimDownloader's cancle method.
        TrimDownloader.getInstance().cancle(taskId);
    }

    @Override
    public String getAnalyticsLocal() {
        // Gives null until the application holds location result data; otherwise returns its
        // country field.
        if (One2Application.getInstance().mFetchLocationResultData == null) {
            return null;
        }
        return One2Application.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public int getWifiConnectIcon() {
        // The icon follows camera readiness only, not the connect method reported by
        // getCameraConnectedState.
        return One2Camera.getInstance().isReady() ? (R.drawable.ic_album_wifi_connect_icon) : (R.drawable.ic_connect_camera_disconnect);
    }

    /**
     * Maps album locations to FileManager locations; any value without a case gives null.
     */
    private FileManager.FileLocation getWorkLocation(AlbumLocation albumLocation) {
        switch (albumLocation) {
            case PHONE:
                return FileManager.FileLocation.PHONE;
            case CAMERA:
                return FileManager.FileLocation.CAMERA;
        }
        return null;
    }

    /**
     * Maps album types to FileManager file types; any value without a case gives null.
     */
    private FileManager.FileType getWorkType(AlbumType albumType) {
        switch (albumType) {
            case PHOTO:
                return FileManager.FileType.PHOTO;
            case VIDEO:
                return FileManager.FileType.VIDEO;
            case BULLET_TIME:
                return FileManager.FileType.BULLET_TIME;
        }
        return null;
    }

    /**
     * Maps album types to SampleManager file types with the same null fallback.
     */
    private SampleManager.FileType getSampleType(AlbumType albumType) {
        switch (albumType) {
            case PHOTO:
                return SampleManager.FileType.PHOTO;
            case VIDEO:
                return SampleManager.FileType.VIDEO;
            case BULLET_TIME:
                return SampleManager.FileType.BULLET_TIME;
        }
        return null;
    }

    /**
     * Defaults to true, so a missing entry, because the chain was never started or its result was
     * already delivered, counts as canceled. Each true result is logged.
     */
    private boolean isAppendARObjectInfoCanceled(IWork work) {
        boolean result = true;
        if (mIsAppendARObjectInfoCanceledMap.containsKey(work)) {
            result = mIsAppendARObjectInfoCanceledMap.get(work);
        }
        if (result) {
            sLogger.d("append arobject info canceled!");
        }
        return result;
    }

    /**
     * Every exit of the append chain ends here. Removing the flag first makes later stop calls
     * no-ops, the gyro file is deleted if a path exists, and the listener then gets the code.
     */
    private void onAppendARObjectInfoResult(IWork workInCamera, int errorCode, String gyroPath, IAppendARObjectInfoListener listener) {
        mIsAppendARObjectInfoCanceledMap.remove(workInCamera);
        // delete gyro file if exist
        if (!TextUtils.isEmpty(gyroPath)) {
            FileUtils.fullDelete(new File(gyroPath));
        }
        if (listener != null) {
            listener.onAppendARObjectInfoResult(errorCode);
        }
    }

    /**
     * Acts only on EVENT_ID_CAMERA_STATUS_CHANGE. READY is forwarded on every such event while the
     * camera is ready. Leaving READY sends ABSENT once, and a change between two non-ready
     * statuses sends nothing. The current status comes from One2Camera, the old one from the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() != One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            return;
        }
        switch (One2Camera.getInstance().getCameraStatus()) {
            case READY:
                for (int i = 0; i < mCameraStateChangeListeners.size(); i++) {
                    mCameraStateChangeListeners.get(i).onCameraStateChangeListener(CameraStatus.READY);
                }
                break;
            default:
                if (event.getOldCameraStatus() == One2Camera.CameraStatus.READY) {
                    for (int i = 0; i < mCameraStateChangeListeners.size(); i++) {
                        mCameraStateChangeListeners.get(i).onCameraStateChangeListener(CameraStatus.ABSENT);
                    }
                }
                break;
        }
    }

    /**
     * Acts only on EVENT_ID_CAMERA_STORAGE_STATE_CHANGED.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        // notify listeners when the camera reports that no storage card is present
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED) {
            // Events with a nonzero error code are ignored.
            if (event.getErrorCode() == 0) {
                // Only card state 1 is forwarded, as STOR_CS_NOCARD. No other storage state
                // reaches the listeners from this handler.
                if (One2Camera.getInstance().getStorageCardState() == 1) {
                    for (int i = 0; i < mCameraStorageStateChangeListeners.size(); i++) {
                        mCameraStorageStateChangeListeners.get(i).onCameraStorageStateChange(CameraCardState.STOR_CS_NOCARD);
                    }
                }
            }
        }
    }

    /**
     * Single-work form of the extra-data gate; the work must be non-null.
     */
    private boolean hasExtraData(IWork work) {
        return work.hasExtraData();
    }

    /**
     * Stops at the first work without extra data, and an empty list gives true.
     */
    private boolean hasExtraData(List<IWork> workList) {
        for (int i = 0; i < workList.size(); i++) {
            if (!workList.get(i).hasExtraData()) {
                return false;
            }
        }
        return true;
    }
}
