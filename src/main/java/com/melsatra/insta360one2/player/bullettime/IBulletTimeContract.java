/*
 * A contract pairing a bullet-time view and presenter, each extending the shared player-page
 * contracts. It adds optimization progress dialogs, clearing speed sections, and toggles for shell
 * stitching and offset optimization.
 */
package com.melsatra.insta360one2.player.bullettime;

import android.support.v4.app.DialogFragment;

import com.melsatra.insta360one2.player.PlayerSettingHelper;
import com.melsatra.insta360one2.player.base.IPlayerPagePresenter;
import com.melsatra.insta360one2.player.base.IPlayerPageView;

public interface IBulletTimeContract {

    interface IView extends IPlayerPageView<IPresenter> {

        void showDoingOptimizedDialog(PlayerSettingHelper.OperationType operationType);

        void hideOptimizedDialog();

        void showCancelingOptimizedDialog();

        void showClearSpeedDialog();

        /**
         * Takes any DialogFragment, for example a PlayerShellStitchConfirmDialog.
         */
        void showShellStitchConfirmDialog(DialogFragment confirmDialog);
    }

    interface IPresenter extends IPlayerPagePresenter {

        void cancelOptimized();

        boolean isOffsetOptimizeOpen();

        boolean isShellStitchOpen();

        void clearAllSpeed();

        /**
         * Separate from clearAllSpeed: this one handles the button press, which the view can
         * answer with showClearSpeedDialog.
         */
        void onClearAllSpeedBtnClicked();

        /**
         * Each toggle has a matching state query, isShellStitchOpen or isOffsetOptimizeOpen.
         */
        void onShellStitchChanged(boolean open);

        void onOffsetOptimizeChanged(boolean open);
    }
}
