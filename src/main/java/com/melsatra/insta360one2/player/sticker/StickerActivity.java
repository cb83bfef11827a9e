/*
 * Lets the user place image stickers on a work shown in a StickerPlayerView and save the result as
 * a new JPEG work. A caller starts it through launchForResult with a work id and an optional view
 * state; on the first window focus the work is played, and that view is restored when a nonzero
 * distance and a matrix were passed. Tapping a grid cell attaches or replaces a sticker, and the
 * player reports each change of the sticker back through its listener. updateStickerFrameView then
 * keeps an on-screen frame over the selected sticker, which a drag handle scales and rotates.
 * Saving exports a file, reloads it as a work, registers it with FileManager and finishes with one
 * of the RESULT_CODE values.
 */
package com.melsatra.insta360one2.player.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.LocalWork;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.view.player.StickerPlayerView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.rajawali3d.math.Matrix4;

public class StickerActivity extends FrameworksActivity {

    /**
     * Intent extra keys; launchForResult writes them and onWindowFocusChanged reads the work id,
     * distance, fov and matrix back.
     */
    private static final String KEY_WORK_ID = "key_work_id";
    private static final String KEY_GESTURE_MATRIX = "key_gesture_matrix";
    private static final String KEY_FOV = "key_fov";
    private static final String KEY_DISTANCE = "key_distance";
    private static final String KEY_REQUEST_CODE = "key_request_code";
    /**
     * Public so the caller can read, from the result Intent, the id of the exported work when the
     * result is RESULT_CODE_STICKER_SAVE_OK.
     */
    public static final String KEY_STICKERED_ID = "key_stickered_id";

    /**
     * Cap on placed stickers. It is checked only when a new sticker would be attached, not when
     * the currently selected sticker is replaced.
     */
    private static final int MAX_STICKER_NUMBER = 5;
    private static final String DIALOG_STICKER_QUIT = "dialog_sticker_quit";

