/*
 * Backs the dashboard settings screen. start builds a PlayerOperationHelper for the work and calls
 * resumeRecord. It then creates six toggle items from the helper's dashboard flags and registers a
 * change listener that pushes every flag and the unit system to the view. Item clicks flip an item
 * and write its flag to the helper, the unit button switches between metric and British, and
 * saveDashBoardRecord persists the record. start must run first, because the other methods use the
 * helper and the items it creates. destroy detaches the listener and releases the helper.
 */
package com.melsatra.insta360one2.player.dashboard.presenter;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.player.dashboard.IDashBoardContract;
import com.melsatra.insta360one2.player.dashboard.model.ItemData;
import com.melsatra.insta360one2.player.newPlayer.PlayerOperationHelper;

import java.util.ArrayList;

public class DashBoardPresenter implements IDashBoardContract.IPresenter {

    private static final Logger sLogger = Logger.getLogger(DashBoardPresenter.class);

    /**
     * The size of mItemArray. Positions 0 to 5 are speed, elevation, direction, distance, slope
     * and track, in the order start fills them and onItemClicked maps them.
     */
    private static final int DASH_BOARD_ITEM_COUNT = 6;

    private IDashBoardContract.IView mView;
    private int mWorkId;

    /**
     * The entries stay null until start fills them.
     */
    private ItemData[] mItemArray = new ItemData[DASH_BOARD_ITEM_COUNT];
    private PlayerOperationHelper mPlayerOperationHelper;

    public DashBoardPresenter(IDashBoardContract.IView view, int workId) {
        mView = view;
        mWorkId = workId;
    }

