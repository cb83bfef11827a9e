/*
 * Builds and posts an album of photos. The screen shows one row per selected work, and the user
 * can drag rows to reorder them, pick music, type a title and set the upload and recommend
 * options. In onStart the works are read from ShareManager, and any work with no local copy is
 * downloaded one at a time. Only when every work is local is the element list handed to
 * ShareAlbumController, whose listener callbacks redraw the rows and update the share button.
 * Sharing checks the upload box and the service agreement, shows a target picker and sends a
 * create-post request tagged with an event id; the matching EventBus result then shares the
 * returned link through the chosen target. The adapter and the controller both hold the same
 * mShareAlbumElementList instance, so a change to it affects all three.
 */
package com.melsatra.insta360.share.ui.album;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LocationManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.event.ShareCreatePostEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.GpsInfo;
import com.melsatra.insta360.share.model.ServiceAgreement;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.model.album.ShareMusic;
import com.melsatra.insta360.share.model.network.result.CreatePostResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;
import com.melsatra.insta360.share.model.network.result.struct.ApiShareWork;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.ui.view.ShareAlbumScrollView;
import com.melsatra.insta360.share.util.ShareSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareAlbumActivity extends FrameworksActivity {

    /**
     * Class-scoped logger for the create-post parameters and the create-post result.
     */
    private static final Logger sLogger = Logger.getLogger(ShareAlbumActivity.class);

    /**
     * Maximum title length in characters; TitleTextWatcher enforces it and the counter label shows
     * it as the denominator, e.g. 7/15.
     */
    private static final int TITLE_TEXT_MAX_NUMBER = 15;
    /**
     * Request code for the music picker; onActivityResult reads a result only when it carries this
     * code together with RESULT_OK.
     */
    private static final int START_MUSIC = 2000;

    private View mRootView;

    private EditText mTitleEditText;

    private TextView mTitleTextView;
    private TextView mWordLimitTextView;
    private TextView mShareButton;
    private TextView mRecommendTextView;

    private LinearLayout mMusicLayout;
    private TextView mMusicNameTextView;

    private CheckBox mRecommendCheckBox;
    private CheckBox mUploadToServerCheckBox;

    private TextView mUploadToServerTextView;

    private RecyclerView mRecyclerView;
    private ShareAlbumElementAdapter mShareAlbumElementAdapter;
    /**
     * A single list instance, given to the adapter in initData and to the controller in
     * downloadWorksIfNeeded and clearView. setAdapterData clears and refills it in place rather
     * than replacing it, so every holder sees the new contents.
     */
    private List<ShareAlbumElement> mShareAlbumElementList;

    private ShareAlbumController mShareAlbumController;

    /**
     * Stays ShareMusic.None until the picker returns a choice; its name fills the music row and
     * its post index is sent as the post's bgm.
     */
    private ShareMusic mShareMusic = ShareMusic.None;

    /**
     * Event id of the create-post request still awaiting a result, or -1 when none is pending.
     * shareAlbum will not start another request while this is set, and the matching
     * ShareCreatePostEvent resets it.
     */
    private int mCreatePostEventId = -1;
    /**
     * Event id of the link share started after a post is created; onShareResultEvent ignores
     * results carrying any other id.
     */
    private int mShareEventId;
    /**
     * Target id chosen in the picker. It is used to look up the ShareTarget for the post and the
     * link share, and to decide whether success shows the community dialog.
     */
    private String mShareTargetId;

    /**
     * Second work list from ShareManager, passed as the category list when the user reselects
     * works.
     */
    private List<IWork> mCategoryWorkList;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        // The layout must be set before any findViewById call below can find its views.
        setContentView(R.layout.activity_share_album);

        ((TextView) findViewById(R.id.share_album_post_title)).setHint(FrameworksStringUtils.getInstance().getString(R.string.default_album_text));
        ((TextView) findViewById(R.id.share_album_upload_server_pre_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_server_pre));
        ((TextView) findViewById(R.id.share_album_share_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.upload_all));
        ((TextView) findViewById(R.id.activity_share_album_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_atlas_lv_title));
        ((TextView) findViewById(R.id.share_album_recommend_sub_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.day_select_subfix));
        ((TextView) findViewById(R.id.share_album_upload_server_sub_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_server_subfix));
        ((TextView) findViewById(R.id.activity_share_album_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.music));
        ((TextView) findViewById(R.id.share_album_recommend_pre_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.day_select_pre));

        // Order matters: initUI creates the adapter, initData gives that adapter the new empty
        // element list, and updateUI iterates that list, so running updateUI earlier would find no
        // list.
        initUI();
        initData();
        updateUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Works load only while the list is empty, as on the first start. Returning from the music
        // picker or another activity therefore keeps the existing elements and their progress.
        if (mShareAlbumElementList.isEmpty()) {
            // The second list is kept only for reselection; the first list supplies the rows.
            mCategoryWorkList = ShareManager.getInstance().getWorkList2();
            setAdapterData(ShareManager.getInstance().getWorkList());
            downloadWorksIfNeeded();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == START_MUSIC && resultCode == RESULT_OK) {
            // The picker returns the chosen music as a Serializable extra; updateUI then shows its
            // name.
            mShareMusic = (ShareMusic) data.getSerializableExtra("selected_music");
            updateUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the screen is in the foreground; buildCreatePostParams
        // reads the current location at the moment a post is built.
        LocationManager.getInstance().registerLocation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The toast appears each time the window regains focus while the camera access point
        // connection is reported, for example after a dialog closes.
        if (hasFocus && ShareAlbumUtils.isCameraApConnect()) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.share_ap_connect_title)));
        }
    }

    @Override
    protected void onPause() {
        LocationManager.getInstance().unregisterLocation();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Pairs with the registration in initData, so that the dependency stops notifying this
        // screen about work validity.
        Share.getInstance().getShareDependency().unregisterWorkValidChangeListener(mWorkValidChangeListener);
        // finish may already have destroyed and nulled the controller; the null check makes this
        // second teardown a no-op.
        if (mShareAlbumController != null) {
            mShareAlbumController.destroy();
            mShareAlbumController = null;
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        // Stops the controller as soon as the screen starts closing, before onDestroy. Nulling it
        // makes the retry listener and downloadWorksIfNeeded skip their controller calls
        // afterwards.
        if (mShareAlbumController != null) {
            mShareAlbumController.destroy();
            mShareAlbumController = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // System back goes through the exit confirmation instead of closing the screen directly.
        onBackClicked();
    }

    private void initUI() {
        mTitleTextView = findViewById(R.id.headerBar_title);

        mRecommendCheckBox = findViewById(R.id.share_album_recommend_checkbox);

        mWordLimitTextView = findViewById(R.id.share_album_title_word_limit);

        mUploadToServerTextView = findViewById(R.id.share_album_upload_server_text);

        mShareButton = findViewById(R.id.share_album_share_btn);

        mUploadToServerCheckBox = findViewById(R.id.share_album_upload_server_checkbox);

        mMusicLayout = findViewById(R.id.share_album_music_layout);
        mMusicNameTextView = findViewById(R.id.share_album_music_name);

        mRecommendTextView = findViewById(R.id.share_album_recommend_text);

        mRecyclerView = findViewById(R.id.share_album_recyclerView);

        mRootView = findViewById(R.id.share_album_root);

        mTitleEditText = findViewById(R.id.share_album_post_title);

        HeaderBar headerBar = findViewById(R.id.share_album_header_bar);

        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_atlas));

        // updateUI enables the button only when the success count equals the list size. With the
        // empty list set up in initData that check is 0 == 0, so this disabled state holds only
        // until the first updateUI call.
        mShareButton.setEnabled(false);

        // Ticking recommend also ticks upload, since recommending goes through the upload.
        // Unticking upload does not clear recommend.
        mRecommendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    mUploadToServerCheckBox.setChecked(true);
                }
            }
        });

        findViewById(R.id.share_album_add_works).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddMoreClicked();
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClicked();
            }
        });

        mMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current music so the picker knows the present choice; the result
                // comes back in onActivityResult under START_MUSIC.
                ShareMusicActivity.launchActivityForResult(ShareAlbumActivity.this, mShareMusic, START_MUSIC);
            }
        });

        findViewById(R.id.headerBar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping the header title acts like back and opens the exit confirmation.
        mTitleTextView.setOnClickListener(view -> onBackPressed());

        // Both boxes default to checked; shareAlbum saves their state each time a share is
        // attempted.
        mUploadToServerCheckBox.setChecked(SharedPreferenceUtils.getBoolean("is_upload_to_server_checkbox_checked", true));
        mRecommendCheckBox.setChecked(SharedPreferenceUtils.getBoolean("recommend_checkbox", true));


        mShareAlbumElementAdapter = new ShareAlbumElementAdapter(mRecyclerView);
        // Asks the controller to process the element again, then redraws so the row shows the
        // controller's new state. Nothing happens after finish has nulled the controller.
        mShareAlbumElementAdapter.setRetryClickListener(new ShareAlbumElementAdapter.IOnRetryClickListener() {
            @Override
            public void onRetryClick(ShareAlbumElement element) {
                if (mShareAlbumController != null) {
                    mShareAlbumController.retry(element);
                    mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
                }
            }
        });
        mRecyclerView.setAdapter(mShareAlbumElementAdapter);

        // The list does not scroll by itself; the surrounding ShareAlbumScrollView scrolls the
        // whole page, rows included.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);

        ((ShareAlbumScrollView) findViewById(R.id.share_album_scroll_view)).setOnScrollListener(new ShareAlbumScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged() {
                View focusedChild = linearLayoutManager.getFocusedChild();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
            }
        });

        // Enables reordering by long-press drag, using the rules in MyItemTouchHelperCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallback());
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // The counter starts at 0/15 before anything is typed.
        mWordLimitTextView.setText((String.format("%d/%d", 0, TITLE_TEXT_MAX_NUMBER)));
        mTitleEditText.addTextChangedListener(new TitleTextWatcher());
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The threshold is a third of the screen height; on a 1920-pixel-tall screen it is
                // 640.
                Display display = getWindowManager().getDefaultDisplay();
                int screenHeight = display.getHeight();
                int editTextHeight = screenHeight / 3;
                // Example with a threshold of 640: oldBottom 1200 and bottom 1900 gives -700 <=
                // 640, so check is true. The growth of 700 exceeds 640, so the rows refresh. A
                // shrink from 1900 to 1200 fails the growth test and refreshes nothing.
                boolean check = (oldBottom == 0 || bottom == 0 || oldBottom - bottom <= editTextHeight);
                // refresh once the layout has grown back by more than a third of the screen (soft keyboard hidden)
                if (check && (oldBottom != 0 && bottom != 0 && bottom - oldBottom > editTextHeight)) {
                    mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
                }
            }
        });

        // Must run after the two explanation TextViews are found above.
        initExplanation();

    }

    private void initData() {

        // The controller and its listener exist before any element list is handed over, so no
        // progress callback can arrive without a listener to receive it.
        mShareAlbumController = new ShareAlbumController();

        mShareAlbumController.setShareAlbumListener(new ShareAlbumController.IShareAlbumListener() {

            @Override
            public void onShareElementError(ShareAlbumElement element, int errorCode) {
                // Redraws the failed row and shows an error toast carrying the controller's error
                // code.
                mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
                showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText("Error").setErrorCode(errorCode));
            }

            @Override
            public void onNotifyProgress(ShareAlbumElement element) {
                mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
            }

            @Override
            public void onWorkThumbnailExportSuccess(ShareAlbumElement element) {
                mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
            }

            @Override
            public void onWorkSuccess(ShareAlbumElement element) {
                // A full updateUI after each success recounts the successes, so the button label
                // advances, e.g. 2 of 3 and then 3 of 3, and the button enables at the last one.
                updateUI();
            }

        });

        // Starts empty; onStart fills it in place, and the adapter keeps this same instance.
        mShareAlbumElementList = new ArrayList<>();
        mShareAlbumElementAdapter.setData(mShareAlbumElementList);

        // While registered, the listener closes the screen if any shown work becomes invalid.
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(mWorkValidChangeListener);
    }

    private void updateUI() {
        // Counts the elements in Success. The count and the list size fill the button text, and
        // the button enables only when the two are equal, e.g. 3 and 3.
        int successNumber = 0;
        for (ShareAlbumElement e : mShareAlbumElementList) {
            if (e.mStatus == ShareAlbumElement.Status.Success) {
                successNumber++;
            }
        }

        mShareButton.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_all, successNumber, mShareAlbumElementList.size()));
        mShareButton.setEnabled(successNumber == mShareAlbumElementList.size());

        mMusicNameTextView.setText(mShareMusic.getName());

        mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
    }

    private void onAddMoreClicked() {

        // Collects the works currently shown so that the reselection screen starts from the
        // present selection.
        final List<IWork> oldWorks = new ArrayList<>();
        for (ShareAlbumElement e : mShareAlbumElementList) {
            oldWorks.add(e.mWork);
        }

        Share.getInstance().getShareDependency().shareAlbumReselectWorks(this, oldWorks, mCategoryWorkList, new IShareDependency.IShareAlbumReselectWorksCallBack() {
            @Override
            public void onSuccess(List<IWork> newWorks) {
                // Stores the new selection in ShareManager. The rows are then rebuilt, reusing
                // elements for works that stayed, and a download starts for the first work with no
                // local copy.
                ShareManager.getInstance().setWorkList(newWorks);

                setAdapterData(newWorks);
                downloadWorksIfNeeded();
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }

    private void onShareClicked() {
        // Analytics records the music name and whether a title was typed. This runs before the
        // checks below, so rejected attempts are counted too.
        ShareUmengAnalytics.countShareAlbumShare(mShareMusic.getName(), !mTitleEditText.getText().toString().equals(""));
        KeyboardUtils.hideKeyboard(this);

        // A post is possible only with upload checked; otherwise a hint toast is shown and nothing
        // is sent.
        if (!mUploadToServerCheckBox.isChecked()) {
            showToast(new InstaToast().setInfoText(R.string.check_upload));
            return;
        }

        // When the agreement has changed, sharing waits for the user to confirm it; cancel and
        // back leave the screen as it is.
        if (ServiceAgreement.isServiceAgreementUpdated()) {
            ServiceAgreement.showServiceAgreementDialog(this, Share.getInstance().getShareDependency().getCameraSerial(), new ServiceAgreement.OnServiceAgreementClickListener() {
                @Override
                public void onConfirmClick() {
                    shareAlbum();
                }

                @Override
                public void onCancelClick() {

                }

                @Override
                public void onBackClick() {

                }
            });
        } else {
            shareAlbum();
        }
    }

    private void shareAlbum() {
        // Blocks a second create-post while one is pending, such as from a repeated tap before the
        // result arrives.
        if (mCreatePostEventId != -1) {
            return;
        }

        // The checkbox choices are saved here, so they become next time's defaults in initUI.
        SharedPreferenceUtils.setBoolean("is_upload_to_server_checkbox_checked", mUploadToServerCheckBox.isChecked());
        SharedPreferenceUtils.setBoolean("recommend_checkbox", mRecommendCheckBox.isChecked());

        // show share popup window
        ShareManager.getInstance().showSharePopupWindow(this, IShareApi.ShareTargetType.ALBUM, null, new IShareApi.IOnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(String targetId, String targetName) {
                mShareTargetId = targetId;

                // Sharing to the "community" target needs a logged-in user. Without one, login
                // starts and nothing is posted; the user must tap share again afterwards.
                if (Share.getInstance().getShareDependency().isLoginUserNull()
                        && mShareTargetId.equals("community")) {
                    Share.getInstance().getShareDependency().startUserLogin(ShareAlbumActivity.this);
                    return;
                }

                // create post task
                ShareTarget shareTarget = ShareManager.getInstance().getShareTargetById(mShareTargetId);
                ApiSharePost params = buildCreatePostParams(shareTarget);
                sLogger.d("create post share params: " + params.toString());
                // A fresh event id is stored before the request is sent, so that
                // onAirShareCreatePostEvent can match its result.
                mCreatePostEventId = FrameworksApplication.getInstance().getEventId();
                ShareManager.getInstance().createPost(mCreatePostEventId, params);
            }
        });
    }

    private void onBackClicked() {
        // Only the primary button closes the screen; the secondary button just dismisses the
        // dialog.
        new ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_atlas_share))
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_BACK_DIALOG);
    }

    /**
     * Rebuilds the rows in the order of works. An element is reused when it wraps the very same
     * IWork instance, compared by identity rather than equals, so its progress survives. Example:
     * old rows [A, B] and new works [B, C] give B's existing element followed by a new element for
     * C, and A is dropped.
     */
    private void setAdapterData(List<IWork> works) {
        List<ShareAlbumElement> shareAlbumElementList = new ArrayList<>();

        for (IWork w : works) {
            ShareAlbumElement shareAlbumElement = null;
            for (ShareAlbumElement e : mShareAlbumElementList) {
                if (e.mWork == w) {
                    shareAlbumElement = e;
                }
            }

            if (shareAlbumElement == null) {
                shareAlbumElement = new ShareAlbumElement(w);
            }

            shareAlbumElementList.add(shareAlbumElement);
        }

        // Cleared and refilled in place so the adapter and controller, which hold this list, see
        // the new contents.
        mShareAlbumElementList.clear();
        mShareAlbumElementList.addAll(shareAlbumElementList);
        mShareAlbumElementAdapter.notifyDataSetChanged();
        updateUI();
    }

    /**
     * Handles one missing work per call. The first work with no local copy shows the loading view,
     * starts its download unless one is already running, and the loop stops. On success,
     * onWorkDownloadResultEvent calls back here for the next missing work. Example: [local,
     * remote, remote] downloads the second, then the third, and only then passes the list to the
     * controller.
     */
    private void downloadWorksIfNeeded() {
        boolean isAllLocal = true;
        for (ShareAlbumElement e : mShareAlbumElementList) {
            if (!e.mWork.containLocalWork()) {
                showLoading();
                isAllLocal = false;
                if (!e.mWork.isDownloadingCameraWork()) {
                    e.mWork.startDownloadCameraWork();
                }
                break;
            }
        }
        // Controller processing begins only after every work is local; before that the controller
        // is not given the list at all.
        if (isAllLocal) {
            if (mShareAlbumController != null) {
                mShareAlbumController.setShareAlbumElementList(mShareAlbumElementList);
            }
        }
    }

    /**
     * Allows drag only, up or down; swipe flags are 0, so onSwiped is never triggered by a
     * gesture.
     */
    private class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            ShareUmengAnalytics.countShareAlbumSequence();
            // Each callback swaps two adjacent positions in the shared list; a long drag moves a
            // row through repeated swaps.
            Collections.swap(mShareAlbumElementList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            mShareAlbumElementAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when a drag ends, and hands the reordered list to the controller so that it
            // sees the final order.
            mShareAlbumController.setShareAlbumElementList(mShareAlbumElementList);
        }
    }


    /**
     * Builds one ApiShareWork per element in list order, so the dragged order becomes the post
     * order. Every item is typed photo with duration 0.
     */
    private ApiSharePost buildCreatePostParams(ShareTarget target) {
        List<ApiShareWork> items = new ArrayList<>();

        for (ShareAlbumElement e : mShareAlbumElementList) {
            GpsInfo gpsInfo = null;
            Gps gps = e.mWork.getGps();
            // A work with no GPS data sends a null gps for that item.
            if (gps != null) {
                gpsInfo = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
            }
            ApiShareWork item = new ApiShareWork();
            item.type = "photo";
            item.identifier = e.mIdentifier;
            item.md5 = e.mMd5;
            item.device_type = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
            item.device_serial = e.mWork.getSerial();
            item.gps = gpsInfo;
            item.storage = e.mUploadStorage.storageName;
            item.capture_time = e.mWork.getCreationTime();
            // The size is the length of the file at the target path of the element's second album
            // item. File.length gives 0 when that file does not exist.
            item.size = (int) new File(e.mShareItemAlbumsList.get(1).mTargetPath).length();
            item.duration = 0;
            item.description = e.getDescription();
            items.add(item);
        }

        ApiSharePost params = new ApiSharePost();
        params.share_source = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
        // The recommend box decides whether the post is public.
        params.isPublic = mRecommendCheckBox.isChecked();
        params.title = mTitleEditText.getText().toString();
        params.platform = target.getName();
        params.bgm = mShareMusic.getPostIndex();
        params.activity = -1;
        // Location at build time; with no fix, share_gps is null.
        Location locationSnapshot = LocationManager.getInstance().getCurrentLocation();
        params.share_gps = locationSnapshot != null
                ? new GpsInfo(locationSnapshot.getAltitude(), locationSnapshot.getLongitude(), locationSnapshot.getLatitude())
                : null;
        params.items = items;
        params.cover_flag = 0;
        return params;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCreatePostEvent(ShareCreatePostEvent event) {
        // Reacts only to the result of this screen's own request, and resets the id first so that
        // the user can share again after either success or failure.
        if (event.getEventId() == mCreatePostEventId) {
            mCreatePostEventId = -1;

            if (event.getErrorCode() == 0) {
                sLogger.d("create post success");
                CreatePostResultData createPostResultData = event.mCreatePostResultData;

                // The link thumbnail uses the local thumbnail of the first element, which is the
                // top row after any reordering.
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(0);

                IShareDependency.ShareLinkParams params = new IShareDependency.ShareLinkParams();
                params.mThumbnailPath = shareAlbumElement.mThumbnailPath;
                params.mThumbnailUrl = createPostResultData.share.thumb.ball_image;
                params.mUrl = createPostResultData.share.url;
                // Title and text both get the same value, chosen by ShareSystemUtils from the
                // title and title_en fields.
                params.mTitle = ShareSystemUtils.getShareLinkTitle(createPostResultData.share.title, createPostResultData.share.title_en);
                params.mText = ShareSystemUtils.getShareLinkTitle(createPostResultData.share.title, createPostResultData.share.title_en);

                // A new event id for the link share, matched later in onShareResultEvent.
                mShareEventId = FrameworksApplication.getInstance().getEventId();
                ShareManager.getInstance().getShareTargetById(mShareTargetId)
                        .shareAsLink(mShareEventId, ShareAlbumActivity.this, params);
            } else {
                sLogger.d("create post fail, errorCode : " + event.getError());
                showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText("Error").setErrorCode(event.getErrorCode()));
            }
        }
    }

    /**
     * Both buttons close the screen; the primary button first opens the user's home screen.
     */
    private void showViewCommunityDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_success)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_insta_community_success_title))
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.check))
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.sure))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        Share.getInstance().getShareDependency().launchUserHomeActivity(ShareAlbumActivity.this, "ShareAlbumActivity");
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        finish();
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_VIEW_COMMUNITY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareResultEvent(ShareResultEvent event) {
        // Failed link shares leave the screen open with no message. A successful community share
        // offers to view the post, and a successful share to any other target closes the screen.
        if (mShareEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                if (mShareTargetId.equals("community")) {
                    showViewCommunityDialog();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Appends a clickable link text to each explanation label. The span covers the whole appended
     * string, and LinkMovementMethod is what lets taps reach the span.
     */
    private void initExplanation() {
        String uploadToServerText = FrameworksStringUtils.getInstance().getString(R.string.upload_to_server_target);
        // Sets the color shown behind the link while it is pressed.
        mUploadToServerTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        SpannableString spannableString = new SpannableString(uploadToServerText);
        String uploadWebLink = Share.getInstance().getShareDependency().getWebLink(IShareDependency.WebLink.ABOUT_UPLOAD_TO_SERVER);
        spannableString.setSpan(new MyClickableSpan(uploadToServerText, uploadWebLink), 0, uploadToServerText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mUploadToServerTextView.append(spannableString);
        mUploadToServerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        String recommendText = FrameworksStringUtils.getInstance().getString(R.string.day_select_target);
        mRecommendTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        SpannableString spannableString2 = new SpannableString(recommendText);
        String dailyWebLink = Share.getInstance().getShareDependency().getWebLink(IShareDependency.WebLink.ABOUT_DAILY_RECOMMEND);
        spannableString2.setSpan(new MyClickableSpan(recommendText, dailyWebLink), 0, recommendText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mRecommendTextView.append(spannableString2);
        mRecommendTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Draws the link underlined in a fixed color and, on tap, opens the URL through the dependency
     * with the link text as its title.
     */
    private class MyClickableSpan extends ClickableSpan {

        private String mTitle;
        private String mUrl;

        private MyClickableSpan(String title, String url) {
            mTitle = title;
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link color with a fixed color.
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            Share.getInstance().getShareDependency().openWebLink(ShareAlbumActivity.this, mTitle, mUrl, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        // Handles only download results that carry the shared download event id and belong to a
        // work in this list. Success hides the loading view and continues the download chain.
        // Failure offers a retry, which restarts from the first work with no local copy, or closes
        // the screen.
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_RESULT) {
            IWork work = event.getWork();
            for (final ShareAlbumElement e : mShareAlbumElementList) {
                if (e.mWork == work) {
                    if (event.getErrorCode() == 0) {
                        hideLoading();
                        downloadWorksIfNeeded();
                    } else {
                        hideLoading();
                        new ConfirmDialog()
                                .setIcon(R.drawable.dialog_ic_problem)
                                .setTitle(getString(R.string.download_camera_work_fail_title))
                                .setBtnPrimaryText(getString(R.string.retry))
                                .setSecondaryBtnVisible(true)
                                .setButtonSecondary(getString(R.string.download_camera_work_fail_close))
                                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        downloadWorksIfNeeded();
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
    }

    /**
     * Closes the screen when any shown work reports itself invalid; break stops at the first
     * match.
     */
    private IShareDependency.IWorkValidChangeListener mWorkValidChangeListener = new IShareDependency.IWorkValidChangeListener() {

        @Override
        public void onWorkValidChange(IWork work) {
            for (int i = 0; i < mShareAlbumElementList.size(); ++i) {
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(i);
                IWork shareAlbumElementWork = shareAlbumElement.mWork;
                if (shareAlbumElementWork == work) {
                    if (!shareAlbumElementWork.isValid()) {
                        finish();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Enforces the title limit. onTextChanged keeps the new text. When that text is longer than
     * 15, afterTextChanged deletes from one before the selection start through the selection end,
     * sets the text again and restores the cursor. It then updates the counter, e.g. 7 characters
     * shows 7/15.
     */
    private class TitleTextWatcher implements TextWatcher {

        private CharSequence mText;
        private int mSelectionStart;
        private int mSelectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            mSelectionStart = mTitleEditText.getSelectionStart();
            mSelectionEnd = mTitleEditText.getSelectionEnd();
            if (mText.length() > TITLE_TEXT_MAX_NUMBER) {
                s.delete(mSelectionStart - 1, mSelectionEnd);
                int tempSelection = mSelectionEnd;
                mTitleEditText.setText(s);
                mTitleEditText.setSelection(tempSelection);
            }
            mWordLimitTextView.setText((String.format("%d/%d", s.toString().length(), TITLE_TEXT_MAX_NUMBER)));
        }
    }

    /**
     * Fragment tags identifying the back, community and download-failure dialogs in the fragment
     * manager.
     */
    private static final String TAG_BACK_DIALOG = "tag_back_dialog";
    private static final String TAG_DIALOG_VIEW_COMMUNITY = "tag_dialog_view_community";
    private static final String TAG_DOWNLOAD_CAMERA_WORK_FAIL = "tag_download_camera_work_fail";

}
