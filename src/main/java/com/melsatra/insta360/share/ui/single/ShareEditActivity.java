/*
 * Runs the screen where one work is prepared for sharing: it previews the work in a player chosen
 * by share type, gathers export settings (aspect ratio, cover, template animation, resolution,
 * description and the community upload checkbox) and passes a ShareParams bundle to the export
 * screen. initData reads the work, target, GPS data and player parameters from the ShareManager
 * singleton and wires every control. On first window focus, updateUI(true) builds the player
 * through switchPlayerView and refreshes tips and extra-parameter tabs. Pressing share runs a
 * chain of checks, ending in a background cache and storage check before export. Most steps either
 * stop and re-enable the share button through mIsShareBtnEnable and updateUI, or call the next
 * step.
 */
package com.melsatra.insta360.share.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.server.ShareUsageServerAnalyticsUtils;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengUtils;
import com.melsatra.insta360.share.model.ServiceAgreement;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ResolutionItem;
import com.melsatra.insta360.share.model.single.ShareCoverParams;
import com.melsatra.insta360.share.model.single.ShareExtraParam;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.TemplateAnimation;
import com.melsatra.insta360.share.model.single.TemplateAnimationItem;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleCover;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailCircle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailSquare;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.model.target.ShareTarget_Facebook;
import com.melsatra.insta360.share.model.target.ShareTarget_Instagram;
import com.melsatra.insta360.share.model.target.ShareTarget_Local;
import com.melsatra.insta360.share.model.target.ShareTarget_Weibo;
import com.melsatra.insta360.share.ui.view.ShareEditScrollView;
import com.melsatra.insta360.share.ui.view.ShareEditTabView;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okio.ByteString;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ShareEditActivity extends FrameworksActivity {

    static Logger sLogger = Logger.getLogger(ShareEditActivity.class);

    /**
     * Fragment tags for the street view GPS, street view 4K and street view introduction dialogs
     * and the camera download failure dialog, one tag per dialog kind.
     */
    private static final String TAG_DIALOG_GOOGLE_STREET_VIEW_OPEN_GPS = "tag_dialog_google_street_view_open_gps";
    private static final String TAG_DIALOG_GOOGLE_STREET_VIEW_4K = "tag_dialog_google_street_view_4k";
    private static final String TAG_DIALOG_GOOGLE_STREET_VIEW_INTRODUCTION = "tag_dialog_google_street_view_introduction";
    private static final String TAG_DOWNLOAD_CAMERA_WORK_FAIL = "tag_download_camera_work_fail";


    /**
     * Free space in bytes that must remain after the estimated export size is subtracted: 20 *
     * 1024 * 1024 = 20,971,520 bytes. CheckCacheTask applies it only when no cached export file
     * exists yet.
     */
    private static final int STORAGE_CHECK_FOR_EXPORT = 20 * 1024 * 1024;

    /**
     * Request codes that onActivityResult switches on: the share detail screen, the export screen,
     * the cover editor and the tag picker. They must differ from one another, or a result would be
     * handled by the wrong branch.
     */
    private static final int SHARE_DETAIL_REQUEST_CODE = 4396;
    private static final int START_EXPORT = 0x3e9;
    private static final int SHARE_COVER = 0x3fe;
    private static final int SHARE_TAG = 0x400;

    /**
     * Milliseconds after creation (5 s) before a back press asks for confirmation instead of
     * leaving at once.
     */
    private static final int SHOW_DIALOG_ON_EXIT_INTERVAL = 5 * 1000;

    /**
     * Fragment tags for the exit, login, mobile data and camera Wi-Fi dialogs.
     */
    private static final String DIALOG_ON_EXIT_TAG = "dialog_on_exit_tag";
    private static final String DIALOG_LOGIN = "dialog_login";
    private static final String DIALOG_4G_CHECK = "dialog_4g_check";
    private static final String DIALOG_WIFI_AP_CONNECT = "dialog_wifi_ap_connect";


    /**
     * Destination read from ShareManager in initData; its concrete class (Local, Facebook, Weibo,
     * Instagram or Community) changes which player is built, whether the ratio button shows, which
     * detail screen opens and whether login is forced.
     */
    private ShareTarget mShareTarget;
    /**
     * Built when share is pressed and then read by checkUploadToInstaServer, checkCache and
     * startShareExportActivity, so every later step sees the settings captured at that moment
     * rather than current UI state.
     */
    private ShareParams mShareParams;

    private HeaderBar mHeaderBar;
    private LinearLayout mPlayerLayoutContainer;
    private FrameLayout mPlayerLayout;
    private FrameLayout mPlayerContainer;
    /**
     * Preview player; it is null until the first share type switch, and each later switch has
     * buildPlayerView destroy the old one. Most callers check for null first.
     */
    IPlayerView mPlayer;
    private ConfirmDialog mLoginDialog;
    private ShareEditTabView mShareTypeTabView;

    private TemplateAnimationItemAdapter mTemplateAnimationItemAdapter;
    private ShareEditTabView mExtraParamTabView;

    TextView mCoverTextView;
    ImageView mPlayPause;
    private LinearLayout mTipWrapperLinearLayout;
    private TextView mTipTextView;
    private CheckBox mUploadToServerCheckBox;
    private LinearLayout mExtraAccessibilityLayout;
    private TextView mTvAddTopic;
    private TextView mExtraAccessibilityTitleTextView;
    private EditText mExtraDescriptionEditText;
    private RecyclerView mTemplateAnimationRecyclerView;
    private TextView mShareTextView;
    private TextView mRatioTextView;
    private RecyclerView mResourceResolutionRecyclerView;
    private ShareEditScrollView mScrollView;

    /**
     * True until the window first gains focus; while it is true, share type tab changes only
     * record mShareType and build no player.
     */
    private boolean isInit = true;
    /**
     * Custom cover settings per share type, so each tab keeps its own cover. An absent key means
     * the type has no custom cover, and the null value is what the cover editor and ShareParams
     * then receive.
     */
    private HashMap<ShareType, ShareCoverParams> mShareCoverParamsMap;
    /**
     * Turned on by mSetShowDialogOnExit; onBackPressed shows the confirmation dialog only once
     * this is true.
     */
    private boolean isShowDialogOnExit = false;

    /**
     * for player view bar
     */
    private int mPreviewRatioWidth = 1;
    private int mPreviewRatioHeight = 1;
    /**
     * Three ratio pairs are kept apart. The preview pair sizes the player and labels the ratio
     * button, the export pair becomes ShareParams.mRatioWidth/Height, and the create-post pair
     * becomes mCreatePostRatioWidth/Height. For example, a non-local PANORAMA360 previews at 4:3,
     * exports at 2:1 and posts at 3:1.
     */
    private int mRatioWidth = 1;
    private int mRatioHeight = 1;
    private int mCreatePostRatioWidth = 1;
    private int mCreatePostRatioHeight = 1;

    /**
     * Resolution chosen in the resolution list. It starts at the first entry left after filtering
     * in initData and is copied into ShareParams only when ShareSingleUtils.needResolutionChoose
     * allows it.
     */
    private ResolutionItem mSelectedResolutionItem;

    /**
     * Main-thread handler for the exit-dialog timer; all of its callbacks are removed in
     * onDestroyByFrameworks.
     */
    private Handler mHandler = new Handler();

    private List<IShareDependency.GPSData> mGpsData;

    /**
     * Sets the exit flag and then posts itself again every 130 ms, so it keeps running until the
     * handler's callbacks are removed on destroy.
     */
    private Runnable mSetShowDialogOnExit = new Runnable() {
        @Override
        public void run() {
            isShowDialogOnExit = true;
            mHandler.postDelayed(mSetShowDialogOnExit, 130);
        }
    };

    /**
     * Share type of the selected tab. It decides the player built in switchPlayerView and the
     * items built in buildShareItems, and it is the key into mShareCoverParamsMap.
     */
    ShareType mShareType;
    private List<ShareType> mShareTypeList;
    /**
     * Extra-parameter tabs for the current target, type, work and checkbox state, recomputed by
     * switchExtras; mShareExtraParamType is the selected one, or null when the list is empty.
     */
    private List<ShareExtraParam> mShareExtraParamTypeList;
    private ShareExtraParam mShareExtraParamType;
    private List<TemplateAnimationItem> mTemplateAnimations;
    /**
     * Position in mTemplateAnimations of the selected animation, starting at the first;
     * TemplateAnimation maps it to the animation type used for preview and export.
     */
    private int mTemplateAnimationType = 0;
    private InstaToast mSpeedToast;
    /**
     * Applied to the share button by updateUI. It is cleared when share is pressed and set back
     * when the check chain stops without opening the export screen.
     */
    private boolean mIsShareBtnEnable = true;
    /**
     * updateCheckboxUI sets this to false just before it changes the checkbox from code, so the
     * listener skips saving that change as a preference; the listener then sets it back to true.
     */
    private boolean mIsUserChangeCheckboxState = true;//是否是用户主动改变了checkbox的状态

    IWork mWork;
    INewPlayerView.PlayerParams mPlayerParams;

    /**
     * Closes the screen only when the reported work is the one being edited and it is no longer
     * valid. Events for other works, or for this work while it is still valid, are ignored.
     */
    private IShareDependency.IWorkValidChangeListener mWorkValidChangeListener = new IShareDependency.IWorkValidChangeListener() {
        @Override
        public void onWorkValidChange(IWork work) {
            if (mWork != work || mWork.isValid()) return;
            finish();
        }
    };

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_edit);

        ((TextView) findViewById(R.id.share_edit_extra_description))
                .setHint(
                        FrameworksStringUtils.getInstance().getString(R.string.share_desc));
        ((TextView) findViewById(R.id.share_edit_cover))
                .setText(
                        FrameworksStringUtils.getInstance().getString(R.string.share_edit_cover_entry_title));
        ((TextView) findViewById(R.id.share_edit_upload_to_server))
                .setText(
                        FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
        ((TextView) findViewById(R.id.share_edit_share))
                .setText(
                        FrameworksStringUtils.getInstance().getString(R.string.export_share));
        ((TextView) findViewById(R.id.share_edit_add_topic))
                .setText("#" + FrameworksStringUtils.getInstance().getString(R.string.share_tag));
        // Views must be looked up before initData, because initData sets listeners and data on
        // them.
        initView();
        initData();

        // Starts the timer after which back presses ask for confirmation.
        mHandler.postDelayed(mSetShowDialogOnExit, SHOW_DIALOG_ON_EXIT_INTERVAL);

        // Paired with unregistration in onDestroyByFrameworks, so the listener is held only while
        // the screen exists.
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(mWorkValidChangeListener);
    }

    private void initView() {
        mHeaderBar = (HeaderBar) findViewById(R.id.share_edit_header_bar);
        mShareTypeTabView = (ShareEditTabView) findViewById(R.id.share_edit_type);
        mPlayerLayoutContainer = (LinearLayout) findViewById(R.id.share_edit_player_layout_container);
        mPlayerLayout = (FrameLayout) findViewById(R.id.share_edit_player_layout);
        mScrollView = (ShareEditScrollView) findViewById(R.id.share_edit_scrollView);
        mCoverTextView = (TextView) findViewById(R.id.share_edit_cover);
        mPlayerContainer = (FrameLayout) findViewById(R.id.share_edit_player_container);
        mPlayPause = (ImageView) findViewById(R.id.share_edit_play_pause);
        mTvAddTopic = (TextView) findViewById(R.id.share_edit_add_topic);
        mTipWrapperLinearLayout = (LinearLayout) findViewById(R.id.share_edit_tip_wrapper);
        mRatioTextView = (TextView) findViewById(R.id.share_edit_ratio);
        mTipTextView = (TextView) findViewById(R.id.share_edit_tip);
        mUploadToServerCheckBox = (CheckBox) findViewById(R.id.share_edit_upload_to_server);
        mExtraParamTabView = (ShareEditTabView) findViewById(R.id.share_edit_extra);
        mExtraAccessibilityLayout = (LinearLayout) findViewById(R.id.share_edit_extra_accessibility);
        mExtraAccessibilityTitleTextView =
                (TextView) findViewById(R.id.share_edit_extra_accessibility_title);
        mExtraDescriptionEditText = (EditText) findViewById(R.id.share_edit_extra_description);
        mTemplateAnimationRecyclerView = (RecyclerView) findViewById(R.id.share_edit_template_animation);
        mResourceResolutionRecyclerView =
                (RecyclerView) findViewById(R.id.share_edit_resource_resolution);
        mShareTextView = (TextView) findViewById(R.id.share_edit_share);
        // Pressing share starts the check chain in onShareButtonClick.
        mShareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareButtonClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player exists only after the first share type switch, so lifecycle calls are
        // forwarded only when it is set.
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mPlayer != null)
            mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        Share.getInstance().getShareDependency().unregisterWorkValidChangeListener(mWorkValidChangeListener);
        // Removing every callback stops the self-reposting exit timer; the player is destroyed
        // afterwards if one was built.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null)
            mPlayer.onDestroy();
        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        sLogger.d("finish");
        // Player resources are released before the activity finishes. The same path is taken from
        // back press, export result, invalid work and the download failure dialog.
        if (mPlayer != null)
            mPlayer.destroyResources();
        else
            sLogger.e("Finish error : mPlayer is null, don't need to destroy!!!");
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The export screen has returned, so this screen closes. The result code and its toast
            // text go on to ShareManager, with an empty string when no data came back.
            case START_EXPORT:
                finish();
                String shareResultToast = data == null ? "" : data.getStringExtra("share_result_toast");
                ShareManager.getInstance().setShareResult(resultCode, shareResultToast);
                break;
            case SHARE_COVER:
                // The cover editor returns ShareCoverParams under share_single_cover_params, which
                // is stored for the current type. For 360 panorama photos the preview is then
                // replayed at the saved view so it matches the cover.
                if (resultCode == Activity.RESULT_OK) {
                    sLogger.d("customized cover succeed");
                    mShareCoverParamsMap.put(mShareType, (ShareCoverParams) data.getSerializableExtra("share_single_cover_params"));
                    if (mShareType == ShareType.PANORAMA360 && mWork.isPhoto() && mShareCoverParamsMap.get(mShareType) != null)
                        restorePanoPhotoCoverView(mShareCoverParamsMap.get(mShareType));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    sLogger.d("customized cover canceled");
                } else if (resultCode == ShareCoverActivity.RESULT_CODE_ERROR) {
                    sLogger.e("customized cover error");
                    showToast(new InstaToast().setInfoText(R.string.cover_save_fail));
                }
                break;
            case SHARE_TAG:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked tag goes in front of the current description and the caret moves
                    // to the end; for example, tag sky and text hello give "#sky hello".
                    String tag = data.getStringExtra("tag");
                    String text = "#" + tag + " " + mExtraDescriptionEditText.getText().toString();
                    mExtraDescriptionEditText.setText(text);
                    mExtraDescriptionEditText.setSelection(text.length());

                    ShareUmengAnalytics.countShareChooseHotTag("#" + tag, mUploadToServerCheckBox.isChecked(),
                            ShareUmengUtils.getShareType(!mWork.isUnPanorama(), mWork.isPhoto(), mShareType),
                            mShareTarget.getId());
                }
                break;
            case SHARE_DETAIL_REQUEST_CODE:
                // A successful return from the Facebook or Weibo detail screen re-reads the cached
                // title shown in the accessibility row.
                if (resultCode == Activity.RESULT_OK) {
                    updateAccessibilityUI();
                }
                break;
        }
    }

    /**
     * Replays the work in the current player with the cover's saved extra matrix, distance and
     * field of view, so the preview shows the view saved with the cover; without a player it does
     * nothing.
     */
    private void restorePanoPhotoCoverView(ShareCoverParams params) {
        if (mPlayer != null) {
            IPlayerView.RestoreStateParams restoreParams = new IPlayerView.RestoreStateParams();
            restoreParams.mExtraMatrix = params.mExtraMatrix;
            restoreParams.mDistance = params.mDistance;
            restoreParams.mFov = params.mFov;
            mPlayer.playWork(mWork, restoreParams);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once. On first focus the scroll view is given the player layout as its target, and
        // updateUI(true) builds the player for the share type selected during initData.
        if (hasFocus && isInit) {
            isInit = false;
            mScrollView.setTarget(mPlayerLayout);
            updateUI(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Within the first five seconds, back leaves at once with the edit-cancel result; after
        // that, the exit dialog asks first.
        if (isShowDialogOnExit) {
            showExitDialog();
        } else {
            finish();
            ShareManager.getInstance().setShareResult(ShareAppConstants.ErrorCode.SHARE_EDIT_CANCEL, "");
        }
    }

    protected void initData() {
        ShareUmengAnalytics.setShareStayStartTime();
        mHeaderBar.setTitleTextColor(
                FrameworksApplication.getInstance().getResources().getColor(R.color.white));
        // Only the first work in ShareManager's list is edited on this screen.
        mWork = ShareManager.getInstance().getWorkList().get(0);
        mPlayerParams = ShareManager.getInstance().getPlayerParams();
        if (!mWork.containLocalWork() && mWork.isPhoto()) { // 去下载源文件再进行播放和分享
            // Loading stays visible until onWorkDownloadResultEvent reports the download result;
            // until then updateUI skips building a player for this photo.
            showLoading();
            downloadCameraWork();
        }

        mShareTarget = ShareManager.getInstance().getShareTarget();

        mGpsData = ShareManager.getInstance().getGPSData();

        mShareCoverParamsMap = new HashMap<>();

        // A share_tag extra pre-fills the description as "#tag" with the caret at the end;
        // switchUploads may later replace this text.
        String tag = getIntent().getStringExtra("share_tag");
        if (!TextUtils.isEmpty(tag)) {
            String content = "#" + tag;
            mExtraDescriptionEditText.setText(content);
            mExtraDescriptionEditText.setSelection(content.length());
        }
        // Tabs are listed for this target and work. Selecting a tab sets mShareType, and once
        // isInit is false it also rebuilds the player, tips and extras.
        mShareTypeList = ShareSingleUtils.getShareTypeList(mShareTarget, mWork);
        mShareTypeTabView.setOnTabChangedListener(
                new ShareEditTabView.IOnTabChangedListener() {
                    @Override
                    public void onTabChanged(int position) {
                        mShareType =
                                mShareTypeList.get(position);
                        if (!isInit) updateUI(true);
                    }
                });
        mShareTypeTabView.setData(
                ShareSingleUtils.getShareTypeData(mWork, mShareTypeList),
                R.layout.recyclerview_item_share_edit_share_type);

        // Selects the target's default share type when there is one, otherwise the first tab; the
        // loop sets the position for each matching entry.
        ShareType defaultShareType = ShareSingleUtils.getShareTypeDefault(mShareTarget, mWork);
        if (defaultShareType == null) {
            mShareTypeTabView.setPosition(0);
        } else {
            for (int i = 0; i < mShareTypeList.size(); i++) {
                if (mShareTypeList.get(i) == defaultShareType) {
                    mShareTypeTabView.setPosition(i);
                }
            }
        }

        mRatioTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ratio button cycles 1:1, 16:9, 4:3, 9:16 and back to 1:1, setting
                        // the preview, export and post ratios alike. Any other current ratio goes
                        // to 1:1. The checkbox default is then recomputed for the new size.
                        if (mPreviewRatioWidth == 1 && mPreviewRatioHeight == 1) { // to 16:9
                            setPreviewRatio(16, 9);
                            setExportRatio(16, 9);
                            setCreatePostRatio(16, 9);
                        } else if (mPreviewRatioWidth == 16 && mPreviewRatioHeight == 9) { // to 4:3
                            setPreviewRatio(4, 3);
                            setExportRatio(4, 3);
                            setCreatePostRatio(4, 3);
                        } else if (mPreviewRatioWidth == 4 && mPreviewRatioHeight == 3) { // to 9:16
                            setPreviewRatio(9, 16);
                            setExportRatio(9, 16);
                            setCreatePostRatio(9, 16);
                        } else if (mPreviewRatioWidth == 9 && mPreviewRatioHeight == 16) { // to 1:1
                            setPreviewRatio(1, 1);
                            setExportRatio(1, 1);
                            setCreatePostRatio(1, 1);
                        } else { // to 1:1
                            setPreviewRatio(1, 1);
                            setExportRatio(1, 1);
                            setCreatePostRatio(1, 1);
                        }
                        updateCheckboxUI();//根据画面尺寸的改变，更改checkbox的默认选中状态
                    }
                });

        //额外属性选项卡切换监听
        mExtraParamTabView.setOnTabChangedListener(
                new ShareEditTabView.IOnTabChangedListener() {
                    @Override
                    public void onTabChanged(int position) {
                        // A position past the end of the list clears the selected extra parameter.
                        // Either way only the extras and labels are refreshed, not the player.
                        if (position >= mShareExtraParamTypeList.size()) {
                            mShareExtraParamType = null;
                        } else {
                            mShareExtraParamType =
                                    mShareExtraParamTypeList.get(position);
                        }
                        updateUI(false);
                    }
                });

        mExtraAccessibilityLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only Facebook and Weibo targets open a detail screen; for other targets
                        // the click does nothing. The result comes back under
                        // SHARE_DETAIL_REQUEST_CODE.
                        if (mShareTarget instanceof ShareTarget_Facebook) {
                            Share.getInstance()
                                    .getShareDependency()
                                    .launchShareDetailActivityForResult(
                                            ShareEditActivity.this,
                                            "facebook",
                                            SHARE_DETAIL_REQUEST_CODE);
                        } else if (mShareTarget instanceof ShareTarget_Weibo) {
                            Share.getInstance()
                                    .getShareDependency()
                                    .launchShareDetailActivityForResult(
                                            ShareEditActivity.this,
                                            "weibo",
                                            SHARE_DETAIL_REQUEST_CODE);
                        }
                    }
                });

        mUploadToServerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user changes are saved as the checkbox preference. The flag is then reset,
                // and updateUI(false) runs because the cover entry and the extra tabs depend on
                // the checkbox state.
                if (mIsUserChangeCheckboxState) {
                    SharedPreferenceUtils.setBoolean("is_upload_to_server_checkbox_checked", isChecked);
                }

                mIsUserChangeCheckboxState = true;
                updateUI(false);
            }
        });

        // The order of this list matters: positions here are the indices kept in
        // mTemplateAnimationType, and startShareExportActivity reads the selected name by position
        // for analytics.
        mTemplateAnimations = new ArrayList<>();
        mTemplateAnimations.add(TemplateAnimationItem.group_photo);
        mTemplateAnimations.add(TemplateAnimationItem.sky);
        mTemplateAnimations.add(TemplateAnimationItem.food);
        mTemplateAnimations.add(TemplateAnimationItem.face_to_face);
        mTemplateAnimations.add(TemplateAnimationItem.asteroid_to_around);
        mTemplateAnimations.add(TemplateAnimationItem.around_to_asteriod);
        mTemplateAnimations.add(TemplateAnimationItem.around_to_magicball);
        mTemplateAnimations.add(TemplateAnimationItem.multi_person_photograph);

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(ShareEditActivity.this);
        mTemplateAnimationRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTemplateAnimationItemAdapter =
                new TemplateAnimationItemAdapter(mTemplateAnimationRecyclerView);
        mTemplateAnimationRecyclerView.setAdapter(mTemplateAnimationItemAdapter);
        mTemplateAnimationItemAdapter.setData(mTemplateAnimations);
        mTemplateAnimationItemAdapter.setOnRVItemClickListener(
                new BGAOnRVItemClickListener() {
                    @Override
                    public void onRVItemClick(ViewGroup parent, View clickedView, int position) {
                        // The icon animation always plays, with a flag telling whether the same
                        // item was clicked again. Only a new position changes
                        // mTemplateAnimationType, redraws the list and restarts the preview; the
                        // cast expects the current player to be the template animation player.
                        View ivAnimationIcon = clickedView.findViewById(R.id.iv_animation_icon);
                        View ivIconLeft = clickedView.findViewById(R.id.iv_icon_left);
                        View ivIconMiddle = clickedView.findViewById(R.id.iv_icon_middle);
                        View ivIconRight = clickedView.findViewById(R.id.iv_icon_right);
                        mTemplateAnimationItemAdapter.setSelectPosition(position);
                        mTemplateAnimationItemAdapter.playAnimation(
                                ivAnimationIcon,
                                ivIconLeft,
                                ivIconMiddle,
                                ivIconRight,
                                ShareEditActivity.this,
                                mTemplateAnimationType == position);
                        if (mTemplateAnimationType != position) {
                            mTemplateAnimationType = position;
                            mTemplateAnimationItemAdapter.notifyDataSetChanged();
                            ((IShareDependency.ITemplateAnimationPlayerView) mPlayer)
                                    .playAnimation(
                                            TemplateAnimation.getAnimationStates(
                                                    TemplateAnimation.getTemplateAnimationType(
                                                            mTemplateAnimationType)),
                                            TemplateAnimation.getInterpolators(
                                                    TemplateAnimation.getTemplateAnimationType(
                                                            mTemplateAnimationType)));
                        }
                        updateCheckboxUI();
                    }
                });
        // Resolution choices are listed in a horizontal row.
        LinearLayoutManager resourceLayoutManager =
                new LinearLayoutManager(ShareEditActivity.this);
        mResourceResolutionRecyclerView.setLayoutManager(resourceLayoutManager);
        resourceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final ShareResolutionAdapter shareResolutionAdapter = new ShareResolutionAdapter();
        final List<ResolutionItem> resolutionList = new ArrayList<>();
        resolutionList.add(ResolutionItem.r4k);
        resolutionList.add(ResolutionItem.r1440P);
        resolutionList.add(ResolutionItem.r960P);
        // only the highest resolution is dropped when the work is narrower than it
        Iterator<ResolutionItem> resolutionItemIter = resolutionList.iterator();
        if (resolutionItemIter.hasNext() && mWork.getWidth() < resolutionItemIter.next().getWidth()) {
            resolutionItemIter.remove();
        }
        // The first remaining item is selected by default.
        mSelectedResolutionItem = resolutionList.get(0);
        shareResolutionAdapter.setData(resolutionList);
        shareResolutionAdapter.setSelectedData(mSelectedResolutionItem);
        mResourceResolutionRecyclerView.setAdapter(shareResolutionAdapter);
        shareResolutionAdapter.setResolutionItemClickListener(new ShareResolutionAdapter.IResolutionItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clicking an item stores it for buildShareParams and redraws the row to move the
                // highlight.
                mSelectedResolutionItem = resolutionList.get(position);
                shareResolutionAdapter.setSelectedData(mSelectedResolutionItem);
                shareResolutionAdapter.notifyDataSetChanged();
            }
        });
        mCoverTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The player releases its resources before the cover editor opens. The
                        // editor receives the share type, the preview ratio and this type's saved
                        // cover params, which may be null; its result is handled under
                        // SHARE_COVER.
                        if (mPlayer != null)
                            mPlayer.destroyResources();
                        Intent intent = new Intent(ShareEditActivity.this, ShareCoverActivity.class);
                        intent.putExtra("share_single_share_type", mShareType);
                        intent.putExtra("share_single_ratio_height", mPreviewRatioHeight);
                        intent.putExtra("share_single_ratio_width", mPreviewRatioWidth);
                        sLogger.d("shareCoverParams: " +
                                (mShareCoverParamsMap.get(mShareType) == null ? "null" : (mShareCoverParamsMap.get(mShareType).toString())));
                        intent.putExtra("share_single_cover_params", (Serializable) mShareCoverParamsMap.get(mShareType));
                        startActivityForResult(intent, SHARE_COVER);
                        ShareUmengAnalytics.countShareCover(ShareUmengUtils.getShareType(!mWork.isUnPanorama(), mWork.isPhoto(), mShareType), mShareTarget.getId());
                    }
                });

        // Shows the cached detail title at start for Facebook or Weibo targets.
        updateAccessibilityUI();

        mPlayPause.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Playback toggle. The icon is refreshed in updateUI, not here.
                        if (mPlayer == null) return;
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause(true);
                        } else {
                            mPlayer.resume();
                        }
                    }
                });

        mTvAddTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag picker's result is handled under SHARE_TAG, which prepends the tag to
                // the description.
                Intent intent = new Intent(ShareEditActivity.this, ShareTagActivity.class);
                startActivityForResult(intent, SHARE_TAG);
                ShareUmengAnalytics.countShareClickHotTagButton(mUploadToServerCheckBox.isChecked(),
                        ShareUmengUtils.getShareType(!mWork.isUnPanorama(), mWork.isPhoto(), mShareType),
                        mShareTarget.getId());
            }
        });
    }

    /**
     * Hides any earlier speed toast first, so at most one is shown. A new snackbar appears only
     * when the player parameters hold speed sections for the work's speed factor.
     */
    private void updateSpeedChangeToast() {
        if (mSpeedToast != null) hideToast(mSpeedToast);
        if (mPlayerParams == null || !mPlayerParams.containsSpeedSectionListData(mWork.getSpeedFactor())) {
            return;
        }
        mSpeedToast = new InstaToast().setInfoText(FrameworksApplication.getInstance().getString(R.string.share_speed_change_tip))
                .setType(InstaToast.Type.Snackbar);
        showToast(mSpeedToast);
    }

    /**
     * Starts the camera download only if one is not already running, so retrying from the failure
     * dialog does not start a second one.
     */
    private void downloadCameraWork() {
        if (!mWork.isDownloadingCameraWork()) {
            mWork.startDownloadCameraWork();
        }
    }

    /**
     * Refreshes the header, share button, checkbox, cover entry and play icon every time.
     * needSwitch is true only on share type changes and after a download; it rebuilds the player
     * and resets the tips and description. switchExtras always runs.
     */
    final void updateUI(boolean needSwitch) {
        mHeaderBar.setTitle(ShareSingleUtils.getTitleText(mShareTarget));
        mShareTextView.setText(ShareSingleUtils.getExportText(mShareTarget));
        mShareTextView.setEnabled(mIsShareBtnEnable);
        // INVISIBLE rather than GONE keeps the checkbox's space in the layout when it does not
        // apply.
        mUploadToServerCheckBox.setVisibility(ShareSingleUtils.hasUploadToInstaServerCheckBox(mShareTarget, mShareType, mWork) ? View.VISIBLE : View.INVISIBLE);
        mUploadToServerCheckBox.setText(ShareSingleUtils.getUploadToInstaServerText(mShareTarget));
        mCoverTextView.setVisibility(ShareSingleUtils.showCustomizedCoverEntry(mShareTarget, mShareType, mWork, mUploadToServerCheckBox.isChecked()) ? View.VISIBLE : View.GONE);
        if (mPlayer != null)
            mPlayPause.setImageResource(
                    mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);

        if (needSwitch) {
            if (mWork.containLocalWork() || mWork.isVideo()) { // 图片需要详情拉到本地后再播
                switchPlayerView();
            }
            // Tips and description text are reset on every share type switch, even when the player
            // is not rebuilt.
            switchUploads();
        }

        switchExtras(needSwitch);
    }

    /**
     * Runs only once the player has a loaded source. It builds fresh params to get the original
     * item's md5 file name, then sets the checkbox to the default for that name.
     */
    final void updateCheckboxUI() {
        if (mPlayer != null && !mPlayer.isSourceNull() && !mPlayer.isLoadingSource()) {
            sLogger.d("updateCheckboxUI");
            ShareParams shareParams = buildShareParams();
            ShareItemSingleOriginal shareItemSingleOriginal = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
            String targetName = ShareSingleUtils.getFileNameMd5(mShareType, shareItemSingleOriginal, shareParams.mWork.getIdenticalKey());

            // setChecked notifies the listener only when the state actually changes, so the flag
            // is cleared only in that case; otherwise a stale false would stop the user's next
            // change from being saved.
            if (mUploadToServerCheckBox.isChecked() != ShareSingleUtils.getCheckBoxDefaultState(mShareTarget, mShareType, mWork, targetName)) {
                mIsUserChangeCheckboxState = false;
            }
            mUploadToServerCheckBox.setChecked(ShareSingleUtils.getCheckBoxDefaultState(mShareTarget, mShareType, mWork, targetName));
        }
    }

    /**
     * Builds the player for mShareType and sets the three ratio pairs. Each setPreviewRatio call
     * comes after buildPlayerView because it sizes mPlayer.
     */
    private void switchPlayerView() {
        sLogger.d("share edit switchPlayerView: mShareType: " + mShareType);
        switch (mShareType) {
            case TEMPLATE_ANIMATION:
                // Template animation previews start square and play the selected animation's
                // states and interpolators; the ratio button stays visible so the user can cycle
                // ratios.
                mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getTemplateAnimationPlayerView(this));
                setPreviewRatio(1, 1);
                setExportRatio(1, 1);
                setCreatePostRatio(1, 1);
                ((IShareDependency.ITemplateAnimationPlayerView) mPlayer)
                        .playWork(
                                mWork,
                                TemplateAnimation.getAnimationStates(
                                        TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)),
                                TemplateAnimation.getInterpolators(
                                        TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)));
                mRatioTextView.setVisibility(View.VISIBLE);
                break;
            case PANORAMA360:
                // Local saves preview the full 2:1 panorama. Other targets preview a 4:3 wide
                // angle and, for photos with a saved cover, open at the cover's view.
                if (mShareTarget instanceof ShareTarget_Local) {
                    mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getPanoramaPlayerView(this));
                    setPreviewRatio(2, 1);
                    setExportRatio(2, 1);
                    setCreatePostRatio(3, 1);
                    mPlayer.playWork(mWork);
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getWideAnglePlayerView(this));
                    setPreviewRatio(4, 3);
                    setExportRatio(2, 1);
                    setCreatePostRatio(3, 1);
                    if (mWork.isPhoto() && mShareCoverParamsMap.get(mShareType) != null) {
                        restorePanoPhotoCoverView(mShareCoverParamsMap.get(mShareType));
                    } else {
                        mPlayer.playWork(mWork);
                    }
                    mRatioTextView.setVisibility(View.GONE);
                }
                break;
            case VR180_MIRROR:
                mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getVR180MirrorPlayerView(this));
                setPreviewRatio(1, 1);
                setExportRatio(2, 1);
                setCreatePostRatio(3, 1);
                mPlayer.playWork(mWork);
                mRatioTextView.setVisibility(View.GONE);
                break;
            case LITTLE_STAR:
                mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getLittleStarPlayerView(this));
                setPreviewRatio(1, 1);
                setExportRatio(1, 1);
                setCreatePostRatio(1, 1);
                mPlayer.playWork(mWork);
                // Instagram hides the ratio button, so little star keeps its 1:1 ratio there.
                if (mShareTarget instanceof ShareTarget_Instagram) {
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mRatioTextView.setVisibility(View.VISIBLE);
                }
                break;
            case VR180_SNAPSHOT:
                mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getVR180SnapShotPlayerView(this));
                setPreviewRatio(1, 1);
                setExportRatio(1, 1);
                setCreatePostRatio(1, 1);
                mPlayer.playWork(mWork);
                if (mShareTarget instanceof ShareTarget_Instagram) {
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mRatioTextView.setVisibility(View.VISIBLE);
                }
                break;
            case VR180_VIDEO:
                // This and the next player types take the editor's player parameters through
                // INewPlayerView.playWork, so edits made earlier carry into the preview.
                mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getVR180PanoramaNewPlayerView(this));
                setPreviewRatio(2, 1);
                setExportRatio(2, 1);
                setCreatePostRatio(3, 1);
                mRatioTextView.setVisibility(View.GONE);
                ((INewPlayerView) mPlayer).playWork(mWork, mPlayerParams);
                break;
            case PANORAMA360_CAPTURE:
                if (mShareTarget instanceof ShareTarget_Local) {
                    mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getPanoramaNewPlayerView(this));
                    setPreviewRatio(2, 1);
                    setExportRatio(2, 1);
                    setCreatePostRatio(3, 1);
                } else {
                    mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getWideAngleNewPlayerView(this));
                    setPreviewRatio(4, 3);
                    setExportRatio(2, 1);
                    setCreatePostRatio(3, 1);
                }
                mRatioTextView.setVisibility(View.GONE);
                ((INewPlayerView) mPlayer).playWork(mWork, mPlayerParams);
                break;
            case FIX_FRAME:
                mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getFixFramePlayerView(this));
                // The crop ratio comes from the target and the view mode's screen ratio;
                // cropRatio[0] is the width and cropRatio[1] the height.
                int[] cropRatio = ShareSingleUtils.getFixFrameAndBulletTimeRatio(mShareTarget, mPlayerParams.getViewMode().getScreenRatio());
                setPreviewRatio(cropRatio[0], cropRatio[1]);
                setExportRatio(cropRatio[0], cropRatio[1]);
                setCreatePostRatio(cropRatio[0], cropRatio[1]);
                ((INewPlayerView) mPlayer).playWork(mWork, mPlayerParams);
                mRatioTextView.setVisibility(View.GONE);
                break;
            case VR180_90_PLANAR:
                mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getVR180FixFrameNewPlayerView(this));
                int[] vr180_90CropRatio = ShareSingleUtils.getFixFrameAndBulletTimeRatio(mShareTarget, mPlayerParams.getViewMode().getScreenRatio());
                setPreviewRatio(vr180_90CropRatio[0], vr180_90CropRatio[1]);
                setExportRatio(vr180_90CropRatio[0], vr180_90CropRatio[1]);
                setCreatePostRatio(vr180_90CropRatio[0], vr180_90CropRatio[1]);
                ((INewPlayerView) mPlayer).playWork(mWork, mPlayerParams);
                mRatioTextView.setVisibility(View.GONE);
                break;
            case NORMAL:
                mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getNormalPlayerView(this));
                // Non-panorama works use the resource's own ratio for preview, export and post.
                int[] unpanoPlayRatio = ShareSingleUtils.getUnpanoResourceRatio(mWork);
                setPreviewRatio(unpanoPlayRatio[0], unpanoPlayRatio[1]);
                setExportRatio(unpanoPlayRatio[0], unpanoPlayRatio[1]);
                setCreatePostRatio(unpanoPlayRatio[0], unpanoPlayRatio[1]);
                mPlayer.playWork(mWork);
                mRatioTextView.setVisibility(View.GONE);
                break;
            case BULLET_TIME:
                mPlayer = buildPlayerView(Share.getInstance().getShareDependency().getBulletTimePlayerView(this));
                int[] bulletTimecropRatio = ShareSingleUtils.getFixFrameAndBulletTimeRatio(mShareTarget, mPlayerParams.getViewMode().getScreenRatio());
                setPreviewRatio(bulletTimecropRatio[0], bulletTimecropRatio[1]);
                setExportRatio(bulletTimecropRatio[0], bulletTimecropRatio[1]);
                setCreatePostRatio(bulletTimecropRatio[0], bulletTimecropRatio[1]);
                ((INewPlayerView) mPlayer).playWork(mWork, mPlayerParams);
                mRatioTextView.setVisibility(View.GONE);
                break;
        }

        // The cover entry and play/pause stay disabled or hidden until the new player reports a
        // successful load in onLoadFilesComplete.
        mCoverTextView.setEnabled(false);
        mPlayPause.setVisibility(View.GONE);
    }

    /**
     * Pauses and destroys the previous player, swaps the new player's view into the container and
     * installs a listener. Callers assign the return value to mPlayer.
     */
    private IPlayerView buildPlayerView(IPlayerView playerView) {
        if (mPlayer != null) {
            mPlayer.pause(false);
            mPlayer.onDestroy();
        }
        mPlayerContainer.removeAllViews();
        mPlayerContainer.addView(
                playerView.asView());
        // A successful load enables the cover entry, play/pause and checkbox, updates the checkbox
        // default, hides loading, resumes playback and shows the speed toast. A failed load only
        // shows a toast and leaves these controls disabled.
        playerView.setPlayerViewListener(new IPlayerView.IPlayerListener() {
            @Override
            public void onLoadFilesComplete(boolean success) {
                if (success) {
                    mCoverTextView.setEnabled(true);
                    mPlayPause.setVisibility(View.VISIBLE);
                    mUploadToServerCheckBox.setEnabled(true);
                    updateCheckboxUI();
                    hideLoading();
                    playerView.resume();
                    updateSpeedChangeToast();
                } else {
                    showToast(new InstaToast().setInfoText(R.string.cameraPlayViewModel_play_failed));
                }
            }

            @Override
            public void onFrameEnd() {
                updateCheckboxUI();
            }
        });
        return playerView;
    }

    /**
     * NORMAL shows no tip row at all. Other types show their tip, if any, and reset the
     * description from a type-specific resource, the share_tag extra or an empty string, in that
     * order.
     */
    private void switchUploads() {
        if (mShareType == ShareType.NORMAL) {
            mTipWrapperLinearLayout.setVisibility(View.GONE);
        } else {
            int tipResId = ShareSingleUtils.getTipResId(mShareType);
            String tipText = null;
            if (tipResId != -1) {
                tipText = FrameworksStringUtils.getInstance().getString(tipResId);
            }
            if (tipText == null || tipText.equals("")) {
                mTipTextView.setVisibility(View.INVISIBLE);
            } else {
                mTipTextView.setText(tipText);
                mTipTextView.setVisibility(View.VISIBLE);
            }
            // The tip row is hidden only when there is no tip text and the ratio button is gone,
            // so an empty row is never left on screen.
            if (mTipTextView.getVisibility() == View.INVISIBLE && mRatioTextView.getVisibility() == View.GONE) {
                mTipWrapperLinearLayout.setVisibility(View.GONE);
            } else {
                mTipWrapperLinearLayout.setVisibility(View.VISIBLE);
            }
            // A result of -1 from these helpers means no resource, and the current hint or text is
            // left alone.
            if (ShareSingleUtils.getExtraParamShareHint() != -1) {
                mExtraDescriptionEditText.setHint(getString(ShareSingleUtils.getExtraParamShareHint()));
            }
            if (ShareSingleUtils.getExtraParamShareTextResourceId(mShareTarget, mShareType, mWork) != -1) {
                mExtraDescriptionEditText.setText(getString(
                        ShareSingleUtils.getExtraParamShareTextResourceId(mShareTarget, mShareType, mWork)));
            } else {
                String tag = getIntent().getStringExtra("share_tag");
                if (!TextUtils.isEmpty(tag)) {
                    String content = "#" + tag;
                    mExtraDescriptionEditText.setText(content);
                    mExtraDescriptionEditText.setSelection(content.length());
                } else {
                    mExtraDescriptionEditText.setText("");
                }
            }
        }
    }

    /**
     * Rebuilds the extra-parameter tabs and chooses one. A type switch always selects the first
     * tab. Otherwise the previous choice is kept if it is still listed, or the first tab is used;
     * an empty list selects nothing.
     */
    private void switchExtras(boolean needSwitch) {
        mShareExtraParamTypeList =
                ShareSingleUtils.getExtraParamList(mShareTarget, mShareType, mWork, mUploadToServerCheckBox.isChecked());
        // The tab view's existing data list is refilled in place after the first call rather than
        // replaced.
        if (mExtraParamTabView.getData() == null) {
            mExtraParamTabView.setData(
                    ShareSingleUtils.getExtraParamData(mShareExtraParamTypeList),
                    R.layout.recyclerview_item_share_edit_extra_param);
        } else {
            mExtraParamTabView.getData().clear();
            mExtraParamTabView.getData().addAll(ShareSingleUtils.getExtraParamData(mShareExtraParamTypeList));
            mExtraParamTabView.notifyDataSetChanged();
        }
        if (mShareExtraParamTypeList.size() == 0) {
            mShareExtraParamType = null;
        } else if (needSwitch) {//切换分享类型
            mShareExtraParamType = mShareExtraParamTypeList.get(0);
            mExtraParamTabView.setPosition(0);
        } else if (mShareExtraParamType != null && mShareExtraParamTypeList.contains(mShareExtraParamType)) {
            mExtraParamTabView.setPosition(mShareExtraParamTypeList.indexOf(mShareExtraParamType));
        } else {
            mShareExtraParamType = mShareExtraParamTypeList.get(0);
            mExtraParamTabView.setPosition(0);
        }
        sLogger.d("share edit mExtraParamType: " + mShareExtraParamType);

        // Exactly one extra panel is shown for the selected parameter, or none when it is null;
        // the topic button appears only with the description.
        if (mShareExtraParamType == null) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mResourceResolutionRecyclerView.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
        } else if (mShareExtraParamType == ShareExtraParam.TEMPLATE_ANIMATION) {
            mTemplateAnimationRecyclerView.setVisibility(View.VISIBLE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mResourceResolutionRecyclerView.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
        } else if (mShareExtraParamType == ShareExtraParam.DESCRIPTION) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.VISIBLE);
            mResourceResolutionRecyclerView.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.VISIBLE);
        } else if (mShareExtraParamType == ShareExtraParam.SHARE_TO) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.VISIBLE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mResourceResolutionRecyclerView.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);

            updateAccessibilityUI();
        } else if (mShareExtraParamType == ShareExtraParam.RESOLUTION) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mResourceResolutionRecyclerView.setVisibility(View.VISIBLE);
            mTvAddTopic.setVisibility(View.GONE);
        }
    }

    /**
     * For types other than PANORAMA360, a saved cover's ratio follows the preview ratio, so the
     * cover editor and export use the new shape. PANORAMA360 covers keep their own ratio.
     */
    private void setPreviewRatio(int width, int height) {
        if (mShareType != ShareType.PANORAMA360) {
            ShareCoverParams tempVirtual = mShareCoverParamsMap.get(mShareType);
            if (tempVirtual != null) {
                tempVirtual.mRatioWidth = width;
                tempVirtual.mRatioHeight = height;
                mShareCoverParamsMap.put(mShareType, tempVirtual);
            }
        }

        mPreviewRatioWidth = width;
        mPreviewRatioHeight = height;
        mRatioTextView.setText(mPreviewRatioWidth + ":" + mPreviewRatioHeight);
        // Needs mPlayer to be built; switchPlayerView always assigns it before calling here.
        mPlayer.setDisplaySize(new int[]{width, height});
    }

    private void setExportRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
    }

    private void setCreatePostRatio(int width, int height) {
        mCreatePostRatioWidth = width;
        mCreatePostRatioHeight = height;
    }

    /**
     * Disables the share button, then builds params and items from the current UI before running
     * the checks in order: network, camera access point, mobile data, required description, GPS,
     * 4K, then upload and login. Each check that stops restores the button, either here or in its
     * dialog.
     */
    private void onShareButtonClick() {
        mIsShareBtnEnable = false;
        KeyboardUtils.hideKeyboard(this);
        // buildShareParams reads the player's gesture state, so it needs a built player.
        mShareParams = buildShareParams();
        buildShareItems(mShareParams);
        updateUI(false);
        ShareUmengAnalytics.countSharePageIntoSharePage(mShareTarget, mShareParams);

        //网络检查
        if (ShareSingleUtils.isShareNeedNetwork(mShareTarget, mShareParams, mShareType)) {
            // With no network the share stops with a toast. When the phone is on the camera's
            // access point, the access point dialog re-enables the button once it is closed.
            if (!FrameworksSystemUtils.isNetWorkAvailable(this)) {
                showToast(new InstaToast().setInfoText(R.string.network_error));
                mIsShareBtnEnable = true;
                updateUI(false);
                return;
            }
            if (ShareSingleUtils.isCameraApConnect()) {
                showCameraWifiApConnectDialog();
                return;
            }
        }

        //4g网络环境提示
        if (ShareSingleUtils.isShareNeedNetwork(mShareTarget, mShareParams, mShareType) &&
                !FrameworksSystemUtils.isWifiNetWorkAvailable() &&
                !ShareSingleUtils.isOutputAsPhoto(mShareType, mWork) &&
                Share.getInstance().isShowShare4GDialog()) {
            // On mobile data with a non-photo output, the button is re-enabled and the dialog is
            // shown; confirming continues with checkUploadToInstaServer and stops the dialog from
            // appearing again.
            show4GDialog();
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        }

        //必填提醒
        if (!ShareSingleUtils.isEnableEmpty(mShareTarget, mShareType, mExtraDescriptionEditText.getText().toString())) {
            // Targets or types that require a description stop here with a toast when the text is
            // empty.
            showToast(new InstaToast().setInfoText(R.string.share_desc));
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        }

        //gps检查
        if (ShareSingleUtils.isNeedGps(mShareTarget, mWork) && !ShareSingleUtils.hasGps(mWork)) {
            // The GPS and 4K dialogs have one button, and the share button is re-enabled only when
            // it is pressed.
            showOpenGpsDialog();
            return;
        }

        //4k检查
        if (ShareSingleUtils.isNeed4K(mShareTarget, mWork) && !ShareSingleUtils.is4K(mWork)) {
            show4KDialog();
            return;
        }

        // All checks passed; the next step depends on whether the params ask for an upload to the
        // community server.
        checkUploadToInstaServer();
    }

    /**
     * Either button re-enables sharing; the primary one also opens the system settings so the
     * network can be changed.
     */
    private void showCameraWifiApConnectDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_ap_connect_title))
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.share_ap_go_to_setting))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_WIFI_AP_CONNECT);
    }

    /**
     * Confirming turns off future mobile data prompts and goes on with the upload check;
     * dismissing does nothing more, since the caller has already re-enabled the button.
     */
    private void show4GDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.dialog_ic_problem);
        confirmDialog
                .setTitle(R.string.non_wifi)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        Share.getInstance().setShowShare4GDialog(false);
                        checkUploadToInstaServer();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).show(getSupportFragmentManager(), DIALOG_4G_CHECK);
    }

    /**
     * With mUploadToInstaServer set: if upload is required but unchecked, show a toast; for the
     * community target without a user, start login; otherwise, unless disabled, show the login
     * dialog; else go to the agreement step. Without an upload, go straight to checkCache.
     */
    private void checkUploadToInstaServer() {
        if (mShareParams.mUploadToInstaServer) {//勾选计划分享到服务器
            if (!ShareSingleUtils.isEnableUncheckUploadToServer(mShareTarget, mShareType, mWork) && !mUploadToServerCheckBox.isChecked()) {
                // The tip names the target, the selected share type tab label and the checkbox
                // label.
                showToast(new InstaToast().setInfoText(
                        FrameworksStringUtils.getInstance().getString(R.string.share_need_upload_tip,
                                mShareTarget.getName(),
                                mShareTypeTabView.getData().get(mShareTypeTabView.getPosition()),
                                FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community))));
                mIsShareBtnEnable = true;
                updateUI(false);
            } else if (Share.getInstance().getShareDependency().isLoginUserNull() && mShareTarget instanceof ShareTarget_Community) {
                Share.getInstance().getShareDependency().startUserLogin(this);
                mIsShareBtnEnable = true;
                updateUI(false);
            } else if (Share.getInstance().getShareDependency().isLoginUserNull() && !SharedPreferenceUtils.getBoolean("hide_login_dialog", false)) {
                showLoginDialog();
            } else {
                checkServiceAgreement();
            }
        } else {//没勾选计划分享到服务器
            checkCache();
        }
    }

    /**
     * Confirming leaves with the edit-cancel result, as an early back press does; the secondary
     * button just closes the dialog.
     */
    private void showExitDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.sure_back_share)
                .setDescriptionVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        finish();
                        ShareManager.getInstance().setShareResult(ShareAppConstants.ErrorCode.SHARE_EDIT_CANCEL, "");
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                }).show(
                getSupportFragmentManager(), DIALOG_ON_EXIT_TAG);
    }

    protected void showLoginDialog() {
        // Login leads to the login screen and re-enables sharing. Sharing without login saves the
        // dialog's checkbox as hide_login_dialog and goes on to the agreement check. The checkbox
        // starts checked when no value is stored.
        mLoginDialog = new ConfirmDialog();
        mLoginDialog
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.not_login)
                .setCheckBoxVisible(true)
                .setCheckBoxChecked(SharedPreferenceUtils.getBoolean("hide_login_dialog", true))
                .setBtnPrimaryText(R.string.login_firt)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        ShareUmengAnalytics.countShowLoginDialog();
                        Share.getInstance().getShareDependency().startUserLogin(ShareEditActivity.this);
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        SharedPreferenceUtils.setBoolean("hide_login_dialog", mLoginDialog.isCheckBoxChecked());
                        checkServiceAgreement();
                    }
                });

        // The description and secondary label depend on the community checkbox. When it is
        // checked, the text names the checkbox and says the share goes only to the target.
        if (!mUploadToServerCheckBox.isChecked()) {
            mLoginDialog
                    .setDescription(R.string.not_login_desc)
                    .setButtonSecondary(R.string.share_first);
        } else {
            mLoginDialog
                    .setDescription(FrameworksStringUtils.getInstance().getString(R.string.not_login_desc_with_check_server, mUploadToServerCheckBox.getText().toString()))
                    .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.share_only, mShareTarget.getName()));
        }

        // Backing out of the login dialog re-enables sharing.
        mLoginDialog.setConfirmDialogBackCancelClickListener(new ConfirmDialog.ConfirmDialogBackCancelClickListener() {
            @Override
            public void onBackCancelClicked() {
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        });

        mLoginDialog.show(
                getSupportFragmentManager(), DIALOG_LOGIN);
    }

    /**
     * When the service agreement has been updated, playback pauses and the agreement dialog must
     * be confirmed before the cache check. Cancel or back re-enables sharing; otherwise the cache
     * check runs at once.
     */
    private void checkServiceAgreement() {
        if (ServiceAgreement.isServiceAgreementUpdated()) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause(false);
            }
            ServiceAgreement.showServiceAgreementDialog(this, Share.getInstance().getShareDependency().getCameraSerial(), new ServiceAgreement.OnServiceAgreementClickListener() {
                @Override
                public void onConfirmClick() {
                    checkCache();
                }

                @Override
                public void onCancelClick() {
                    mIsShareBtnEnable = true;
                    updateUI(false);
                }

                @Override
                public void onBackClick() {
                    mIsShareBtnEnable = true;
                    updateUI(false);
                }
            });
        } else {
            checkCache();
        }
    }

    /**
     * The dialog has one visible button, which only re-enables sharing.
     */
    private void showOpenGpsDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_gps_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.dialog_goolge_street_view_gps_desc))
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_GOOGLE_STREET_VIEW_OPEN_GPS);
    }

    private void show4KDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_4K_title))
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_GOOGLE_STREET_VIEW_4K);
    }

    /**
     * Shown only before the first street view share. Confirming records that it was seen and opens
     * export; the secondary button re-enables sharing; the link opens the street view contribution
     * policy page.
     */
    private void showGoogleStreetViewIntroductionDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_introduction_title))
                .setLink(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_introduction_link))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        SharedPreferenceUtils.setBoolean("is_google_street_view_first_share", false);
                        startShareExportActivity();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }
                })
                .setConfirmDialogLinkClickListener(() -> {
                    Share.getInstance().getShareDependency().openWebLink(ShareEditActivity.this, FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_introduction_link), "https://support.google.com/contributionpolicy/answer/7422880", true);
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_GOOGLE_STREET_VIEW_INTRODUCTION);
    }

    /**
     * Shows the cached detail title for Facebook or Weibo; for other targets the row text is left
     * unchanged.
     */
    private void updateAccessibilityUI() {
        if (mShareTarget instanceof ShareTarget_Facebook) {
            String cacheTitle =
                    Share.getInstance()
                            .getShareDependency()
                            .getShareDetailCacheTitle("facebook");
            mExtraAccessibilityTitleTextView.setText(cacheTitle);
        } else if (mShareTarget instanceof ShareTarget_Weibo) {
            String cacheTitle =
                    Share.getInstance()
                            .getShareDependency()
                            .getShareDetailCacheTitle("weibo");
            mExtraAccessibilityTitleTextView.setText(cacheTitle);
        }
    }

    /**
     * Runs file work off the main thread, given the original share item. If its target file
     * already exists, the sub folders of the cache path are removed and export proceeds. Otherwise
     * the whole cache folder is removed, and the result says whether enough storage remains.
     */
    private class CheckCacheTask extends AsyncTask<ShareItemSingle, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(ShareItemSingle... shareItemSingles) {
            ShareItemSingle shareItemSingle = shareItemSingles[0];
            String cacheFilePath = shareItemSingle.mTargetPath;
            File cacheFile = new File(cacheFilePath);

            // 清理缓存路径
            File cachePath = new File(SharePathUtils.getExportSingleCachePath(mShareType, mWork));
            // An existing output counts as enough space, since no new export needs to be written.
            if (cacheFile.exists()) {
                sLogger.d("cache existed: " + cacheFilePath + ", clear sub folders in " + cachePath.getAbsolutePath());
                if (cachePath.exists() && cachePath.isDirectory()) {
                    File[] subFolders =
                            cachePath.listFiles(
                                    new FileFilter() {
                                        @Override
                                        public boolean accept(File pathname) {
                                            return pathname.isDirectory();
                                        }
                                    });
                    for (File subFolder : subFolders) {
                        FileUtils.fullDelete(subFolder);
                    }
                }
                return true;
            } else {
                sLogger.d("cache not existed: " + cacheFilePath + ", clear folder " + cachePath.getAbsolutePath());
                if (cachePath.exists() && cachePath.isDirectory()) {
                    FileUtils.fullDelete(cachePath);
                }
            }

            long availableSize;
            availableSize =
                    FrameworksSystemUtils.getAvailableSize(
                            Environment.getExternalStorageDirectory().getAbsolutePath());
            // For example, 100 MiB free and a 90 MiB estimate leave 10 MiB, which is below the 20
            // MiB margin and so fails.
            return availableSize - shareItemSingle.mEstimatedSize >= STORAGE_CHECK_FOR_EXPORT;
        }

        @Override
        protected void onPostExecute(Boolean checkResult) {
            // On success, a first street view share shows the introduction before export; on
            // failure a storage toast appears and sharing is re-enabled.
            if (checkResult) {
                if (ShareSingleUtils.isGoogleStreetViewFirstShare(mShareTarget)) {
                    showGoogleStreetViewIntroductionDialog();
                } else {
                    startShareExportActivity();
                }
            } else {
                showToast(new InstaToast().setInfoText(R.string.memory_not_enough));
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        }
    }

    /**
     * Passes the original item from the params built when share was pressed.
     */
    private void checkCache() {
        CheckCacheTask checkCacheTask = new CheckCacheTask();
        checkCacheTask.execute(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles));
    }

    /**
     * Releases the player first, then hands the type and params to ShareManager, which the export
     * screen reads. It opens that screen for START_EXPORT and records analytics, including the
     * name of the template animation at the selected adapter position.
     */
    private void startShareExportActivity() {
        if (mPlayer != null)
            mPlayer.destroyResources();
        Intent intent = new Intent(ShareEditActivity.this, ShareExportActivity.class);
        ShareManager.getInstance().setShareType(mShareType);
        ShareManager.getInstance().setShareParams(mShareParams);
        startActivityForResult(intent, START_EXPORT);
        ShareUmengAnalytics.countShareType(mWork.isPhoto(),
                !mWork.isUnPanorama(),
                mUploadToServerCheckBox.isChecked(),
                mExtraDescriptionEditText.getText().length(),
                mShareTarget.getId(),
                mShareParams.mShareCoverParams != null,
                mShareType,
                mPreviewRatioWidth,
                mPreviewRatioHeight,
                mTemplateAnimations == null ? null : mTemplateAnimations.get(mTemplateAnimationItemAdapter.getSelectPosition()).name(),
                ShareUmengUtils.getModel(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles)));
        ShareUsageServerAnalyticsUtils.recordSharingEvent(mShareTarget, mUploadToServerCheckBox.isChecked());
        ShareUsageServerAnalyticsUtils.saveRecord();
    }

    private ShareParams buildShareParams() {
        ShareParams shareParams = new ShareParams();
        // A new bundle starts at the upload-key step, with export and upload indices at 0, for the
        // export screen to proceed from.
        shareParams.mShareStep = ShareParams.ShareStep.TO_REQUEST_UPLOAD_KEY;
        shareParams.mExportIndex = 0;
        shareParams.mUploadIndex = 0;
        shareParams.mWork = mWork;
        shareParams.mRatioWidth = mRatioWidth;
        shareParams.mRatioHeight = mRatioHeight;
        shareParams.mCreatePostRatioWidth = mCreatePostRatioWidth;
        shareParams.mCreatePostRatioHeight = mCreatePostRatioHeight;
        GestureController gestureController = mPlayer.getGestureController();
        // Without a gesture controller, a new Matrix4 and Quaternion stand in for the view's trace
        // matrix and holder rotation.
        shareParams.mExtraMatrix = gestureController != null ? gestureController.getTraceMatrix() : new Matrix4();
        shareParams.mQuaternion = gestureController != null ? gestureController.getHolderQuaternion() : new Quaternion();
        shareParams.mTemplateAnimationType =
                mShareType == ShareType.TEMPLATE_ANIMATION
                        ? TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)
                        : null;
        // Upload and public flags come from ShareSingleUtils, using the target, type, work and
        // checkbox state.
        shareParams.mUploadToInstaServer =
                ShareSingleUtils.isUploadToServer(mShareTarget, mShareType, mWork, mUploadToServerCheckBox.isChecked());
        shareParams.mShareCoverParams = mShareCoverParamsMap.get(mShareType);
        shareParams.mTitle = mExtraDescriptionEditText.getText().toString();
        shareParams.mIsPublic = ShareSingleUtils.isPublic(mShareTarget, mShareType, shareParams.mWork, mUploadToServerCheckBox.isChecked());
        // Custom rolling shutter timing is copied from the work only when the work asks for it;
        // the gyro timestamp is cut to an int.
        if (mWork.useCustomizedRollingShutterParams()) {
            shareParams.mBiasTimeMs = (int) mWork.getGyroTimestamp();
            shareParams.mSweepTimeMs = (float) mWork.getRollingShutterTime();
        }
        // When there is no background music data, the URL is empty and the offset, weight and
        // duration are 0.
        shareParams.mBgmUrl = mPlayerParams.containsBgmData() ? mPlayerParams.getBgmUrl() : "";
        shareParams.mBgmOffset = mPlayerParams.containsBgmData() ? mPlayerParams.getBgmOffset() : 0;
        // VR180 videos always turn on both anti-shake flags; other works follow their own
        // settings.
        if (mWork.isVideo() && mWork.isVR180()) {
            shareParams.mRollingShutterAntiShake = true;
            shareParams.mIsDirectionalAntiShake = true;
        } else {
            shareParams.mRollingShutterAntiShake = mWork.isAntiShakeEnabled();
            shareParams.mIsDirectionalAntiShake = mWork.getAntiShakeMode() == IWork.AntiShakeMode.DIRECTIONAL;
        }
        // The player's state list is used only with recorded list data and a work that allows it;
        // the cast expects a new-style player.
        shareParams.mStateList = (mPlayerParams.containsRecordListData() && ShareSingleUtils.isUseStateList(mWork)) ? ((INewPlayerView) mPlayer).getPlayStateList(mWork) : null;
        shareParams.mTrimStart = mPlayerParams.containsTrimStartData() ? mPlayerParams.getTrimStart() : 0;
        // With no trim data, the export covers 0 to the work's full duration in milliseconds.
        shareParams.mTrimEnd = mPlayerParams.containsTrimEndData() ? mPlayerParams.getTrimEnd() : mWork.getDurationInMs();
        shareParams.mSpeedSectionList = mPlayerParams.containsSpeedSectionListData(mWork.getSpeedFactor()) ? mPlayerParams.getSpeedSectionList() : null;
        shareParams.mBgmWeight = mPlayerParams.containsBgmData() ? mPlayerParams.getBgmWeight() : 0;
        shareParams.mDuration = mPlayer.getVideoTotalDuration();
        shareParams.mBgmDuration = mPlayerParams.containsBgmData() ? mPlayerParams.getBgmDuration() : 0;
        shareParams.mMotionBlur = mPlayerParams.isMotionBlur();
        shareParams.mDrifferOptimize = mPlayerParams.isDrifterOptimize();
        // For FIX_FRAME, the dashboard switches are copied and GPS data is parsed from the work's
        // file, formatted for the span from the first GPS timestamp to that timestamp plus the
        // duration. A null parse result passes null bytes.
        if (mShareType == ShareType.FIX_FRAME) {
            shareParams.mDashBoardSpeedOn = mPlayerParams.isDashBoardSpeedOn();
            shareParams.mDashBoardElevationOn = mPlayerParams.isDashBoardElevationOn();
            shareParams.mDashBoardDirectionOn = mPlayerParams.isDashBoardDirectionOn();
            shareParams.mDashBoardDistanceOn = mPlayerParams.isDashBoardDistanceOn();
            shareParams.mDashBoardGradeOn = mPlayerParams.isDashBoardGradeOn();
            shareParams.mDashBoardTrackOn = mPlayerParams.isDashBoardTrackOn();
            shareParams.mDashBoardUnitSystem = mPlayerParams.getDashBoardUnitSystem();
            ARObject workar = ARObject.create(mWork.getUrlForParse());
            ByteString byteString = workar.syncParseGpsData();
            shareParams.mDashBoardGpsDataList = GpsData.getGpsDataListFormatted(byteString != null ? byteString.toByteArray() : null, mWork.getFirstGpsTimeStamp(), mWork.getFirstGpsTimeStamp() + mWork.getDurationInMs());
            shareParams.mDashBoardGpsStartTime = mWork.getFirstGpsTimeStampFormatted(shareParams.mDashBoardGpsDataList);
        }
        shareParams.mGPSData = mGpsData;
        // The selected resolution is sent as a width and height pair only when the target and type
        // allow choosing one.
        if (ShareSingleUtils.needResolutionChoose(mShareTarget, mShareType, mWork)) {
            shareParams.mSelectedResolution = new int[]{mSelectedResolutionItem.getWidth(), mSelectedResolutionItem.getHeight()};
        }

        // Interactive types take the live field of view and distance from the player. FIX_FRAME,
        // VR180_90_PLANAR and BULLET_TIME take the view mode's defaults and, having no break, also
        // go on to set the default speed with VR180_VIDEO and PANORAMA360_CAPTURE.
        switch (mShareType) {
            case TEMPLATE_ANIMATION:
            case PANORAMA360:
            case VR180_MIRROR:
            case LITTLE_STAR:
            case VR180_SNAPSHOT:
            case NORMAL:
                shareParams.mFov = mPlayer.getFov();
                shareParams.mDistance = mPlayer.getDistance();
                break;
            case FIX_FRAME:
            case VR180_90_PLANAR:
            case BULLET_TIME:
                shareParams.mFov = mPlayerParams.getViewMode().getDefaultFov();
                shareParams.mDistance = mPlayerParams.getViewMode().getDefaultDistance();
            case VR180_VIDEO:
            case PANORAMA360_CAPTURE:
                shareParams.mDefaultSpeed = mWork.getSpeedFactor();
                break;
            default:
                break;
        }

        sLogger.d("build share params: " + shareParams);

        return shareParams;
    }

    /**
     * Fills mShareItemSingles for the current type, with the original item at index 0 in every
     * listed case. Photos skip the video frame item, and 360 and VR180 outputs use square and
     * circle thumbnails instead of a 2D one. Other types leave the array unset.
     */
    private void buildShareItems(ShareParams shareParams) {
        switch (mShareType) {
            case TEMPLATE_ANIMATION:
            case FIX_FRAME:
            case VR180_90_PLANAR:
            case BULLET_TIME:
                shareParams.mShareItemSingles = new ShareItemSingle[4];
                shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                break;
            case PANORAMA360:
                if (mWork.isPhoto()) {
                    shareParams.mShareItemSingles = new ShareItemSingle[4];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleThumbnailSquare(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnailCircle(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItemSingles = new ShareItemSingle[5];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnailSquare(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[4] = new ShareItemSingleThumbnailCircle(mShareTarget, mShareType, shareParams);
                }
                break;
            case VR180_MIRROR:
                shareParams.mShareItemSingles = new ShareItemSingle[4];
                shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[2] = new ShareItemSingleThumbnailSquare(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnailCircle(mShareTarget, mShareType, shareParams);
                break;
            case LITTLE_STAR:
                if (mWork.isPhoto()) {
                    shareParams.mShareItemSingles = new ShareItemSingle[3];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItemSingles = new ShareItemSingle[4];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                }
                break;
            case VR180_SNAPSHOT:
                shareParams.mShareItemSingles = new ShareItemSingle[3];
                shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[2] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                break;
            case VR180_VIDEO:
            case PANORAMA360_CAPTURE:
                shareParams.mShareItemSingles = new ShareItemSingle[5];
                shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnailSquare(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[4] = new ShareItemSingleThumbnailCircle(mShareTarget, mShareType, shareParams);
                break;
            case NORMAL:
                if (mWork.isPhoto()) {
                    shareParams.mShareItemSingles = new ShareItemSingle[3];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItemSingles = new ShareItemSingle[4];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showToast(InstaToast toast) {
        // Toasts are offset by 56 dp plus the status bar height plus 44 dp, which keeps them below
        // the top of the screen.
        super.showToast(toast, FrameworksSystemUtils.dp2px(56) + FrameworksSystemUtils.getStatusBarHeight() + FrameworksSystemUtils.dp2px(44));
    }

    /**
     * Delivered on the main thread. Events for works other than mWork are ignored; the download
     * result decides whether to build the player or show a retry dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_RESULT) {
            // filter work
            if (event.getWork() != mWork) {
                return;
            }

            // Loading is hidden whatever the outcome.
            int errorCode = event.getErrorCode();
            sLogger.d("CameraWork download finish, errorCode: " + errorCode);
            hideLoading();
            // errorCode 0 means the download succeeded. The screen is refreshed and the player is
            // built now that the file is local.
            if (errorCode == 0) {
                updateUI(true);
            } else {
                // Retry shows loading and starts the download again, and its result arrives here
                // once more; close finishes the screen.
                new ConfirmDialog()
                        .setIcon(R.drawable.dialog_ic_problem)
                        .setTitle(getString(R.string.download_camera_work_fail_title))
                        .setBtnPrimaryText(getString(R.string.retry))
                        .setButtonSecondary(getString(R.string.download_camera_work_fail_close))
                        .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                showLoading();
                                downloadCameraWork();
                            }

                            @Override
                            public void onBtnSecondaryClicked() {
                                finish();
                            }
                        })
                        .show(getSupportFragmentManager(), TAG_DOWNLOAD_CAMERA_WORK_FAIL);
            }
        }
    }
}
