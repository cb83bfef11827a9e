/*
 * Defines the view and presenter pair for the dashboard overlay screen. The presenter supplies the
 * toggle items, reacts to item and unit clicks and saves the record. The view plays the work,
 * shows or hides each dashboard gauge and switches units.
 */
package com.melsatra.insta360one2.player.dashboard;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360one2.player.dashboard.model.ItemData;

public interface IDashBoardContract {

    interface IView extends IBaseView<IPresenter> {

        /**
         * Plays the work with player parameters built from the stored edit record.
         */
        void playWork(IWork work, INewPlayerView.PlayerParams playerParams);

        void setViewMode(INewPlayerView.ViewMode viewMode);

        void setSpeedViewVisible(boolean visible);

        void setElevationViewVisible(boolean visible);

        void setDirectionViewVisible(boolean visible);

        void setDistanceViewVisible(boolean visible);

        void setSlopeViewVisible(boolean visible);

        void setTrackViewVisible(boolean visible);

        /**
         * True selects metric units; false selects the other system.
         */
        void switchUnitSystem(boolean isMetric);
    }

    interface IPresenter extends IBasePresenter {

        ItemData[] getItems();

        /**
         * The id is passed in again here rather than read from the presenter.
         */
        void onFirstWindowFocused(int workId);

        void onItemClicked(int position);

        void onUnitBtnClick();

        void saveDashBoardRecord();
    }
}
