/*
 * Shows the works of one album type as a grid with sticky headers and pull-to-refresh, and acts as
 * the View side of AlbumTypeContract. newInstance puts location, type and select mode into the
 * arguments and keeps the two listeners as fields. onCreateView builds the UI, creates and starts
 * an AlbumTypePresenter, pushes the stored flags into it, then builds the adapter from the
 * presenter's data. Presenter calls update the adapter and padding, while item clicks, refresh
 * starts and pull/push moves go to IAlbumActionListener with the work looked up through the
 * presenter. The flag setters and refreshData only take effect if called before onCreateView.
 */
package com.melsatra.insta360.album.mvp.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.AlbumTypeContract;
import com.melsatra.insta360.album.mvp.presenter.AlbumTypePresenter;
import com.melsatra.insta360.album.widget.AlbumBGARefreshLayout;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.RefreshViewHolder;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

public class AlbumTypeFragment extends FrameworksFragment implements AlbumTypeContract.View, BGARefreshLayout.BGARefreshLayoutDelegate, AlbumTypeAdapter.IAlbumItemClickListener {

    private static Logger sLogger = Logger.getLogger(AlbumTypeFragment.class);

    private AlbumTypeContract.Presenter mPresenter;
    private AlbumTypeAdapter mAlbumTypeAdapter;
    private RecyclerView mRecyclerViewAlbum;
    private AlbumBGARefreshLayout mRefreshLayout;
    private LinearLayout mLlContainer;
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String ALBUM_LOCATION = "album_location";
    private static final String ALBUM_TYPE = "album_type";
    private static final String ALBUM_SELECTED_MODE = "album_selected_mode";
    private IAlbumActionListener mAlbumActionListener;
    private AlbumTypeContract.Presenter.IDataItemSelectedListener mGetDataItemSelectedIndexListener;
    private int mContainerTopPadding;
    private int mContainerBottomPadding;
    private boolean mIsShowSelectedIndex;
    private boolean mIsShowRawResource;
    /**
     * Set by refreshData and checked once in onCreateView; it is never reset here.
     */
    private boolean mIsNeedRefreshData = false;
    /**
     * When false, the adapter's work load count is set to 0 instead of MAX_WORK_LOAD_COUNT.
     */
    private boolean mShouldLoadWork = true;
    private boolean mIsShowSampleWithoutDownload;