    /**
     * A Matrix4 cannot go into an Intent, so its double values are stored instead. A null matrix
     * becomes a null extra, which makes onWindowFocusChanged fall back to plain playWork, and so
     * does a distance of 0.
     */
    public static void launchForResult(Activity activity, IWork work, Matrix4 matrix, double fov, double distance, int requestCode) {
        Intent intent = new Intent(activity, StickerActivity.class);
        intent.putExtra(KEY_WORK_ID, work.getId());
        intent.putExtra(KEY_GESTURE_MATRIX, matrix == null ? null : matrix.getDoubleValues());
        intent.putExtra(KEY_FOV, fov);
        intent.putExtra(KEY_DISTANCE, distance);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Result codes set before finishing: CANCEL from the quit dialog, SAVE_OK with
     * KEY_STICKERED_ID after export and reload, SAVE_FAILED when export reports a nonzero error
     * code, and LOAD_FAILED when export worked but loading the new file's extra data did not.
     */
    public static final int RESULT_CODE_STICKER_SAVE_CANCEL = 1003;
    public static final int RESULT_CODE_STICKER_SAVE_OK = 1004;
    public static final int RESULT_CODE_STICKER_SAVE_FAILED = 1005;
    public static final int RESULT_CODE_STICKER_LOAD_FAILED = 1006;

    /**
     * Drawable ids of one sticker category; the list order is the order in which its cells are
     * handed to the grid adapter.
     */
    private List<Integer> mStickerHappyLover = Arrays.asList(R.drawable.sticker_img_happy_valentize01, R.drawable.sticker_img_happy_valentize02, R.drawable.sticker_img_happy_valentize03, R.drawable.sticker_img_happy_valentize04, R.drawable.sticker_img_happy_valentize05, R.drawable.sticker_img_happy_valentize06, R.drawable.sticker_img_happy_valentize07);
    private List<Integer> mStickerLover = Arrays.asList(R.drawable.sticker_img_valentize01, R.drawable.sticker_img_valentize02, R.drawable.sticker_img_valentize03, R.drawable.sticker_img_valentize04, R.drawable.sticker_img_valentize05, R.drawable.sticker_img_valentize06, R.drawable.sticker_img_valentize07);
    private List<Integer> mStickerActive = Arrays.asList(R.drawable.sticker_img_active01, R.drawable.sticker_img_active02, R.drawable.sticker_img_active03, R.drawable.sticker_img_active04, R.drawable.sticker_img_active05, R.drawable.sticker_img_active06, R.drawable.sticker_img_active07, R.drawable.sticker_img_active08, R.drawable.sticker_img_active09, R.drawable.sticker_img_active10, R.drawable.sticker_img_active11, R.drawable.sticker_img_active12, R.drawable.sticker_img_active13, R.drawable.sticker_img_active14, R.drawable.sticker_img_active15);
    private List<Integer> mStickerBear = Arrays.asList(R.drawable.sticker_img_bear01, R.drawable.sticker_img_bear02, R.drawable.sticker_img_bear03, R.drawable.sticker_img_bear04, R.drawable.sticker_img_bear05, R.drawable.sticker_img_bear06, R.drawable.sticker_img_bear07, R.drawable.sticker_img_bear08);
    private List<Integer> mStickerCat = Arrays.asList(R.drawable.sticker_img_cat01, R.drawable.sticker_img_cat02, R.drawable.sticker_img_cat03, R.drawable.sticker_img_cat04, R.drawable.sticker_img_cat05, R.drawable.sticker_img_cat06, R.drawable.sticker_img_cat07, R.drawable.sticker_img_cat08, R.drawable.sticker_img_cat09, R.drawable.sticker_img_cat10, R.drawable.sticker_img_cat11, R.drawable.sticker_img_cat12, R.drawable.sticker_img_cat13, R.drawable.sticker_img_cat14, R.drawable.sticker_img_cat15, R.drawable.sticker_img_cat16);
    private List<Integer> mStickerDog = Arrays.asList(R.drawable.sticker_img_doge01, R.drawable.sticker_img_doge02, R.drawable.sticker_img_doge03, R.drawable.sticker_img_doge04, R.drawable.sticker_img_doge05, R.drawable.sticker_img_doge06);
    private List<Integer> mStickerEgg = Arrays.asList(R.drawable.sticker_img_egg01, R.drawable.sticker_img_egg02, R.drawable.sticker_img_egg03, R.drawable.sticker_img_egg04, R.drawable.sticker_img_egg05, R.drawable.sticker_img_egg06, R.drawable.sticker_img_egg07, R.drawable.sticker_img_egg08, R.drawable.sticker_img_egg09);
    private List<Integer> mStickerEmoji = Arrays.asList(R.drawable.sticker_img_emoji01, R.drawable.sticker_img_emoji02, R.drawable.sticker_img_emoji03, R.drawable.sticker_img_emoji04, R.drawable.sticker_img_emoji05, R.drawable.sticker_img_emoji06, R.drawable.sticker_img_emoji07, R.drawable.sticker_img_emoji08, R.drawable.sticker_img_emoji09, R.drawable.sticker_img_emoji10, R.drawable.sticker_img_emoji11, R.drawable.sticker_img_emoji12, R.drawable.sticker_img_emoji13, R.drawable.sticker_img_emoji14, R.drawable.sticker_img_emoji15, R.drawable.sticker_img_emoji16, R.drawable.sticker_img_emoji17, R.drawable.sticker_img_emoji18, R.drawable.sticker_img_emoji19, R.drawable.sticker_img_emoji20, R.drawable.sticker_img_emoji21, R.drawable.sticker_img_emoji22, R.drawable.sticker_img_emoji23, R.drawable.sticker_img_emoji24, R.drawable.sticker_img_emoji25, R.drawable.sticker_img_emoji26, R.drawable.sticker_img_emoji27, R.drawable.sticker_img_emoji28, R.drawable.sticker_img_emoji29, R.drawable.sticker_img_emoji30, R.drawable.sticker_img_emoji31, R.drawable.sticker_img_emoji32, R.drawable.sticker_img_emoji33, R.drawable.sticker_img_emoji34, R.drawable.sticker_img_emoji35, R.drawable.sticker_img_emoji36);
    private List<Integer> mStickerMonster = Arrays.asList(R.drawable.sticker_img_monster01, R.drawable.sticker_img_monster02, R.drawable.sticker_img_monster03, R.drawable.sticker_img_monster04, R.drawable.sticker_img_monster05, R.drawable.sticker_img_monster06, R.drawable.sticker_img_monster07, R.drawable.sticker_img_monster08, R.drawable.sticker_img_monster09, R.drawable.sticker_img_monster10, R.drawable.sticker_img_monster11, R.drawable.sticker_img_monster12, R.drawable.sticker_img_monster13, R.drawable.sticker_img_monster14, R.drawable.sticker_img_monster15, R.drawable.sticker_img_monster16);
    private List<Integer> mStickerPop = Arrays.asList(R.drawable.sticker_img_pop01, R.drawable.sticker_img_pop02, R.drawable.sticker_img_pop03, R.drawable.sticker_img_pop04, R.drawable.sticker_img_pop05, R.drawable.sticker_img_pop06, R.drawable.sticker_img_pop07, R.drawable.sticker_img_pop08, R.drawable.sticker_img_pop09, R.drawable.sticker_img_pop10, R.drawable.sticker_img_pop11, R.drawable.sticker_img_pop12, R.drawable.sticker_img_pop13, R.drawable.sticker_img_pop14, R.drawable.sticker_img_pop15, R.drawable.sticker_img_pop16);
    private List<Integer> mStickerRock = Arrays.asList(R.drawable.sticker_img_rock01, R.drawable.sticker_img_rock02, R.drawable.sticker_img_rock03, R.drawable.sticker_img_rock04, R.drawable.sticker_img_rock05, R.drawable.sticker_img_rock06, R.drawable.sticker_img_rock07, R.drawable.sticker_img_rock08, R.drawable.sticker_img_rock09);
    private List<Integer> mStickerVaporwave = Arrays.asList(R.drawable.sticker_img_vaporwave01, R.drawable.sticker_img_vaporwave02, R.drawable.sticker_img_vaporwave03, R.drawable.sticker_img_vaporwave04, R.drawable.sticker_img_vaporwave05, R.drawable.sticker_img_vaporwave06, R.drawable.sticker_img_vaporwave07, R.drawable.sticker_img_vaporwave08, R.drawable.sticker_img_vaporwave09, R.drawable.sticker_img_vaporwave10, R.drawable.sticker_img_vaporwave11, R.drawable.sticker_img_vaporwave12);

    /**
     * mStickerAll holds the category lists in tab order, and mStickerTab holds one tab icon per
     * category, so index i in both lists must name the same category and the two lists must keep
     * the same length and order.
     */
    private List<List<Integer>> mStickerAll;
    private List<Integer> mStickerTab;

    {
        // Instance initializers run in textual order after the field initializers above, so every
        // category list already exists when it is gathered here.
        mStickerAll = Arrays.asList(mStickerPop, mStickerMonster, mStickerEmoji, mStickerEgg, mStickerCat, mStickerDog, mStickerVaporwave, mStickerRock, mStickerBear, mStickerActive, mStickerHappyLover, mStickerLover);
        mStickerTab = Arrays.asList(R.drawable.ic_sticker_tab_pop01, R.drawable.ic_sticker_tab_monster01, R.drawable.ic_sticker_tab_emoji01, R.drawable.ic_sticker_tab_egg01, R.drawable.ic_sticker_tab_cat01, R.drawable.ic_sticker_tab_doge01, R.drawable.ic_sticker_tab_vaporwave01, R.drawable.ic_sticker_tab_rock01, R.drawable.ic_sticker_tab_bear01, R.drawable.ic_sticker_tab_active01, R.drawable.ic_sticker_tab_happy_valentize01, R.drawable.ic_sticker_tab_valentize01);
    }

    /**
     * Public page grid size: 4 columns by 2 rows, which is 8 sticker cells per page.
     */
    public static final int STICKER_GRID_COLUMN_COUNT_IN_PAGE = 4;
    public static final int STICKER_GRID_ROW_COUNT_IN_PAGE = 2;

    /**
     * Set to false on the first focus gain, so the work is loaded once and not again each time the
     * window regains focus after a dialog or a return from the background.
     */
    private boolean mIsInit = true;
    private IWork mWork;
    /**
     * Latest sticker geometry reported by the player; the zoom and rotation handle measures the
     * finger against its center.
     */
    StickerPlayerView.StickerInfo mStickerInfo;
    private LinearLayout mStickerLayout;
    private RecyclerView mTab;
    FrameLayout mStickerFrameView;
    private FrameLayout mStickerPlayerContainer;
    private ImageView mStickerZoomRotation;
    private LinearLayout mStickerPageIndicator;
    private ImageView mStickerSave;
    StickerPlayerView mPlayer;
    private ViewPager mStickerViewPager;
    private TabAdapter mTabAdapter;
    private StickerAdapter mStickerAdapter;

    @Override
    public void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        ((TextView) findViewById(R.id.sticker_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.sticker_page_title));

        mStickerLayout = findViewById(R.id.sticker_layout);
        mTab = findViewById(R.id.sticker_tab_recyclerview);
        mStickerFrameView = findViewById(R.id.sticker_sticker_frame_view);
        mStickerPlayerContainer = findViewById(R.id.sticker_player_container);
        mStickerZoomRotation = findViewById(R.id.sticker_sticker_zoom_rotation);
        mStickerPageIndicator = findViewById(R.id.sticker_page_indicator);
        mStickerSave = findViewById(R.id.sticker_save);

        mStickerViewPager = (ViewPager) findViewById(R.id.sticker_sticker_viewpager);

        findViewById(R.id.sticker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the picker and clears both the grid selection and the tab highlight, using
                // -1 to mean no selection.
                mStickerLayout.setVisibility(View.GONE);
                mStickerAdapter.setSelected(-1, -1);
                mTabAdapter.setPosition(-1);
            }
        });

        findViewById(R.id.sticker_sticker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayer != null) {
                    // Removes the current sticker and hides its frame, since nothing is left
                    // selected for the frame to outline.
                    mPlayer.removeSticker();
                    mStickerFrameView.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.sticker_sticker_flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayer != null) {
                    mPlayer.setStickerHorizontalMirror();
                }
            }
        });

        findViewById(R.id.sticker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.sticker_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStickerSaveClicked();
            }
        });

        // The player is created in code and added to the container, so mPlayer is set for every
        // later lifecycle callback.
        mPlayer = new StickerPlayerView(StickerActivity.this);
        mStickerPlayerContainer.addView(mPlayer);

        mPlayer.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Face detection starts whenever the load status changes and the player reports
                // that it is no longer loading.
                if (!mPlayer.isLoadingSource()) {
                    mPlayer.tryFaceDetect();
                }
            }

            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoPaused() {

            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onVideoProgressChanged(long currentMs, long durationMs) {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderAfter() {

            }
        });

        mPlayer.setStickerPlayerViewListener(new StickerPlayerView.IStickerPlayerViewListener() {
            @Override
            public void onFaceDetectTakeLicenseFinish(final List<Integer> resIds, boolean success) {
                // Reacts only when sticker ids came with the result. On a license failure a
                // snackbar offers a retry, which runs attachStickerByFace again with the same ids.
                if (resIds != null) {
                    if (!success) {
                        showToast(new InstaToast()
                                .setInfoText(R.string.face_take_license_fail)
                                .setOperationText(R.string.retry)
                                .setType(InstaToast.Type.Snackbar)
                                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                                    @Override
                                    public void onOperationClicked() {
                                        mPlayer.attachStickerByFace(resIds);
                                    }
                                }));
                    }
                }
            }

            @Override
            public void onFaceDetectFinish(List<Integer> resIds, int count) {
                if (resIds != null) {
                    // A count of zero or less means no face was found, which an info toast
                    // reports.
                    if (count <= 0) {
                        showToast(new InstaToast().setInfoText(R.string.face_no_result));
                    }
                }
            }

            @Override
            public void onGestureDown() {
                // The frame is hidden while the user gestures on the player; the next geometry
                // callback shows it again through updateStickerFrameView.
                mStickerFrameView.setVisibility(View.GONE);
            }

            @Override
            public void onStickerRectCalculated(StickerPlayerView.StickerInfo info) {
                // Each geometry callback below stores the info and redraws the frame, so
                // mStickerInfo and the frame follow the latest sticker state, whatever kind of
                // change caused it.
                mStickerInfo = info;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerChangedForUserGesture(StickerPlayerView.StickerInfo info) {
                mStickerInfo = info;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerSelected(StickerPlayerView.StickerInfo info) {
                mStickerInfo = info;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerCenterChanged(StickerPlayerView.StickerInfo info) {
                mStickerInfo = info;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerAngleChanged(StickerPlayerView.StickerInfo info) {
                mStickerInfo = info;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerRotationChanged(StickerPlayerView.StickerInfo info) {
                mStickerInfo = info;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerExported(String filePath, int errorCode) {
                // An error code of 0 means the export wrote filePath. The file is wrapped in a new
                // OneWork and its extra data is loaded before the work is registered, so the id
                // returned to the caller refers to a loaded work.
                if (errorCode == 0) {
                    OneWork work = new OneWork();
                    work.setLocalWork(new LocalWork(filePath));
                    work.loadExtraData(new IWork.ILoadExtraDataListener() {
                        @Override
                        public void onExtraDataLoadFinish(int errCode, byte[] data) {
                            if (errCode == 0) {
                                sLogger.d("sticker export & load success!");
                                FileManager.getInstance().addOrRefreshOneWork(work);
                                Intent intent = new Intent();
                                intent.putExtra(KEY_STICKERED_ID, work.getId());
                                setResult(RESULT_CODE_STICKER_SAVE_OK, intent);
                            } else {
                                sLogger.e("sticker export success but load extra data fail!");
                                setResult(RESULT_CODE_STICKER_LOAD_FAILED);
                            }
                            hideLoading();
                            // runOnUiThread makes finish run on the UI thread, whichever thread
                            // delivers this load callback.
                            runOnUiThread(() -> finish());
                        }
                    });
                } else {
                    sLogger.e("sticker export fail!");
                    setResult(RESULT_CODE_STICKER_SAVE_FAILED);
                    hideLoading();
                    // The failure path also clears the loading indicator and finishes, so the
                    // screen never stays blocked after an export error.
                    runOnUiThread(() -> finish());
                }
            }
        });

        // A grid tap replaces the selected sticker if there is one. Otherwise it attaches a new
        // sticker unless MAX_STICKER_NUMBER are already placed: with 5 attached, a tap shows the
        // limit toast instead of adding a sixth.
        mStickerAdapter = new StickerAdapter(mStickerAll);
        mStickerAdapter.setOnItemClickListener(new GridAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int page, int position, List<Integer> sticker) {
                if (mPlayer != null) {
                    if (mPlayer.hasCurrentSticker()) {
                        // The drawable id is taken from the list the adapter passed in, at the
                        // tapped position within that list.
                        mPlayer.replaceSticker(sticker.get(position));
                    } else {
                        if (mPlayer.getStickerNumber() >= MAX_STICKER_NUMBER) {
                            showToast(new InstaToast()
                                    .setType(InstaToast.Type.Info)
                                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.sticker_max_limited, MAX_STICKER_NUMBER)));
                        } else {
                            mPlayer.attachSticker(sticker.get(position));
                        }
                    }
                }
            }
        });
        mStickerViewPager.setAdapter(mStickerAdapter);

        final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // locations[1] sets how many dots are drawn, and the dot whose index equals
                // locations[0] is enabled. Dots are rebuilt on each page change as 6dp views with
                // 4dp margins on each side.
                int[] locations = mStickerAdapter.getPageLocationByPosition(position);
                mStickerPageIndicator.removeAllViews();
                for (int i = 0; i < locations[1]; i++) {
                    ImageView view = new ImageView(StickerActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameworksSystemUtils.dp2px(6), FrameworksSystemUtils.dp2px(6));
                    params.leftMargin = FrameworksSystemUtils.dp2px(4);
                    params.rightMargin = params.leftMargin;
                    view.setLayoutParams(params);
                    view.setBackgroundResource(R.drawable.bg_sticker_page_indicator_dot);
                    if (i == locations[0]) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                    mStickerPageIndicator.addView(view);
                }
                // Keeps the tab highlight in step when a swipe crosses from one category's pages
                // into the next category's.
                mTabAdapter.setPosition(mStickerAdapter.getTabIndexByPositon(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mStickerViewPager.addOnPageChangeListener(mPageChangeListener);

        mTab.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mTabAdapter = new TabAdapter(mStickerTab);
        mTabAdapter.setOnItemClickListener(new TabAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int tabIndex) {
                // A negative tabIndex closes the picker. Otherwise the pager jumps without
                // animation to the category's first position, and onPageSelected is called by hand
                // because ViewPager does not report a selection when the item is already current.
                if (tabIndex < 0) {
                    mStickerLayout.setVisibility(View.GONE);
                    mStickerAdapter.setSelected(-1, -1);
                } else {
                    int position = mStickerAdapter.getPositonByTabIndex(tabIndex);
                    mStickerViewPager.setCurrentItem(position, false);
                    mPageChangeListener.onPageSelected(position);
                    mStickerLayout.setVisibility(View.VISIBLE);
                    mTab.smoothScrollToPosition(tabIndex);
                }
            }
        });
        mTab.setAdapter(mTabAdapter);
        mStickerZoomRotation.setOnTouchListener(new StickerTouchZoomListener());
        // Highlights the first category tab when the screen opens.
        mTabAdapter.setPosition(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player resumes after the activity, and in onPause it pauses before the activity
        // does, so its render work is bracketed by the activity's resumed state.
        mPlayer.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (mIsInit) {
                // Cleared at once so that later focus changes skip this block.
                mIsInit = false;

                IPlayerView.RestoreStateParams params = new IPlayerView.RestoreStateParams();
                params.mDistance = getIntent().getDoubleExtra(KEY_DISTANCE, 0);
                // The work id falls back to -1 when the extra is missing.
                mWork = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1));

                // For example, a launch with distance 2.0 and a 16-value matrix restores fov and
                // the matrix through playWork with params. A distance of 0 or a null matrix plays
                // the work with its default view.
                if (params.mDistance != 0 && getIntent().getDoubleArrayExtra(KEY_GESTURE_MATRIX) != null) {
                    params.mFov = getIntent().getDoubleExtra(KEY_FOV, 0);
                    params.mExtraMatrix = new Matrix4(getIntent().getDoubleArrayExtra(KEY_GESTURE_MATRIX));
                    mPlayer.playWork(mWork, params);
                } else {
                    mPlayer.playWork(mWork);
                }

                // The picker is shown once playback has been requested.
                mStickerLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onPause() {
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // The listener is cleared before the player is destroyed, so no export or sticker callback
        // reaches this activity while it is torn down.
        if (mPlayer != null) {
            mPlayer.setStickerPlayerViewListener(null);
            mPlayer.onDestroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        // Player resources are released in finish itself, which covers the save, cancel,
        // export-failure and no-sticker paths before onDestroyByFrameworks runs.
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // With stickers placed, back asks for confirmation. The primary button discards them with
        // RESULT_CODE_STICKER_SAVE_CANCEL, and the secondary button does nothing, which leaves the
        // user in the editor. Without stickers, default back handling applies.
        if (mPlayer.isHasSticker()) {
            new ConfirmDialog()
                    .setIcon(R.drawable.dialog_ic_problem)
                    .setTitle(R.string.sticker_dialog_des)
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnSecondaryClicked() {

                        }

                        @Override
                        public void onBtnPrimaryClicked() {
                            setResult(RESULT_CODE_STICKER_SAVE_CANCEL);
                            finish();
                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_STICKER_QUIT);
        } else {
            super.onBackPressed();
        }
    }

    private void onStickerSaveClicked() {
        if (mPlayer != null) {
            // With no stickers placed, saving simply finishes without setting a result code.
            if (!mPlayer.isHasSticker()) {
                finish();
            } else {
                // Save is disabled so that a second tap cannot start another export while this one
                // runs.
                mStickerSave.setEnabled(false);

                String exportPath = mWork.getUrlForParse();
                String exportType = ".jpg";
                String exportFolder = One2PathUtils.getStickerPhotoFolder();
                // The file name is derived from the source work's url and chosen within the
                // sticker folder. Folder and name are joined below with no separator added here.
                String exportName = FrameworksSystemUtils.getIncreasingFileName(exportPath, exportFolder, exportType);
                String exportUrl = exportFolder + exportName;
                File file = new File(exportUrl);
                // Any file already at that path is deleted before the export writes it.
                if (file.exists()) {
                    file.delete();
                }
                // The loading indicator stays up until onStickerExported calls hideLoading on
                // success or failure.
                showLoading();
                mPlayer.export(exportUrl);
            }
        }
    }

    /**
     * Places the frame around the sticker with a 15dp margin on each side; a null info leaves the
     * frame as it is. For example, with 15dp at 30px, info 200x100 at (50, 80) gives a 260x160
     * frame at left 20 and top 50.
     */
    final void updateStickerFrameView(StickerPlayerView.StickerInfo info) {
        if (info == null) {
            return;
        }

        int margin = FrameworksSystemUtils.dp2px(15);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mStickerFrameView.getLayoutParams();
        params.width = info.mWidth + margin * 2;
        params.height = info.mHeight + margin * 2;
        params.leftMargin = (int) info.mX - margin;
        params.topMargin = (int) info.mY - margin;

        mStickerFrameView.setVisibility(View.VISIBLE);
        // setRotation turns the view about its pivot, which defaults to the view's center, so the
        // frame turns with the sticker.
        mStickerFrameView.setRotation(info.mRotation);
        mStickerFrameView.requestLayout();
    }

    /**
     * Dragging the handle scales and rotates the selected sticker about its center. ACTION_DOWN
     * records the finger's distance and direction from the center along with the sticker's current
     * angle and rotation. Each ACTION_MOVE then computes absolute values from that recorded state
     * rather than adding small steps.
     */
    private class StickerTouchZoomListener implements View.OnTouchListener {

        /**
         * Sticker angle from getStickerAngle at touch-down; zoom scales this value.
         */
        private int mAngle;
        private double mPrevDist;
        /**
         * Sticker rotation in degrees at touch-down; rotation adds the finger's turn to it.
         */
        private int mRotation;
        private double mPrevSlope;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPrevDist = spacing(event);
                    // Direction of the finger from the sticker center, in radians, taken from raw
                    // screen coordinates to match the center values.
                    mPrevSlope = Math.atan2(event.getRawY() - mStickerInfo.mCenterY, event.getRawX() - mStickerInfo.mCenterX);
                    mAngle = mPlayer.getStickerAngle();
                    mRotation = mPlayer.getStickerRotation();
                    break;

                case MotionEvent.ACTION_MOVE:
                    zoom(event);
                    rotation(event);
                    break;

                case MotionEvent.ACTION_UP:
                    break;

                default:
            }
            // Returning true consumes the stream, so the handle keeps receiving MOVE events for
            // the rest of the gesture.
            return true;
        }

        /**
         * Straight-line distance in raw screen pixels from the finger to the sticker center; with
         * the center at (500, 500) and the finger at (530, 540) it returns 50.
         */
        public double spacing(MotionEvent event) {
            double x = 0;
            double y = 0;

            try {
                x = mStickerInfo.mCenterX - event.getRawX();
                y = mStickerInfo.mCenterY - event.getRawY();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return Math.sqrt(x * x + y * y);
        }

        private void zoom(MotionEvent event) {
            double dist = spacing(event);
            // The new angle is proportional to how far the finger is from the center compared with
            // touch-down. For example, starting 50px away with angle 60 and moving to 75px gives
            // 90, and any result above 180 is clamped to 180.
            double newAngle = (dist / mPrevDist) * mAngle;
            if (newAngle > 180) {
                newAngle = 180;
            }
            mPlayer.setStickerAngle((int) newAngle);
        }

        private void rotation(MotionEvent event) {
            double slope = Math.atan2(event.getRawY() - mStickerInfo.mCenterY, event.getRawX() - mStickerInfo.mCenterX);
            // The change in the finger's direction, in degrees, is added to the rotation recorded
            // at touch-down. For example, a start rotation of 10 with the finger swinging from 0°
            // to 30° around the center gives 40.
            double rotation = Math.toDegrees(slope) - Math.toDegrees(mPrevSlope);
            rotation = mRotation + rotation;
            mPlayer.setStickerRotation((int) rotation);
        }
    }

}
