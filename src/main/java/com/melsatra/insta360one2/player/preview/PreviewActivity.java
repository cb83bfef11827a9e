/*
 * Full-screen preview that steps through a list of works one at a time, lets the user mark up to a
 * maximum number of them as selected, and hands the selected ids back to the caller. Callers pass
 * the works as id arrays in the launch intent, and onCreateByFrameworks turns them back into work
 * lists through WorkFactory. Playback starts the first time the window gains focus. Showing a work
 * always goes through playSource, which either plays it or starts a camera download. Event-bus
 * handlers, filtered to the current work, react to download results and validity changes by
 * replaying the work or moving to a neighbour.
 */
package com.melsatra.insta360one2.player.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.model.work.Sample;
import com.melsatra.insta360one2.model.work.SampleManager;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.view.player.PlayerPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewActivity extends FrameworksActivity {

    static final Logger sLogger = Logger.getLogger(PreviewActivity.class);

    private static final String KEY_FROM = "player_activity_from";
    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_WORK_IDS = "work_ids";
    private static final String KEY_WORK_SELECTED_IDS = "work_selected_ids";
    private static final String KEY_MAX_SELECTED_SIZE = "max_selected_size";
    /**
     * Passed to setResult instead of a standard result code, so a caller must check for 100 to
     * read the selection.
     */
    private static final int PREVIEW_RESULT_FINISH_CODE = 100;
    /**
     * Result extra holding the selected ids, in the order they were selected.
     */
    private static final String KEY_PREVIEW_SELECTED_LIST = "key_preview_selected_list";
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";

    private TextView mTitle;
    private TextView mCurrentIndicator;
    private ImageView mPrevious;
    private ImageView mNext;
    private TextView mSelect;
    private PlayerPlayerView mPlayer;
    /**
     * The work currently shown. playSource replaces it only after its busy and null checks pass,
     * and deleteWork sets it to null.
     */
    IWork mWork;
    private int mMaxSelectedSize;
    /**
     * Makes onWindowFocusChanged start playback only once, even though focus is gained again after
     * dialogs or returning from other screens.
     */
    private boolean mIsInit = true;
    private List<IWork> mWorkList;
    /**
     * Order matters here: a work's position in this list, plus one, is the number shown on the
     * select badge.
     */
    private List<IWork> mWorkSelectedList;

    /**
     * Plain start with no result, so the caller does not receive the selection made in the
     * preview.
     */
    public static void launch(Context from, int id, List<IWork> workList, List<IWork> workSelectedList, int maxSelectedSize) {
        Intent intent = getIntent(from, id, workList, workSelectedList, maxSelectedSize);
        from.startActivity(intent);
    }

    public static void launchForResult(FrameworksActivity from, int id, List<IWork> workList, List<IWork> workSelectedList, int maxSelectedSize, int requestCode) {
        Intent intent = getIntent(from, id, workList, workSelectedList, maxSelectedSize);
        from.startActivityForResult(intent, requestCode);
    }

    @NonNull
    private static Intent getIntent(Context context, int id, List<IWork> workList, List<IWork> workSelectedList, int maxSelectedSize) {
        Intent intent = new Intent(context, PreviewActivity.class);
        String from = context.getClass().getSimpleName();
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_WORK_ID, id);

        int[] workIds = new int[workList.size()];
        for (int i = 0; i < workList.size(); i++) {
            workIds[i] = workList.get(i).getId();
        }
        intent.putExtra(KEY_WORK_IDS, workIds);

        int[] selectedIds = new int[workSelectedList.size()];
        for (int i = 0; i < workSelectedList.size(); i++) {
            selectedIds[i] = workSelectedList.get(i).getId();
        }
        intent.putExtra(KEY_WORK_SELECTED_IDS, selectedIds);

        intent.putExtra(KEY_MAX_SELECTED_SIZE, maxSelectedSize);
        return intent;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_preview);

        mTitle = findViewById(R.id.preview_title);
        mCurrentIndicator = findViewById(R.id.preview_current_indicator);
        mPrevious = findViewById(R.id.preview_previous);
        mPrevious.setOnClickListener(v -> PreviewActivity.this.onPreviousNextClick(v));
        mNext = findViewById(R.id.preview_next);
        mNext.setOnClickListener(v -> PreviewActivity.this.onPreviousNextClick(v));
        mSelect = findViewById(R.id.preview_select);
        // Tapping the badge unselects the current work, which shifts the badge numbers of works
        // selected after it down by one. Otherwise it adds the work, unless the limit is reached.
        // For example, with a maximum of 3 and 3 already selected, only the tip toast is shown and
        // nothing changes.
        mSelect.setOnClickListener(v -> {
            if (mWorkSelectedList.contains(mWork)) {
                mWorkSelectedList.remove(mWork);
            } else {
                if (mWorkSelectedList.size() >= mMaxSelectedSize) {
                    showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().
                            getString(R.string.player_preview_max_selected_tip, mMaxSelectedSize)));
                    return;
                }
                mWorkSelectedList.add(mWork);
            }
            updateUI();
        });

        findViewById(R.id.preview_back).setOnClickListener(v -> finish());

        ((TextView) findViewById(R.id.preview_complete)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_finish));
        // Returns the selected ids in selection order, under the custom result code.
        findViewById(R.id.preview_complete).setOnClickListener(v -> {
            Intent intent = new Intent();
            int[] ids = new int[mWorkSelectedList.size()];
            for (int i = 0; i < mWorkSelectedList.size(); i++) {
                ids[i] = mWorkSelectedList.get(i).getId();
            }
            intent.putExtra(KEY_PREVIEW_SELECTED_LIST, ids);
            setResult(PREVIEW_RESULT_FINISH_CODE, intent);
            finish();
        });

        mPlayer = new PlayerPlayerView(this);
        mPlayer.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Loading status decides whether the arrows are enabled, so the UI is refreshed,
                // posted to the main thread, whenever it changes.
                PreviewActivity.this.runOnUiThread(() -> PreviewActivity.this.updateUI());
            }

            @Override
            public void onSourceLoadError() {
                sLogger.e("load source error!!!");
                PreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed seamless version is discarded: its file is deleted, its url is
                        // cleared, and the same work is replayed so it loads without it. A local
                        // work without seamless gets the damage dialog instead. A remote work
                        // without seamless is only logged.
                        if (mWork.isSeamlessOn()) {
                            sLogger.e("seamless is on, try delete seamless file and replay");
                            String path = mWork.getSeamlessUrl();
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                            mWork.setSeamlessUrl(null);
                            playSource(mWork);
                        } else if (mWork.containLocalWork()) {
                            showFileDamageDialog();
                        }
                    }
                });
            }

            @Override
            public void onRenderAfter() {
            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onVideoProgressChanged(long progressTimeMs, long totalTimeMs) {
            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }
        });

        ((FrameLayout) findViewById(R.id.preview_player_container)).addView(mPlayer);

        // The lists are rebuilt from the ids placed by getIntent. If the size extra is missing it
        // falls back to 0, and then every add attempt hits the limit toast.
        mWork = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1));
        mWorkList = WorkFactory.get(getIntent().getIntArrayExtra(KEY_WORK_IDS));
        mWorkSelectedList = WorkFactory.get(getIntent().getIntArrayExtra(KEY_WORK_SELECTED_IDS));
        mMaxSelectedSize = getIntent().getIntExtra(KEY_MAX_SELECTED_SIZE, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Playback starts here rather than in onCreateByFrameworks. The flag is cleared first, so
        // later focus changes do nothing.
        if (mIsInit) {
            mIsInit = false;
            playSource(mWork);
        }
    }

    /**
     * Counter and arrow visibility come from the current work's position in mWorkList. For 5 works
     * with the current at index 4, this shows "5/5" and hides Next. If the work is not in the
     * list, the index is -1, which shows "0/n" and hides Previous. Arrows are disabled while a
     * source is loading because playSource rejects calls during a load anyway.
     */
    final void updateUI() {
        int index = mWorkList.indexOf(mWork);
        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.has_select, mWorkSelectedList.size()));
        mCurrentIndicator.setText(String.format("%d/%d", (index + 1), mWorkList.size()));
        mPrevious.setEnabled(!mPlayer.isLoadingSource());
        mPrevious.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
        mNext.setEnabled(!mPlayer.isLoadingSource());
        mNext.setVisibility(index == mWorkList.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        // A position of -1 means the work is not selected, so the badge is cleared.
        int indexSelected = mWorkSelectedList.indexOf(mWork);
        if (indexSelected >= 0) {
            mSelect.setText(String.valueOf(indexSelected + 1));
            mSelect.setBackgroundResource(R.drawable.bg_preview_selected);
        } else {
            mSelect.setText("");
            mSelect.setBackgroundResource(R.drawable.bg_preview_unselected);
        }
    }

    /**
     * Either button closes the preview. The primary button deletes the current work first.
     */
    final void showFileDamageDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.ic_delete_file)
                .setTitle(R.string.file_damage)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        deleteWork();
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        finish();
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
    }

    /**
     * Deletes the work through the manager that matches its type. It then removes its id from the
     * stored KEY_WORK_IDS extra and from mWorkList, and clears mWork.
     */
    private void deleteWork() {
        if (mWork instanceof OneWork) {
            List<OneWork> delList = new ArrayList<>();
            delList.add((OneWork) mWork);
            FileManager.getInstance().deleteOneWorkList(delList, true, true);
        }
        if (mWork instanceof Sample) {
            List<Sample> delList = new ArrayList<>();
            delList.add((Sample) mWork);
            SampleManager.getInstance().deleteSampleList(delList, null);
        }
        // Rebuilds the id array without the deleted id. For example, ids [3, 7, 9] with work 7
        // deleted become [3, 9].
        int[] workIds = getIntent().getIntArrayExtra(KEY_WORK_IDS);
        List<Integer> workIdsNew = new ArrayList<>();
        for (int i = 0; i < workIds.length; i++) {
            if (workIds[i] != mWork.getId()) {
                workIdsNew.add(workIds[i]);
            }
        }
        int[] workIdsReal = new int[workIdsNew.size()];
        for (int i = 0; i < workIdsNew.size(); i++) {
            workIdsReal[i] = workIdsNew.get(i);
        }
        getIntent().putExtra(KEY_WORK_IDS, workIdsReal);
        mWorkList.remove(mWork);
        mWork = null;
    }

    /**
     * When there is no available neighbour, selectedWork is null, and playSource only logs and
     * returns. updateUI still refreshes the counter and arrows.
     */
    private void onPreviousNextClick(View view) {
        IWork selectedWork;
        int id = view.getId();
        if (id == R.id.preview_previous) {
            selectedWork = getPreviousWork(mWork);
        } else if (id == R.id.preview_next) {
            selectedWork = getNextWork(mWork);
        } else {
            selectedWork = null;
        }
        playSource(selectedWork);
        updateUI();
    }

    /**
     * Used when the current work becomes invalid. It prefers the next available work, falls back
     * to the previous one, and returns null when neither exists.
     */
    private IWork getSwitchWork() {
        IWork work;
        // get next
        if ((work = getNextWork(mWork)) != null) {
            return work;
        }

        // get previous
        if ((work = getPreviousWork(mWork)) != null) {
            return work;
        }

        return work;
    }

    /**
     * Walks backwards by recursing from each unavailable work until it finds one that passes
     * isFileAvailable. It returns null at the start of the list or if the work is not in it. For
     * [A, B, C] with C current and B raw, the call recurses from B and returns A if A is
     * available.
     */
    private IWork getPreviousWork(IWork work) {
        int index = mWorkList.indexOf(work);
        if (index < 0) {
            return null;
        }
        index--;
        if (index < 0) {
            return null;
        }

        IWork workTarget = mWorkList.get(index);
        if (isFileAvailable(workTarget)) {
            return workTarget;
        } else {
            return getPreviousWork(workTarget);
        }
    }

    /**
     * Mirror of getPreviousWork, walking forward and stopping at the last index.
     */
    private IWork getNextWork(IWork work) {
        int index = mWorkList.indexOf(work);
        if (index < 0) {
            return null;
        }
        index++;
        if (index > mWorkList.size() - 1) {
            return null;
        }

        IWork workTarget = mWorkList.get(index);
        if (isFileAvailable(workTarget)) {
            return workTarget;
        } else {
            return getNextWork(workTarget);
        }
    }

    /**
     * Only valid, non-raw photos count, so the arrows and getSwitchWork skip videos, raw files and
     * invalid works.
     */
    private boolean isFileAvailable(IWork work) {
        if (work.isValid() && work.isPhoto() && !work.isRaw()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The busy check comes before the null check, and mWork is replaced only after both pass. A
     * rejected call therefore leaves the current work and UI unchanged.
     */
    final void playSource(IWork work) {
        if (work == null) {
            sLogger.d("try to play null");
        } else {
            sLogger.d("try to play " + work.getClass().getSimpleName() + ": " + Arrays.toString(work.getUrlsForPlay()));
        }
        if (mPlayer.isLoadingSource()) {
            sLogger.e("playSource, player is loading source");
            return;
        }

        if (work == null) {
            sLogger.e("playSource, but work is null");
            return;
        }

        mWork = work;

        // A local work is parsed up front. If it yields no source or a zero width or height, the
        // damage dialog opens. mWork already points at this work by then, so Delete removes this
        // work.
        if (mWork.containLocalWork()) {
            ISource source = SourceFactory.createSourceFromFile(new File(work.getUrlForParse()));
            if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
                sLogger.e("playSource error for source invalid");
                showFileDamageDialog();
                return;
            }
        }

        // The log notice is informational only, and playback continues.
        if (mWork.isLog()) {
            showToast(new InstaToast().setInfoText(R.string.play_log_source_tip));
        }

        // Remote photos are downloaded from the camera first; playback resumes on the download result event
        if (!mWork.containLocalWork() && !mWork.isVideo()) {
            showLoading();
            mWork.startDownloadCameraWork();
        } else {
            mPlayer.playWork(mWork);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadProgressEvent(WorkDownloadProgressEvent event) {
        // Progress is only logged, and only for the current work. The identity is compared by
        // reference, not by id.
        if (event.getEventId() != FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_PROGRESS) {
            return;
        }
        if (event.getWork() != mWork) {
            return;
        }
        int progress = event.getProgress();
        sLogger.v("mWork(video) download progress, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", progress is " + progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        if (event.getEventId() != FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_RESULT) {
            return;
        }
        // Results for a work the user has already moved away from are ignored, because mWork was
        // replaced.
        if (event.getWork() != mWork) {
            return;
        }
        int errorCode = event.getErrorCode();
        // Only the photo branch hides loading, because playSource shows the loading indicator only
        // for remote photos.
        if (mWork.isPhoto()) {
            sLogger.d("mWork(photo) download finish, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", errorCode: " + errorCode);
            hideLoading();
            // Zero means success, and the same work is passed through playSource again.
            if (errorCode == 0) {
                playSource(mWork);
            } else {
                showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
            }
        } else {
            sLogger.d("mWork(video) download finish, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", errorCode: " + errorCode);
            if (errorCode == 0) {
                playSource(mWork);
            } else {
                showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        if (event.getEventId() != FrameworksAppConstants.Constants.EVENT_ID_WORK_VALID_CHANGE) {
            return;
        }
        // Events reporting a nonzero error, or about another work, are ignored.
        if (event.getErrorCode() != 0) {
            return;
        }
        if (mWork != event.getWork()) {
            return;
        }
        // If the current work became invalid, playback moves to the next available work, or else
        // the previous one. The preview closes when neither exists.
        if (!mWork.isValid()) {
            IWork workTarget = getSwitchWork();
            if (workTarget == null) {
                finish();
            } else {
                playSource(workTarget);
            }
        }
    }
}
