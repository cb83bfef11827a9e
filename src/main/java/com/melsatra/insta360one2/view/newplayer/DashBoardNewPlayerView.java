/*
 * Player variant for dashboard overlays: it never autoplays, always loads GPS info, and prepares
 * the whole video instead of only the trimmed section.
 */
package com.melsatra.insta360one2.view.newplayer;

import android.content.Context;
import android.util.AttributeSet;

public class DashBoardNewPlayerView extends BaseNewPlayerView {

    public DashBoardNewPlayerView(Context context) {
        super(context);
    }

    public DashBoardNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashBoardNewPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DashBoardNewPlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected boolean autoPlayAfterPrepared() {
        return false;
    }

    @Override
    protected void createViews() {
        super.createViews();
        // Runs after the base creates the views, so mDashBoardView already exists; the dashboard
        // is told to allow its no-GPS-data state.
        mDashBoardView.setNoGpsDataEnable(true);
    }

    @Override
    protected boolean loadGpsInfo() {
        return true;
    }

    @Override
    protected boolean prepareVideoMediaItemOnlyInTrimSection() {
        return false;
    }

}
