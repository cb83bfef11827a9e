/*
 * Drives the album screen when it is opened to pick works for a caller: it extends the shared
 * album presenter, fills the inherited selection fields from the constructor, and reports the
 * outcome through an IAlbumSelectedCallback. In multi-select mode a tap opens a preview launched
 * for result with REQUEST_CODE_PREVIEW, and the id array it returns replaces the current
 * selection. In single-select mode a local work or a photo is returned at once, while any other
 * work is handed to the trim flow. finishDownloadWorks reports the first download item's work
 * through the same callback. start() registers two camera listeners and destroy() removes them, so
 * the two calls must be paired or the listeners stay registered.
 */
package com.melsatra.insta360.album.mvp.presenter;

import android.content.Intent;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectPresenter extends AlbumPresenter implements AlbumContract.IAlbumSelectPresenter {

    /**
     * Serves as both the request code for the preview and the result code the preview must send
     * back; updatePreviewSelectedWorks ignores any result where either code differs.
     */
    public static final int REQUEST_CODE_PREVIEW = 100;

    /**
     * Aborts downloads when the camera reports ABSENT while the camera album is showing. A
     * non-null mDownloadItemList is read as a download in progress. All other states are ignored.
     */
    private IAlbumDependency.IOnCameraStateChangeListener mCameraStateChangeListener = status -> {
        switch (status) {
            case ABSENT:
                if (mView.getCurrentAlbumLocation() != null
                        && mView.getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA
                        && mDownloadItemList != null) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_fail_for_disconnect_camera));
                    cancelDownloadWorks();
                }
                break;
            default:
                break;
        }
    };

    /**
     * Performs the same abort as the camera-state listener, triggered when the camera reports that
     * it has no storage card.
     */
    private IAlbumDependency.IOnCameraStorageStateChangeListener mCameraStorageStateChangeListener = new IAlbumDependency.IOnCameraStorageStateChangeListener() {
        @Override
        public void onCameraStorageStateChange(IAlbumDependency.CameraCardState state) {
            if (state == IAlbumDependency.CameraCardState.STOR_CS_NOCARD
                    && mView.getCurrentAlbumLocation() != null
                    && mView.getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA
                    && mDownloadItemList != null) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_fail_for_disconnect_camera));
                cancelDownloadWorks();
            }
        }
    };

    private IAlbumApi.IAlbumSelectedCallback mAlbumSelectedCallback;

    /**
     * The selected list is stored by reference, so the caller's list and mSelectedWorkList are the
     * same object.
     */
    public AlbumSelectPresenter(AlbumContract.View view,
                                List<IWork> selectedWorkList,
                                boolean showSelectedIndex,
                                int maxSelectedSize,
                                int minSelectedSize,
                                List<IAlbumDependency.AlbumType> supportAlbumTypes,
                                IAlbumApi.IAlbumSelectedCallback albumSelectedCallback,
                                AlbumContract.Presenter.IRefreshDataCallback refreshDataCallback) {
        super(view);
        mSelectedWorkList = selectedWorkList;
        mIsShowSelectedIndex = showSelectedIndex;
        mMaxSelectedSize = maxSelectedSize;
        mMinSelectedSize = minSelectedSize;
        mSupportAlbumTypes = supportAlbumTypes;
        mAlbumSelectedCallback = albumSelectedCallback;
        mRefreshDataCallback = refreshDataCallback;
    }

    @Override
    public void start() {
        super.start();
        mView.updateIvWifiConnectVisible(false);
        mView.updateMoreOptionVisible(false);
        mView.updateIvSelectCancelVisible(true);
        // The finish button appears only when more than one work may be chosen.
        mView.updateTvSelectFinishVisible(isSupportMultiSelect());
        Album.getInstance().getDependency().registerCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().registerCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        Album.getInstance().getDependency().unRegisterCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().unRegisterCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    protected void finishDownloadWorks() {
        // Only the first download item's work is reported. A null work skips the callback, but the
        // base cleanup still runs afterwards.
        if (mDownloadItemList.get(0).mDownloadWork != null) {
            onAlbumSelectedFinish(mDownloadItemList.get(0).mDownloadWork);
        }
        super.finishDownloadWorks();
    }

    @Override
    public IAlbumDependency.AlbumLocation getDefaultAlbumLocation() {
        return IAlbumDependency.AlbumLocation.PHONE;
    }

    @Override
    public IAlbumDependency.AlbumType getDefaultAlbumType() {
        return IAlbumDependency.AlbumType.PHOTO;
    }

    @Override
    public void updateSelectedWorkList(List<IWork> selectedWorkList, List<IWork> unselectedWorkList, IAlbumDependency.AlbumType albumType) {
    }

    @Override
    public void updatePreviewSelectedWorks(int requestCode, int resultCode, Intent data) {
        // Example: a preview that answers requestCode 100 with resultCode 100 replaces the
        // selection with the works whose ids are in key_preview_selected_list. Any other pair,
        // such as a cancel with RESULT_CANCELED, leaves the selection unchanged.
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == REQUEST_CODE_PREVIEW) {
            int[] selectedList = (int[]) data.getSerializableExtra("key_preview_selected_list");
            List<IWork> selectedWorks = Album.getInstance().getDependency().getWorkListById(selectedList);
            // Clearing before adding makes the preview's list the complete new selection rather
            // than a union with the old one.
            clearAllSelectedWorks();
            addSelectedWorks(selectedWorks);
            mView.updateSelectedWorks();
        }
    }

    @Override
    public void clickItem(int position, IWork work) {
        // Taps outside select mode do nothing.
        if (mIsSelectMode) {
            // is multi select mode
            if (isSupportMultiSelect()) {
                // preview
                Album.getInstance().getDependency().previewForResult((FrameworksActivity) mView.getActivity(),
                        work, mView.getAllWorkList(), mSelectedWorkList, mMaxSelectedSize, REQUEST_CODE_PREVIEW);
            } else {
                // Local works and photos need no trimming and are returned immediately. Any other
                // work is wrapped in a one-element list and sent to the trim flow with the SINGLE
                // mode's start tag.
                if (work.containLocalWork() || work.isPhoto()) {
                    // local work or photo, finish directly
                    onAlbumSelectedFinish(work);
                } else {
                    // trim operation
                    ArrayList<IWork> selectedWorks = new ArrayList<>();
                    selectedWorks.add(work);
                    startTrimWork(selectedWorks, null, IAlbumDependency.AlbumSelectMode.SINGLE.getStartFrom());
                }
            }
        }
    }

    @Override
    public void longClickItem(int position, IWork work) {
        // do nothing
    }

    /**
     * Wraps one work in a fresh list so that single-select results use the same list-based
     * callback as finishSelect. Without a callback the choice is dropped.
     */
    private void onAlbumSelectedFinish(IWork selectWork) {
        if (mAlbumSelectedCallback != null) {
            List<IWork> selectedWorkList = new ArrayList<>();
            selectedWorkList.add(selectWork);
            mAlbumSelectedCallback.onAlbumFinishSelected(selectedWorkList);
        }
    }

    @Override
    public void clickIndexItem(int position, IWork work) {
        // Blocks adding a new work only when the selection is already full; deselecting a chosen
        // work, or selecting while under the limit, goes straight to the view. Example: with
        // mMaxSelectedSize 3 and three works chosen, tapping a fourth shows the max tip with 3,
        // while tapping one of the three still toggles it.
        boolean needToast = false;
        int maxSelectedSize = mMaxSelectedSize;
        if (!mSelectedWorkList.contains(work)) {
            // not selected, to select
            if (mSelectedWorkList.size() >= mMaxSelectedSize) {
                // too max
                needToast = true;
            }
        }
        if (needToast) {
            if (mSelectedWorkList.size() >= mMaxSelectedSize) {
                // too max
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_select_max_tip, maxSelectedSize));
            }
        } else {
            mView.addSelectedDataItem(position);
        }
    }

    @Override
    public void cancelSelect() {
        if (mAlbumSelectedCallback != null) {
            mAlbumSelectedCallback.onAlbumCancelSelect();
        }
    }

    @Override
    public void finishSelect() {
        // Enforces only the lower bound here, because the upper bound is checked in
        // clickIndexItem. Example: with mMinSelectedSize 2 and one work selected, a toast showing
        // 2 appears and the callback is not invoked.
        if (mSelectedWorkList.size() < mMinSelectedSize) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_share_min_tip, mMinSelectedSize));
            return;
        }
        if (mAlbumSelectedCallback != null) {
            // The live selection list itself is passed on, not a copy.
            mAlbumSelectedCallback.onAlbumFinishSelected(mSelectedWorkList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview result is applied after the base presenter has handled the same result.
        updatePreviewSelectedWorks(requestCode, resultCode, data);
    }

    /**
     * Selection screens hide the selected bar, raw files and samples that have not been
     * downloaded.
     */
    @Override
    public boolean isShowSelectedBar() {
        return false;
    }

    @Override
    public boolean isShowRawResource() {
        return false;
    }

    @Override
    public boolean isShowSampleWithoutDownload() {
        return false;
    }
}
