/*
 * Runs the playback screen for one work. It inflates the player layout, builds a PlayerPresenter
 * and then implements PlayerContract.View, so the presenter can drive the player view, the
 * progress bar, dialogs and menus through it. Button taps go to onClick, and player, gesture,
 * progress-bar and view-finder callbacks are wired in setViewListener; most of them end in
 * presenter calls. Flags track editing (with trim and speed sub-modes), the long-press menu, free
 * capture and smart tracking, and onBackPressed checks them in that order. Filter state is
 * recorded when editing starts, so closing the panel can save the edits, abandon them or simply
 * exit.
 */
package com.melsatra.insta360one2.player.newPlayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FovUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.player.PlayerSettingHelper;
import com.melsatra.insta360one2.player.PlayerSettingPopupWindow;
import com.melsatra.insta360one2.player.base.IPlayerPageView;
import com.melsatra.insta360one2.player.dialog.DoingOptimizedDialog;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.player.newPlayer.widget.ScreenSizeView;
import com.melsatra.insta360one2.player.newPlayer.widget.SmartTrackView;
import com.melsatra.insta360one2.player.newPlayer.widget.ViewFinderControllerBar;
import com.melsatra.insta360one2.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils;
import com.melsatra.insta360one2.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360one2.utils.FilterUtils;
import com.melsatra.insta360one2.view.bgm.MusicChooseWindow;
import com.melsatra.insta360one2.view.newplayer.BaseNewPlayerView;
import com.melsatra.insta360one2.view.newplayer.PlayerNewPlayerView;
import com.melsatra.insta360one2.view.player.BasePlayerView;
import com.melsatra.insta360one2.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360one2.view.popupwindow.StyleFilterPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Quaternion;

/**
 * One onClick serves every plain button, including the trim and speed buttons inside layouts that
 * are inflated later and registered with this same listener.
 */
public class PlayerFragment extends FrameworksFragment implements View.OnClickListener, PlayerContract.View {

    private static final Logger sLogger = Logger.getLogger(PlayerFragment.class);
    private static final String KEY_WORK_ID = "work_id";
    /**
     * Album location is read back from the arguments each time a delete runs, and the presenter
     * uses it to decide whether the local copy, the camera copy or both are removed.
     */
    private static final String KEY_ALBUM_LOCATION = "album_location";
    /**
     * Each confirm dialog is shown under its own fragment-manager tag.
     */
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";
    private static final String DIALOG_EDIT_CLOSED = "dialog_edit_closed";
    private static final String DIALOG_ANTI_SHAKE_CANCEL = "dialog_anti_shake_cancel";
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_SHELL_STITCH_CONFIRM_TAG = "dialog_shell_stitch_confirm_tag";
    private static final String DIALOG_DOING_OPTIMIZED_TAG = "dialog_doing_optimized_tag";
    private static final String DIALOG_DIRECTIONAL_ANTI_SHAKE_TAG = "dialog_directional_anti_shake_tag";
    private static final String DIALOG_DASHBOARD_DATA_MISSING_TAG = "dialog_dashboard_data_missing_tag";
    /**
     * The speed edit list takes its values from one of these arrays, chosen by frame rate in
     * showSpeedEditItemView. The 30 fps and 50/60 fps arrays hold the same eight values.
     */
    private static final float[] SPEED_ARRAY_30FPS = {0.25f, 0.5f, 2, 4, 8, 16, 32, 64};
    private static final float[] SPEED_ARRAY_50FPS_60FPS = {0.25f, 0.5f, 2, 4, 8, 16, 32, 64};
    /**
     * High-frame-rate works get two more choices, 128 and 256, for ten entries in total.
     */
    private static final float[] SPEED_ARRAY_100FPS_120FPS = {0.25f, 0.5f, 2, 4, 8, 16, 32, 64, 128, 256};
    /**
     * Host activity, cached in onCreateByFragment. Loading indicators, toasts, dialogs and
     * finish() all go through it.
     */
    private FrameworksActivity mActivity;

    /**
     * It is only assigned in setPresenter. setViewListener dereferences it straight after the
     * PlayerPresenter is constructed in onCreateView, so it has to be set by then.
     */
    private PlayerContract.Presenter mPresenter;
    private FrameLayout mPlayerContainer;
    private ImageView mShareImageView;
    private ImageView mPlayImageView;
    private ImageView mMoreImageView;
    private ImageView mEditImageView;
    private ImageView mBackImageView;
    private LinearLayout mPlayerMenuTop;
    private LinearLayout mPlayerMenuBottom;
    private LinearLayout mPlayerEditTop;
    private LinearLayout mPlayerEditBottom;
    private LinearLayout mPlayerEditItem;
    private TextView mFilterTv;
    private TextView mSpeedTv;
    private TextView mTrimTv;
    private TextView mMusicTv;
    private ImageView mDoneImgView;
    private ImageView mCloseImgView;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    private LinearLayout mTrimPlayerEditItemLayout;
    private ImageView mTrimStartImageView;
    private ImageView mTrimEndImageView;
    private TextView mTrimTimeTv;
    private PlayerSettingPopupWindow mPlayerSettingPopupWindow;
    /**
     * Filter values recorded at the start of editing. isStyleFilterEdited and isBeautyFilterEdited
     * compare against them, and abandonEdit restores them.
     */
    private StyleFilter mStyleFilterBeforeEdit;
    private int mBeautyFilterLevelBeforeEdit;
    private MusicChooseWindow mMusicChooseWindow;
    /**
     * Set in onPause only when the music window was showing. onResume then resumes the window just
     * in that case and clears the flag.
     */
    private boolean mMusicChooseWindowNeedResume = false;
    private ImageView mBackEditMenuImageView;
    private ConstraintLayout mLongPressMenuCl;
    private ImageView mRotateWheelIv;
    private TextView mFreeCaptureTv;
    private TextView mLookHereTv;
    private TextView mFollowThisTv;
    private PlayerProgressBar mProgressBar;
    private RelativeLayout mLookHereRl;
    private SmartTrackView mSmartTrackView;
    private LinearLayout mFreeCaptureLL;
    private ViewFinderControllerBar mViewFinderControllerBar;
    private ImageView mFreeCaptureCloseImageView;
    private ImageView mFreeCaptureFinishImageView;
    private ScreenSizeView mScreenSizeView;
    private ImageView mScreenSizeRedDot;
    private DoingOptimizedDialog mDoingOptimizedDialog;
    /**
     * Screen x/y of a pending long press. showFreeCaptureMenu sets it and showLongPressMenu
     * consumes it and resets it to null; the presenter can also read it through
     * getLongPressEventAxis.
     */
    private double[] mLongPressEventAxis;
    /**
     * Trim and speed sub-modes of editing. updateDashBoardNoGpsDataTips turns the dashboard no-GPS
     * tips off while either is set.
     */
    private boolean mIsEditingTrim;
    private boolean mIsEditingSpeed;
    private LinearLayout mSpeedEditingLayout;
    private ImageView mSpeedEditSureBtn;
    /**
     * True from openEditPanel until saveEdit, exitEdit or abandonEdit clears it. onBackPressed
     * checks it before any other state.
     */
    private boolean mIsEditing;
    private boolean mIsLongPressMenuShowing;
    private InstaToast mSpeedToast;
    /**
     * Guards showSpeedToast and hideSpeedToast, so the toast is not shown twice or hidden when it
     * is not up.
     */
    private boolean mIsSpeedToastShowing;
    private LinearLayout mSpeedEditItemLayout;
    private RecyclerView mSpeedRecyclerView;
    private LinearLayout mMotionBlurLayout;
    private SwitchCompat mMotionBlurSwitch;
    private TextView mFovDebugTv;
    private TextView mDistanceDebugTv;
    private ImageView mSnapshotImageView;
    private Animation mRotateAnim;
    private ImageView mFreeCaptureImageView;
    private PlayerNewPlayerView mPlayerView;
    /**
     * Uptime of the last forced or throttle-expired thumbnail refresh. updateProgressThumbnail
     * measures the 500 ms window from it.
     */
    private long mLastUpdateProgressThumbnailTime = 0;
    private ImageView mPointView;
    /**
     * Last record passed to showPoint. It is kept even when the marker could not be drawn, so
     * showPoint() with no argument can try again; clearPoint resets it.
     */
    private INewPlayerView.Record mCurrentPivotPoint;
    /**
     * Loaded once. showPoint uses its intrinsic width and height to centre the marker on the
     * projected point.
     */
    private Drawable mPointDrawable;
    /**
     * Smart-tracking and free-capture (view finder) mode flags. onBackPressed swallows back while
     * tracking and asks for confirmation while in free capture.
     */
    private boolean isSmartTracking;
    private boolean isViewFindering;

