package com.melsatra.insta360.community.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.frameworks.log.Logger;

/**
 * The community lists' grid. The lists change their data from EventBus results while a layout may
 * be running; a layout that meets such a change is dropped instead of ending the app, and the next
 * layout pass draws the new data.
 */
public class CommunityGridLayoutManager extends GridLayoutManager {

    private static final Logger sLogger = Logger.getLogger(CommunityGridLayoutManager.class);

    public CommunityGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            sLogger.e("layout dropped: " + e.getMessage());
        }
    }
}
