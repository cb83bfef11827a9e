/*
 * Full-screen editing screen where the user turns dashboard overlays (speed, elevation, direction,
 * distance, slope, track) and the unit system on or off for a work shown in an embedded player
 * view. It is the view side of a presenter contract: onCreateByFrameworks builds a
 * DashBoardPresenter from the work id in the launch intent, starts it, then binds views, and the
 * presenter is told about the first window focus. The contract methods such as playWork and the
 * set...Visible methods forward to the player view, and a grid of presenter-supplied items is
 * redrawn after each click. Closing asks for confirmation, while the confirm button saves through
 * the presenter first.
 */
package com.melsatra.insta360one2.player.dashboard.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.player.dashboard.IDashBoardContract;
import com.melsatra.insta360one2.player.dashboard.model.ItemData;
import com.melsatra.insta360one2.player.dashboard.presenter.DashBoardPresenter;
import com.melsatra.insta360one2.view.newplayer.DashBoardNewPlayerView;

public class DashBoardActivity extends FrameworksActivity implements IDashBoardContract.IView, View.OnClickListener {

    private static final Logger sLogger = Logger.getLogger(DashBoardActivity.class);

    /**
     * Intent extra key for the work id; launchForResult writes it and onCreateByFrameworks reads
     * it, falling back to -1 when it is absent.
     */
    private static final String KEY_WORK_ID = "work_id";

    private TextView mItemGroupTitle;
    private GridView mItemGroup;
    private ImageView mCloseBtn;
    private ImageView mSureBtn;
    /**
     * Its icon is switched between play and pause by the player listener callbacks in initView.
     */
    ImageView mPlayPauseBtn;
    private ImageView mUnitChangeBtn;
    private TextView mDashBoardTitleView;
    private FrameLayout mPlayerContainer;
    private DashBoardNewPlayerView mPlayerView;

    private BaseAdapter mAdapter;
    private IDashBoardContract.IPresenter mPresenter;
    private int mWorkId;

    /**
     * Stays true until the first focus gain, so the presenter is notified only once; later focus
     * changes, such as after the confirm dialog closes, are ignored.
     */
    private boolean mIsInit = true;

    /**
     * Uses startActivityForResult so the caller's result callback is keyed by requestCode.
     */
    public static void launchForResult(Activity activity, int workId, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, DashBoardActivity.class);
        intent.putExtra(KEY_WORK_ID, workId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        mWorkId = getIntent().getIntExtra(KEY_WORK_ID, -1);
        // The presenter is started before findViewByIds. A callback from start() finds mPlayerView
        // still null and is skipped, but switchUnitSystem touches mUnitChangeBtn without a check,
        // so start() must not call it.
        mPresenter = new DashBoardPresenter(this, mWorkId);
        mPresenter.start();
        findViewByIds();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen and keep-screen-on hold only while resumed; onPause undoes both before
        // calling super.
        setFullScreen(true);
        setScreenAlwaysWaked(true);
    }

    @Override
    protected void onPause() {
        setFullScreen(false);
        setScreenAlwaysWaked(false);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // mIsInit is cleared before the presenter call, so a repeat focus during that call cannot
        // trigger it again.
        if (mIsInit && hasFocus) {
            mIsInit = false;
            mPresenter.onFirstWindowFocused(mWorkId);
        }
    }

    @Override
    protected void onDestroyByFrameworks() {
        if (mPlayerView != null) {
            // The listener is detached before onDestroy, so callbacks that arrive during teardown
            // no longer call showLoading or hideLoading on this activity.
            mPlayerView.setPlayerViewListener((IPlayerView.IPlayerViewListener) null);
            mPlayerView.onDestroy();
        }
        super.onDestroyByFrameworks();
    }

    /**
     * The player listener reads this to decide whether to show the loading dialog; it is false
     * when there is no player view.
     */
    final boolean isLoadingExtraData() {
        return mPlayerView != null && mPlayerView.isLoadingExtraData();
    }

    final boolean isLoadingSource() {
        return mPlayerView != null && mPlayerView.isLoadingSource();
    }

