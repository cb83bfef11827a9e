/*
 * Declares the contract for one album-type list. View scrolls, shows or hides refresh, redraws
 * single items or the whole list, and shows toasts. Presenter holds one album type and location,
 * serves works and data items by position, and manages selection, trim data, downloads and
 * refresh. IDataItemSelectedListener, set through setDataItemSelectedListener, is how the
 * presenter reports selection changes and data updates outward and asks for a work's selected
 * index.
 */
package com.melsatra.insta360.album.mvp;

import android.app.Activity;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.mvp.model.IDataItem;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.List;

public class AlbumTypeContract {

    /**
     * View's methods are pure display hooks. List data is read back through the presenter's
     * getDataItemList and getWork.
     */
    public interface View extends IBaseView<Presenter> {

        void scrollToIdentifyPosition(int position);

        void showToast(InstaToast instaToast);

        void updateAlbumList();

        void updateSelectedUI(boolean isSelectedMode);

        void hideRefreshView();

        void showRefreshView();

        void updateAlbumItem(int position);

        Activity getActivity();

        /**
         * The parameter is a boxed Boolean, so the signature also accepts null, unlike the
         * primitive flags elsewhere.
         */
        void setPullToRefreshEnable(Boolean enable);
    }

    public interface Presenter extends IBasePresenter {

        void refreshData();

        IWork getWork(int position);

        void setAlbumLocation(IAlbumDependency.AlbumLocation albumLocation);

        void setAlbumType(IAlbumDependency.AlbumType defaultAlbumType);

        IAlbumDependency.AlbumType getAlbumType();

        IAlbumDependency.AlbumLocation getAlbumLocation();

        List<IDataItem> getDataItemList();

        boolean isShowSelectedIndex();

        long[] getTrimData(IWork work);

        void setShowRawResource(boolean showRawResource);

        void setShowSelectedIndex(boolean showSelectedIndex);

        /**
         * Takes no arguments, so the works to download come from state the presenter already
         * holds.
         */
        void startDownload();

        void setIsShowSampleWithoutDownload(boolean isShowSampleWithoutDownload);

        void updateTrimWork(IWork work, long start, long end);

        void clearTrimData();

        void updateSelectMode(boolean selected);

        void setAlbumSingleSelectedWork(IWork work);

        void clickBuy();

        void setDataItemSelectedListener(IDataItemSelectedListener listener);

        void notifyUpdateSelectedWorks();

        void addSelectedDataItem(int position);

        List<IWork> getSelectedWorkList();

        /**
         * Pairs with refreshData, and the View's hideRefreshView and showRefreshView mirror the
         * same start and end.
         */
        void endRefreshData();

        void updateData();

        void allSelect();

        void scrollToIdentifyWork(IWork work);

        List<IWork> getAllWorkList();

        /**
         * Lets selection state live outside this presenter. The presenter pushes changes out and
         * queries getDataItemSelectedIndex to learn a work's position in the external selection.
         */
        interface IDataItemSelectedListener {

            void onDataItemSelected(List<IWork> selectedList);

            void onAllDataItemsUnSelected();

            int getDataItemSelectedIndex(IWork work);

            void onDataItemUnSelected(List<IWork> selectedList);

            /**
             * Carries the current selection, the full data list and the album type together, the
             * same trio as AlbumContract's updateSelectedWorkList.
             */
            void onDataUpdated(List<IWork> selectedList, List<IWork> dataList, IAlbumDependency.AlbumType albumType);
        }


    }

}
