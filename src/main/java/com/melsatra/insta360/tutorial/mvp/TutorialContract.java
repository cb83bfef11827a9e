/*
 * Declares how one category's tutorial list screen and its presenter talk. The presenter loads
 * items page by page and exposes them as adapter items. Each result is reported through
 * onLoadDataFinish with an error code.
 */
package com.melsatra.insta360.tutorial.mvp;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.tutorial.mvp.model.IAdapterItem;

import java.util.List;

public interface TutorialContract {

    interface ITutorialView extends IBaseView<ITutorialPresenter> {

        void onLoadDataFinish(boolean success, int errorCode);
    }

    interface ITutorialPresenter extends IBasePresenter {

        void loadItemList();

        int getTutorialItemCount();

        boolean hasLoadData();

        List<IAdapterItem> getAdapterItemList();

        boolean hasMore();

        boolean isLoading();

        void loadMore();

        void refreshData();
    }
}
