/*
 * Declares the contract between the album screen and its presenters. View exposes UI updates,
 * dialogs, the current work lists and the hosting Activity. Presenter covers selection, album type
 * and location, trimming, downloading and activity results. Two presenter variants extend
 * Presenter: IAlbumNormalPresenter adds delete, share and download actions, and
 * IAlbumSelectPresenter adds finishing, cancelling and preview results. IRefreshDataCallback is
 * the callback shape for reporting work, sample and final refresh results.
 */
package com.melsatra.insta360.album.mvp;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.List;

public class AlbumContract {

    /**
     * Binding IBaseView to this contract's Presenter ties every album view to a presenter that
     * implements the shared operations below, whichever variant it is.
     */
    public interface View extends IBaseView<Presenter> {

        /**
         * Both View and Presenter declare getSelectedWorkList, so the selection can be read from
         * either side.
         */
        List<IWork> getSelectedWorkList();

        List<IWork> getAllWorkList();

        IAlbumDependency.AlbumLocation getCurrentAlbumLocation();

        void setSingleSelectedWork(IWork work);


        void initView();

        void updateAlbumLocationUI(IAlbumDependency.AlbumLocation albumLocation);

        void updateAlbumTypeFragmentAlbumLocation(IAlbumDependency.AlbumLocation albumLocation);

        void updateIvSelectCancelVisible(boolean visible);

        void updateIvWifiConnectVisible(boolean visible);

        void updateTvSelectFinishVisible(boolean visible);

        void updateMoreOptionVisible(boolean visible);

        void updateTabSelectedUI();

        void updateSelectedModeUI();

        /**
         * Takes the current and total item positions, an error flag and a float progress in one
         * call, so a single method drives the whole download dialog.
         */
        void updateCameraWorkDownloadingDialog(int currentIndex, int totalIndex, boolean isError, float progress);

        void updateCameraStatusChangeUI();

        void showToast(String text);

        void updateTrimWork(IWork work, long start, long end);

        void updateAlbumTypeUI(IAlbumDependency.AlbumType defaultAlbumType);

        /**
         * Returns trim values as a long array, the same type that clickTrimItem and startTrimWork
         * take as their files argument.
         */
        long[] getTrimData(IWork work);

        void setScreenAlwaysWaked(boolean alwaysWake);

        void clearTrimData();

        void showSampleDownloadDialog(List<IWork> workList);

        void showPlayRawDialog();

        /**
         * Receives the delete count, the selected count and the selection limit separately, so the
         * dialog text can tell them apart.
         */
        void showDeleteFilesDialog(int deleteCount, int selectedCount, int maxSelectNum, String title);

        void scrollToIdentifyWork(IAlbumDependency.AlbumType albumType, IWork work);

        Activity getActivity();

        void addSelectedDataItem(int position);

        void updateSelectedWorks();

    }

    /**
     * Shared base for both presenter variants, so code holding a Presenter works with either the
     * normal or the select flow.
     */
    public interface Presenter extends IBasePresenter {

        void refreshData();

        int getMaxSelectedSize();

        List<IWork> getSelectedWorkList();

        void addSelectedWorks(List<IWork> works);

        void removeSelectedWorks(List<IWork> works);

        void clearAllSelectedWorks();

        void clickItem(int position, IWork work);

        void clickIndexItem(int position, IWork work);

        void clickTrimItem(int position, IWork work, long[] files);

        void longClickItem(int position, IWork work);

        boolean isShowDeleteCheckbox(boolean isLocal);

        boolean isShowRawResource();

        boolean isSelectedMode();

        void setSelectedMode(boolean selectedMode);

        List<IAlbumDependency.AlbumType> getSupportAlbumTypes();

        void changeAlbumType(IAlbumDependency.AlbumType defaultAlbumType);

        boolean isShowSelectedBar();

        boolean isSupportMultiSelect();

        void changeAlbumLocation(IAlbumDependency.AlbumLocation albumLocation);

        IAlbumDependency.AlbumLocation getDefaultAlbumLocation();

        void startTrimWork(List<IWork> workList, long[] files, int position);

        /**
         * Receives the selected list, the full list and the album type together, the same three
         * values that AlbumTypeContract's onDataUpdated reports.
         */
        void updateSelectedWorkList(List<IWork> selectedList, List<IWork> list, IAlbumDependency.AlbumType defaultAlbumType);

        boolean isShowSampleWithoutDownload();

        boolean isShowSelectedIndex();

        IAlbumDependency.AlbumType getDefaultAlbumType();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void cancelDownloadWorks();

        void startDownloadWorks(List<IWork> downloadList);

        void handleTrimResult(int requestCode, int resultCode, Intent data);

        int getSelectedWorkIndex(IWork work);

        /**
         * As a member of an interface, this nested interface is implicitly public and static, so
         * it can be implemented without a Presenter instance.
         */
        interface IRefreshDataCallback {

            void onWorkUpdated();

            void onSampleUpdated();

            void onRefreshResult();
        }

    }

    /**
     * Adds the destructive and outbound actions. delete takes the works plus the isLocal and
     * isDeletePhoneCamera flags, matching the values the delete analytics records.
     */
    public interface IAlbumNormalPresenter extends Presenter {

        void clickDelete();

        boolean checkSamplesDownloadStorageEnabled(List<IWork> downloadList);

        void share(List<IWork> works);

        void updateAlbumSingleSelectedUI();

        void clickDownload();

        void delete(List<IWork> works, boolean isLocal, boolean isDeletePhoneCamera);
    }

    /**
     * Adds finishSelect and cancelSelect to end a selection session, and
     * updatePreviewSelectedWorks, which takes activity-result arguments.
     */
    public interface IAlbumSelectPresenter extends Presenter {

        void finishSelect();

        void cancelSelect();

        void updatePreviewSelectedWorks(int requestCode, int resultCode, Intent data);

    }
}
