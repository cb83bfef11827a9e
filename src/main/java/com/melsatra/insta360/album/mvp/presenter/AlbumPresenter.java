/*
 * Runs an album screen's selection, trim and download flow as the presenter half of a view
 * contract. start registers work and sample listeners with the album dependency and subscribes to
 * EventBus, and destroy removes both and drops queued handler messages. Selected works live in an
 * ordered list that the view queries for indices and delete checkboxes. A download builds a list
 * of DownloadItem entries and walks it one item at a time: continueDownloadWorks starts the item
 * at mDownloadIndex by its type, each completion path ends in updateWorkDownloadResult, which
 * advances the index, and finishDownloadWorks reports and resets once the list is used up. Trim
 * downloads also run a fake progress runnable whose messages the handler forwards to the view's
 * download dialog.
 */
package com.melsatra.insta360.album.mvp.presenter;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.analytics.server.AlbumServerAnalyticsManager;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.album.mvp.model.DownloadItem;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AlbumPresenter implements AlbumContract.Presenter {

    private static final Logger sLogger = Logger.getLogger(AlbumPresenter.class);

    /**
     * Request code handed to startTrim; handleTrimResult reacts only to results that come back
     * with this code.
     */
    private static final int REQUEST_CODE_TRIM = 200;

    AlbumContract.View mView;

    boolean mIsSelectMode;
    List<IWork> mSelectedWorkList;
    /**
     * Only read in this class, through isShowSelectedIndex.
     */
    boolean mIsShowSelectedIndex;

    List<IAlbumDependency.AlbumType> mSupportAlbumTypes;

    AlbumContract.Presenter.IRefreshDataCallback mRefreshDataCallback;

    /**
     * Zero-based position in mDownloadItemList of the item now downloading; every dialog update
     * shows it as mDownloadIndex + 1.
     */
    private int mDownloadIndex = 0;
    /**
     * Non-null only while a batch is active; the progress, result and continue paths all return
     * early when it is null, which is how callbacks arriving after cancel or finish are dropped.
     */
    List<DownloadItem> mDownloadItemList;
    /**
     * Id returned by startTrimDownload, or -1 when no trim download is running; every trim
     * callback compares its id against this to ignore callbacks from an earlier run.
     */
    private int mTrimDownloadId = -1;

    /**
     * -1 means unset; with that default isSupportMultiSelect is false, and handleTrimResult in
     * select mode still takes the updateSelectedWorks branch because -1 != 1.
     */
    int mMaxSelectedSize = -1;
    int mMinSelectedSize = -1;
    /**
     * Set by startTrimWork and set back to -1 by resetDownloadData.
     */
    int mStartTrimFrom = -1;

    /**
     * Created anew for each trim download and null until the first one, which is why
     * onInnerProgress checks it before use.
     */
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;

    /**
     * Work changes start an analytics data collection and are then forwarded to the refresh
     * callback; with no callback set, only the analytics call happens.
     */
    private IAlbumDependency.IWorkListUpdatedListener mWorkListUpdatedListener = new IAlbumDependency.IWorkListUpdatedListener() {
        @Override
        public void onWorkUpdated() {
            sLogger.d("onWorkUpdated");

            AlbumServerAnalyticsManager.getInstance().startCollectData();

            if (mRefreshDataCallback != null) {
                mRefreshDataCallback.onWorkUpdated();
            }
        }
    };

    /**
     * Same forwarding as the work listener, but without the analytics call.
     */
    private IAlbumDependency.ISampleListUpdatedListener mSampleListUpdatedListener = new IAlbumDependency.ISampleListUpdatedListener() {
        @Override
        public void onSampleUpdated() {
            sLogger.d("onSampleUpdated");
            if (mRefreshDataCallback != null) {
                mRefreshDataCallback.onSampleUpdated();
            }
        }
    };

    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * presenter. Returning true marks every message as handled, including ones of other kinds,
     * which are ignored.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // fake progress message posted by OverAllFakeProgressRunnable
            if (msg.what == OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS) {
                sLogger.d("fake progress: " + ((float) msg.obj));
                // Fake progress can still arrive after a cancel or finish has cleared the list;
                // such ticks are dropped here.
                if (null != mDownloadItemList) {
                    // Arguments are total item count, 1-based current item, whether the camera is
                    // ready and connected over WIFI, and the fake progress value carried in
                    // msg.obj.
                    mView.updateCameraWorkDownloadingDialog(mDownloadItemList.size()
                            , mDownloadIndex + 1
                            , Album.getInstance().getDependency().isCameraReady()
                                    && Album.getInstance().getDependency().getCameraConnectedState() == IAlbumDependency.CameraConnectedState.WIFI
                            , (float) msg.obj);
                }
            }
            return true;
        }
    });

    /**
     * Registers itself with the view right away, so the view can call back into the presenter
     * before start runs.
     */
    public AlbumPresenter(AlbumContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mSelectedWorkList = new ArrayList<>();
    }

    @Override
    public void start() {
        mView.initView();
        // 注册数据刷新监听
        Album.getInstance().getDependency().registerWorkUpdatedListener(mWorkListUpdatedListener);
        Album.getInstance().getDependency().registerSampleUpdatedListener(mSampleListUpdatedListener);
        // 注册下载机内文件进度展示回调
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void destroy() {
        // 注销数据刷新监听
        Album.getInstance().getDependency().unregisterWorkUpdatedListener(mWorkListUpdatedListener);
        Album.getInstance().getDependency().unregisterSampleUpdatedListener(mSampleListUpdatedListener);
        // 注销下载机内文件进度展示回调
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A null token removes every pending runnable and message, including the fake progress
        // runnable and the progress messages it already queued.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isSupportMultiSelect() {
        // Example: max 1 or the default -1 gives false, while max 9 gives true.
        return mMaxSelectedSize > 1;
    }

    @Override
    public List<IAlbumDependency.AlbumType> getSupportAlbumTypes() {
        return mSupportAlbumTypes;
    }

    @Override
    public int getMaxSelectedSize() {
        return mMaxSelectedSize;
    }

    @Override
    public void setSelectedMode(boolean isSelectedMode) {
        mIsSelectMode = isSelectedMode;
    }

    @Override
    public boolean isSelectedMode() {
        return mIsSelectMode;
    }

    @Override
    public void changeAlbumType(IAlbumDependency.AlbumType type) {
        mView.updateTabSelectedUI();
    }

    @Override
    public void changeAlbumLocation(IAlbumDependency.AlbumLocation location) {
        mView.updateAlbumTypeFragmentAlbumLocation(location);
    }

    @Override
    public List<IWork> getSelectedWorkList() {
        return mSelectedWorkList;
    }

    @Override
    public int getSelectedWorkIndex(IWork work) {
        // Returns the zero-based order of selection, or -1 when the work is not selected.
        return mSelectedWorkList.indexOf(work);
    }

    @Override
    public void addSelectedWorks(List<IWork> selectedWorks) {
        for (int i = 0; i < selectedWorks.size(); i++) {
            IWork selectedWork = selectedWorks.get(i);
            // Skips works already selected, so adding a work again keeps its first position in the
            // list.
            if (!mSelectedWorkList.contains(selectedWork)) {
                mSelectedWorkList.add(selectedWork);
            }
        }
    }

    @Override
    public void removeSelectedWorks(List<IWork> selectedWorks) {
        for (int i = 0; i < selectedWorks.size(); i++) {
            IWork selectedWork = selectedWorks.get(i);
            // List.remove(Object) drops the first equal element; later works move up, which
            // changes the indices getSelectedWorkIndex reports for them.
            if (mSelectedWorkList.contains(selectedWork)) {
                mSelectedWorkList.remove(selectedWork);
            }
        }
    }

    @Override
    public void clearAllSelectedWorks() {
        mSelectedWorkList.clear();
        // Trim data is kept by the view per work, so clearing the selection also throws away any
        // trim ranges chosen for it.
        mView.clearTrimData();
    }

    @Override
    public boolean isShowSelectedIndex() {
        return mIsShowSelectedIndex;
    }

    @Override
    public void refreshData() {
        // 刷新数据
        Album.getInstance().getDependency().refreshWorkList(new IAlbumDependency.IRefreshWorkListListener() {
            @Override
            public void onRefreshResult(int code) {
                sLogger.d("refresh workList: " + code);
                if (mRefreshDataCallback != null) {
                    mRefreshDataCallback.onRefreshResult();
                }
            }
        });
        // The sample list is refreshed with no listener, so only the work list result reaches
        // mRefreshDataCallback.onRefreshResult.
        Album.getInstance().getDependency().refreshSampleList(null);
    }

    /**
     * Pairs each work with the trim range the view holds for it, then checks free space on
     * external storage against the estimate from getAllDownloadFileSize. When space is short, it
     * shows a toast and clears the list so that later events are ignored. Otherwise it keeps the
     * screen awake and starts the first item.
     */
    @Override
    public void startDownloadWorks(List<IWork> works) {
        mDownloadItemList = new ArrayList<>();
        for (int i = 0; i < works.size(); i++) {
            IWork work = works.get(i);
            mDownloadItemList.add(new DownloadItem(work, mView.getTrimData(work)));
        }
        if (FrameworksSystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath()) < getAllDownloadFileSize()) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_storage_not_available));
            mDownloadItemList = null;
            return;
        }
        // Set before continueDownloadWorks because that method reads the item at this index.
        mDownloadIndex = 0;
        mView.setScreenAlwaysWaked(true);
        continueDownloadWorks();
    }

    /**
     * Trims only works.get(0). A null trimData passes -1 for both ends, and the mode is SINGLE
     * only when startFrom equals SINGLE's start-from value, otherwise MULTI. The view's context is
     * cast to FrameworksActivity, so any other context throws ClassCastException. The prepare
     * callback is forwarded to onPrepareResult.
     */
    @Override
    public void startTrimWork(List<IWork> works, long[] trimData, int startFrom) {
        mStartTrimFrom = startFrom;
        Album.getInstance().getDependency().startTrim((FrameworksActivity) mView.getContext(), works.get(0)
                , trimData == null ? -1 : trimData[0]
                , trimData == null ? -1 : trimData[1]
                , startFrom == IAlbumDependency.AlbumSelectMode.SINGLE.getStartFrom()
                        ? IAlbumDependency.AlbumSelectMode.SINGLE : IAlbumDependency.AlbumSelectMode.MULTI
                , REQUEST_CODE_TRIM
                , new IAlbumDependency.IOnTrimPlayResultListener() {
                    @Override
                    public void onPrepareResult(int code) {
                        AlbumPresenter.this.onPrepareResult(code);
                    }
                });
    }

    /**
     * Shows the dialog at one past the item count with zero progress, then stops whatever is
     * running for the current item according to its download type. Afterwards it lets the screen
     * sleep, clears trim data and drops the list, so late callbacks from the stopped work return
     * early.
     */
    @Override
    public void cancelDownloadWorks() {
        // 立刻更新进度对话框
        mView.updateCameraWorkDownloadingDialog(mDownloadItemList.size(), mDownloadItemList.size() + 1
                , Album.getInstance().getDependency().isCameraReady()
                        && Album.getInstance().getDependency().getCameraConnectedState() == IAlbumDependency.CameraConnectedState.WIFI
                , 0);

        // Reads the list at mDownloadIndex, so it expects a batch to be in progress.
        DownloadItem downloadItem = mDownloadItemList.get(mDownloadIndex);
        switch (downloadItem.getDownloadType()) {
            case FULL:
                Album.getInstance().getDependency().stopFullDownloadCameraWork();
                break;
            case TRIM:
                // The trim step tells which stage is running: TRIMMING is stopped through the trim
                // id, APPENDING through the append call for the work; other steps need no stop
                // call.
                switch (downloadItem.mTrimDownloadStep) {
                    case TRIMMING:
                        // The stop call is made only when an id is held and the camera is ready;
                        // either way the id is not cleared unless the stop was sent.
                        if (mTrimDownloadId != -1 && Album.getInstance().getDependency().isCameraReady()) {
                            Album.getInstance().getDependency().stopTrimDownload(mTrimDownloadId);
                            mTrimDownloadId = -1;
                        }
                        break;
                    case APPENDING:
                        Album.getInstance().getDependency().stopAppendARObjectInfo(downloadItem.mWork);
                        break;
                    default:
                        break;
                }
                // Done for every TRIM item whatever its step, so the fake progress stops and
                // partial trim outputs in the cache directory are removed.
                stopOverAllFakeProgressRunnable();
                FileUtils.fullDelete(new File(Album.getInstance().getDependency().getTrimDownloadCacheDir()));
                break;
            case SELF:
                // A SELF work stops its own download only if it reports one in progress.
                if (downloadItem.mWork.isDownloadingCameraWork()) {
                    downloadItem.mWork.stopDownloadCameraWork();
                }
                break;
        }

        mView.setScreenAlwaysWaked(false);
        mView.clearTrimData();
        mDownloadIndex = 0;
        mDownloadItemList = null;
    }

    /**
     * Missing extras fall back to 0 for both trim ends and the work id. The id is looked up
     * through getWorkListById, and the view is updated with the new range. In multi-select the
     * user goes back to confirming the selection; otherwise the single trimmed work is downloaded
     * at once.
     */
    @Override
    public void handleTrimResult(int requestCode, int resultCode, Intent data) {
        // 201: trim finished successfully
        if (requestCode == REQUEST_CODE_TRIM && resultCode == IAlbumDependency.RESULT_CODE_TRIM_FINISH) {
            long trimStart = data.getLongExtra("key_trim_begin", 0);
            long trimEnd = data.getLongExtra("key_trim_end", 0);
            int workIndex = data.getIntExtra("key_work_id", 0);
            int[] ks = {workIndex};
            // 更新进度条视图
            List<IWork> workList = Album.getInstance().getDependency().getWorkListById(ks);
            mView.updateTrimWork(workList.get(0), trimStart, trimEnd);
            // 根据选择模式，判断是仅下载剪切当前work或剪切完再进入多选确认下载逻辑再触发下载
            if (mIsSelectMode && getMaxSelectedSize() != 1) {
                mView.updateSelectedWorks();
            } else {
                startDownloadWorks(workList);
            }
        }
    }

    /**
     * Delivered on the main thread. Events arriving with no active batch return before anything is
     * stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        // -109: download work result event
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_RESULT) {
            if (mDownloadItemList == null) {
                return;
            }
            IWork work = event.getWork();
            // The event's work is stored on the current item before updateDownloadCameraWorkResult
            // checks that it belongs to that item.
            mDownloadItemList.get(mDownloadIndex).mDownloadWork = work; // 下载结果
            updateDownloadCameraWorkResult(work);
        }
    }

    /**
     * Delivered on the main thread and dropped when no batch is active; matching against the
     * current item happens in updateDownloadCameraWorkProgress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadProgressEvent(WorkDownloadProgressEvent event) {
        // -108: download work progress event
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_PROGRESS) {
            if (mDownloadItemList == null) {
                return;
            }
            updateDownloadCameraWorkProgress(event.getWork(), event.getProgress());
        }
    }

    /**
     * Advances the batch only for a valid work that is the current item's work. The check compares
     * references with !=, so a different object for the same file does not count.
     */
    private void updateDownloadCameraWorkResult(IWork work) {
        if (!work.isValid()) {
            return;
        }
        if (mDownloadItemList == null) {
            return;
        }
        // 机内文件切换界面的异步回到需要在此过滤
        if (mDownloadItemList.get(mDownloadIndex).mWork != work) {
            return;
        }
        updateWorkDownloadResult();
    }

    /**
     * Forwards real progress to the dialog only when the work is, by reference, the current item's
     * work; stale updates from earlier items are ignored.
     */
    private void updateDownloadCameraWorkProgress(IWork work, int progress) {
        if (mDownloadItemList == null) {
            return;
        }
        // 机内文件切换界面的异步回到需要在此过滤
        if (work != mDownloadItemList.get(mDownloadIndex).mWork) {
            return;
        }
        mView.updateCameraWorkDownloadingDialog(mDownloadItemList.size(), mDownloadIndex + 1
                , (Album.getInstance().getDependency().isCameraReady()
                && Album.getInstance().getDependency().getCameraConnectedState() == IAlbumDependency.CameraConnectedState.WIFI)
                , progress);
    }

    /**
     * Real progress starts at 0. The runnable is posted on mHandler, the same handler that
     * receives its progress messages.
     */
    private void startOverAllFakeProgressRunnable() {
        sLogger.d("startOverAllFakeProgressRunnable");
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mOverAllFakeProgressRunnable.setRealProgress(0);
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    private void stopOverAllFakeProgressRunnable() {
        sLogger.d("stopOverAllFakeProgressRunnable");
        // Removes only the runnable; progress messages it already queued are still delivered to
        // the handler.
        mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
    }

    /**
     * Returns true as soon as one selected work has a camera part (isCamera) or a local part
     * (otherwise); an empty selection gives false.
     */
    @Override
    public boolean isShowDeleteCheckbox(boolean isCamera) {
        for (int i = 0; i < mSelectedWorkList.size(); i++) {
            if (isCamera) {
                if (mSelectedWorkList.get(i).containCameraWork()) {
                    return true;
                }
            } else {
                if (mSelectedWorkList.get(i).containLocalWork()) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    private String getTargetAlbumDir(IWork work) {
        // Checked in the order photo, bullet time, video; a work matching none of them leaves type
        // null, and null is passed to getPhoneAlbumDir.
        IAlbumDependency.AlbumType type = null;
        if (work.isPhoto()) {
            type = IAlbumDependency.AlbumType.PHOTO;
        } else if (work.isBulletTime()) {
            type = IAlbumDependency.AlbumType.BULLET_TIME;
        } else if (work.isVideo()) {
            type = IAlbumDependency.AlbumType.VIDEO;
        }
        return Album.getInstance().getDependency().getPhoneAlbumDir(type);
    }

    /**
     * Posts to the UI thread, so it can be called from download callbacks on any thread. It clears
     * the trim id and the trim cache directory, moves to the next item, refreshes the dialog, and
     * then either finishes the batch or starts the next item.
     */
    private void updateWorkDownloadResult() {
        mView.getActivity().runOnUiThread(() -> {
            // Checked again inside the posted block because a cancel may have cleared the list
            // between posting and running.
            if (mDownloadItemList == null) {
                return;
            }
            mTrimDownloadId = -1;
            FileUtils.fullDelete(new File(Album.getInstance().getDependency().getTrimDownloadCacheDir()));
            // Example with 3 items: after the third result the index becomes 3, which is not less
            // than the size, so finishDownloadWorks runs.
            mDownloadIndex++;
            // 先刷新一下下载对话框进度
            mView.updateCameraWorkDownloadingDialog(mDownloadItemList.size(), mDownloadIndex + 1
                    , Album.getInstance().getDependency().isCameraReady()
                            && Album.getInstance().getDependency().getCameraConnectedState() == IAlbumDependency.CameraConnectedState.WIFI
                    , 0);
            if (mDownloadIndex >= mDownloadItemList.size()) {
                finishDownloadWorks();
            } else {
                continueDownloadWorks();
            }
        });
    }

    /**
     * updateFinishDownloadUI must run before resetDownloadData, because it reads
     * mDownloadItemList, which the reset sets to null.
     */
    protected void finishDownloadWorks() {
        mView.setScreenAlwaysWaked(false);
        updateFinishDownloadUI();
        mView.clearTrimData();
        resetDownloadData();
    }

    /**
     * Clears batch state only; the fake progress runnable and the screen flag are handled by the
     * callers.
     */
    protected void resetDownloadData() {
        mDownloadIndex = 0;
        mDownloadItemList = null;
        mTrimDownloadId = -1;
        mStartTrimFrom = -1;
    }

    /**
     * Uses the last item in the list to choose the tab and scroll target after switching to or
     * refreshing the phone location. Photos scroll to the original work; bullet time and video
     * scroll to the downloaded work. It then shows the dialog at index + 1, which by now equals
     * size + 1, and toasts the success and failure counts.
     */
    protected void updateFinishDownloadUI() {
        if (mDownloadItemList == null) {
            return;
        }
        DownloadItem lastDownloadItem = mDownloadItemList.get(mDownloadItemList.size() - 1);
        // 按顺序更新最后一个任务完成后的界面状态
        if (mView.getCurrentAlbumLocation() != IAlbumDependency.AlbumLocation.PHONE) {
            // Moving to PHONE is enough when the location differs; otherwise the current
            // location's fragment is refreshed in place.
            mView.updateAlbumLocationUI(IAlbumDependency.AlbumLocation.PHONE);
        } else {
            mView.updateAlbumTypeFragmentAlbumLocation(mView.getCurrentAlbumLocation());
        }
        if (lastDownloadItem.mWork.isPhoto()) {
            mView.updateAlbumTypeUI(IAlbumDependency.AlbumType.PHOTO);
            mView.scrollToIdentifyWork(IAlbumDependency.AlbumType.PHOTO, lastDownloadItem.mWork);
        } else if (lastDownloadItem.mWork.isBulletTime()) {
            mView.updateAlbumTypeUI(IAlbumDependency.AlbumType.BULLET_TIME);
            mView.scrollToIdentifyWork(IAlbumDependency.AlbumType.BULLET_TIME, lastDownloadItem.mDownloadWork);
        } else if (lastDownloadItem.mWork.isVideo()) {
            mView.updateAlbumTypeUI(IAlbumDependency.AlbumType.VIDEO);
            mView.scrollToIdentifyWork(IAlbumDependency.AlbumType.VIDEO, lastDownloadItem.mDownloadWork);
        }
        // 立刻更新下载对话框下载完成
        mView.updateCameraWorkDownloadingDialog(mDownloadItemList.size(), mDownloadIndex + 1
                , Album.getInstance().getDependency().isCameraReady()
                        && Album.getInstance().getDependency().getCameraConnectedState() == IAlbumDependency.CameraConnectedState.WIFI
                , 0);
        // Example: 3 items, of which 2 have a local part or a downloaded work, give 2 succeeded
        // and 1 failed.
        int successDownloadSize = getDownloadSuccessSize();
        int failedDownloadSize = mDownloadItemList.size() - successDownloadSize;
        mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_files_finish_detail, successDownloadSize, failedDownloadSize));
    }

    /**
     * Resets the dialog to zero progress for the new item, then picks the download path from the
     * item's type. SELF starts the work's own download with no callback registered here; its
     * progress and result reach the presenter through the EventBus subscribers, which match them
     * against the current item.
     */
    private void continueDownloadWorks() {
        if (mDownloadItemList == null) {
            return;
        }
        // mDownloadIndex must be less than the list size here; updateWorkDownloadResult guarantees
        // this before calling.
        DownloadItem downloadItem = mDownloadItemList.get(mDownloadIndex);
        // 开始每个下载前更新一下下载进度框的状态
        mView.updateCameraWorkDownloadingDialog(mDownloadItemList.size(), mDownloadIndex + 1
                , (Album.getInstance().getDependency().isCameraReady()
                        && Album.getInstance().getDependency().getCameraConnectedState() == IAlbumDependency.CameraConnectedState.WIFI)
                , 0);
        switch (downloadItem.getDownloadType()) {
            case FULL:
                fullDownload(downloadItem);
                break;
            case TRIM:
                trimDownload(downloadItem);
                break;
            case SELF:
                downloadItem.mWork.startDownloadCameraWork();
                break;
        }
    }

    /**
     * Builds one destination path per source URL: the album directory for the work's type plus a
     * name from getIncreasingFileName with the .insv extension. It then starts a full download
     * whose progress, completion and error all go through the same current-item checks as the
     * event path.
     */
    private void fullDownload(DownloadItem downloadItem) {
        // 开始下载机内work前，计算其保存目录
        ArrayList<String> filePathList = new ArrayList<>();
        for (int i = 0; i < downloadItem.mWork.getUrls().length; i++) {
            String targetAlbumDir = getTargetAlbumDir(downloadItem.mWork);
            filePathList.add(targetAlbumDir + FrameworksSystemUtils.getIncreasingFileName(downloadItem.mWork.getUrls()[i], targetAlbumDir, ".insv"));
        }
        // On completion the paths become a new local work, which is stored on the item and added
        // to the album. An error leaves mDownloadWork unset, so getDownloadSuccessSize counts the
        // item as failed unless the work already has a local part.
        Album.getInstance().getDependency().startFullDownload(downloadItem.mWork, filePathList
                , new IAlbumDependency.IOneWorkDownloadCallback() {
                    @Override
                    public void onProgress(IWork mCameraWork, ArrayList<String> paths, int progress) {
                        sLogger.d("full download camera work progress: " + progress);
                        // 提供给调用者刷新进度
                        updateDownloadCameraWorkProgress(mCameraWork, progress);
                    }

                    @Override
                    public void onComplete(IWork mCameraWork, ArrayList<String> paths) {
                        sLogger.d("full download camera work complete: ");
                        String[] filePaths = new String[paths.size()];
                        for (int i = 0; i < paths.size(); i++) {
                            filePaths[i] = paths.get(i);
                        }
                        IWork downloadWork = Album.getInstance().getDependency().createWork(filePaths);
                        // 记得设置其lazy load的本地work
                        downloadItem.mDownloadWork = downloadWork;
                        Album.getInstance().getDependency().addWork(downloadWork);
                        // 提供给调用者刷新UI
                        updateDownloadCameraWorkResult(mCameraWork);
                    }

                    @Override
                    public void onError(IWork mCameraWork, ArrayList<String> paths, int errorCode) {
                        // Errors still advance the batch, so one failed item does not stop the
                        // ones after it.
                        sLogger.d("full download camera work onError errorCode: " + errorCode);
                        // 提供给调用者刷新UI
                        updateDownloadCameraWorkResult(mCameraWork);
                    }
                });
    }

    /**
     * Trims into the trim cache directory first. Output names are computed against the target
     * album directory so the files can keep their names when moved there later. The step is set to
     * TRIMMING before starting so that a cancel knows which stop call to use. The returned id is
     * kept so callbacks can be matched, and the fake progress starts once the trim has been
     * requested.
     */
    private void trimDownload(DownloadItem downloadItem) {
        ArrayList<String> inUrls = new ArrayList<>();
        ArrayList<String> outUrls = new ArrayList<>();
        for (int i = 0; i < downloadItem.mWork.getUrls().length; i++) {
            inUrls.add(downloadItem.mWork.getUrls()[i]);
            outUrls.add(Album.getInstance().getDependency().getTrimDownloadCacheDir()
                    + FrameworksSystemUtils.getIncreasingFileName(downloadItem.mWork.getUrls()[i]
                            , getTargetAlbumDir(downloadItem.mWork)
                            , ".insv"));
        }
        downloadItem.mTrimDownloadStep = DownloadItem.TrimDownloadStep.TRIMMING;
        mTrimDownloadId = Album.getInstance().getDependency().startTrimDownload(inUrls, outUrls, downloadItem.mTrimData[0], downloadItem.mTrimData[1]
                , new IAlbumDependency.ITrimDownloadCallback() {
                    @Override
                    public void onCanceled(int id) {
                        sLogger.d("trim download onCanceled id: " + id);
                        // Callbacks for any other id belong to an earlier trim and are ignored.
                        if (mTrimDownloadId == id) {
                            mTrimDownloadId = -1;
                            downloadItem.mTrimDownloadStep = DownloadItem.TrimDownloadStep.FINISH;
                            stopOverAllFakeProgressRunnable();
                            onInnerCancel();
                        }
                    }

                    @Override
                    public void onError(int id, int code, String msg) {
                        sLogger.e("trim download onError errorCode:" + code + ", errorMsg: " + msg);
                        // A trim error skips the append stage; onInnerContinue gets a non-zero
                        // code, so the outputs are deleted before moving on.
                        if (mTrimDownloadId == id) {
                            mTrimDownloadId = -1;
                            downloadItem.mTrimDownloadStep = DownloadItem.TrimDownloadStep.FINISH;
                            stopOverAllFakeProgressRunnable();
                            onInnerContinue(code);
                        }
                    }

                    @Override
                    public void onComplete(int id, ArrayList<String> mOutUrls, long duration) {
                        sLogger.d("trim download onComplete");
                        if (mTrimDownloadId == id) {
                            mTrimDownloadId = -1;
                            // The work passed to the append step is built from the outUrls list
                            // made above, not from the callback's mOutUrls parameter.
                            downloadItem.mTrimDownloadStep = DownloadItem.TrimDownloadStep.APPENDING;
                            String[] filePaths = new String[outUrls.size()];
                            for (int i = 0; i < outUrls.size(); i++) {
                                filePaths[i] = outUrls.get(i);
                            }
                            Album.getInstance().getDependency().startAppendARObjectInfo(downloadItem.mWork, Album.getInstance().getDependency().createWork(filePaths)
                                    , downloadItem.mTrimData, duration, new IAlbumDependency.IAppendARObjectInfoListener() {
                                        @Override
                                        public void onAppendARObjectInfoProgress(int done, int total) {
                                            // Example: done 3 of total 4 gives 0.75. With a max of
                                            // 0.95, the overall value becomes 0.95 + 0.75 × 0.05 =
                                            // 0.9875.
                                            float progress = done * 1f / total;
                                            sLogger.d("append arobject progress: " + progress);
                                            float maxProgress = getDownloadMaxProgress();
                                            // maxProgress是裁剪完后进度 余下是拼装时进度
                                            onInnerProgress(maxProgress, progress, (1 - maxProgress));
                                        }

                                        @Override
                                        public void onAppendARObjectInfoResult(int code) {
                                            // 拼装结果
                                            downloadItem.mTrimDownloadStep = DownloadItem.TrimDownloadStep.FINISH;
                                            // Set to FINISH before the code is checked, so a later
                                            // cancel finds no running stage to stop.
                                            stopOverAllFakeProgressRunnable();
                                            // -100: canceled, 0: success
                                            if (code == IAlbumDependency.IAppendARObjectInfoListener.ERROR_CODE_APPEND_AROBJECT_INFO_CANCELED) {
                                                sLogger.d("append arobject info canceled!");
                                                onInnerCancel();
                                            } else if (code == 0) {
                                                sLogger.d("append arobject info success!");
                                                // 移动文件到指定目录下
                                                String[] outFilePaths = new String[outUrls.size()];
                                                // The loop stops at the first failed rename; the
                                                // files before it are already in the album directory
                                                // and their paths are recorded.
                                                boolean moved = true;
                                                for (int i = 0; i < outUrls.size() && moved; i++) {
                                                    File dstFile = new File(getTargetAlbumDir(downloadItem.mWork), new File(outUrls.get(i)).getName());
                                                    // File.renameTo returns false on failure rather than
                                                    // throwing, so the result is checked for each file.
                                                    if (new File(outUrls.get(i)).renameTo(dstFile)) {
                                                        outFilePaths[i] = dstFile.getPath();
                                                    } else {
                                                        moved = false;
                                                    }
                                                }
                                                // Success code 0 goes to onInnerContinue, which then
                                                // keeps the moved files and only advances.
                                                if (moved) {
                                                    // 本地添加完后记得设置其lazy load的本地work
                                                    downloadItem.mDownloadWork = Album.getInstance().getDependency().createWork(outFilePaths);
                                                    Album.getInstance().getDependency().addWork(downloadItem.mDownloadWork);
                                                    onInnerContinue(code);
                                                } else {
                                                    sLogger.e("move trimmed files to album dir failed");
                                                    // Outputs already moved are removed, so no partial work is left behind.
                                                    for (String outFilePath : outFilePaths) {
                                                        if (outFilePath != null) {
                                                            FileUtils.fullDelete(new File(outFilePath));
                                                        }
                                                    }
                                                    deleteCaches();
                                                    // Advances directly rather than through
                                                    // onInnerContinue, since the caches have already
                                                    // been deleted.
                                                    updateWorkDownloadResult();
                                                }
                                            } else {
                                                // Any other non-zero code deletes the trim outputs
                                                // and moves to the next item.
                                                sLogger.d("append arobject info error: " + code);
                                                onInnerContinue(code);
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onProgressChange(int id, double progress) {
                        sLogger.d("trim download id: " + id + ", progress: " + progress);
                        if (mTrimDownloadId == id) {
                            // Trimming fills 0 up to the max share. Example: progress 0.5 with max
                            // 0.95 gives 0 + 0.5 × 0.95 = 0.475.
                            onInnerProgress(0, (float) progress, getDownloadMaxProgress());
                        }
                    }

                    // Only sets the target value on the fake progress runnable; the values the
                    // dialog shows come from its handler messages.
                    private void onInnerProgress(float baseProgress, float realProgress, float progressDif) {
                        if (mOverAllFakeProgressRunnable != null) {
                            mOverAllFakeProgressRunnable.setRealProgress(baseProgress + realProgress * progressDif);
                        }
                    }

                    // Same cleanup as a failure; the item is later counted as failed unless its
                    // work already has a local part.
                    private void onInnerCancel() {
                        deleteCaches();
                        updateWorkDownloadResult();
                    }

                    // Code 0 keeps the moved outputs; any other code deletes them before the batch
                    // advances.
                    private void onInnerContinue(int errorCode) {
                        if (errorCode != 0) {
                            deleteCaches();
                        }
                        updateWorkDownloadResult();
                    }

                    // Deletes the paths in the cache directory; files already renamed into the
                    // album directory are not at these paths.
                    private void deleteCaches() {
                        for (String outUrl : outUrls) {
                            FileUtils.fullDelete(new File(outUrl));
                        }
                    }

                    // Share of the bar given to trimming; time-lapse works split it evenly with
                    // the append stage, all others give append the last 5 percent.
                    private float getDownloadMaxProgress() {
                        if (downloadItem.mWork.isTimeLapse()) {
                            return 0.5f;
                        } else {
                            return 0.95f;
                        }
                    }
                });
        startOverAllFakeProgressRunnable();
    }

    /**
     * Counts items whose work already has a local part or that got a downloaded work; the caller
     * derives the failure count by subtracting this from the size.
     */
    private int getDownloadSuccessSize() {
        int successSize = 0;
        for (int i = 0; i < mDownloadItemList.size(); i++) {
            DownloadItem downloadItem = mDownloadItemList.get(i);
            if (downloadItem.mWork.containLocalWork() ||
                    downloadItem.mDownloadWork != null) {
                successSize++;
            }
        }
        return successSize;
    }

    /**
     * Estimates the bytes a batch will write. A non-sample video with both trim ends set is
     * counted by its share of the duration. Example: trim 10000 to 40000 of a 60000 ms, 600 MB
     * work gives 30000 × 600 / 60000 = 300 MB. A duration of 0 divides by the trim length instead,
     * which gives the full size. All other works count their full size.
     */
    private long getAllDownloadFileSize() {
        long fileSize = 0;
        for (int i = 0; i < mDownloadItemList.size(); i++) {
            DownloadItem downloadItem = mDownloadItemList.get(i);
            IWork work = downloadItem.mWork;
            if (work.isVideo()
                    && !Album.getInstance().getDependency().isSample(work)
                    && downloadItem.mTrimData != null) {
                // 步骤1：全部文件，可裁切的机内文件，在裁切过程中以正确预估裁切比例后的文件大小作为可用空间判断
                long trimStart = downloadItem.mTrimData[0];
                long trimEnd = downloadItem.mTrimData[1];
                // Either end at -1 means no range was chosen, so the whole file is counted.
                if (trimStart != -1 && trimEnd != -1) {
                    long size = (trimEnd - trimStart)
                            * work.getSize() / (work.getDurationInMs() == 0 ? (trimEnd - trimStart) : work.getDurationInMs());
                    fileSize += size;
                } else {
                    fileSize += mDownloadItemList.get(i).mWork.getSize();
                }
            } else {
                // 步骤2：剩余的都是文件都用原始大小
                fileSize += mDownloadItemList.get(i).mWork.getSize();
            }
        }
        return fileSize;
    }

    /**
     * Keeps a selected work only if it is in the new data or the deleted list; only works whose
     * type matches the current tab are checked. Example: on the PHOTO tab, a selected photo
     * missing from both lists is removed, while selected videos are kept. The iterator's remove
     * avoids ConcurrentModificationException during the loop.
     */
    @Override
    public void updateSelectedWorkList(List<IWork> data, List<IWork> deletedWorkList, IAlbumDependency.AlbumType currentType) {
        // 检查已选中列表，去除当前类型下已不在列表中的work
        if (mSelectedWorkList != null) {
            Iterator<IWork> iterator = mSelectedWorkList.iterator();
            while (iterator.hasNext()) {
                IWork selectedWork = iterator.next();
                if (selectedWork.isPhoto() && currentType == IAlbumDependency.AlbumType.PHOTO) {
                    if (!data.contains(selectedWork) && !deletedWorkList.contains(selectedWork)) {
                        iterator.remove();
                    }
                }
                if (selectedWork.isBulletTime() && currentType == IAlbumDependency.AlbumType.BULLET_TIME) {
                    if (!data.contains(selectedWork) && !deletedWorkList.contains(selectedWork)) {
                        iterator.remove();
                    }
                }
                if (selectedWork.isVideo() && currentType == IAlbumDependency.AlbumType.VIDEO) {
                    if (!data.contains(selectedWork) && !deletedWorkList.contains(selectedWork)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Trim results arrive as activity results, so this forwards everything to handleTrimResult,
     * which filters by request and result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleTrimResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the clicked work in a one-item list, since startTrimWork trims only the first element;
     * position is not used.
     */
    @Override
    public void clickTrimItem(int position, IWork work, long[] trimData) {
        List<IWork> works = new ArrayList<>();
        works.add(work);
        // 301: trim started from a single item click
        startTrimWork(works, trimData, IAlbumDependency.START_FROM_MULTI_SELECT);
    }

    /**
     * Called from the trim prepare callback; any non-zero code shows a toast, and 0 does nothing.
     */
    void onPrepareResult(int code) {
        if (code != 0) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_work_without_extradata));
        }
    }

}
