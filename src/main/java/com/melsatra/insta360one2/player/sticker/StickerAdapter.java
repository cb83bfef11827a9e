/*
 * Splits sticker tabs into ViewPager pages of 8 and builds a grid that does not scroll for each
 * page. The constructor pads each tab's list with -1 up to a multiple of 8 and flattens all tabs
 * into one ordered list of page records, so pager position, tab index and page index within a tab
 * can be converted both ways. One tab and position pair is held as the selection for all pages.
 * Setting it reports the pager as changed, and since every page reports POSITION_NONE, live grids
 * are rebuilt and bind their highlight again. Grid clicks update that selection first, then reach
 * the outer listener.
 */
package com.melsatra.insta360one2.player.sticker;

import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends PagerAdapter {

    private List<StickerPageBean> mSortedStickerList;
    /**
     * Live page grids keyed by pager position, so destroyItem can find the view to remove.
     */
    private SparseArrayCompat<RecyclerView> mRecyclerViewCache;
    /**
     * -1 in both fields means nothing is selected, since no real tab or position is negative.
     */
    private int mSelectedTabIndex;
    private int mSelectedPositionInTab;
    private GridAdapter.IOnItemClickListener mOnItemClickListener;

    public StickerAdapter(List<List<Integer>> dataSourceList) {
        mSortedStickerList = sortDataSourceList(dataSourceList);
        mRecyclerViewCache = new SparseArrayCompat<>();
        mSelectedTabIndex = -1;
        mSelectedPositionInTab = -1;
    }

    public void setOnItemClickListener(GridAdapter.IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setSelected(int tabIndex, int positionInTab) {
        mSelectedTabIndex = tabIndex;
        mSelectedPositionInTab = positionInTab;
        // Pager-level notify; with POSITION_NONE it recreates the pages, so both the old and the
        // new highlight are redrawn.
        notifyDataSetChanged();
    }

    public boolean isSelected(int tabIndex, int positionInTab) {
        return mSelectedTabIndex == tabIndex && mSelectedPositionInTab == positionInTab;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; it is added to the container below.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_sticker_grid, null);
        // Scrolling is turned off in both directions, so the grid never scrolls itself and shows
        // only its page's 8 cells.
        recyclerView.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), StickerActivity.STICKER_GRID_COLUMN_COUNT_IN_PAGE, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        GridAdapter gridAdapter = new GridAdapter(this, mSortedStickerList.get(position));
        gridAdapter.setOnItemClickListener(new GridAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int tabIndex, int positionInTab, List<Integer> stickerListByTab) {
                // The selection is stored before the outer listener runs, so the listener already
                // sees isSelected true for the tapped item.
                StickerAdapter.this.setSelected(tabIndex, positionInTab);

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(tabIndex, positionInTab, stickerListByTab);
                }
            }
        });
        recyclerView.setAdapter(gridAdapter);
        // Cached by position because destroyItem looks the view up by that same position rather
        // than using its object argument.
        mRecyclerViewCache.put(position, recyclerView);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RecyclerView recyclerView = mRecyclerViewCache.get(position);
        mRecyclerViewCache.remove(position);
        container.removeView(recyclerView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mSortedStickerList.size();
    }

    /**
     * Returns {page index within its tab, page count of that tab}. With tabs of 10 and 3 stickers,
     * padded to 16 and 8, tab 0 holds positions 0 and 1 and tab 1 holds position 2, so position 1
     * gives {1, 2}. A tab's pages sit next to each other, so the first match marks the tab's
     * start.
     */
    public int[] getPageLocationByPosition(int position) {
        int tabIndex = mSortedStickerList.get(position).mTabIndex;
        int startPage = -1;
        int pageCountInTab = 0;
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) {
                if (startPage < 0) {
                    startPage = i;
                }
                pageCountInTab++;
            }
        }
        return new int[]{position - startPage, pageCountInTab};
    }

    /**
     * Position of a tab's first page; a tab with no pages, or an unknown index, falls back to 0.
     */
    public int getPositonByTabIndex(int tabIndex) {
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) return i;
        }
        return 0;
    }

    public int getTabIndexByPositon(int position) {
        return mSortedStickerList.get(position).mTabIndex;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone on each notify, so the pager destroys and instantiates pages
        // again instead of reusing grids that show an old selection.
        return POSITION_NONE;
    }

    /**
     * One pager page: its tab, its page number in that tab, and the tab's padded list, shared by
     * reference with the tab's other pages.
     */
    class StickerPageBean {
        int mTabIndex;
        int mPageIndexInTab;
        List<Integer> mStickerListByTab;
    }

    private List<StickerPageBean> sortDataSourceList(List<List<Integer>> dataSourceList) {
        List<StickerPageBean> stickerPageBeanList = new ArrayList<>();
        for (int tabIndex = 0; tabIndex < dataSourceList.size(); tabIndex++) {
            List<Integer> stickerListByTab = fillUnfullList(dataSourceList.get(tabIndex));

            // The division is exact because the list was padded; an empty tab gives 0 pages and so
            // no pager position, though its tab index is still used up.
            int pageCountInTab = stickerListByTab.size() / 8;
            for (int pageIndexInTab = 0; pageIndexInTab < pageCountInTab; pageIndexInTab++) {
                StickerPageBean stickerPageBean = new StickerPageBean();
                stickerPageBean.mTabIndex = tabIndex;
                stickerPageBean.mPageIndexInTab = pageIndexInTab;
                stickerPageBean.mStickerListByTab = stickerListByTab;
                stickerPageBeanList.add(stickerPageBean);
            }
        }
        return stickerPageBeanList;
    }

    /**
     * Copies before padding, so the caller's list is untouched; 10 entries become 16 with 6
     * trailing -1 values, and a list whose size is already a multiple of 8 stays as it is.
     */
    private ArrayList<Integer> fillUnfullList(List<Integer> unfullList) {
        ArrayList<Integer> fullList = new ArrayList<>();
        for (int i = 0; i < unfullList.size(); i++) {
            fullList.add(unfullList.get(i));
        }
        while (fullList.size() % 8 != 0) {
            fullList.add(-1);
        }
        return fullList;
    }
}
