/*
 * Builds and holds the grid items for one album location and type, and turns taps on them into
 * selection events for an IDataItemSelectedListener, which owns the selection state; each item
 * learns its selected index by asking that listener. updateData pulls works and samples from the
 * album dependency and filters them by the raw and sample flags. It inserts empty-placeholder
 * items where a section has nothing to show, stores the result, then notifies the listener and the
 * view. Location, type and the flags must be set before updateData because it reads them. Trim
 * ranges and single-selection marks are held on the WorkDataItem objects, so replacing the list in
 * updateData loses them. start registers for EventBus work updates, which redraw single cells, and
 * destroy unregisters.
 */
package com.melsatra.insta360.album.mvp.presenter;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.mvp.AlbumTypeContract;
import com.melsatra.insta360.album.mvp.model.IDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.CameraAlbumConnectEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.CameraAlbumNotConnectEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.PhoneAlbumEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.SampleEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.WorkDataItem;
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumTypePresenter implements AlbumTypeContract.Presenter {

    private static Logger sLogger = Logger.getLogger(AlbumTypePresenter.class);

    private AlbumTypeContract.View mView;

    private IAlbumDependency.AlbumLocation mAlbumLocation;

    private IAlbumDependency.AlbumType mAlbumType;

    /**
     * Holds the current grid contents, mixing works, samples and placeholders; positions passed in
     * by the view index into this list.
     */
    private List<IDataItem> mDataItemList;

    /**
     * When this listener is null, every item reports index -1 (unselected) and selection taps only
     * refresh the view.
     */
    private IDataItemSelectedListener mDataItemSelectedListener;

    private boolean mIsShowSelectedIndex;

    private boolean mIsShowRawResource;

    private boolean mIsShowSampleWithoutDownload;

    public AlbumTypePresenter(AlbumTypeContract.View view) {
        this.mView = view;
        this.mView.setPresenter(this);
        this.mDataItemList = new ArrayList<>();
    }

    @Override
    public void start() {
        // The guard keeps repeated start calls from registering twice, which EventBus would reject
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setAlbumLocation(IAlbumDependency.AlbumLocation albumLocation) {
        this.mAlbumLocation = albumLocation;
    }

    @Override
    public void setAlbumType(IAlbumDependency.AlbumType albumType) {
        this.mAlbumType = albumType;
    }

    @Override
    public void refreshData() {
        mView.showRefreshView();
    }

    @Override
    public void endRefreshData() {
        mView.hideRefreshView();
    }

    @Override
    public void clickBuy() {
    }

    @Override
    public void startDownload() {
    }

    @Override
    public void updateData() {
        List<IDataItem> workItems = new ArrayList<>();
        List<IWork> workList = Album.getInstance().getDependency().getWorkList(mAlbumLocation, mAlbumType);
        if (workList != null) {
            for (int i = 0; i < workList.size(); i++) {
                // Raw works are dropped unless raw resources are enabled.
                if (mIsShowRawResource || !workList.get(i).isRaw()) {
                    // Each item asks the listener for its index when queried, so it shows a new
                    // index after the selection changes without being rebuilt.
                    workItems.add(new WorkDataItem(workList.get(i), new WorkDataItem.IGetSelectedWorkIndexListener() {
                        @Override
                        public int getSelectedWorkIndex(IWork work) {
                            if (mDataItemSelectedListener != null) {
                                return mDataItemSelectedListener.getDataItemSelectedIndex(work);
                            }
                            return -1;
                        }
                    }));
                }
            }
        }

        List<IDataItem> sampleItems = new ArrayList<>();
        List<IWork> sampleList = Album.getInstance().getDependency().getSampleList(mAlbumType);

        if (sampleList != null) {
            for (int i = 0; i < sampleList.size(); i++) {
                // A sample is shown only if it has a local copy, unless
                // mIsShowSampleWithoutDownload is set.
                if (mIsShowSampleWithoutDownload || sampleList.get(i).containLocalWork()) {
                    sampleItems.add(new WorkDataItem(sampleList.get(i), new WorkDataItem.IGetSelectedWorkIndexListener() {
                        @Override
                        public int getSelectedWorkIndex(IWork work) {
                            if (mDataItemSelectedListener != null) {
                                return mDataItemSelectedListener.getDataItemSelectedIndex(work);
                            }
                            return -1;
                        }
                    }));
                }
            }
        }

        List<IDataItem> dataItems = new ArrayList<>();
        // The work section becomes a placeholder when it has no works and either the location is
        // the camera, or it is the phone and the raw sampleList (not the filtered items) is empty.
        // Example: on the phone with 0 works and 2 samples, none downloaded, there is no work
        // placeholder, but the sample section then adds a sample placeholder.
        if (workItems.size() == 0
                && (mAlbumLocation == IAlbumDependency.AlbumLocation.CAMERA
                || (sampleList == null || sampleList.size() == 0) && mAlbumLocation == IAlbumDependency.AlbumLocation.PHONE)) {
            IDataItem emptyWorkDataItem = getEmptyWorkDataItem();
            if (emptyWorkDataItem != null) {
                dataItems.add(emptyWorkDataItem);
            }
        } else {
            dataItems.addAll(workItems);
        }
        // An empty sample section always gets a placeholder, even on the camera, while real
        // samples are added only for the phone.
        if (sampleItems.size() == 0) {
            IDataItem emptySampleDataItem = getEmptySampleDataItem();
            if (emptySampleDataItem != null) {
                dataItems.add(emptySampleDataItem);
            }
        } else {
            if (mAlbumLocation == IAlbumDependency.AlbumLocation.PHONE) {
                dataItems.addAll(sampleItems);
            }
        }
        mDataItemList = dataItems;
        if (mDataItemSelectedListener != null) {
            // The listener receives the unfiltered lists, including raw works and undownloaded
            // samples.
            mDataItemSelectedListener.onDataUpdated(workList, sampleList, mAlbumType);
        }
        mView.updateAlbumList();

    }

    /**
     * For the camera, if the camera is not ready or is linked by anything other than WIFI or
     * ADAPTER, the not-connected item is returned; otherwise the connected-but-empty item is
     * returned. Locations other than PHONE and CAMERA give null, so no placeholder is added.
     */
    private IDataItem getEmptyWorkDataItem() {
        switch (mAlbumLocation) {
            case PHONE:
                return new PhoneAlbumEmptyDataItem();
            case CAMERA:
                if (!Album.getInstance().getDependency().isCameraReady()
                        || (Album.getInstance().getDependency().getCameraConnectedState() != IAlbumDependency.CameraConnectedState.WIFI
                        && Album.getInstance().getDependency().getCameraConnectedState() != IAlbumDependency.CameraConnectedState.ADAPTER)) {
                    return new CameraAlbumNotConnectEmptyDataItem();
                } else {
                    return new CameraAlbumConnectEmptyDataItem();
                }
            default:
                return null;
        }
    }

    private IDataItem getEmptySampleDataItem() {
        return new SampleEmptyDataItem();
    }

    @Override
    public IAlbumDependency.AlbumLocation getAlbumLocation() {
        return mAlbumLocation;
    }

    @Override
    public IAlbumDependency.AlbumType getAlbumType() {
        return mAlbumType;
    }

    @Override
    public List<IDataItem> getDataItemList() {
        return mDataItemList;
    }

    @Override
    public void setDataItemSelectedListener(IDataItemSelectedListener listener) {
        mDataItemSelectedListener = listener;
    }

    @Override
    public void addSelectedDataItem(int position) {
        // A placeholder contributes no work, so the listener gets an empty list. The toggle
        // direction follows the item's current index, where -1 means unselected.
        IDataItem item = mDataItemList.get(position);
        List<IWork> workList = new ArrayList<>();
        if (item instanceof WorkDataItem) {
            IWork work = ((WorkDataItem) item).mWork;
            workList.add(work);
        }
        if (item.getSelectedIndex() == -1) {
            // start select
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemSelected(workList);
            }
        } else {
            // cancel select
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemUnSelected(workList);
            }
        }
        mView.updateAlbumList();
    }

    @Override
    public void notifyUpdateSelectedWorks() {
        mView.updateAlbumList();
    }

    @Override
    public List<IWork> getAllWorkList() {
        // Lists only the works currently shown, in grid order, and skips placeholders.
        List<IWork> workList = new ArrayList<>();
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem item = mDataItemList.get(i);
            if (item instanceof WorkDataItem) {
                IWork work = ((WorkDataItem) item).mWork;
                workList.add(work);
            }
        }
        return workList;
    }

    @Override
    public List<IWork> getSelectedWorkList() {
        // Built from each item's index query, so it reflects the listener's state at the moment of
        // the call.
        List<IWork> workList = new ArrayList<>();
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem item = mDataItemList.get(i);
            if (item instanceof WorkDataItem && item.getSelectedIndex() != -1) {
                IWork work = ((WorkDataItem) item).mWork;
                workList.add(work);
            }
        }
        return workList;
    }

    @Override
    public void updateSelectMode(boolean isEdit) {
        mView.updateSelectedUI(isEdit);
        mView.setPullToRefreshEnable(!isEdit);
        // Leaving edit mode clears the whole selection; pull to refresh was already switched back
        // on above.
        if (!isEdit) {
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onAllDataItemsUnSelected();
            }
        }
        mView.updateAlbumList();
    }

    @Override
    public void setShowSelectedIndex(boolean showSelectedIndex) {
        mIsShowSelectedIndex = showSelectedIndex;
    }

    @Override
    public boolean isShowSelectedIndex() {
        return mIsShowSelectedIndex;
    }

    @Override
    public void setShowRawResource(boolean showRawResource) {
        mIsShowRawResource = showRawResource;
    }

    @Override
    public void setIsShowSampleWithoutDownload(boolean show) {
        mIsShowSampleWithoutDownload = show;
    }

    @Override
    public void updateTrimWork(IWork work, long trimStart, long trimEnd) {
        // Matches by reference, so an equal but distinct IWork instance is not updated, while
        // every item holding this instance gets the range.
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem item = mDataItemList.get(i);
            if (item instanceof WorkDataItem) {
                // WorkDataItem
                IWork originWork = ((WorkDataItem) item).mWork;
                if (originWork == work) {
                    ((WorkDataItem) item).mTrimStart = trimStart;
                    ((WorkDataItem) item).mTrimEnd = trimEnd;
                }
            }
        }
    }

    @Override
    public long[] getTrimData(IWork work) {
        // Returns {start, end} of the first item holding this instance, or null if there is none;
        // -1 values are what clearTrimData writes.
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem item = mDataItemList.get(i);
            if (item instanceof WorkDataItem) {
                // WorkDataItem
                IWork originWork = ((WorkDataItem) item).mWork;
                if (originWork == work) {
                    long[] trimData = new long[2];
                    trimData[0] = ((WorkDataItem) item).mTrimStart;
                    trimData[1] = ((WorkDataItem) item).mTrimEnd;
                    return trimData;
                }
            }
        }
        return null;
    }

    @Override
    public void clearTrimData() {
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem item = mDataItemList.get(i);
            if (item instanceof WorkDataItem) {
                // WorkDataItem
                ((WorkDataItem) item).mTrimStart = -1;
                ((WorkDataItem) item).mTrimEnd = -1;
            }
        }
    }

    @Override
    public void scrollToIdentifyWork(IWork work) {
        // Scrolls once for each match, so with duplicates the view receives the last position
        // last.
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem item = mDataItemList.get(i);
            if (item instanceof WorkDataItem) {
                // WorkDataItem
                IWork originWork = ((WorkDataItem) item).mWork;
                if (originWork == work) {
                    mView.scrollToIdentifyPosition(i);
                }
            }
        }
    }

    @Override
    public void setAlbumSingleSelectedWork(IWork work) {
        // Marks the items holding this instance and unmarks all others, so passing a work that is
        // not in the list clears every mark.
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem item = mDataItemList.get(i);
            if (item instanceof WorkDataItem) {
                // WorkDataItem
                ((WorkDataItem) item).mIsSingleSelected = ((WorkDataItem) item).mWork == work;
            }
        }
    }

    @Override
    public IWork getWork(int position) {
        // Returns null for a placeholder position.
        if (mDataItemList.get(position) instanceof WorkDataItem) {
            WorkDataItem workDateItem = (WorkDataItem) (mDataItemList.get(position));
            return workDateItem.mWork;
        }
        return null;
    }

    @Override
    public void allSelect() {
        // Toggles. If any shown work is unselected, only the unselected ones are sent as selected;
        // otherwise every work is sent as unselected, which is an empty list when there are no
        // works. Example: with 5 works and 3 selected, onDataItemSelected receives the other 2.
        boolean hasUnselected = false;

        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem item = mDataItemList.get(i);
            if (item.getSelectedIndex() == -1 && item instanceof WorkDataItem) {
                hasUnselected = true;
                break;
            }
        }

        List<IWork> workList = new ArrayList<>();
        if (hasUnselected) {
            sLogger.d("select all");
            for (int i = 0; i < mDataItemList.size(); i++) {
                IDataItem item = mDataItemList.get(i);
                if (item.getSelectedIndex() == -1 && item instanceof WorkDataItem) {
                    IWork work = ((WorkDataItem) item).mWork;
                    workList.add(work);
                }
            }
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemSelected(workList);
            }
        } else {
            sLogger.d("cancel select all");
            for (int i = 0; i < mDataItemList.size(); i++) {
                IDataItem item = mDataItemList.get(i);

                if (item instanceof WorkDataItem) {
                    IWork work = ((WorkDataItem) item).mWork;
                    workList.add(work);
                }
            }

            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemUnSelected(workList);
            }
        }

        mView.updateAlbumList();
    }

    /**
     * Delivered on the main thread. Other event ids are ignored, and only cells whose item holds
     * the same instance as the event's work are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkUpdateEvent(WorkUpdateEvent event) {
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_UPDATE) {
            IWork updateWork = event.getWork();
            for (int i = 0; i < mDataItemList.size(); i++) {
                IDataItem item = mDataItemList.get(i);
                if (item instanceof WorkDataItem) {
                    IWork work = ((WorkDataItem) item).mWork;
                    if (updateWork == work) {
                        mView.updateAlbumItem(i);
                    }
                }
            }
        }
    }
}