    /**
     * 播放文件
     */
    @Override
    public void playWork(IWork work, INewPlayerView.PlayerParams params) {
        if (mPlayerView != null) {
            mPlayerView.playWork(work, params);
            // The button icon follows the params: METRIC shows the km/h icon, and any other unit
            // system shows the mph icon.
            mUnitChangeBtn.setImageResource(params.getDashBoardUnitSystem() == INewPlayerView.UnitSystem.METRIC ?
                    R.drawable.ic_dashboard_kmph_selector :
                    R.drawable.ic_dashboard_mph_selector);
        }
    }

    /**
     * 设置视角模式
     */
    @Override
    public void setViewMode(INewPlayerView.ViewMode viewMode) {
        if (mPlayerView != null) {
            // Only the view mode's screen ratio reaches the player.
            mPlayerView.setDisplaySize(viewMode.getScreenRatio());
        }
    }

    /**
     * 设置公制或英制
     */
    @Override
    public void switchUnitSystem(boolean metric) {
        if (mPlayerView != null) {
            // False maps to BRITISH. The button icon below is updated even when there is no player
            // view.
            mPlayerView.editDashBoardUnitSystem(metric ? INewPlayerView.UnitSystem.METRIC : INewPlayerView.UnitSystem.BRITISH);
        }
        mUnitChangeBtn.setImageResource(metric ?
                R.drawable.ic_dashboard_kmph_selector :
                R.drawable.ic_dashboard_mph_selector);
    }

    /**
     * 设置速度仪表盘元素开关
     */
    @Override
    public void setSpeedViewVisible(boolean visible) {
        if (mPlayerView != null) {
            mPlayerView.editDashBoardSpeed(visible);
        }
    }

    /**
     * 设置海拔仪表盘元素开关
     */
    @Override
    public void setElevationViewVisible(boolean visible) {
        if (mPlayerView != null) {
            mPlayerView.editDashBoardElevation(visible);
        }
    }

    /**
     * 设置方向仪表盘元素开关
     */
    @Override
    public void setDirectionViewVisible(boolean visible) {
        if (mPlayerView != null) {
            mPlayerView.editDashBoardDirection(visible);
        }
    }

    /**
     * 设置距离仪表盘元素开关
     */
    @Override
    public void setDistanceViewVisible(boolean visible) {
        if (mPlayerView != null) {
            mPlayerView.editDashBoardDistance(visible);
        }
    }

    /**
     * 设置坡度仪表盘元素开关
     */
    @Override
    public void setSlopeViewVisible(boolean visible) {
        if (mPlayerView != null) {
            mPlayerView.editDashBoardGrade(visible);
        }
    }

    /**
     * 设置轨迹仪表盘元素开关
     */
    @Override
    public void setTrackViewVisible(boolean visible) {
        if (mPlayerView != null) {
            mPlayerView.editDashBoardTrack(visible);
        }
    }

    /**
     * Keeps the array it was given and rebinds every visible cell on notifyDataSetChanged, so the
     * grid shows whatever the array's elements hold at that moment.
     */
    private static class ItemAdapter extends BaseAdapter {
        private Context mContext;
        private ItemData[] mItemArray;

        public ItemAdapter(Context mContext, ItemData[] mItemArray) {
            this.mContext = mContext;
            this.mItemArray = mItemArray;
        }

        @Override
        public int getCount() {
            // A null array gives an empty grid instead of an exception.
            return mItemArray == null ? 0 : mItemArray.length;
        }

        @Override
        public Object getItem(int position) {
            // Always returns null, so item identity goes by position; the click listener passes
            // only the position to the presenter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are reused. attachToRoot is false because the GridView adds the
                // returned view itself.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_dash_board_item, parent, false);
            }
            bindView(convertView, position);
            return convertView;
        }

        private void bindView(View view, int position) {
            // For an out-of-range or null entry the cell is left untouched, so a recycled cell
            // keeps its earlier content.
            if (mItemArray == null || mItemArray.length <= position) {
                return;
            }
            TextView title = view.findViewById(R.id.item_title);
            ImageView icon = view.findViewById(R.id.item_icon);
            ItemData data = mItemArray[position];
            if (data == null) {
                return;
            }
            title.setText(data.getItemTitle());
            // getTextColor is a color resource id that is resolved here, not a packed color value.
            title.setTextColor(mContext.getResources().getColor(data.getTextColor()));
            icon.setImageResource(data.getIconResId());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.dash_board_close) {
            onCloseBtnClick();
        } else if (v.getId() == R.id.dash_board_sure) {
            onSureBtnClick();
        } else if (v.getId() == R.id.dash_board_player_btn) {
            onPlayPauseBtnClick();
        } else if (v.getId() == R.id.dash_board_unit_btn) {
            // The unit toggle is decided by the presenter rather than here.
            mPresenter.onUnitBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the close button instead of leaving at once.
        onCloseBtnClick();
    }

