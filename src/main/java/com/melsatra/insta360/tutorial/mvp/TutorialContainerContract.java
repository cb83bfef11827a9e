/*
 * Declares how the tutorial category container screen and its presenter talk. The presenter loads
 * the categories and answers index-based queries about them. Each load is reported back through
 * onLoadCategoryListFinish, with a success flag, an error code and a refresh hint.
 */
package com.melsatra.insta360.tutorial.mvp;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface TutorialContainerContract {

    interface ITutorialContainerView extends IBaseView<ITutorialContainerPresenter> {

        void onLoadCategoryListFinish(boolean success, int errorCode, boolean needRefreshView);
    }

    interface ITutorialContainerPresenter extends IBasePresenter {

        void loadCategoryList();

        int getCategoryCount();

        long getCategoryId(int index);

        String getCategoryName(int index);

        boolean categoryHasNew(int index);

        void readCategory(int index);

        boolean hasLoadData();

        boolean hasNew();

        void read();
    }
}