    @Override
    public void start() {
        mPlayerOperationHelper = new PlayerOperationHelper();
        mPlayerOperationHelper.setWork(WorkFactory.get(mWorkId));
        // This runs after setWork and before the items are built, so the selection flags read
        // below come from the resumed state of this work.
        mPlayerOperationHelper.resumeRecord();
        // Whenever it fires, this refreshes all six gauges and the unit system from the helper,
        // not just the one that changed.
        mPlayerOperationHelper.setOnDashBoardChangedListener(new PlayerOperationHelper.IOnDashBoardChangedListener() {
            @Override
            public void onDashBoardChanged() {
                mView.setSpeedViewVisible(mPlayerOperationHelper.isDashBoardSpeedOn());
                mView.setElevationViewVisible(mPlayerOperationHelper.isDashBoardElevationOn());
                mView.setDirectionViewVisible(mPlayerOperationHelper.isDashBoardDirectionOn());
                mView.setDistanceViewVisible(mPlayerOperationHelper.isDashBoardDistanceOn());
                mView.setSlopeViewVisible(mPlayerOperationHelper.isDashBoardGradeOn());
                mView.setTrackViewVisible(mPlayerOperationHelper.isDashBoardTrackOn());
                // METRIC gives true; BRITISH or any other value gives false.
                mView.switchUnitSystem(mPlayerOperationHelper.getDashBoardUnitSystem() == INewPlayerView.UnitSystem.METRIC);
            }
        });
        // The post-increment order here fixes each item's position, which onItemClicked relies on.
        int itemIndex = 0;
        mItemArray[itemIndex++] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_speed), R.drawable.ic_dashboard_speed_n, R.drawable.ic_dashboard_speed_a, mPlayerOperationHelper.isDashBoardSpeedOn());
        mItemArray[itemIndex++] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_elevation), R.drawable.ic_dashboard_elevation_n, R.drawable.ic_dashboard_elevation_a, mPlayerOperationHelper.isDashBoardElevationOn());
        mItemArray[itemIndex++] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_direction), R.drawable.ic_dashboard_direction_n, R.drawable.ic_dashboard_direction_a, mPlayerOperationHelper.isDashBoardDirectionOn());
        mItemArray[itemIndex++] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_distance), R.drawable.ic_dashboard_distance_n, R.drawable.ic_dashboard_distance_a, mPlayerOperationHelper.isDashBoardDistanceOn());
        // The slope item reads and writes the helper's grade flag.
        mItemArray[itemIndex++] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_slope), R.drawable.ic_dashboard_grade_n, R.drawable.ic_dashboard_grade_a, mPlayerOperationHelper.isDashBoardGradeOn());
        mItemArray[itemIndex++] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_track), R.drawable.ic_dashboard_track_n, R.drawable.ic_dashboard_track_a, mPlayerOperationHelper.isDashBoardTrackOn());
    }

    @Override
    public ItemData[] getItems() {
        // Returns the internal array itself, so callers see selection changes made later by
        // onItemClicked.
        return mItemArray;
    }

    @Override
    public void onFirstWindowFocused(int workId) {
        // Negative ids are logged and ignored, while zero is accepted. This uses the workId
        // argument rather than mWorkId.
        if (workId < 0) {
            sLogger.e("work id is illegal : workId = " + workId);
            return;
        }
        mView.playWork(WorkFactory.get(workId), getPlayerParams());
        mView.setViewMode(mPlayerOperationHelper.getViewMode());
    }

    private INewPlayerView.PlayerParams getPlayerParams() {
        INewPlayerView.PlayerParams playerParams = new INewPlayerView.PlayerParams();
        playerParams.setMotionBlur(mPlayerOperationHelper.isMotionBlur());
        playerParams.setDrifterOptimize(mPlayerOperationHelper.isDrifferOptimize());
        // The record list is put into a new ArrayList so the params don't share the helper's list;
        // the speed section list is passed as is.
        playerParams.setRecordList(new ArrayList<>(mPlayerOperationHelper.getRecordList()));
        playerParams.setTrimStart(mPlayerOperationHelper.getTrimStart());
        playerParams.setTrimEnd(mPlayerOperationHelper.getTrimEnd());
        playerParams.setBgmUrl(mPlayerOperationHelper.getBgmUrl());
        playerParams.setBgmDuration(mPlayerOperationHelper.getBgmDuration());
        playerParams.setBgmWeight(mPlayerOperationHelper.getBgmWeight());
        playerParams.setBgmOffset(mPlayerOperationHelper.getBgmOffset());
        playerParams.setSpeedSectionList(mPlayerOperationHelper.getSpeedSectionList());
        playerParams.setViewMode(mPlayerOperationHelper.getViewMode());
        playerParams.setDashBoardSpeedOn(mPlayerOperationHelper.isDashBoardSpeedOn());
        playerParams.setDashBoardElevationOn(mPlayerOperationHelper.isDashBoardElevationOn());
        playerParams.setDashBoardDirectionOn(mPlayerOperationHelper.isDashBoardDirectionOn());
        playerParams.setDashBoardDistanceOn(mPlayerOperationHelper.isDashBoardDistanceOn());
        playerParams.setDashBoardGradeOn(mPlayerOperationHelper.isDashBoardGradeOn());
        playerParams.setDashBoardTrackOn(mPlayerOperationHelper.isDashBoardTrackOn());
        playerParams.setDashBoardUnitSystem(mPlayerOperationHelper.getDashBoardUnitSystem());
        return playerParams;
    }

    @Override
    public void onItemClicked(int position) {
        if (position < mItemArray.length) {
            mItemArray[position].changeSelectState();
        }
        boolean selected = mItemArray[position].isSelected();
        // Positions map to flags in build order. For example, clicking position 4 while slope is
        // off selects it and calls setDashBoardGradeOn(true).
        if (position == 0) {
            mPlayerOperationHelper.setDashBoardSpeedOn(selected);
        } else if (position == 1) {
            mPlayerOperationHelper.setDashBoardElevationOn(selected);
        } else if (position == 2) {
            mPlayerOperationHelper.setDashBoardDirectionOn(selected);
        } else if (position == 3) {
            mPlayerOperationHelper.setDashBoardDistanceOn(selected);
        } else if (position == 4) {
            mPlayerOperationHelper.setDashBoardGradeOn(selected);
        } else if (position == 5) {
            mPlayerOperationHelper.setDashBoardTrackOn(selected);
        }
    }

    @Override
    public void onUnitBtnClick() {
        // Flips between the two units; any other value is left unchanged.
        if (mPlayerOperationHelper.getDashBoardUnitSystem() == INewPlayerView.UnitSystem.METRIC) {
            mPlayerOperationHelper.setDashBoardUnitSystem(INewPlayerView.UnitSystem.BRITISH);
        } else if (mPlayerOperationHelper.getDashBoardUnitSystem() == INewPlayerView.UnitSystem.BRITISH) {
            mPlayerOperationHelper.setDashBoardUnitSystem(INewPlayerView.UnitSystem.METRIC);
        }
    }

    @Override
    public void saveDashBoardRecord() {
        // Flag and unit changes made on this screen are persisted only when this is called.
        mPlayerOperationHelper.saveRecord();
    }

    @Override
    public void destroy() {
        // The listener is cleared before destroy so the helper no longer holds this presenter's
        // view callback.
        mPlayerOperationHelper.setOnDashBoardChangedListener(null);
        mPlayerOperationHelper.destroy();
    }
}
