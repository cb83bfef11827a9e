/*
 * Runs the album screen in normal browsing mode: it sets up the view toolbar, reacts to taps and
 * long presses, and passes sharing, deleting, downloading and playback to the album dependency. A
 * tap on a remote non-sample video starts a one-work download tagged with the SINGLE start marker,
 * and finishDownloadWorks checks that marker to play the video once it is ready. play and the
 * single-work share store the work in mSingleSelectedWork, and updateAlbumSingleSelectedUI later
 * switches to that work's type tab and clears it. Listeners added in start are removed in destroy.
 */
package com.melsatra.insta360.album.mvp.presenter;

import android.content.Intent;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.analytics.server.AlbumServerAnalyticsManager;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.album.mvp.model.DownloadItem;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumNormalPresenter extends AlbumPresenter implements AlbumContract.IAlbumNormalPresenter, IAlbumApi.IAlbumUpdateTypeListener, IAlbumApi.IAlbumUpdateLocationListener {

    private static final Logger sLogger = Logger.getLogger(AlbumNormalPresenter.class);

    /**
     * Defaults only; the constructor overwrites both with whatever the caller passes.
     */
    private IAlbumDependency.AlbumLocation mDefaultAlbumLocation = IAlbumDependency.AlbumLocation.PHONE;
    private IAlbumDependency.AlbumType mDefaultAlbumType = IAlbumDependency.AlbumType.PHOTO;

    /**
     * Work opened by play or picked for a single share; cleared when share prepare fails or once
     * updateAlbumSingleSelectedUI has applied it.
     */
    private IWork mSingleSelectedWork;

    public AlbumNormalPresenter(AlbumContract.View view,
                                IAlbumDependency.AlbumLocation defaultAlbumLocation,
                                IAlbumDependency.AlbumType defaultAlbumType,
                                boolean isShowSelectedIndex,
                                int maxSelectedSize,
                                int minSelectedSize,
                                List<IAlbumDependency.AlbumType> supportAlbumTypes,
                                AlbumContract.Presenter.IRefreshDataCallback refreshDataCallback) {
        super(view);

        mDefaultAlbumLocation = defaultAlbumLocation;
        mDefaultAlbumType = defaultAlbumType;
        mIsShowSelectedIndex = isShowSelectedIndex;
        mMaxSelectedSize = maxSelectedSize;
        mMinSelectedSize = minSelectedSize;
        mSupportAlbumTypes = supportAlbumTypes;
        mRefreshDataCallback = refreshDataCallback;

        // Records for analytics whether the camera was ready when the presenter was built; the
        // READY branch of the camera listener later sets it to true.
        AlbumServerAnalyticsManager.getInstance().setCameraInsertInit(Album.getInstance().getDependency().isCameraReady());
    }

    /**
     * Shows the Wi-Fi and more-options buttons, hides the selection cancel and finish controls,
     * then registers two album listeners and two camera listeners; destroy removes the same four,
     * so the two calls must stay paired.
     */
    @Override
    public void start() {
        super.start();

        mView.updateIvWifiConnectVisible(true);
        mView.updateMoreOptionVisible(true);
        mView.updateIvSelectCancelVisible(false);
        mView.updateTvSelectFinishVisible(false);

        Album.getInstance().registerAlbumUpdateTypeListener(this);
        Album.getInstance().registerAlbumUpdateLocationListener(this);

        Album.getInstance().getDependency().registerCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().registerCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void destroy() {
        super.destroy();

        Album.getInstance().unregisterAlbumUpdateTypeListener(this);
        Album.getInstance().unregisterAlbumUpdateLocationListener(this);

        Album.getInstance().getDependency().unRegisterCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().unRegisterCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void setSelectedMode(boolean isSelected) {
        super.setSelectedMode(isSelected);
        mView.updateSelectedModeUI();
    }

    /**
     * In selection mode a tap only adds the item to the selection. Otherwise a sample with no
     * local copy opens the download dialog, while a local sample, any photo or any local work is
     * played among all shown works; a remote non-sample video goes to startTrimWork as a one-work
     * list with the SINGLE marker.
     */
    @Override
    public void clickItem(int itemPosition, IWork work) {
        if (mIsSelectMode) {
            mView.addSelectedDataItem(itemPosition);
        } else {
            if (Album.getInstance().getDependency().isSample(work)) {
                // sample样片
                if (!work.containLocalWork()) {
                    List<IWork> workList = new ArrayList<>();
                    workList.add(work);
                    mView.showSampleDownloadDialog(workList);
                } else {
                    play(mView.getAllWorkList(), work);
                }
            } else {
                if (work.containLocalWork() || work.isPhoto()) {
                    play(mView.getAllWorkList(), work);
                } else {
                    // 需要下载或裁剪
                    List<IWork> workList = new ArrayList<>();
                    workList.add(work);
                    startTrimWork(workList, null, IAlbumDependency.AlbumSelectMode.SINGLE.getStartFrom());
                }
            }
        }
    }

    /**
     * A long press enters selection mode and selects the pressed item; once in selection mode it
     * does nothing more, because a tap already selects.
     */
    @Override
    public void longClickItem(int itemPosition, IWork work) {
        if (!mIsSelectMode) {
            setSelectedMode(true);
            mView.addSelectedDataItem(itemPosition);
        }
    }

    @Override
    public void clickIndexItem(int itemPosition, IWork work) {
        // DO NOTHING
    }

    /**
     * Checks works in order: the first raw work stops with a toast, and the first sample with no
     * local copy stops with a download dialog. Then the list size picks the path: nothing for 0,
     * the single-work share for 1, and the photo album share for 2 or more.
     */
    @Override
    public void share(final List<IWork> workList) {
        for (int i = 0; i < workList.size(); i++) {
            IWork work = workList.get(i);

            if (work.isRaw()) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.atlas_not_support_raw));
                return;
            }

            if (Album.getInstance().getDependency().isSample(work) && !work.containLocalWork()) {
                List<IWork> sampleList = new ArrayList<>();
                sampleList.add(work);
                // Collects this sample and each later undownloaded one, without checking later
                // works for raw; e.g. [photo, sampleA, raw, sampleB], with neither sample local,
                // shows a dialog for sampleA and sampleB and no raw toast.
                for (int j = i + 1; j < workList.size(); j++) {
                    IWork sampleWork = workList.get(j);
                    if (Album.getInstance().getDependency().isSample(sampleWork) && !sampleWork.containLocalWork()) {
                        sampleList.add(sampleWork);
                    }
                }
                mView.showSampleDownloadDialog(sampleList);
                return;
            }
        }

        switch (workList.size()) {
            case 0:
                // do nothing
                break;
            case 1:
                // A lone video that has no local copy is refused with a toast.
                if (workList.get(0).isVideo() && !workList.get(0).containLocalWork()) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_share_unsupport_camera_work));
                    return;
                }

                Album.getInstance().getDependency().selectShareTarget((FrameworksActivity) mView.getActivity(), workList.get(0), null, new IAlbumDependency.IOnShareTargetSelectListener() {
                    @Override
                    public void onShareTargetSelected(String path, String thumb) {
                        AlbumUmengAnalytics.countAlbumPageShare(workList);

                        // 存储分享时的work
                        mSingleSelectedWork = workList.get(0);
                        mView.setSingleSelectedWork(mSingleSelectedWork);

                        Album.getInstance().getDependency().share((FrameworksActivity) mView.getActivity(), workList.get(0), path, new IAlbumDependency.IOnShareListener() {

                            @Override
                            public void onCheckSupportShareResult(int code, String platform, String msg) {

                            }

                            @Override
                            public void onPrepareResult(int code) {
                                // A non-zero prepare code clears the stored work, so
                                // updateAlbumSingleSelectedUI then finds nothing to apply.
                                if (code != 0) {
                                    mSingleSelectedWork = null;
                                    mView.setSingleSelectedWork(null);
                                }
                            }

                            @Override
                            public void onShareResult(int code, String platform, String arg2, String msg) {
                                updateAlbumSingleSelectedUI();
                            }

                            @Override
                            public void onLoginResult(int code, String platform, String msg) {
                            }
                        });
                        // Runs inside the target callback, so selection mode ends only when a
                        // share target is picked.
                        setSelectedMode(false);
                    }
                });
                break;
            default:
                // Sharing several works takes photos only; any video stops it with a toast.
                for (IWork work : workList) {
                    if (work.isVideo()) {
                        mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.atlas_not_support_video));
                        return;
                    }
                }

                // The count must fall within the configured bounds, ends included; with min 2 and
                // max 9, ten photos show the toast and nine are shared.
                if (workList.size() < mMinSelectedSize || workList.size() > mMaxSelectedSize) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.share_atlas_lv_title));
                    return;
                }

                List<IWork> photoWorkList = new ArrayList<>();
                photoWorkList.addAll(workList);
                Album.getInstance().getDependency().shareAlbum((FrameworksActivity) mView.getActivity(), photoWorkList, null, new IAlbumDependency.IOnShareAlbumResultListener() {
                    @Override
                    public void onPrepareResult(int code) {
                        AlbumUmengAnalytics.countAlbumPageShare(workList);
                        AlbumNormalPresenter.this.onPrepareResult(code);
                    }
                });
                // Unlike the single-work path, selection mode ends at once without waiting for the
                // callback.
                setSelectedMode(false);
                break;
        }
    }

    /**
     * Raw works get a dialog in place of playback. Otherwise playback uses the single-selected
     * request code that onActivityResult matches, and a zero prepare code stores the work for the
     * later tab switch.
     */
    private void play(List<IWork> albumWorkList, IWork work) {
        if (work.isRaw()) {
            mView.showPlayRawDialog();
            return;
        }
        Album.getInstance().getDependency().play(mView.getActivity(), IAlbumDependency.REQUEST_CODE_FOR_ALBUM_ITEM_SINGLE_SELECTED, mView.getCurrentAlbumLocation(), work, albumWorkList, new IAlbumDependency.IOnPlayResultListener() {
            @Override
            public void onPrepareResult(int code) {
                AlbumNormalPresenter.this.onPrepareResult(code);
                if (code == 0) {
                    mSingleSelectedWork = work;
                    mView.setSingleSelectedWork(mSingleSelectedWork);
                }
            }
        });
    }

    @Override
    public void delete(List<IWork> workList, boolean isDeletePhone, boolean isDeleteCamera) {
        Album.getInstance().getDependency().deleteWorkList(workList, isDeletePhone, isDeleteCamera);
    }

    /**
     * Passes only when the summed sample sizes are strictly below the free storage; samples of 300
     * and 200 with 500 free fail. An empty list sums to 0 and passes whenever any space is free.
     */
    @Override
    public boolean checkSamplesDownloadStorageEnabled(List<IWork> sampleList) {
        long totalSampleSize = 0;
        for (IWork work : sampleList) {
            totalSampleSize += work.getSize();
        }

        long storageAvailableSize = FrameworksSystemUtils.getCurrentStorageAvailableSize();
        return totalSampleSize < storageAvailableSize;
    }

    @Override
    public void clickDelete() {
        // With nothing selected, no dialog appears.
        if (mSelectedWorkList.size() == 0) {
            return;
        }

        // 获取选中的相片，视频，子弹时间文件数目
        int photoSelectedCount = 0;
        int videoSelectedCount = 0;
        int bulletTimeSelectedCount = 0;
        for (int i = 0; i < mSelectedWorkList.size(); i++) {
            IWork work = mSelectedWorkList.get(i);
            if (work.isPhoto()) {
                photoSelectedCount++;
            }

            if (work.isBulletTime()) {
                bulletTimeSelectedCount++;
            }

            // Bullet-time works are kept out of the video count; two photos, one bullet-time video
            // and one plain video give photo 2, video 1, bullet time 1.
            if (work.isVideo() && !work.isBulletTime()) {
                videoSelectedCount++;
            }
        }

        // 计算选中文件大小
        long selectedSize = 0L;
        for (int i = 0; i < mSelectedWorkList.size(); i++) {
            selectedSize += mSelectedWorkList.get(i).getSize();
        }

        mView.showDeleteFilesDialog(photoSelectedCount, videoSelectedCount, bulletTimeSelectedCount, FrameworksSystemUtils.getFormattedSize(selectedSize, 2));
    }

    /**
     * Queues only selected works with no local copy, then leaves selection mode even when nothing
     * was queued.
     */
    @Override
    public void clickDownload() {
        List<IWork> downloadWorkList = new ArrayList<>();

        for (int i = 0; i < mSelectedWorkList.size(); i++) {
            if (!mSelectedWorkList.get(i).containLocalWork()) {
                downloadWorkList.add(mSelectedWorkList.get(i));
            }
        }

        startDownloadWorks(downloadWorkList);
        setSelectedMode(false);
    }

    /**
     * Runs when the download batch ends: reports analytics, lets the screen sleep again and
     * refreshes the view before any follow-up playback.
     */
    @Override
    protected void finishDownloadWorks() {
        AlbumUmengAnalytics.countAlbumPageFromCameraDownSuccess(mDownloadItemList);

        mView.setScreenAlwaysWaked(false);
        updateFinishDownloadUI();

        // 如果是从播放进入到下载进入到这个流程
        if (mStartTrimFrom == IAlbumDependency.AlbumSelectMode.SINGLE.getStartFrom()) {
            // In the single-tap flow the last download item is the one opened; a video plays only
            // if its downloaded result exists, and only after its extra data loads.
            DownloadItem downloadItem = mDownloadItemList.get(mDownloadItemList.size() - 1);

            if (downloadItem.mWork.isVideo() && downloadItem.mDownloadWork != null) {
                // 启动视频播放
                Album.getInstance().getDependency().loadExtraData(downloadItem.mDownloadWork, new IAlbumDependency.ILoadExtraDataListener() {
                    @Override
                    public void onExtraDataLoadFinish(IWork work, int code, byte[] extraData) {
                        if (code == 0) {
                            // Plays among all works in the view with the same request code as
                            // play, but does not store the work for the tab switch.
                            Album.getInstance().getDependency().play(mView.getActivity(), IAlbumDependency.REQUEST_CODE_FOR_ALBUM_ITEM_SINGLE_SELECTED, mView.getCurrentAlbumLocation(), work, mView.getAllWorkList(), new IAlbumDependency.IOnPlayResultListener() {
                                @Override
                                public void onPrepareResult(int code) {
                                    AlbumNormalPresenter.this.onPrepareResult(code);
                                }
                            });
                        } else {
                            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_load_extra_data_fail));
                        }
                    }
                });
            }
        }

        // Trim and download state are cleared last, after the steps above have read
        // mDownloadItemList.
        mView.clearTrimData();
        resetDownloadData();
    }

    @Override
    public IAlbumDependency.AlbumLocation getDefaultAlbumLocation() {
        return mDefaultAlbumLocation;
    }

    @Override
    public IAlbumDependency.AlbumType getDefaultAlbumType() {
        return mDefaultAlbumType;
    }

    @Override
    public void updateAlbumType(IAlbumDependency.AlbumType type) {
        mView.updateAlbumTypeUI(type);
    }

    @Override
    public void updateAlbumLocation(IAlbumDependency.AlbumLocation location) {
        mView.updateAlbumLocationUI(location);
    }

    /**
     * Normal mode always shows the selection bar, raw works and samples not yet downloaded.
     */
    @Override
    public boolean isShowSelectedBar() {
        return true;
    }

    @Override
    public boolean isShowRawResource() {
        // 普通模式，显示所有素材
        return true;
    }

    @Override
    public boolean isShowSampleWithoutDownload() {
        return true;
    }

    /**
     * Applies the stored work once: if it is still valid, the view switches to its type tab and
     * refreshes the selected works, then the field is cleared so a second call from the share
     * result or onActivityResult does nothing. Bullet time is checked before video, so a work that
     * is both opens the bullet-time tab.
     */
    @Override
    public void updateAlbumSingleSelectedUI() {
        if (mSingleSelectedWork != null && mSingleSelectedWork.isValid()) {
            if (mSingleSelectedWork.isPhoto()) {
                mView.updateAlbumTypeUI(IAlbumDependency.AlbumType.PHOTO);
            } else if (mSingleSelectedWork.isBulletTime()) {
                mView.updateAlbumTypeUI(IAlbumDependency.AlbumType.BULLET_TIME);
            } else if (mSingleSelectedWork.isVideo()) {
                mView.updateAlbumTypeUI(IAlbumDependency.AlbumType.VIDEO);
            }

            mView.updateSelectedWorks();

            mSingleSelectedWork = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for the single-selected request code, which play uses, trigger the tab
        // switch.
        if (requestCode == IAlbumDependency.REQUEST_CODE_FOR_ALBUM_ITEM_SINGLE_SELECTED) {
            updateAlbumSingleSelectedUI();
        }
    }

    /**
     * When the camera goes absent while the camera album is shown, running downloads are cancelled
     * with a toast and selection mode ends; the camera status view updates in either case. READY
     * also marks the camera as inserted for analytics, and other states are ignored.
     */
    private IAlbumDependency.IOnCameraStateChangeListener mCameraStateChangeListener = cameraState -> {
        switch (cameraState) {
            case ABSENT:
                if (mView.getCurrentAlbumLocation() != null && mView.getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA) {
                    if (mDownloadItemList != null) {
                        mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_fail_for_disconnect_camera));
                        // 取消当前所有下载
                        cancelDownloadWorks();
                    }

                    setSelectedMode(false);
                }

                mView.updateCameraStatusChangeUI();
                break;

            case READY:
                mView.updateCameraStatusChangeUI();
                AlbumServerAnalyticsManager.getInstance().setCameraInsertInit(true);
                break;
            default:
                break;
        }
    };

    /**
     * A missing card while the camera album is shown cancels running downloads without a toast and
     * ends selection mode; other card states are ignored.
     */
    private IAlbumDependency.IOnCameraStorageStateChangeListener mCameraStorageStateChangeListener = new IAlbumDependency.IOnCameraStorageStateChangeListener() {
        @Override
        public void onCameraStorageStateChange(IAlbumDependency.CameraCardState state) {
            if (state == IAlbumDependency.CameraCardState.STOR_CS_NOCARD) {
                if (mView.getCurrentAlbumLocation() != null && mView.getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA) {
                    if (mDownloadItemList != null) {
                        // 取消当前所有下载
                        cancelDownloadWorks();
                    }

                    setSelectedMode(false);
                }
            }
        }
    };
}