    /**
     * Puts the work id and album location into the fragment arguments, so both are still available
     * when the fragment is recreated. Album location is stored as a Serializable.
     */
    public static PlayerFragment newInstance(int workId, IAlbumDependency.AlbumLocation albumLocation) {
        PlayerFragment playerFragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_WORK_ID, workId);
        args.putSerializable(KEY_ALBUM_LOCATION, albumLocation);
        playerFragment.setArguments(args);
        return playerFragment;
    }

    @Override
    public void onCreateByFragment(@Nullable Bundle savedInstanceState) {
        super.onCreateByFragment(savedInstanceState);
        mActivity = (FrameworksActivity) getActivity();
        mRotateAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_player_rotate_wheel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player_new, container, false);
        initView(root);
        // The instance is not kept in this method; it is reached later through mPresenter once
        // setPresenter has run.
        new PlayerPresenter(this, getContext());
        setViewListener();
        return root;
    }

    @Override
    public void setPresenter(PlayerContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Starts playback of the work whose id is in the arguments, then records the filter baseline
     * and fills the screen-size choices from that work. Every line uses mPresenter, so it must
     * come after onCreateView.
     */
    public void onWindowFocused() {
        mPresenter.playSource(WorkFactory.get(getArguments().getInt(KEY_WORK_ID)));
        // This baseline is read from the work. openEditPanel later overwrites it with the player
        // view's values.
        mStyleFilterBeforeEdit = mPresenter.getWork().getStyleFilter();
        mBeautyFilterLevelBeforeEdit = mPresenter.getWork().getBeautyFilterLevel();
        mScreenSizeView.setData(ViewModeUtils.getViewModeList(mPresenter.getWork()));
    }

    /**
     * Hands activity results on to the presenter. The host has to call it explicitly, since it
     * does not override Fragment.onActivityResult.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult2(requestCode, resultCode, data);
    }

    /**
     * Releases the player's resources when the host finishes. mPlayerView is checked first because
     * this can be called when no view was created.
     */
    public void onActivityFinish() {
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlayerView.onResume();
        if (mMusicChooseWindow != null && mMusicChooseWindowNeedResume) {
            mMusicChooseWindowNeedResume = false;
            mMusicChooseWindow.onResume();
        }
    }

    @Override
    public void onPause() {
        mPlayerView.onPause();
        if (mMusicChooseWindow != null && mMusicChooseWindow.isShowing()) {
            mMusicChooseWindowNeedResume = true;
            mMusicChooseWindow.onPause();
        }
        mPresenter.saveSettingsToFile();
        super.onPause();
    }

    @Override
    public void onDestroyByFrameworks() {
        mPresenter.destroy();
        if (mPlayerView != null) {
            mPlayerView.setPlayerNewPlayerViewListener(null);
            mPlayerView.setBaseNewPlayerViewListener(null);
            // The cast gives null the IPlayerViewListener type, which decides which
            // setPlayerViewListener signature is called.
            mPlayerView.setPlayerViewListener((INewPlayerView.IPlayerViewListener) null);
            mPlayerView.onDestroy();
        }
        super.onDestroyByFrameworks();
    }

    /**
     * Returns true when the press is consumed. Editing asks before leaving, an open long-press
     * menu is dismissed and the playback menu comes back, free capture asks for confirmation, and
     * smart tracking swallows the press with no action. Only when none of these apply does false
     * let the host handle back.
     */
    public boolean onBackPressed() {

        if (mIsEditing) {
            showCloseEditDialogIfNeeded();
            return true;
        }

        if (mIsLongPressMenuShowing) {
            hideLongPressMenu();
            showPlayerMenu();
            return true;
        }

        if (isViewFindering) {
            showCloseFreeCaptureDialog();
            return true;
        }

        if (isSmartTracking) {
            return true;
        }

        return false;
    }

    /**
     * Binds every view from the inflated root and sets its text through FrameworksStringUtils.
     * Debug readouts start hidden and the pivot marker is added last, because it needs the
     * look-here layout bound above.
     */
    private void initView(View root) {
        mPlayerContainer = root.findViewById(R.id.new_player_player_container);
        mPlayerView = root.findViewById(R.id.new_player_player_view);
        mPlayerMenuTop = root.findViewById(R.id.new_player_menu_top);
        mPlayerMenuBottom = root.findViewById(R.id.new_player_menu_bottom);
        mBackImageView = root.findViewById(R.id.new_player_back);
        mEditImageView = root.findViewById(R.id.new_player_edit);
        mShareImageView = root.findViewById(R.id.new_player_share);
        mMoreImageView = root.findViewById(R.id.new_player_more);
        mPlayImageView = root.findViewById(R.id.new_player_play_pause);
        mPlayerEditTop = root.findViewById(R.id.new_player_edit_top);
        mPlayerEditBottom = root.findViewById(R.id.new_player_edit_bottom);
        mPlayerEditItem = root.findViewById(R.id.new_player_edit_item_container);
        mCloseImgView = root.findViewById(R.id.new_player_edit_close);
        mDoneImgView = root.findViewById(R.id.new_player_edit_done);
        mFilterTv = root.findViewById(R.id.new_player_edit_filter);
        mSpeedTv = root.findViewById(R.id.new_player_edit_speed);
        mTrimTv = root.findViewById(R.id.new_player_edit_trim);
        mMusicTv = root.findViewById(R.id.new_player_edit_music);
        mBackEditMenuImageView = root.findViewById(R.id.new_player_edit_back);
        mLongPressMenuCl = root.findViewById(R.id.new_player_long_press_menu);
        mRotateWheelIv = root.findViewById(R.id.new_player_rotate_wheel);
        // Attaches the animation loaded in onCreateByFragment. showLongPressMenu starts it and
        // hideLongPressMenu clears it.
        mRotateWheelIv.setAnimation(mRotateAnim);
        mFreeCaptureTv = root.findViewById(R.id.new_player_viewfinder);
        mLookHereTv = root.findViewById(R.id.new_player_lookhere);
        mFollowThisTv = root.findViewById(R.id.new_player_followthis);
        mProgressBar = root.findViewById(R.id.new_player_progress_bar);
        mSmartTrackView = root.findViewById(R.id.new_player_smart_track_view);
        mFreeCaptureLL = root.findViewById(R.id.new_player_free_capture_top);
        mFreeCaptureCloseImageView = root.findViewById(R.id.new_player_free_capture_close);
        mViewFinderControllerBar = root.findViewById(R.id.new_player_view_finder_controller_bar);
        mFreeCaptureFinishImageView = root.findViewById(R.id.new_player_free_capture_done);
        mScreenSizeView = root.findViewById(R.id.new_player_screen_size);
        mScreenSizeRedDot = root.findViewById(R.id.new_player_screen_size_red_dot);
        mLookHereRl = root.findViewById(R.id.new_player_look_here);
        mMotionBlurLayout = root.findViewById(R.id.player_motion_blur);
        mSnapshotImageView = root.findViewById(R.id.new_player_snapshot);
        mFreeCaptureImageView = root.findViewById(R.id.new_player_free_capture);

        TextView viewfinderTextTv = root.findViewById(R.id.new_player_free_capture_title);
        viewfinderTextTv.setText(FrameworksStringUtils.getInstance().getString(R.string.view_finder_text));
        mFreeCaptureTv.setText(FrameworksStringUtils.getInstance().getString(R.string.view_finder_text));
        mLookHereTv.setText(FrameworksStringUtils.getInstance().getString(R.string.pivot_point_text));
        mFollowThisTv.setText(FrameworksStringUtils.getInstance().getString(R.string.smart_track_text));
        TextView playerEditTv = root.findViewById(R.id.new_player_edit_title);
        playerEditTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit));
        mFilterTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_filter));
        mSpeedTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_speed));
        mTrimTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_trim));
        mMusicTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_music));
        TextView freeCaptureTv = root.findViewById(R.id.new_player_free_capture_text);
        freeCaptureTv.setText(FrameworksStringUtils.getInstance().getString(R.string.free_capture_text));
        mFovDebugTv = root.findViewById(R.id.new_player_fov_debug);
        mDistanceDebugTv = root.findViewById(R.id.new_player_distance_debug);

        // FOV and distance readouts stay hidden, although updateDebugText still writes to them.
        mFovDebugTv.setVisibility(View.GONE);
        mDistanceDebugTv.setVisibility(View.GONE);

        TextView motionBlurTv = root.findViewById(R.id.player_motion_blur_tv);
        motionBlurTv.setText(FrameworksStringUtils.getInstance().getString(R.string.motionblur));
        mMotionBlurSwitch = root.findViewById(R.id.player_motion_blur_switch);

        initPointView();
    }

    /**
     * Builds the pivot-point marker as a hidden child of the look-here layout. If there is no
     * activity the method returns early and mPointView stays null.
     */
    private void initPointView() {
        if (getActivity() == null) {
            return;
        }
        mPointView = new ImageView(getActivity());

        // The drawable is kept in a field and reused, because showPoint reads its intrinsic size
        // to centre the marker.
        if (mPointDrawable == null)
            mPointDrawable = getActivity().getResources().getDrawable(R.drawable.ic_player_new_point);
        mPointView.setImageDrawable(mPointDrawable);

        mPointView.setVisibility(View.GONE);
        mLookHereRl.addView(mPointView);
    }

    /**
     * Points every plain button at onClick and connects the custom widgets: screen size, the
     * smart-track close button, the progress bar, player gestures and the view-finder bar.
     * Progress-bar and base player listeners are taken directly from the presenter.
     */
    private void setViewListener() {
        mBackImageView.setOnClickListener(this);
        mEditImageView.setOnClickListener(this);
        mShareImageView.setOnClickListener(this);
        mMoreImageView.setOnClickListener(this);
        mPlayImageView.setOnClickListener(this);
        mCloseImgView.setOnClickListener(this);
        mDoneImgView.setOnClickListener(this);
        mFilterTv.setOnClickListener(this);
        mSpeedTv.setOnClickListener(this);
        mTrimTv.setOnClickListener(this);
        mMusicTv.setOnClickListener(this);
        mBackEditMenuImageView.setOnClickListener(this);
        mLongPressMenuCl.setOnClickListener(this);
        mFreeCaptureTv.setOnClickListener(this);
        mFollowThisTv.setOnClickListener(this);
        mLookHereTv.setOnClickListener(this);
        mFreeCaptureCloseImageView.setOnClickListener(this);
        mFreeCaptureFinishImageView.setOnClickListener(this);
        mSnapshotImageView.setOnClickListener(this);
        mFreeCaptureImageView.setOnClickListener(this);
        mScreenSizeView.setOnScreenSizeChangedByClickListener(new ScreenSizeView.IOnScreenSizeChangedByClickListener() {
            @Override
            public void onScreenSizeChangedByClick() {
                // Reads the mode just picked in the widget and passes it to the presenter, which
                // applies it through setViewMode.
                mPresenter.setViewMode(mScreenSizeView.getViewMode());
                NewPlayerUmengAnalytics.PlaybackVideo_ClickCrop();
            }
        });
        // The tracking overlay's button stops tracking through the presenter and records an
        // analytics event tagged closeStop.
        mSmartTrackView.setOnButtonClickListener(() -> {
            doStopFollowThis();
            NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("closeStop");
        });
        mProgressBar.setListener(mPresenter.getPlayerProgressBarListener());
        mProgressBar.setFreeCaptureListener(mPresenter.getFreeCaptureListener());

        // The presenter owns the base player callbacks. Only the gesture, tracking, long-press and
        // export callbacks below are handled here.
        mPlayerView.setPlayerViewListener(mPresenter.getBasePlayerViewListener());
        mPlayerView.setBaseNewPlayerViewListener(mPresenter.getBaseNewPlayerViewListener());
        mPlayerView.setPlayerNewPlayerViewListener(new PlayerNewPlayerView.IPlayerNewPlayerViewListener() {

            @Override
            public void onRenderCreated() {
            }

            @Override
            public void onGestureChanged() {
                // Sends the current distance and field of view, so the presenter sees the camera
                // state after every gesture step.
                mPresenter.onGestureChanged(mPlayerView.getDistance(), mPlayerView.getFov());
            }

            @Override
            public void onGestureActionUp() {
                mPresenter.onGestureUp();
            }

            @Override
            public void onGestureZoomEnd() {
                mPresenter.onGestureZoomed();
            }

            @Override
            public void onScroll() {
                mPresenter.onGestureScrolled();
            }

            @Override
            public void onGestureFlingEnd() {
                // A finished fling forces the refresh, skipping the 500 ms throttle in
                // updateProgressThumbnail.
                updateProgressThumbnail(true, true);
            }

            @Override
            public void onTrackResult(Rect rect) {
            }

            @Override
            public void onTrackFailed() {
                sLogger.e("onTrackFailed");
                mPresenter.stopSmartTrack();
                NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("loseTarget");
            }

            @Override
            public void onLongPress(MotionEvent event) {
                // The press position becomes the point the long-press menu later centres the view
                // on.
                showFreeCaptureMenu(event.getX(), event.getY());
            }

            @Override
            public void onExportResult(int errorCode, String outputPath) {
                // Every export result is handed to the presenter as a snapshot result, together
                // with its error code and output path.
                mPresenter.onSnapshotResult(errorCode, outputPath);
            }
        });

        mViewFinderControllerBar.setCallback(new ViewFinderControllerBar.Callback() {
            @Override
            public void onPressStatusChange(boolean pressDown) {
                // Pressing the bar starts the view finder in the presenter. Releasing it stops the
                // view finder and forces a thumbnail refresh.
                if (pressDown) {
                    mPresenter.startViewFinder();
                } else {
                    mPresenter.stopViewFinder();
                    updateProgressThumbnail(true, false);
                }
            }

            @Override
            public void onValueChange(float value) {
                mPresenter.onViewFinderControlBarValueChanged(value);
            }
        });

        // A CompoundButton listener fires only when the checked state actually changes. The
        // setChecked(isMotionBlur()) calls in the speed views therefore reach setMotionBlur only
        // when the switch was out of step.
        mMotionBlurSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            mPresenter.setMotionBlur(b);
        });

    }

    /**
     * Entry point to the long-press menu, called on a long press or by the free-capture button. It
     * refuses panoramic video without anti-shake, shows a hint where a free capture already
     * exists, and does nothing while editing, in the view finder or tracking.
     */
    private void showFreeCaptureMenu(float x, float y) {
        // Returns only for a panoramic video with anti-shake off. Photos and non-panoramic works
        // go on. For example, a panoramic video with anti-shake on passes this check.
        if (!mPresenter.getWork().isUnPanorama() &&
                mPresenter.getWork().isVideo() &&
                !mPlayerView.isAntiShakeEnabled()) {
            return;
        }
        if (mPresenter.isCurrentPositionFreeCaptured()) {
            showToast(new InstaToast()
                    .setInfoText(R.string.delete_freecapture_hint));
            return;
        }
        if (mIsEditing || isViewFindering || isSmartTracking) {
            return;
        }
        // Kept as doubles because switchToCenter takes the pair in that form.
        mLongPressEventAxis = new double[]{x, y};
        // While playing, the menu is not shown here. Pausing leaves mLongPressEventAxis set, so a
        // later showLongPressMenu call through the contract can still use it.
        if (mPlayerView.isPlaying()) {
            pause(true);
        } else {
            showLongPressMenu();
            hidePlayerMenu();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_player_back:
                // The exit type is recorded for analytics before the activity finishes.
                NewPlayerServerAnalyticsUtils.setsNewPlayerEditDataExitType("exit");
                getActivity().finish();
                break;
            case R.id.new_player_edit:
                openEditPanel();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickEdit();
                break;
            case R.id.new_player_edit_back:
                // Both sub-editors are left whichever one is open. Each hide method logs its
                // analytics event only if its layout was actually attached.
                leaveSpeedEdit();
                leaveTrimEdit();
                break;
            case R.id.new_player_edit_close:
                showCloseEditDialogIfNeeded();
                break;
            case R.id.new_player_edit_done:
                // Done commits the edits before the panel is taken down, so saveEdit still sees
                // the edited player state.
                saveEdit();
                closeEditPanel();
                NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(true);
                break;
            case R.id.new_player_edit_filter:
                // The filter button toggles the popups. Whether the style popup is showing decides
                // between hiding and showing both of them.
                if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                    hideFilterPopupWindow();
                } else {
                    showFilterPopupWindow();
                    NewPlayerUmengAnalytics.PlaybackVideo_ClickFilter();
                }
                break;
            case R.id.new_player_edit_speed:
                enterSpeedEdit();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickSpeed();
                break;
            case R.id.new_player_edit_trim:
                enterTrimEdit();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickTrim();
                break;
            case R.id.new_player_edit_music:
                showMusicChooseWindow();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickMusic();
                break;
            case R.id.new_player_more:
                showMoreSettingPanel();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickMore();
                break;
            case R.id.new_player_share:
                showSharePanel();
                break;
            case R.id.new_player_play_pause:
                onPlayPauseClicked();
                break;
            case R.id.new_player_trim_start:
                mPresenter.onTrimStartClicked();
                break;
            case R.id.new_player_trim_end:
                mPresenter.onTrimEndClicked();
                break;
            case R.id.new_player_long_press_menu:
                hideLongPressMenu();
                showPlayerMenu();
                break;
            case R.id.new_player_viewfinder:
                openFreeCapture();
                break;
            case R.id.new_player_followthis:
                doFollowThis();
                break;
            case R.id.new_player_lookhere:
                doLookHere();
                break;
            case R.id.new_player_free_capture_close:
                showCloseFreeCaptureDialog();
                break;
            case R.id.new_player_free_capture_done:
                finishFreeCapture();
                break;
            case R.id.new_player_speed_cancel:
                // Cancel passes false and save passes true to stopSpeedSection. Both then remove
                // the editing layout and go back to the speed list.
                mPresenter.stopSpeedSection(false);
                hideSpeedEditingView();
                showSpeedEditItemView();
                break;
            case R.id.new_player_speed_save:
                mPresenter.stopSpeedSection(true);
                hideSpeedEditingView();
                showSpeedEditItemView();
                break;
            case R.id.new_player_snapshot:
                mPresenter.snapshot();
                break;
            case R.id.new_player_free_capture:
                // Uses the centre of the panorama view as if it were the long-press point.
                showFreeCaptureMenu(mPlayerView.getPanoramaViewWidth() / 2,
                        mPlayerView.getPanoramaViewHeight() / 2);
                break;
        }
    }

    private void showSharePanel() {
        mPresenter.onShare();
    }

    /**
     * The contract methods below pass finishing, loading and toasts on to the host activity.
     */
    @Override
    public void finish() {
        mActivity.finish();
    }

    @Override
    public void showLoading() {
        mActivity.showLoading();
    }

    @Override
    public void showLoading(boolean cancelable, DialogInterface.OnCancelListener listener) {
        mActivity.showLoading(cancelable, listener);
    }

    @Override
    public void hideLoading() {
        mActivity.hideLoading();
    }

    @Override
    public void updateLoadingText(String loadingText) {
        mActivity.updateLoadingText(loadingText);
    }

    @Override
    public void showToast(InstaToast toast) {
        mActivity.showToast(toast);
    }

    @Override
    public boolean isEditingTrim() {
        return mIsEditingTrim;
    }

    @Override
    public boolean isEditingSpeed() {
        return mIsEditingSpeed;
    }

    /**
     * mSpeedEditSureBtn exists only after showSpeedEditingView has inflated the editing layout, so
     * this needs speed editing to have started.
     */
    @Override
    public void setSpeedEditSureEnabled(boolean enabled) {
        mSpeedEditSureBtn.setEnabled(enabled);
    }

    @Override
    public void setTrimEnabled(boolean enabled) {
        mTrimTv.setEnabled(enabled);
    }

    /**
     * The trim handles exist only after showTrimPlayerEditItemView has inflated them, so these
     * setters need the trim editor to have been opened once.
     */
    @Override
    public void setTrimStartSelected() {
        mTrimStartImageView.setSelected(true);
        mTrimEndImageView.setSelected(false);
    }

    @Override
    public void setTrimEndSelected() {
        mTrimStartImageView.setSelected(false);
        mTrimEndImageView.setSelected(true);
    }

    @Override
    public void setTrimDurationText(String text) {
        mTrimTimeTv.setText(text);
    }

    /**
     * Offers to delete a damaged work, and either button finishes the activity. On delete, the
     * album location and the checkbox state go through the presenter to decide whether the local
     * copy, the camera copy or both are removed.
     */
    @Override
    public void showFileDamageDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(R.string.file_damage)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.deleteWork(
                                mPresenter.isDeleteLocalWork(
                                        (IAlbumDependency.AlbumLocation) getArguments().getSerializable(KEY_ALBUM_LOCATION),
                                        confirmDialog.isCheckBoxChecked()
                                ),
                                mPresenter.isDeleteCameraWork(
                                        (IAlbumDependency.AlbumLocation) getArguments().getSerializable(KEY_ALBUM_LOCATION),
                                        confirmDialog.isCheckBoxChecked()
                                )
                        );
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        finish();
                    }
                })
                .show(mActivity.getSupportFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
    }

    /**
     * SRC returns the position on the source timeline, and every other type falls through to media
     * time. Without a player view the result is 0.
     */
    @Override
    public long getVideoCurrentPosition(IPlayerPageView.TimeStampType timeStampType) {
        if (mPlayerView != null) {
            switch (timeStampType) {
                case SRC:
                    return mPlayerView.getVideoSrcCurrentPosition();
                default:
                    return mPlayerView.getVideoMediaCurrentPosition();
            }
        }
        return 0;
    }

    /**
     * Same split as getVideoCurrentPosition: SRC gives the source duration, any other type the
     * media duration, and 0 without a view.
     */
    @Override
    public long getVideoTotalDuration(IPlayerPageView.TimeStampType timeStampType) {
        if (mPlayerView != null) {
            switch (timeStampType) {
                case SRC:
                    return mPlayerView.getVideoSrcTotalDuration();
                default:
                    return mPlayerView.getVideoMediaTotalDuration();
            }
        }
        return 0;
    }

    /**
     * Without a player view both timeline conversions return 0 rather than passing the value
     * through.
     */
    @Override
    public long convertSrcTimeToMediaTime(long srcTime) {
        if (mPlayerView != null) {
            return mPlayerView.convertSrcTimeToMediaTime(srcTime);
        }
        return 0;
    }

    @Override
    public long convertMediaTimeToSrcTime(long mediaTime) {
        if (mPlayerView != null) {
            return mPlayerView.convertMediaTimeToSrcTime(mediaTime);
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mPlayerView != null) {
            return mPlayerView.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPlayCompleteState() {
        if (mPlayerView != null) {
            return mPlayerView.isPlayCompleteState();
        }
        return false;
    }

    @Override
    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
    }

    @Override
    public void pause(boolean user) {
        if (mPlayerView != null) {
            mPlayerView.pause(user);
        }
    }

    /**
     * The time is cast to int before seeking, so only values within int range keep their meaning.
     * SRC seeks on the source timeline and any other type on the media timeline.
     */
    @Override
    public void seekTo(IPlayerPageView.TimeStampType timeStampType, long time) {
        if (mPlayerView != null) {
            switch (timeStampType) {
                case SRC:
                    mPlayerView.seekToSrc((int) time);
                    break;
                default:
                    mPlayerView.seekToMedia((int) time);
                    break;
            }
        }
    }

    @Override
    public boolean isLoadingExtraData() {
        if (mPlayerView != null) {
            return mPlayerView.isLoadingExtraData();
        }
        return false;
    }

    @Override
    public boolean isLoadingSource() {
        if (mPlayerView != null) {
            return mPlayerView.isLoadingSource();
        }
        return false;
    }

    /**
     * Playback parameters come from the presenter on each call, so the work plays with its current
     * settings.
     */
    @Override
    public void playWork(IWork work) {
        if (mPlayerView != null) {
            mPlayerView.playWork(work, mPresenter.getPlayerParams());
        }
    }

    @Override
    public void replayWork() {
        if (mPlayerView != null) {
            mPlayerView.replayWork();
        }
    }

    @Override
    public void updatePlayPauseBtn() {
        // Shows the pause icon while playing and the play icon otherwise, reading the state
        // directly from the player view.
        mPlayImageView.setImageResource(mPlayerView.isPlaying() ? R.drawable.ic_player_new_pause : R.drawable.ic_player_new_play);
    }

    @Override
    public IWork getPlayerWork() {
        if (mPlayerView != null) {
            return mPlayerView.getWork();
        }
        return null;
    }

    @Override
    public void editRecordList(List<INewPlayerView.Record> recordList) {
        if (mPlayerView != null) {
            mPlayerView.editRecordList(recordList);
        }
    }

    /**
     * Passes each overlay toggle to the player view separately. height maps to elevation, degree
     * to grade and location to track.
     */
    @Override
    public void editDashBoard(boolean speed, boolean height, boolean direction, boolean distance, boolean degree, boolean location, INewPlayerView.UnitSystem unitSystem) {
        if (mPlayerView != null) {
            mPlayerView.editDashBoardSpeed(speed);
            mPlayerView.editDashBoardElevation(height);
            mPlayerView.editDashBoardDirection(direction);
            mPlayerView.editDashBoardDistance(distance);
            mPlayerView.editDashBoardGrade(degree);
            mPlayerView.editDashBoardTrack(location);
            mPlayerView.editDashBoardUnitSystem(unitSystem);
        }
    }

    /**
     * Creates one progress dialog on first use, shared with showCancelingOptimizedDialog; its
     * cancel button calls presenter.cancelOptimized. Every close operation uses one title, HDR and
     * seamless openings have their own titles, and the stitch-related openings share one. Any
     * other type keeps whatever title was set before.
     */
    @Override
    public void showDoingOptimizedDialog(PlayerSettingHelper.OperationType operationType) {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }
        switch (operationType) {
            case CLOSE_HDR:
            case CLOSE_SEAMLESS:
            case CLOSE_VIDEO_OFFSET_OPTIMIZE:
            case CLOSE_WATERPROOF_STITCH:
            case CLOSE_DIVING_WATER_STITCH:
            case CLOSE_DIVING_AIR_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.closing));
                break;
            case OPEN_HDR:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_hdr_title));
                break;
            case OPEN_SEAMLESS:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_seamless_title));
                break;
            case OPEN_VIDEO_OFFSET_OPTIMIZE:
            case OPEN_WATERPROOF_STITCH:
            case OPEN_DIVING_WATER_STITCH:
            case OPEN_DIVING_AIR_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            default:
                break;
        }
        // Switched back each time, because the same instance may last have been showing the
        // Canceling type.
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.DoingOptimized);
        // isAdded stops the same fragment from being shown again while it is already attached. A
        // second call only updates the title and type.
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(mActivity.getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    /**
     * Reuses or creates the shared dialog and switches it to the Canceling type. It is shown only
     * if it is not already attached.
     */
    @Override
    public void showCancelingOptimizedDialog() {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.Canceling);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(mActivity.getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void hideOptimizedDialog() {
        if (mDoingOptimizedDialog != null) {
            // dismissAllowingStateLoss lets this run even after the activity has saved its state.
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Warns that GPS data for the dashboard is missing. The only button opens the dashboard, and
     * the link opens a help page in the in-app web view.
     */
    @Override
    public void showDashBoardGpsDataMissingDialog() {
        final ConfirmDialog dashboardGpsDataMissingDialog = new ConfirmDialog();
        dashboardGpsDataMissingDialog.setTitle(R.string.dashboard_gps_data_missing_title)
                .setDescription(R.string.dashboard_gps_data_missing_description)
                .setLink(R.string.dashboard_gps_data_missing_link)
                .setCheckBoxVisible(true)
                .setCheckBoxText(R.string.not_prompt)
                .setCheckBoxChecked(false)
                .setSecondaryBtnVisible(false)
                .setCancelBtnVisible(false)
                .setConfirmDialogLinkClickListener(new ConfirmDialog.ConfirmDialogLinkClickListener() {
                    @Override
                    public void onLinkClicked() {
                        WebviewActivity.launch(getActivity(), "https://help.example/support/supportcourse?post_id=11255");
                    }
                })
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // The opt-out flag is stored only when the box is ticked, and this happens
                        // before the dashboard is launched.
                        if (dashboardGpsDataMissingDialog.isCheckBoxChecked()) {
                            SharedPreferenceUtils.setBoolean("dashboard_gps_data_missing_tips_show", false);
                        }
                        mPresenter.launchDashBoardActivity();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(mActivity.getSupportFragmentManager(), DIALOG_DASHBOARD_DATA_MISSING_TAG);
    }

    @Override
    public void editSpeedSectionList(List<INewPlayerView.SpeedSection> speedSectionList) {
        if (mPlayerView != null) {
            mPlayerView.editSpeedSectionList(speedSectionList);
        }
    }

    @Override
    public void editTrimStart(long trimStart) {
        if (mPlayerView != null) {
            mPlayerView.editTrimStart(trimStart);
        }
    }

    @Override
    public void editTrimEnd(long trimEnd) {
        if (mPlayerView != null) {
            mPlayerView.editTrimEnd(trimEnd);
        }
    }

    @Override
    public void editBgm(String bgmPath, long bgmOffset, long bgmDuration, double bgmWeight) {
        if (mPlayerView != null) {
            mPlayerView.editBgm(bgmPath, bgmOffset, bgmDuration, bgmWeight);
        }
    }

    /**
     * Asks the view to apply the pending edits. Settings are saved through the presenter in the
     * callback, just before the player restarts.
     */
    @Override
    public void applyEdit() {
        if (mPlayerView != null) {
            mPlayerView.applyEdit(new BaseNewPlayerView.IApplyEditCallback() {
                @Override
                public void onBeforeRestartPlayer() {
                    mPresenter.saveSettingsToFile();
                }
            });
        }
    }

    /**
     * Returns the view to the shared original style filter instance; isStyleFilterEdited compares
     * against the same kind of instance reference.
     */
    @Override
    public void resetStyleFilter() {
        if (mPlayerView != null) {
            mPlayerView.setStyleFilter(StyleFilterOriginal.getInstance());
        }
    }

    @Override
    public void resetBeautyFilter() {
        if (mPlayerView != null) {
            mPlayerView.setBeautyFilterLevel(0);
        }
    }

    private void onPlayPauseClicked() {
        mPresenter.onPlayPauseClicked();
    }

    private void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Pauses playback and creates the settings popup and its listener on first use. On every open
     * it then refreshes all toggles and visibilities from the current player and work state, and
     * shows the popup at the top of the player view.
     */
    private void showMoreSettingPanel() {
        pause(true);
        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
            mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
                @Override
                public void onAntiShakeClicked() {
                    // The popup toggle already holds the new value here. Off means the user has
                    // just turned anti-shake off, so a confirmation comes first.
                    if (!mPlayerSettingPopupWindow.isAntiShakeOn()) {
                        new ConfirmDialog()
                                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.close_stabilization_confirm_title))
                                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        // Builds a shaker with mode NONE in the background. When
                                        // it finishes, the directional row is hidden, angle
                                        // playback is turned off, the view angle is reset, and
                                        // free capture and thumbnails are hidden.
                                        createVideoAntiShaker(IWork.AntiShakeMode.NONE, new ICreateVideoAntiShakerResultListener() {
                                            @Override
                                            public void onFinish(BasePlayerView.VideoAntiShaker videoAntiShaker) {
                                                mPlayerSettingPopupWindow.setDirectionalAntiShakeVisibility(false);
                                                mPlayerView.setVideoAntiShaker(videoAntiShaker);
                                                setPlayWithAngle(false);
                                                resetViewAngle();
                                                hideFreeCapture();
                                                hideThumbnail();
                                                NewPlayerUmengAnalytics.PlaybackVideo_ClickStabilization(false);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onBtnSecondaryClicked() {
                                        // Cancel turns the popup toggle back on, because nothing
                                        // was changed.
                                        mPlayerSettingPopupWindow.setAntiShakeOn(true);
                                    }
                                })
                                .show(mActivity.getSupportFragmentManager(), DIALOG_ANTI_SHAKE_CANCEL);
                    } else {
                        // Turning anti-shake on uses directional or normal mode, depending on the
                        // popup's directional toggle.
                        IWork.AntiShakeMode antiShakeMode;
                        if (mPlayerSettingPopupWindow.isDirectionalAntiShakeOn()) {
                            antiShakeMode = IWork.AntiShakeMode.DIRECTIONAL;
                        } else {
                            antiShakeMode = IWork.AntiShakeMode.NORMAL;
                        }
                        createVideoAntiShaker(antiShakeMode, new ICreateVideoAntiShakerResultListener() {
                            @Override
                            public void onFinish(BasePlayerView.VideoAntiShaker videoAntiShaker) {
                                mPlayerSettingPopupWindow.setDirectionalAntiShakeVisibility(true);
                                mPlayerView.setVideoAntiShaker(videoAntiShaker);
                                // Reverses the off path: angle playback on, view angle reset, free
                                // capture and thumbnails shown again after a forced thumbnail
                                // update.
                                mPlayerView.setPlayWithAngle(true);
                                mPlayerView.resetViewAngle();
                                mProgressBar.showFreeCaptrue();
                                mProgressBar.updateProgressThumbnail(true);
                                mProgressBar.showThumbnail();
                                NewPlayerUmengAnalytics.PlaybackVideo_ClickStabilization(true);
                            }
                        });
                    }
                }

                @Override
                public void onDirectionalAntiShakeClicked() {
                    IWork.AntiShakeMode antiShakeMode;
                    if (mPlayerSettingPopupWindow.isDirectionalAntiShakeOn()) {
                        antiShakeMode = IWork.AntiShakeMode.DIRECTIONAL;
                    } else {
                        antiShakeMode = IWork.AntiShakeMode.NORMAL;
                    }
                    createVideoAntiShaker(antiShakeMode, new ICreateVideoAntiShakerResultListener() {
                        @Override
                        public void onFinish(BasePlayerView.VideoAntiShaker videoAntiShaker) {
                            // With no records the new mode applies at once. Otherwise the user
                            // must first agree to clear all free captures.
                            if (mPresenter.getRecordList().size() == 0) {
                                mPlayerView.setVideoAntiShaker(videoAntiShaker);
                            } else {
                                showClearFreeCaptureDialog(videoAntiShaker);
                            }

                        }
                    });
                }

                @Override
                public void onRemovePurpleChanged(boolean enabled) {
                    dismissPlayerSettingPopupWindow();
                    mPlayerView.setRemovePurpleEnabled(enabled);
                }

                @Override
                public void onLutChanged(boolean on) {
                    mPlayerView.setLutFilter(on ? LutFilterLut.getInstance() : LutFilterOriginal.getInstance());
                }

                @Override
                public void onLogoChanged(boolean enabled) {
                    mPlayerView.setLogoEnabled(enabled);
                    NewPlayerUmengAnalytics.PlaybackVideo_ClickLogo(enabled);
                }

                @Override
                public void onVRModeClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onVRModeClicked();
                }

                @Override
                public void onDownloadCameraWorkClicked() {
                    mPresenter.onDownloadCameraWorkClicked();
                    NewPlayerUmengAnalytics.PlaybackVideo_DownloadFromCamera();
                }

                @Override
                public void onDeleteClicked() {
                    dismissPlayerSettingPopupWindow();

                    // The title is formatted with a count of "1", since only the current work is
                    // deleted.
                    showDeleteConfirmDialog(FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1"),
                            DIALOG_DELETE_TAG, true);
                }

                @Override
                public void onOffsetOptimizeChanged(boolean on) {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onOffsetOptimizeChanged(on);
                    NewPlayerUmengAnalytics.PlaybackVideo_ClickOptimizeStiching(on);
                }

                @Override
                public void onShellStitchClicked(boolean on) {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onShellStitchChanged(on);
                }

                @Override
                public void onDashBoardClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onDashBoardClicked();
                }

                @Override
                public void onTutorialClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onTutorialClicked();
                }

                @Override
                public void onClearAllFreeCaptureClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onResetVideoClicked();
                }

                @Override
                public void onDrifterOptimizeClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onDrifterOptimizeClicked(mPlayerSettingPopupWindow.isDrifferOptimizeOn());
                }

            });
        }
        // The values are refreshed on every open, not only at creation, because player and work
        // state can change between opens.
        mPlayerSettingPopupWindow.setAntiShakeOn(mPlayerView.isAntiShakeEnabled());
        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(mPlayerView.getAntiShakeMode() == IWork.AntiShakeMode.DIRECTIONAL);
        mPlayerSettingPopupWindow.setAutoFixOn(mPlayerView.isGyroAutoEnabled());
        mPlayerSettingPopupWindow.setRemovePurpleOn(mPlayerView.isRemovePurpleEnabled());
        mPlayerSettingPopupWindow.setOffsetOptimizeOn(mPresenter.isOffsetOptimizeOn());
        mPlayerSettingPopupWindow.setShellStitchOn(mPresenter.isShellStitchOpen());
        // The anti-shake row appears only for panoramic videos.
        mPlayerSettingPopupWindow.setAntiShakeVisibility(
                !mPresenter.getWork().isUnPanorama() && mPresenter.getWork().isVideo());
        mPlayerSettingPopupWindow.setDirectionalAntiShakeVisibility(mPlayerView.isAntiShakeEnabled());
        // The LUT toggle is on whenever the work's LUT filter is not the shared original instance.
        // This is a reference comparison.
        mPlayerSettingPopupWindow.setLutOn(mPresenter.getWork().getLutFilter() != LutFilterOriginal.getInstance());
        mPlayerSettingPopupWindow.setLogoOn(mPlayerView.isLogoEnabled());
        mPlayerSettingPopupWindow.setVRModeVisibility(true);
        mPlayerSettingPopupWindow.setClearAllFreeCaptureVisibility(true);
        mPlayerSettingPopupWindow.setFileInfoVisibility(mPresenter.getWork().isUnPanorama());
        mPlayerSettingPopupWindow.setLutVisibility(mPresenter.getWork().isLog());
        mPlayerSettingPopupWindow.setLogoVisibility(
                !mPresenter.getWork().isUnPanorama() && !FrameworksSystemUtils.isJpegOrPng(mPresenter.getWork().getName()));
        mPlayerSettingPopupWindow.setHDRVisibility(
                mPresenter.getWork().isPhoto() && mPresenter.getWork().isHDRPhoto());
        // The offset-optimize and shell-stitch rows appear only when the parse URL ends in insv,
        // ignoring case; for example "clip.INSV" qualifies.
        mPlayerSettingPopupWindow.setOffsetOptimizeVisibility(
                StringUtils.endsWithIgnoreCase(mPresenter.getWork().getUrlForParse(), "insv"));
        mPlayerSettingPopupWindow.setShellStitchVisibility(
                StringUtils.endsWithIgnoreCase(mPresenter.getWork().getUrlForParse(), "insv"));
        mPlayerSettingPopupWindow.setTutorialVisibility(true);
        // The drifter row shows only for 100 fps works that are not bullet time. A 30 fps work or
        // a 100 fps bullet-time work hides it.
        mPlayerSettingPopupWindow.setDrifferOptimizeItemVisible(!mPresenter.getWork().is100Fps() || mPresenter.getWork().isBulletTime() ? false : true);
        mPlayerSettingPopupWindow.setDrifferOptimizeOn(mPresenter.isDrifterOptimize());
        mPlayerSettingPopupWindow.setDashBoardItemVisibility(mPresenter.supportDashboard());
        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        // Shown only when not already visible; the values above are refreshed either way.
        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.showAtLocation(mPlayerView, Gravity.TOP, 0, 0);
        }
    }

    @Override
    public void dismissPlayerSettingPopupWindow() {
        // Uses mPlayerSettingPopupWindow without a null check, so the popup must already exist.
        // The popup's own callbacks satisfy this.
        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    /**
     * Builds the delete confirmation. The checkbox label and visibility come from the presenter
     * for this album location. On confirm, the same location and the checkbox decide whether local
     * and camera copies are deleted, and each button records an analytics event.
     */
    private void showDeleteConfirmDialog(String confirmDialogTitle, String confirmDialogTag, boolean showSecondaryBtn) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setSecondaryBtnVisible(showSecondaryBtn);
        dialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(confirmDialogTitle)
                .setCheckBoxText(mPresenter.getDeleteCheckboxTitleResourceId((IAlbumDependency.AlbumLocation) getArguments().getSerializable(KEY_ALBUM_LOCATION)))
                .setCheckBoxVisible(mPresenter.isShowDeleteCheckBox((IAlbumDependency.AlbumLocation) getArguments().getSerializable(KEY_ALBUM_LOCATION)))
                .setCheckBoxChecked(false)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.onDeleteClicked(
                                mPresenter.isDeleteLocalWork(
                                        (IAlbumDependency.AlbumLocation) getArguments().getSerializable(KEY_ALBUM_LOCATION),
                                        dialog.isCheckBoxChecked()
                                ),
                                mPresenter.isDeleteCameraWork(
                                        (IAlbumDependency.AlbumLocation) getArguments().getSerializable(KEY_ALBUM_LOCATION),
                                        dialog.isCheckBoxChecked()
                                )
                        );
                        NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("confirm");
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("cancel");
                    }
                })
                .show(mActivity.getSupportFragmentManager(), confirmDialogTag);
    }

    /**
     * Maps work state onto the popup's download row. A local copy wins as DOWNLOADED; otherwise an
     * ongoing download shows DOWNLOADING with its progress, and anything else is UNDOWNLOADED.
     * Does nothing before the popup exists.
     */
    @Override
    public void updatePlayerSettingPopupWindowCameraWorkDownloadStatus() {
        if (mPlayerSettingPopupWindow == null) {
            return;
        }
        if (mPresenter.getWork().containLocalWork()) {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADED);
        } else {
            if (mPresenter.getWork().isDownloadingCameraWork()) {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADING);
                mPlayerSettingPopupWindow.setDownloadFromCameraProgress(mPresenter.getWork().getDownloadCameraWorkProgress());
            } else {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.UNDOWNLOADED);
            }
        }
    }

    @Override
    public void showShellStitchConfirmDialog(DialogFragment shellStitchConfirmDialog) {
        shellStitchConfirmDialog.show(mActivity.getSupportFragmentManager(), DIALOG_SHELL_STITCH_CONFIRM_TAG);
    }

    @Override
    public void destroyPlayerResources(boolean destroyWork) {
        if (mPlayerView != null) {
            mPlayerView.destroyResources(destroyWork);
        }
    }

    /**
     * With no player view this reports NONE, which the settings code treats as anti-shake off.
     */
    @Override
    public IWork.AntiShakeMode getAntiShakeMode() {
        if (mPlayerView != null) {
            return mPlayerView.getAntiShakeMode();
        }
        return IWork.AntiShakeMode.NONE;
    }

    @Override
    public boolean isPlayerGyroAutoEnabled() {
        if (mPlayerView != null) {
            return mPlayerView.isGyroAutoEnabled();
        }
        return false;
    }

    @Override
    public boolean isPlayerRemovePurpleEnabled() {
        if (mPlayerView != null) {
            return mPlayerView.isRemovePurpleEnabled();
        }
        return false;
    }

    @Override
    public LutFilter getLutFilter() {
        if (mPlayerView != null) {
            return mPlayerView.getLutFilter();
        }
        return null;
    }

    @Override
    public StyleFilter getStyleFilter() {
        if (mPlayerView != null) {
            return mPlayerView.getStyleFilter();
        }
        return null;
    }

    @Override
    public int getBeautyFilterLevel() {
        if (mPlayerView != null) {
            return mPlayerView.getBeautyFilterLevel();
        }
        return 0;
    }

    @Override
    public boolean isLogoEnabled() {
        if (mPlayerView != null) {
            return mPlayerView.isLogoEnabled();
        }
        return false;
    }

    @Override
    public void setPlayWithAngle(boolean playWithAngle) {
        mPlayerView.setPlayWithAngle(playWithAngle);
    }

    /**
     * Sets up the bar with the play URLs, whether a local copy exists, the timestamp, and the
     * negation of inputGyroBySegment. A negative timestamp also refreshes the cover view, and
     * while speed editing the speed info is refreshed too.
     */
    @Override
    public void initPlayerProgressBar(long precisionTimeStamp) {
        mProgressBar.init(mPresenter.getWork().getUrlsForPlay(), mPresenter.getWork().containLocalWork(), precisionTimeStamp, !mPresenter.getWork().inputGyroBySegment());
        if (precisionTimeStamp < 0) {
            updateProgressCoverView();
        }
        if (mIsEditingSpeed) {
            updateSpeedInfo();
        }
    }

    @Override
    public void destroyPlayerProgressBar() {
        mProgressBar.destroy();
    }

    /**
     * If forced, or if more than 500 ms have passed since the last such refresh, true is sent to
     * the bar and the window restarts. Otherwise smallThumbnail is passed through. For example, an
     * unforced call 200 ms after the last refresh passes smallThumbnail, and one at 600 ms passes
     * true.
     */
    @Override
    public void updateProgressThumbnail(boolean forceUpdate, boolean smallThumbnail) {
        // Full refresh at most every 500 ms unless forced
        if (forceUpdate || SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            mProgressBar.updateProgressThumbnail(true);
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis();
        } else {
            mProgressBar.updateProgressThumbnail(smallThumbnail);
        }
    }

    @Override
    public void hideFreeCapture() {
        mProgressBar.hideFreeCapture();
    }

    @Override
    public void hideThumbnail() {
        mProgressBar.hideThumbnail();
    }

    /**
     * Checks six kinds of edit. With none, editing is exited quietly and the panel closes.
     * Otherwise a dialog asks first: Sure abandons every edit and closes the panel, and cancel
     * keeps editing open.
     */
    private void showCloseEditDialogIfNeeded() {
        boolean styleFilterEdited = isStyleFilterEdited();
        boolean beautyFilterEdited = isBeautyFilterEdited();
        boolean motionBlurEdited = mPresenter.isMotionBlurEdited();
        boolean speedSectionEdited = mPresenter.isSpeedSectionEdited();
        boolean trimEdited = mPresenter.isTrimEdited();
        boolean bgmEdited = mPresenter.isBgmEdited();

        sLogger.d("is isStyleFilter Edited: " + styleFilterEdited);
        sLogger.d("is isBeautyFilter Edited: " + beautyFilterEdited);
        sLogger.d("is isMotionBlur Edited: " + motionBlurEdited);
        sLogger.d("is SpeedSection Edited: " + speedSectionEdited);
        sLogger.d("is Trim Edited: " + trimEdited);
        sLogger.d("is Bgm Edited: " + bgmEdited);

        if (!(styleFilterEdited ||
                beautyFilterEdited ||
                motionBlurEdited ||
                speedSectionEdited ||
                trimEdited ||
                bgmEdited)) {
            exitEdit();
            closeEditPanel();
        } else {
            new ConfirmDialog()
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit))
                    .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                    .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            abandonEdit();
                            closeEditPanel();
                            NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(false);
                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    })
                    .show(mActivity.getSupportFragmentManager(), DIALOG_EDIT_CLOSED);
        }
    }

    /**
     * Reference comparison, so any filter instance other than the recorded one counts as edited.
     */
    private boolean isStyleFilterEdited() {
        return mStyleFilterBeforeEdit != mPlayerView.getStyleFilter();
    }

    private boolean isBeautyFilterEdited() {
        return mBeautyFilterLevelBeforeEdit != mPlayerView.getBeautyFilterLevel();
    }


    /**
     * Pauses playback, marks editing as started and records the filters from the player view,
     * overwriting the baseline taken in onWindowFocused. It then swaps the playback menu for the
     * edit bars.
     */
    private void openEditPanel() {
        pause(true);
        mIsEditing = true;
        mBeautyFilterLevelBeforeEdit = mPlayerView.getBeautyFilterLevel();
        mStyleFilterBeforeEdit = mPlayerView.getStyleFilter();
        hidePlayerMenu();
        mPlayerEditTop.setVisibility(View.VISIBLE);
        mPlayerEditBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Only takes the interface down. Callers run saveEdit, exitEdit or abandonEdit first, because
     * this method does not touch the editing flags.
     */
    private void closeEditPanel() {
        hideFilterPopupWindow();
        hideSpeedEditingView();
        hideSpeedEditItemView();
        hideTrimPlayerEditItemView();
        showPlayerMenu();
        mPlayerEditTop.setVisibility(View.GONE);
        mPlayerEditBottom.setVisibility(View.GONE);
    }

    /**
     * Used when nothing changed. It clears the flags and leaves progress-bar editing and trim
     * without saving or reverting anything.
     */
    private void exitEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        updateDashBoardNoGpsDataTips();
        mProgressBar.leaveEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Clears the flags and reverts each edited item. Filters are restored directly on the player
     * view, while motion blur, speed, trim and music are reverted through the presenter's abandon
     * methods.
     */
    private void abandonEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        updateDashBoardNoGpsDataTips();
        if (isStyleFilterEdited()) {
            mPlayerView.setStyleFilter(mStyleFilterBeforeEdit);
        }
        if (isBeautyFilterEdited()) {
            mPlayerView.setBeautyFilterLevel(mBeautyFilterLevelBeforeEdit);
        }
        if (mPresenter.isMotionBlurEdited()) {
            mPresenter.abandonMotionBlur();
        }
        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.abandonSpeedSection();
        }
        if (mPresenter.isTrimEdited()) {
            mPresenter.abandonTrim();
        }
        if (mPresenter.isBgmEdited()) {
            mPresenter.abandonBgm();
        }
        mProgressBar.leaveEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Clears the flags, then persists each changed item. Filter changes go through
     * saveSettingsToFile and the other edits through their presenter save methods. applyEdit then
     * pushes everything to the player, and the progress bar is reset last.
     */
    private void saveEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        updateDashBoardNoGpsDataTips();
        if (isStyleFilterEdited()
                || isBeautyFilterEdited()) {
            mPresenter.saveSettingsToFile();
        }
        if (mPresenter.isMotionBlurEdited()) {
            mPresenter.saveMotionBlur();
        }
        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.saveSpeedSection();
        }
        if (mPresenter.isTrimEdited()) {
            mPresenter.saveTrim();
        }
        if (mPresenter.isBgmEdited()) {
            mPresenter.saveBgm();
        }
        applyEdit();
        mProgressBar.leaveEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Reads the container's measured size before changing the display size, then fits the
     * look-here overlay to the new aspect ratio. The red dot follows a stored preference flag that
     * defaults to false.
     */
    @Override
    public void setViewMode(INewPlayerView.ViewMode viewMode) {
        int[] containerSize = {mPlayerContainer.getMeasuredWidth(), mPlayerContainer.getMeasuredHeight()};
        mPlayerView.setDisplaySize(viewMode.getScreenRatio());
        mPlayerView.editViewMode(viewMode);
        mScreenSizeView.setViewMode(viewMode);
        updateLookHereLayoutParams(containerSize, viewMode.getScreenRatio());
        mScreenSizeRedDot.setVisibility(SharedPreferenceUtils.getBoolean("new_player_new_view_mode_rl",
                false) ? View.VISIBLE : View.GONE);
    }

    /**
     * The speed list is enabled only while no section is in progress (current speed ≤ 0), and the
     * tip toast shows while the speed is above 1. For example, speed 0 enables the list and hides
     * the toast, and speed 4 disables the list and shows it.
     */
    @Override
    public void updateSpeedInfo() {
        float currentSpeed = mPresenter.getCurrentSpeed();
        if (mSpeedRecyclerView != null) {
            ((SpeedAdapter) mSpeedRecyclerView.getAdapter()).setEnabled(currentSpeed <= 0);
        }
        if (currentSpeed > 1) {
            showSpeedToast();
        } else {
            hideSpeedToast();
        }
    }

    /**
     * While either speed layout is visible, this resyncs the motion-blur switch and shows its row
     * only when the work's speed factor includes acceleration. Otherwise the row is hidden.
     */
    @Override
    public void onDeleteSpeedInfo() {
        if ((mSpeedEditItemLayout != null && mSpeedEditItemLayout.getVisibility() == View.VISIBLE) || (mSpeedEditingLayout != null && mSpeedEditingLayout.getVisibility() == View.VISIBLE)) {
            mMotionBlurSwitch.setChecked(mPresenter.isMotionBlur());
            mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed(mPresenter.getWork().getSpeedFactor()) ? View.VISIBLE : View.GONE);
        } else {
            mMotionBlurLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks speed editing, updates the no-GPS tips, resets the bar, puts it in editing mode, then
     * shows the speed list.
     */
    private void enterSpeedEdit() {
        mIsEditingSpeed = true;
        updateDashBoardNoGpsDataTips();
        mPresenter.resetProgressBar();
        mProgressBar.enterEditingMode();
        showSpeedEditItemView();
    }

    /**
     * Reverses enterSpeedEdit: clears the flag, updates the tips, takes the bar out of editing
     * mode, resets it and removes the speed list.
     */
    private void leaveSpeedEdit() {
        mIsEditingSpeed = false;
        updateDashBoardNoGpsDataTips();
        mProgressBar.leaveEditingMode();
        mPresenter.resetProgressBar();
        hideSpeedEditItemView();
    }

    /**
     * Inflates the speed list once, then rebuilds the items and the adapter on every call from the
     * array that matches the frame rate, and swaps the edit bottom bar for the list.
     */
    private void showSpeedEditItemView() {
        hideFilterPopupWindow();
        // Both are null only on first use; after that the same layout and RecyclerView are reused.
        if (mSpeedEditItemLayout == null && mSpeedRecyclerView == null) {
            mSpeedEditItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_player_speed, mPlayerEditItem, false);
            mSpeedRecyclerView = mSpeedEditItemLayout.findViewById(R.id.recyclerView_player_speed);
            mSpeedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mSpeedRecyclerView.addItemDecoration(new DividerEditItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
        }
        mMotionBlurSwitch.setChecked(mPresenter.isMotionBlur());
        mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed(mPresenter.getWork().getSpeedFactor()) ? View.VISIBLE : View.GONE);
        ArrayList<SpeedItem> speedItemList = new ArrayList<>();
        IWork work = mPresenter.getWork();
        float[] speeds;
        if (work.is100Fps()) {
            speeds = SPEED_ARRAY_100FPS_120FPS;
        } else if (work.is50Fps()) {
            speeds = SPEED_ARRAY_50FPS_60FPS;
        } else {
            speeds = SPEED_ARRAY_30FPS;
        }
        for (int i = 0; i < speeds.length; i++) {
            SpeedItem speedItem = new SpeedItem();
            speedItem.setValue(speeds[i]);
            speedItemList.add(speedItem);
        }
        // The adapter gets 16 divided by the work's speed factor. A factor of 4 gives 4.0 and a
        // factor of 16 gives 1.0.
        SpeedAdapter speedAdapter = new SpeedAdapter(speedItemList, 16f / mPresenter.getWork().getSpeedFactor(), new SpeedAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, SpeedItem speedItem) {
                // Taps are ignored while a section is already being edited, that is, while the
                // current speed is above 0.
                if (mPresenter.getCurrentSpeed() <= 0) {
                    mPresenter.startSpeedSection(speedItem.getValue());
                    showSpeedEditingView(speedItem);
                }
            }
        });
        speedAdapter.setEnabled(mPresenter.getCurrentSpeed() <= 0);
        mSpeedRecyclerView.setAdapter(speedAdapter);
        // addView rejects a child that already has a parent. The layout is therefore removed in
        // hideSpeedEditItemView and in showSpeedEditingView before it is added again.
        mPlayerEditItem.addView(mSpeedEditItemLayout);
        mPlayerEditBottom.setVisibility(View.GONE);
        mPlayerEditItem.setVisibility(View.VISIBLE);
    }

    private void hideSpeedEditItemView() {
        // The analytics event is sent only when the list was actually attached; removeView on an
        // absent child does nothing.
        if (mPlayerEditItem.indexOfChild(mSpeedEditItemLayout) != -1) {
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("speed");
        }
        mPlayerEditItem.removeView(mSpeedEditItemLayout);
        mPlayerEditItem.setVisibility(View.GONE);
        mPlayerEditBottom.setVisibility(View.VISIBLE);
        mMotionBlurLayout.setVisibility(View.GONE);
        hideSpeedToast();
    }

    /**
     * Replaces the speed list with the editing layout, which is inflated once with save and cancel
     * wired to onClick. Save starts disabled until setSpeedEditSureEnabled turns it on, and the
     * back arrow is hidden.
     */
    private void showSpeedEditingView(SpeedItem speedItem) {
        if (mSpeedEditingLayout == null) {
            mSpeedEditingLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.include_speed_editing, mPlayerEditItem, false);
            mSpeedEditSureBtn = mSpeedEditingLayout.findViewById(R.id.new_player_speed_save);
            mSpeedEditSureBtn.setOnClickListener(this);
            mSpeedEditingLayout.findViewById(R.id.new_player_speed_cancel).setOnClickListener(this);
        }
        mMotionBlurSwitch.setChecked(mPresenter.isMotionBlur());
        mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed(mPresenter.getWork().getSpeedFactor()) ? View.VISIBLE : View.GONE);
        mSpeedEditSureBtn.setEnabled(false);
        ((TextView) mSpeedEditingLayout.findViewById(R.id.speed_desc)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_speed_desc, speedItem.getText()));
        mBackEditMenuImageView.setVisibility(View.GONE);
        mPlayerEditItem.removeView(mSpeedEditItemLayout);
        mPlayerEditItem.addView(mSpeedEditingLayout);
        mPlayerEditItem.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the editing layout, shows the back arrow again and ends speed editing on the bar.
     * Callers then show the list again if needed.
     */
    private void hideSpeedEditingView() {
        mPlayerEditItem.removeView(mSpeedEditingLayout);
        mBackEditMenuImageView.setVisibility(View.VISIBLE);
        mProgressBar.stopEditSpeed();
    }

    /**
     * Builds the snackbar once. It is shown only if the stored preference still allows it and it
     * is not already up. Its "don't show again" action stores false and hides it.
     */
    private void showSpeedToast() {
        if (mSpeedToast == null) {
            mSpeedToast = new InstaToast()
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.speed_tips))
                    .setType(InstaToast.Type.Snackbar)
                    .setOperationText(FrameworksStringUtils.getInstance().getString(R.string.guide_do_not_show_again))
                    .setOnOperationClicked(() -> {
                        SharedPreferenceUtils.setBoolean("player_new_speed_tips_show",
                                false);
                        PlayerFragment.this.hideSpeedToast();
                    });
        }
        if (SharedPreferenceUtils.getBoolean("player_new_speed_tips_show",
                true) && !mIsSpeedToastShowing) {
            mIsSpeedToastShowing = true;
            mActivity.showToast(mSpeedToast);
        }
    }

    private void hideSpeedToast() {
        if (mIsSpeedToastShowing) {
            mIsSpeedToastShowing = false;
            if (mSpeedToast != null) {
                mActivity.hideToast(mSpeedToast);
            }
        }
    }

    /**
     * Marks trim editing, shows the trim controls, resets the bar, then selects the start handle
     * through the presenter.
     */
    private void enterTrimEdit() {
        mIsEditingTrim = true;
        updateDashBoardNoGpsDataTips();
        showTrimPlayerEditItemView();
        mPresenter.resetProgressBar();
        mPresenter.onTrimStartClicked();
    }

    /**
     * Clears trim mode, removes the trim controls, stops trimming on the bar and resets it.
     */
    private void leaveTrimEdit() {
        mIsEditingTrim = false;
        updateDashBoardNoGpsDataTips();
        hideTrimPlayerEditItemView();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Inflated once. The start and end handles send their clicks to onClick, which calls the
     * presenter's trim handlers.
     */
    private void showTrimPlayerEditItemView() {
        hideFilterPopupWindow();
        if (mTrimPlayerEditItemLayout == null) {
            mTrimPlayerEditItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_player_trim, mPlayerEditItem, false);
            mTrimStartImageView = mTrimPlayerEditItemLayout.findViewById(R.id.new_player_trim_start);
            mTrimEndImageView = mTrimPlayerEditItemLayout.findViewById(R.id.new_player_trim_end);
            mTrimTimeTv = mTrimPlayerEditItemLayout.findViewById(R.id.tv_player_trim_time);
            mTrimStartImageView.setOnClickListener(this);
            mTrimEndImageView.setOnClickListener(this);
        }
        mPlayerEditItem.addView(mTrimPlayerEditItemLayout);
        mPlayerEditBottom.setVisibility(View.GONE);
        mPlayerEditItem.setVisibility(View.VISIBLE);
    }

    private void hideTrimPlayerEditItemView() {
        if (mPlayerEditItem.indexOfChild(mTrimPlayerEditItemLayout) != -1) {
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("trim");
        }
        mPlayerEditItem.removeView(mTrimPlayerEditItemLayout);
        mPlayerEditItem.setVisibility(View.GONE);
        mPlayerEditBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Builds new style and beauty popups on every call; selecting an item applies it to the player
     * view. They do not close on an outside touch, so hideFilterPopupWindow dismisses them.
     */
    private void showFilterPopupWindow() {
        mStyleFilterPopupWindow = new StyleFilterPopupWindow(FilterUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, StyleFilter styleFilter) {
                if (mPlayerView != null) {
                    mPlayerView.setStyleFilter(styleFilter);
                }
            }
        });
        mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mStyleFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_filter_beauty_popup_window_bg);

        mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(FilterUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int beautyFilterLevel) {
                if (mPlayerView != null) {
                    mPlayerView.setBeautyFilterLevel(beautyFilterLevel);
                }
            }
        });
        mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mBeautyFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_filter_beauty_popup_window_bg);
        int titleHeight = FrameworksSystemUtils.dp2px(80);
        // Current values are preselected. The style popup sits above the edit bar plus 80 dp, and
        // the beauty popup a further 116 dp higher.
        if (!mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.setValue(mPlayerView.getStyleFilter());
            mStyleFilterPopupWindow.showAtLocation(mPlayerEditBottom, Gravity.BOTTOM | Gravity.START, 0, mPlayerEditBottom.getMeasuredHeight() + titleHeight);
        }
        if (!mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.setValue(mPlayerView.getBeautyFilterLevel());
            mBeautyFilterPopupWindow.showAtLocation(mPlayerEditBottom, Gravity.BOTTOM | Gravity.START, 0, mPlayerEditBottom.getMeasuredHeight() + FrameworksSystemUtils.dp2px(116) + titleHeight);
        }
    }

    private void hideFilterPopupWindow() {
        if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.dismiss();
        }
        if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.dismiss();
        }
    }

    private void showMusicChooseWindow() {
        hideFilterPopupWindow();
        // Start position is offset divided by duration, or 0 when the duration is 0. For example,
        // offset 3000 with duration 12000 gives 0.25.
        float progress = mPresenter.getBgmDuration() != 0 ? mPresenter.getBgmOffset() * 1.0f / mPresenter.getBgmDuration() : 0;
        if (mMusicChooseWindow == null) {
            mMusicChooseWindow = new MusicChooseWindow(getActivity());
            mMusicChooseWindow.setOnMusicChooseCallback((music, offset, weight, duration) -> {
                // Choosing no music stores an empty URL. Weight, offset and duration are then set
                // on the presenter as well.
                mPresenter.setBgmUrl(music == null ? "" : music.getTempFile(One2Application.getInstance()));
                mPresenter.setBgmWeight(weight);
                mPresenter.setBgmOffset(offset);
                mPresenter.setBgmDuration(duration);
            });
        }
        mMusicChooseWindow.show(mMusicTv, Gravity.CENTER, 0, 0, mPresenter.getBgmUrl(), progress, mPresenter.getBgmWeight());
    }

    @Override
    public double[] getLongPressEventAxis() {
        return mLongPressEventAxis;
    }

    public void showPlayerMenu() {
        mPlayerMenuTop.setVisibility(View.VISIBLE);
        mPlayerMenuBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePlayerMenu() {
        mPlayerMenuTop.setVisibility(View.GONE);
        mPlayerMenuBottom.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a pending axis. Otherwise it disables the bar, starts the wheel,
     * centres the view on the stored point and consumes the axis. Near the trim end only look-here
     * stays enabled.
     */
    @Override
    public void showLongPressMenu() {
        if (mLongPressEventAxis == null) {
            return;
        }

        mIsLongPressMenuShowing = true;
        mProgressBar.setEnabled(false);
        mLongPressMenuCl.setVisibility(View.VISIBLE);
        mRotateWheelIv.startAnimation(mRotateAnim);
        boolean isTrimEnd = mPresenter.isNearTrimEnd();

        mFreeCaptureTv.setEnabled(!isTrimEnd);
        mFollowThisTv.setEnabled(!isTrimEnd);
        mLookHereTv.setEnabled(true);

        mPlayerView.switchToCenter(mLongPressEventAxis);
        mLongPressEventAxis = null;
    }

    /**
     * Marks the menu closed, enables the bar again, stops the wheel and hides the menu. The
     * playback menu is not shown again here.
     */
    private void hideLongPressMenu() {
        mIsLongPressMenuShowing = false;
        mProgressBar.setEnabled(true);
        mRotateWheelIv.clearAnimation();
        mLongPressMenuCl.setVisibility(View.GONE);
    }

    /**
     * Swaps the long-press menu for the view-finder controls, enables zoom gestures and disables
     * the bar until free capture ends.
     */
    private void openFreeCapture() {
        hideLongPressMenu();
        mFreeCaptureLL.setVisibility(View.VISIBLE);
        mViewFinderControllerBar.setVisibility(View.VISIBLE);
        mPresenter.enterViewFinder();
        mProgressBar.setEnabled(false);
        mPlayerView.setGestureControllerZoomEnabled(true);

        isViewFindering = true;
    }

    /**
     * Passes false to leaveViewFinder and refreshes the cover view, which finishFreeCapture does
     * not do.
     */
    private void closeFreeCapture() {
        showPlayerMenu();
        mFreeCaptureLL.setVisibility(View.GONE);
        mViewFinderControllerBar.setVisibility(View.GONE);
        mPresenter.leaveViewFinder(false);
        mProgressBar.setEnabled(true);
        mPlayerView.setGestureControllerZoomEnabled(false);
        mProgressBar.updateCoverView();

        isViewFindering = false;
    }

    /**
     * Passes true to leaveViewFinder, unlike closeFreeCapture. Otherwise it restores the same
     * interface state.
     */
    private void finishFreeCapture() {
        showPlayerMenu();
        mFreeCaptureLL.setVisibility(View.GONE);
        mViewFinderControllerBar.setVisibility(View.GONE);
        mPresenter.leaveViewFinder(true);
        mProgressBar.setEnabled(true);
        mPlayerView.setGestureControllerZoomEnabled(false);

        isViewFindering = false;
    }

    private void updateDashBoardNoGpsDataTips() {
        if (mPlayerView != null) {
            // Tips are on only when neither trim nor speed editing is active.
            mPlayerView.setDashBoardNoGpsDataTipsEnabled(!mIsEditingSpeed && !mIsEditingTrim);
        }
    }

    @Override
    public double getFov() {
        return mPlayerView.getFov();
    }

    @Override
    public void setFov(double fov) {
        mPlayerView.setFov(fov);
    }

    @Override
    public double getDistance() {
        return mPlayerView.getDistance();
    }

    @Override
    public void setDistance(double distance) {
        mPlayerView.setDistance(distance);
    }

    @Override
    public void updateDebugText() {
        // Converts the vertical field of view to horizontal, using the aspect ratio of the
        // selected view mode.
        int[] screenRatio = mScreenSizeView.getViewMode().getScreenRatio();
        mFovDebugTv.setText("Fov: " + FovUtils.convertYFovToXFov(getFov(), screenRatio[0], screenRatio[1]));
        mDistanceDebugTv.setText("Distance: " + getDistance());
    }

    @Override
    public void setApplyViewAngle(boolean applyViewAngle) {
        mPlayerView.setApplyViewAngle(applyViewAngle);
    }

    @Override
    public Quaternion getGestureControllerQuaternion() {
        return mPlayerView.getGestureControllerQuaternion();
    }

    @Override
    public Quaternion getHeadTrackerQuaternion() {
        return mPlayerView.getHeadTrackerQuaternion();
    }

    @Override
    public void setHeaderTrackerEnabled(boolean enabled) {
        mPlayerView.setHeadTrackerEnabled(enabled);
    }

    @Override
    public void setVerticalGestureEnabled(boolean verticalGesEnabled) {
        mPlayerView.setGestureControllerVerticalEnabled(verticalGesEnabled);
    }

    @Override
    public double getHeadTrackerPitch() {
        return mPlayerView.getPitch();
    }

    @Override
    public double getHeadTrackerRoll() {
        return mPlayerView.getRoll();
    }

    @Override
    public void setHeadTrackerLockStatus(boolean lockPitch, double pitch, double roll) {
        // Locks or unlocks pitch and roll together, unlike setHeadTrackerRollStatus, which handles
        // roll alone.
        if (lockPitch) {
            mPlayerView.lockPitchRoll(pitch, roll);
        } else {
            mPlayerView.unlockPitchRoll();
        }
    }

    @Override
    public void setHeadTrackerRollStatus(boolean lockRoll, double roll) {
        if (lockRoll) {
            mPlayerView.lockRoll(roll);
        } else {
            mPlayerView.unlockRoll();
        }
    }

    @Override
    public void resetViewAngle() {
        if (mPlayerView != null) {
            mPlayerView.resetViewAngle();
        }
    }

    @Override
    public void setViewFinderControllerValue(float value) {
        mViewFinderControllerBar.setValue(value);
    }

    @Override
    public void setViewFinderEnable(boolean enable) {
        mViewFinderControllerBar.setEnabled(enable);
    }

    /**
     * Receives the shaker built in the background by createVideoAntiShaker.
     */
    private interface ICreateVideoAntiShakerResultListener {
        void onFinish(BasePlayerView.VideoAntiShaker videoAntiShaker);
    }

    /**
     * Shows loading on the UI thread, builds the shaker on a new thread (null if the view is
     * gone), then goes back to the UI thread to hide loading and hand over the result. The
     * listener can therefore receive null.
     */
    private void createVideoAntiShaker(IWork.AntiShakeMode antiShakeMode, ICreateVideoAntiShakerResultListener createVideoAntiShakerResultListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BasePlayerView.VideoAntiShaker videoAntiShaker = mPlayerView != null ? mPlayerView.getVideoAntiShaker(antiShakeMode) : null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                if (createVideoAntiShakerResultListener != null) {
                                    createVideoAntiShakerResultListener.onFinish(videoAntiShaker);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Confirm applies the new shaker and clears all free captures. Cancel flips the directional
     * toggle back. The title follows the toggle's new state.
     */
    private void showClearFreeCaptureDialog(BasePlayerView.VideoAntiShaker videoAntiShaker) {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(mPlayerSettingPopupWindow.isDirectionalAntiShakeOn() ? FrameworksStringUtils.getInstance().getString(R.string.title_directional_on) : FrameworksStringUtils.getInstance().getString(R.string.title_directional_off))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.description_directional))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPlayerView.setVideoAntiShaker(videoAntiShaker);
                        mPresenter.clearAllFreeCapture();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(!mPlayerSettingPopupWindow.isDirectionalAntiShakeOn());
                    }
                })
                .show(mActivity.getSupportFragmentManager(), DIALOG_DIRECTIONAL_ANTI_SHAKE_TAG);
    }

    @Override
    public void showResetVideoDialog() {
        // Confirm resets the video through the presenter. Both buttons record an analytics event
        // with the user's choice.
        new ComponentConfirmDialog(getActivity())
                .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.player_clear))
                .setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.player_dialog_clear_fc_content))
                .setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        mPresenter.resetVideo();
                        NewPlayerUmengAnalytics.PlaybackVideo_ClickClearAllFC("confirm");
                    }

                    @Override
                    public void onCancel() {
                        NewPlayerUmengAnalytics.PlaybackVideo_ClickClearAllFC("cancel");
                    }
                })
                .showDialog();
    }


    @Override
    public long getProgressBarTime() {
        return mProgressBar.getTime();
    }

    @Override
    public void beginTrim(long startTime) {
        mProgressBar.trimBegin(startTime);
    }

    @Override
    public void endTrim(long endTime) {
        mProgressBar.trimEnd(endTime);
    }

    @Override
    public void startEditSpeed(long speedSectionStartTimeStampInPts, long speedSectionEndTimeStampInPts) {
        mProgressBar.startEditSpeed(speedSectionStartTimeStampInPts, speedSectionEndTimeStampInPts);
    }

    @Override
    public void updateProgress(long progress) {
        mProgressBar.updateProgress(progress);
    }

    @Override
    public void updateProgress(long progress, boolean fromUserInteraction) {
        mProgressBar.updateProgress(progress, fromUserInteraction);
    }

    @Override
    public void updateProgressCoverView() {
        mProgressBar.updateCoverView();
    }

    @Override
    public void clearProgressDelete() {
        mProgressBar.clearDeleteInfo();
    }

    private void showCloseFreeCaptureDialog() {
        // Confirm runs closeFreeCapture and cancel keeps free capture open.
        ComponentConfirmDialog dialog = new ComponentConfirmDialog(getActivity());
        dialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        dialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit));
        dialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                closeFreeCapture();
            }

            @Override
            public void onCancel() {
            }
        });

        dialog.showDialog();
    }

    private void doFollowThis() {
        mPresenter.startSmartTrack();
    }

    private void doStopFollowThis() {
        mPresenter.stopSmartTrack();
    }

    /**
     * Hides the long-press menu and shows the tracking overlay. The overlay rectangles are read 50
     * ms later, not right away. The bar is disabled and view-angle application is turned off until
     * tracking stops.
     */
    @Override
    public void startSmartTrack() {
        hideLongPressMenu();
        mSmartTrackView.setVisibility(View.VISIBLE);
        mSmartTrackView.postDelayed(() -> {
            mPlayerView.startSmartTrack(mSmartTrackView.getRect(), mSmartTrackView.getTrackRect());
        }, 50);
        mProgressBar.setEnabled(false);
        mPlayerView.setApplyViewAngle(false);

        isSmartTracking = true;
    }

    /**
     * Undoes startSmartTrack: shows the menu, hides the overlay, stops the player's tracking,
     * enables the bar again and reapplies the view angle.
     */
    @Override
    public void stopSmartTrack() {
        showPlayerMenu();
        mSmartTrackView.setVisibility(View.GONE);
        mPlayerView.stopSmartTrack();
        mProgressBar.setEnabled(true);
        mPlayerView.setApplyViewAngle(true);

        isSmartTracking = false;
    }

    /**
     * Closes the long-press menu, has the presenter create a pivot point at the current view, then
     * refreshes the bar cover.
     */
    private void doLookHere() {
        hideLongPressMenu();
        showPlayerMenu();
        mPresenter.makePoint();
        mProgressBar.updateCoverView();
    }

    @Override
    public void showPoint() {
        showPoint(mCurrentPivotPoint);
    }

    /**
     * Stores the record first, so a later showPoint() can try again. Nothing is drawn unless the
     * record is a pivot point and the source is loaded and paused.
     */
    @Override
    public void showPoint(INewPlayerView.Record recordLookHere) {
        mCurrentPivotPoint = recordLookHere;
        if (recordLookHere == null ||
                recordLookHere.getType() != INewPlayerView.Record.Type.PIVOTPOINT
                || mPlayerView == null || mPlayerView.isSourceNull() ||
                mPlayerView.isPlaying()) {
            return;
        }

        double[] location = mPlayerView.getPointAxis(recordLookHere.getFirstPoint());
        if (location == null) {
            return;
        }

        RelativeLayout.LayoutParams lp;
        if (mPointView.getLayoutParams() == null) {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp = (RelativeLayout.LayoutParams) mPointView.getLayoutParams();
        }
        // Centres the icon on the projected point, so x 300 with a 48 px wide icon gives a margin
        // of 276. A coordinate of -1 shifts the icon off by its full size.
        lp.setMargins(location[0] == -1 ? -mPointDrawable.getIntrinsicWidth() : (int) (location[0] - mPointDrawable.getIntrinsicWidth() / 2),
                location[1] == -1 ? -mPointDrawable.getIntrinsicHeight() : (int) (location[1] - mPointDrawable.getIntrinsicHeight() / 2), 0, 0);
        mPointView.setLayoutParams(lp);

        mPointView.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearPoint() {
        mCurrentPivotPoint = null;
        mPointView.setVisibility(View.GONE);
    }

    @Override
    public boolean isCurrentPoint(INewPlayerView.Record recordLookHere) {
        // Identity comparison: only the exact record last passed to showPoint matches, and nothing
        // matches after clearPoint.
        return mCurrentPivotPoint != null && mCurrentPivotPoint == recordLookHere;
    }

    @Override
    public void export(String path, int imgPixel, int exportType) {
        mPlayerView.export(path, imgPixel, exportType);
    }

    /**
     * Fits the ratio inside the container. For a 1080×1920 container and 16:9, 67.5 is not greater
     * than 213.3, so the width stays 1080 and the height becomes 1080×9/16 = 607.
     */
    private void updateLookHereLayoutParams(int[] container, int[] ratio) {
        int[] rlSize = new int[2];
        if (container[0] * 1.0f / ratio[0] > container[1] * 1.0f / ratio[1]) {
            rlSize[1] = container[1];
            rlSize[0] = (int) (container[1] * ratio[0] * 1.0f / ratio[1]);
        } else {
            rlSize[0] = container[0];
            rlSize[1] = (int) (container[0] * ratio[1] * 1.0f / ratio[0]);
        }
        ViewGroup.LayoutParams layoutParams = mLookHereRl.getLayoutParams();
        layoutParams.width = rlSize[0];
        layoutParams.height = rlSize[1];
        mLookHereRl.setLayoutParams(layoutParams);
    }

}