    /**
     * The listeners are held as fields rather than arguments, so only this factory or the setters
     * supply them.
     */
    public static AlbumTypeFragment newInstance(IAlbumDependency.AlbumLocation albumLocation,
                                                IAlbumDependency.AlbumType albumType, boolean isAlbumSelected,
                                                IAlbumActionListener albumActionListener,
                                                AlbumTypeContract.Presenter.IDataItemSelectedListener getDataItemSelectedIndexListener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ALBUM_LOCATION, albumLocation);
        bundle.putSerializable(ALBUM_TYPE, albumType);
        bundle.putBoolean(ALBUM_SELECTED_MODE, isAlbumSelected);
        AlbumTypeFragment instance = new AlbumTypeFragment();
        instance.setArguments(bundle);
        instance.setAlbumActionListener(albumActionListener);
        instance.setGetDataItemSelectedIndexListener(getDataItemSelectedIndexListener);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_type, container, false);
        mLlContainer = (LinearLayout) view.findViewById(R.id.album_type_fragment_ll_container);
        mRecyclerViewAlbum = (RecyclerView) view.findViewById(R.id.album_type_fragment_recycler_view_album);
        mRefreshLayout = (AlbumBGARefreshLayout) view.findViewById(R.id.album_type_fragment_refresh_layout);
        // initUI runs before the adapter exists; its span and scroll callbacks only dereference
        // mAlbumTypeAdapter later, once initData has created it.
        initUI();
        // Order matters: flags, location and type must reach the presenter before initData,
        // because initData reads the album type, select-index flag and data list from it.
        mPresenter = new AlbumTypePresenter(this);
        mPresenter.start();
        mPresenter.setDataItemSelectedListener(mGetDataItemSelectedIndexListener);
        mPresenter.setShowSelectedIndex(mIsShowSelectedIndex);
        mPresenter.setShowRawResource(mIsShowRawResource);
        mPresenter.setIsShowSampleWithoutDownload(mIsShowSampleWithoutDownload);
        Bundle bundleArguments = getArguments();
        mPresenter.setAlbumLocation((IAlbumDependency.AlbumLocation)bundleArguments.getSerializable(ALBUM_LOCATION));
        mPresenter.setAlbumType((IAlbumDependency.AlbumType)bundleArguments.getSerializable(ALBUM_TYPE));
        boolean isAlbumSelected = bundleArguments.getBoolean(ALBUM_SELECTED_MODE);
        initData();
        // Select mode is pushed only when true; otherwise the presenter keeps its own default.
        if (isAlbumSelected) {
            mPresenter.updateSelectMode(isAlbumSelected);
        }
        if (mIsNeedRefreshData) {
            mPresenter.refreshData();
        }
        return view;
    }

    private void initUI() {
        mLlContainer.setPadding(0, mContainerTopPadding, 0, 0);
        // The span lookup lets the adapter give each position its own width out of ITEM_COLUMN_NUM
        // columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), AlbumTypeAdapter.ITEM_COLUMN_NUM);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAlbumTypeAdapter.getSpanSize(position);
            }
        });
        mRecyclerViewAlbum.setLayoutManager(gridLayoutManager);
        mRecyclerViewAlbum.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Thumbnail loading is switched off while a fling settles and back on for drag and
                // idle; on idle a full redraw is posted 500 ms later so items bound while loading
                // was off get their thumbnails.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        sLogger.d("SCROLL_STATE_IDLE");
                        mAlbumTypeAdapter.setLoadThumbnailEnabled(true);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAlbumTypeAdapter.notifyDataSetChanged();
                            }
                        }, 500);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        sLogger.d("SCROLL_STATE_DRAGGING");
                        mAlbumTypeAdapter.setLoadThumbnailEnabled(true);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        sLogger.d("SCROLL_STATE_SETTLING");
                        mAlbumTypeAdapter.setLoadThumbnailEnabled(false);
                        break;
                }
            }
        });
        ((SimpleItemAnimator) mRecyclerViewAlbum.getItemAnimator()).setSupportsChangeAnimations(false);
        mRefreshLayout.setDelegate(this);
        RefreshViewHolder refreshHolder = new RefreshViewHolder(getActivity(), false);
        mRefreshLayout.setRefreshViewHolder(refreshHolder);
        mRefreshLayout.setPullDownRefreshEnable(true);
        // Pull moves are reported as onScrollDownListener and push moves as onScrollUpListener,
        // only when a listener is set.
        mRefreshLayout.setOnMoveListener(new AlbumBGARefreshLayout.IOnMoveListener() {
            @Override
            public void onPullListener() {
                if (mAlbumActionListener != null) {
                    mAlbumActionListener.onScrollDownListener();
                }
            }

            @Override
            public void onPushListener() {
                if (mAlbumActionListener != null) {
                    mAlbumActionListener.onScrollUpListener();
                }
            }
        });
    }

    private void initData() {
        mAlbumTypeAdapter = new AlbumTypeAdapter(getActivity(), mPresenter.getAlbumType());
        // A count of 0 is used when setLoadWork(false) was called before the view was created.
        mAlbumTypeAdapter.setMaxWorkLoadCount(mShouldLoadWork ? AlbumTypeAdapter.MAX_WORK_LOAD_COUNT : 0);
        mAlbumTypeAdapter.setShowSelectedIndex(mPresenter.isShowSelectedIndex());
        mAlbumTypeAdapter.setDataItemList(mPresenter.getDataItemList());
        // The header decoration caches header views, so the observer below invalidates them on
        // each full notifyDataSetChanged; single-item notifications do not reach onChanged and
        // leave the cache as is.
        final StickyRecyclerHeadersDecoration stickyHeaders = new StickyRecyclerHeadersDecoration(mAlbumTypeAdapter);
        mRecyclerViewAlbum.addItemDecoration(stickyHeaders);
        stickyHeaders.invalidateHeaders();
        mAlbumTypeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sLogger.d("header onchange");
                stickyHeaders.invalidateHeaders();
            }
        });
        mAlbumTypeAdapter.setAlbumItemClickListener(this);
        mRecyclerViewAlbum.setAdapter(mAlbumTypeAdapter);
    }

    @Override
    public void onDestroyView() {
        // Unhooks the adapter's click listener and destroys the presenter before the base class
        // tears the view down.
        if (mAlbumTypeAdapter != null) {
            mAlbumTypeAdapter.setAlbumItemClickListener(null);
        }
        mPresenter.destroy();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(AlbumTypeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setPullToRefreshEnable(Boolean enable) {
        mRefreshLayout.setPullDownRefreshEnable(enable);
    }

    @Override
    public void showRefreshView() {
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void hideRefreshView() {
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void updateAlbumList() {
        // The list is taken again from the presenter and fully redrawn, which also invalidates the
        // sticky headers through the observer.
        mAlbumTypeAdapter.setDataItemList(mPresenter.getDataItemList());
        mAlbumTypeAdapter.notifyDataSetChanged();
        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
    }

    @Override
    public void showToast(InstaToast toast) {
        ((FrameworksActivity) getActivity()).showToast(toast);
    }

    @Override
    public void updateSelectedUI(boolean isSelected) {
        // The bottom padding is added only while items are selected; the top padding is kept in
        // both cases.
        if (isSelected) {
            mLlContainer.setPadding(0, mContainerTopPadding, 0, mContainerBottomPadding);
        } else {
            mLlContainer.setPadding(0, mContainerTopPadding, 0, 0);
        }
    }

    @Override
    public void updateAlbumItem(int position) {
        mAlbumTypeAdapter.notifyItemChanged(position);
    }

    @Override
    public void scrollToIdentifyPosition(int position) {
        // The presenter's position is mapped through getItemCalculatePosition to the adapter
        // position before scrolling.
        mRecyclerViewAlbum.scrollToPosition(mAlbumTypeAdapter.getItemCalculatePosition(position));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onAlbumBeginRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false leaves load-more turned off; only pull-down refresh is used.
        return false;
    }

    public IAlbumDependency.AlbumType getAlbumType(){
        return mPresenter.getAlbumType();
    }

    public IAlbumDependency.AlbumLocation getAlbumLocation(){
        return mPresenter.getAlbumLocation();
    }

    public void setAlbumActionListener(IAlbumActionListener listener) {
        mAlbumActionListener = listener;
    }

    public void setGetDataItemSelectedIndexListener(AlbumTypeContract.Presenter.IDataItemSelectedListener listener) {
        mGetDataItemSelectedIndexListener = listener;
    }

    public void allSelect() {
        mPresenter.allSelect();
    }

    public void addSelectedDataItem(int index) {
        mPresenter.addSelectedDataItem(index);
    }

    public void notifyUpdateSelectedWorks() {
        mPresenter.notifyUpdateSelectedWorks();
    }

    @Override
    public void onItemClickListener(int position) {
        // Each item callback resolves the position to a work through the presenter, then forwards
        // both to the listener if one is set.
        IWork work = mPresenter.getWork(position);
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemClickListener(position, work);
        }
    }

    @Override
    public void onItemLongClickListener(int position) {
        IWork work = mPresenter.getWork(position);
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemLongClickListener(position, work);
        }
    }

    @Override
    public void onItemIndexClickListener(int position) {
        IWork work = mPresenter.getWork(position);
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemIndexClickListener(position, work);
        }
    }

    @Override
    public void onItemTrimClickListener(int position) {
        IWork work = mPresenter.getWork(position);
        if (mAlbumActionListener != null) {
            // Trim clicks also pass the trim range the presenter holds for that work.
            mAlbumActionListener.onItemTrimClickListener(position, work, mPresenter.getTrimData(work));
        }
    }

    public List<IWork> getAllWorkList(){
        return mPresenter.getAllWorkList();
    }


    public List<IWork> getSelectedWorkList(){
        return mPresenter.getSelectedWorkList();
    }

    public void updateSelectMode(boolean isSelectMode){
        mPresenter.updateSelectMode(isSelectMode);
    }

    /**
     * Needs the view to exist, since it calls the presenter directly, and reloads data for the new
     * location right away.
     */
    public void setAlbumLocation(IAlbumDependency.AlbumLocation albumLocation){
        mPresenter.setAlbumLocation(albumLocation);
        mPresenter.updateData();
    }

    public void setContainerTopPadding(int containerTopPadding) {
        mContainerTopPadding = containerTopPadding;
    }

    public void setShowSelectedIndex(boolean isShowSelectedIndex) {
        mIsShowSelectedIndex = isShowSelectedIndex;
    }

    public void updateWorkData() {
        mPresenter.updateData();
    }

    /**
     * Performs the same reload as updateWorkData.
     */
    public void updateSampleWorkData() {
        mPresenter.updateData();
    }

    public void updateRefreshResult() {
        mPresenter.endRefreshData();
    }

    public void refreshData() {
        // Only sets the flag, so the refresh happens on the next onCreateView, not on a view
        // already shown.
        mIsNeedRefreshData = true;
    }

    public void setLoadWork(boolean loadWork) {
        mShouldLoadWork = loadWork;
        // Applies the new count at once if the adapter exists; otherwise initData applies it when
        // the view is created.
        if (null != mAlbumTypeAdapter) {
            mAlbumTypeAdapter.setMaxWorkLoadCount(mShouldLoadWork ? AlbumTypeAdapter.MAX_WORK_LOAD_COUNT : 0);
        }
    }

    public void setContainerBottomPadding(int containerBottomPadding) {
        this.mContainerBottomPadding = containerBottomPadding;
    }

    public void setShowRawResource(boolean showRawResource) {
        this.mIsShowRawResource = showRawResource;
    }

    public void setShowSampleWithoutDownload(boolean isShowSampleWithoutDownload) {
        this.mIsShowSampleWithoutDownload = isShowSampleWithoutDownload;
    }

    public void updateTrimWork(IWork work, long start, long end){
        mPresenter.updateTrimWork(work, start, end);
    }
    public long[] getTrimData(IWork work) {
        return mPresenter.getTrimData(work);
    }

    public void clearTrimData() {
        mPresenter.clearTrimData();
    }

    public void scrollToIdentifyWork(IWork work) {
        mPresenter.scrollToIdentifyWork(work);
    }

    public void setAlbumSingleSelectedWork(IWork work) { mPresenter.setAlbumSingleSelectedWork(work); }

    /**
     * Callbacks to the host for selection changes, pull/push moves, refresh starts and item
     * clicks, each given the position and the work looked up by the presenter.
     */
    public interface IAlbumActionListener {
        void updateSelectedUI();
        void onScrollDownListener();
        void onScrollUpListener();
        void onAlbumBeginRefreshing();
        void onItemClickListener(int position, IWork work);
        void onItemLongClickListener(int position, IWork work);
        void onItemIndexClickListener(int position, IWork work);
        void onItemTrimClickListener(int position, IWork work, long[] trimData);
    }


}