    @Override
    public void finish() {
        // Every exit (confirm dialog, sure button, loading dialog listener) passes through here,
        // so player resources are released before the activity is destroyed.
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
        super.finish();
    }

    private void findViewByIds() {
        mItemGroupTitle = findViewById(R.id.dash_board_item_group_title);
        mItemGroup = findViewById(R.id.dash_board_item_group);
        mCloseBtn = findViewById(R.id.dash_board_close);
        mSureBtn = findViewById(R.id.dash_board_sure);
        mDashBoardTitleView = findViewById(R.id.dash_board_title);
        mPlayPauseBtn = findViewById(R.id.dash_board_player_btn);
        mUnitChangeBtn = findViewById(R.id.dash_board_unit_btn);
        mPlayerContainer = findViewById(R.id.dash_board_player_container);
        mPlayerView = findViewById(R.id.dash_board_new_player_view);
    }

    private void initView() {
        // The presenter must already be able to return its items, which is why start() runs before
        // initView.
        mAdapter = new ItemAdapter(this, mPresenter.getItems());

        mItemGroupTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_all));

        mDashBoardTitleView.setText(FrameworksStringUtils.getInstance().getString(R.string.dash_board_page_title));

        mItemGroup.setAdapter(mAdapter);
        mItemGroup.setOnItemClickListener((parent, view, position, id) -> {
            // The presenter updates its state first, and then the refresh redraws the cells from
            // the same array.
            mPresenter.onItemClicked(position);
            mAdapter.notifyDataSetChanged();
        });

        mCloseBtn.setOnClickListener(this::onClick);
        mSureBtn.setOnClickListener(this::onClick);
        mPlayPauseBtn.setOnClickListener(this::onClick);
        mUnitChangeBtn.setOnClickListener(this::onClick);

        mPlayerView.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                if (isLoadingExtraData()) {
                    // The loading dialog appears while extra data loads, and the listener passed
                    // with it finishes the screen.
                    showLoading(true, dialog -> finish());
                }
            }

            @Override
            public void onCalculateAntiShakeDataProgress(float progress) {
                // Progress is scaled to a whole percent by truncation: 0.425 becomes 42.5, which
                // the cast turns into 42.
                updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (progress * 100)));
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Loading is hidden only once source loading has finished, and also on a load
                // error below.
                if (!isLoadingSource()) {
                    hideLoading();
                }
            }

            @Override
            public void onSourceLoadError() {
                hideLoading();
            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onVideoPlaying() {
                // The icon change is posted to the UI thread so it runs there whichever thread the
                // callback comes from.
                runOnUiThread(() -> mPlayPauseBtn.setImageResource(R.drawable.ic_player_new_pause));
            }

            @Override
            public void onVideoPaused() {
                runOnUiThread(() -> mPlayPauseBtn.setImageResource(R.drawable.ic_player_new_play));
            }

            @Override
            public void onVideoProgressChanged(long currentFrame, long totalFrames) {
            }

            @Override
            public void onRenderAfter() {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }
        });
    }

    private void onCloseBtnClick() {
        // Confirm finishes the screen without saving; cancel leaves the user editing.
        new ComponentConfirmDialog(this)
                .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.confirm))
                .setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dash_board_close_dialog_desc))
                .setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).showDialog();
    }

    private void onSureBtnClick() {
        // The record is saved before finish, so the save is requested while the player resources
        // are still held.
        mPresenter.saveDashBoardRecord();
        finish();
    }

    private void onPlayPauseBtnClick() {
        if (mPlayerView == null) {
            return;
        }

        // Toggles based on the player's current state; the icon update follows through
        // onVideoPlaying and onVideoPaused.
        if (mPlayerView.isPlaying()) {
            mPlayerView.pause(true);
        } else {
            mPlayerView.resume();
        }
    }

    @Override
    public Context getContext() {
        // The activity is its own context for the presenter.
        return this;
    }

    /**
     * Left empty because onCreateByFrameworks creates and holds the presenter directly.
     */
    @Override
    public void setPresenter(IDashBoardContract.IPresenter presenter) {

    }
}
