/*
 * Runs the bullet-time player page. It forwards offset-optimize and shell-stitch toggles to the
 * settings helper and clears speed sections. A settings listener set in the constructor maps each
 * operation's start, finish and cancel onto the view's dialogs and toasts. Each toggle only pauses
 * playback and starts work. On finish, the listener stores the returned offset and convert states
 * in the inherited mCurOffset and mCurOffsetConvertStates, saves settings and replays the work.
 * The isOffsetOptimizeOpen and isShellStitchOpen queries read those same states, so they reflect
 * the last finished operation.
 */
package com.melsatra.insta360one2.player.bullettime.presenter;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.player.PlayerSettingHelper;
import com.melsatra.insta360one2.player.base.PlayerPagePresenterImpl;
import com.melsatra.insta360one2.player.bullettime.IBulletTimeContract;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.view.newplayer.BaseNewPlayerView;

import java.util.ArrayList;

public class BulletTimePresenter extends PlayerPagePresenterImpl implements IBulletTimeContract.IPresenter {

    private IBulletTimeContract.IView mView;

    public BulletTimePresenter(IBulletTimeContract.IView view, Context context) {
        super(view, context);
        mView = view;
        // Hands this presenter to the view so view events can call back into it.
        mView.setPresenter(this);
        // This is the only place where operation results flow back into presenter state, so it
        // must be installed before any toggle method runs.
        mPlayerSettingHelper.setPlayerSettingOperationResultListener(new PlayerSettingHelper.IPlayerSettingOperationResultListener() {
            @Override
            public void onShowShellStitchConfirmDialog(DialogFragment fragment) {
                mView.showShellStitchConfirmDialog(fragment);
            }

            @Override
            public void onDoOptimizedStart(PlayerSettingHelper.OperationType operationType) {
                mView.dismissPlayerSettingPopupWindow();
                mView.showDoingOptimizedDialog(operationType);
            }

            @Override
            public void onDoOptimizedFinish(int result, String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates, PlayerSettingHelper.OperationType operationType) {
                mView.hideOptimizedDialog();
                // The results are stored before saveSettingsToFile so the saved settings and the
                // later state queries both see the new offset and convert states.
                mCurOffset = offset;
                mCurOffsetConvertStates = offsetConvertStates;
                saveSettingsToFile();

                mView.replayWork();
                switch (operationType) {
                    case OPEN_VIDEO_OFFSET_OPTIMIZE:
                        // Offset optimizing reports only failure: a result of 0 shows no toast,
                        // and any other value shows the error toast.
                        if (result != 0) {
                            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                        }
                        break;
                    case OPEN_WATERPROOF_STITCH:
                        // The helper builds the toast from the raw result, so waterproof and
                        // diving stitching show a toast on success and on failure alike.
                        mView.showToast(mPlayerSettingHelper.getWaterproofCaseStitchResultToast(mView.getContext(), result));
                        break;
                    case OPEN_DIVING_AIR_STITCH:
                    case OPEN_DIVING_WATER_STITCH:
                        mView.showToast(mPlayerSettingHelper.getWaterproofCaseStitchResultToast(mView.getContext(), result));
                        break;
                }
            }

            @Override
            public void onCanceling() {
                mView.showCancelingOptimizedDialog();
            }

            @Override
            public void onCancelFinish() {
                mView.hideOptimizedDialog();
            }
        });
    }

    @Override
    protected void initPlayerView() {
    }

    @Override
    public void onClearAllSpeedBtnClicked() {
        // A null or empty speed list returns without a dialog, so the confirm prompt only appears
        // when there is something to clear.
        if (mPlayerOperationHelper.getSpeedSectionList() == null ||
                mPlayerOperationHelper.getSpeedSectionList().isEmpty()) {
            return;
        }
        mView.showClearSpeedDialog();
    }

    @Override
    public void clearAllSpeed() {
        // The cleared list is saved, then the progress cover and thumbnails are refreshed and the
        // edit reapplied, so the record, the UI and the playing edit all match the empty list.
        mPlayerOperationHelper.clearSpeedSectionList();
        mPlayerOperationHelper.saveRecord();
        mView.updateProgressCoverView();
        mView.updateProgressThumbnail(true, false);
        mView.applyEdit();
    }

    @Override
    public boolean isOffsetOptimizeOpen() {
        return mPlayerSettingHelper.isOffsetOptimizedOn(mCurOffsetConvertStates);
    }

    @Override
    public boolean isShellStitchOpen() {
        return mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates);
    }

    @Override
    public void onOffsetOptimizeChanged(boolean open) {
        // Toggles are ignored while a source is still loading.
        if (mView.isLoadingSource()) {
            return;
        }
        // Asking for the current state is a no-op, which avoids a pause and a redundant operation.
        if (open == mPlayerSettingHelper.isOffsetOptimizedOn(mCurOffsetConvertStates)) {
            return;
        }
        // Playback is paused before the operation starts; onDoOptimizedFinish later replays the
        // work.
        mView.pause(true);
        if (open) {
            mPlayerSettingHelper.openVideoOffsetOptimized(mCurOffset, mCurOffsetConvertStates);
        } else {
            mPlayerSettingHelper.closeVideoOffsetOptimized(mCurOffset, mCurOffsetConvertStates);
        }
    }

    @Override
    public void onShellStitchChanged(boolean open) {
        // Each branch runs only when the requested state differs from the current one, so a
        // matching request does nothing and does not pause. Opening goes through
        // tryOpenShellStitch rather than a direct open.
        if (!open && mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates)) {
            mView.pause(true);
            mPlayerSettingHelper.closeShellStitch(mCurOffset, mCurOffsetConvertStates);
        } else if (open && !mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates)) {
            mView.pause(true);
            mPlayerSettingHelper.tryOpenShellStitch(mCurOffset, mCurOffsetConvertStates);
        }
    }

    @Override
    public void cancelOptimized() {
        // Cancel feedback comes back through the listener's onCanceling and onCancelFinish
        // callbacks.
        mPlayerSettingHelper.cancelOptimized();
    }

    @Override
    public void initProgressBar() {
        // The progress bar starts at the trim start, converted from source time to progress-bar
        // time.
        mView.initPlayerProgressBar(getProgressBarTimeBySrcTime(getTrimStartInSrc()));
    }

    @Override
    public PlayerProgressBar.IListener getPlayerProgressBarListener() {
        // Each call returns a new listener instance.
        return new BasePlayerProgressBarListener();
    }

    @Override
    public IPlayerView.IPlayerViewListener getBasePlayerViewListener() {
        return new BasePlayerViewListener();
    }

    @Override
    public BaseNewPlayerView.IBaseNewPlayerViewListener getBaseNewPlayerViewListener() {
        return new BaseNewPlayerViewListener();
    }
}
