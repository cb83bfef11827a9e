/*
 * Turns the result code of a Google Street View share check into user feedback and one decision on
 * the listener. showView dispatches on the code. 0 continues straight away. The load-failure and
 * timelapse codes show a toast and cancel at once. The other three codes open a ConfirmDialog
 * whose button callbacks report back later. The listener may be null on every path. A code that
 * the switch does not handle shows no UI and calls back nothing, so the caller hears nothing.
 */
package com.melsatra.insta360.share.ui.view;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.util.ShareAppConstants;

public class CheckSupportShareViewUtils {
    /**
     * Fragment tags passed to ConfirmDialog.show, one for each kind of dialog, so each dialog is
     * added to the activity's fragment manager under its own tag.
     */
    private static final String DIALOG_SHARE_GOOGLE_STREET_VIEW_WITHOUT_GPS = "dialog_share_google_street_view_without_gps";
    private static final String DIALOG_SHARE_GOOGLE_STREET_VIEW_LESS_THAN_3K = "dialog_share_google_street_view_less_than_3k";
    private static final String DIALOG_SHARE_GOOGLE_STREET_VIEW_GPS_DATA_INCOMPLETE = "dialog_share_google_street_view_gps_data_incomplete";

    /**
     * errCode is expected to be 0 or one of the ShareAppConstants.ErrorCode values handled below.
     * In the toast cases onCancel fires synchronously before this returns. In the dialog cases
     * this returns at once and the listener is called later from a button click.
     */
    public static void showView(FrameworksActivity activity, int errCode, IonCheckSupportViewListener ionCheckSupportViewListener) {
        switch (errCode) {
            // loading the GPS data failed
            case ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_LOAD_GPS_DATA_ERROR: {
                showToast(activity, errCode, FrameworksStringUtils.getInstance().getString(R.string.share_video_google_street_view_load_gps_data_fail), ionCheckSupportViewListener);
            }
            break;
            // GPS data incomplete
            case ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_GPS_DATA_INCOMPLETE: {
                // This is the only error case in which the user can still choose to go on with the
                // share.
                showGPSDataIncompleteDialog(activity, errCode, ionCheckSupportViewListener);
            }
            break;
            // no GPS data
            case ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_WITHOUT_GPS: {
                showWithoutGpsDialog(activity, errCode, ionCheckSupportViewListener);
            }
            break;
            // resolution below 3K
            case ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_LESS_THAN_3K: {
                show3KDialog(activity, errCode, ionCheckSupportViewListener);
            }
            break;
            // no error
            case 0: {
                if (ionCheckSupportViewListener != null) {
                    ionCheckSupportViewListener.onContinue();
                }
            }
            break;
            // timelapse not supported
            case ShareAppConstants.ErrorCode.SHARE_VIDEO_GOOGLE_STREET_VIEW_NOT_SUPPORT_TIMELAPSE: {
                showToast(activity, errCode, FrameworksStringUtils.getInstance().getString(R.string.share_video_google_street_view_not_support_timelapse), ionCheckSupportViewListener);
            }
            break;

        }
    }

    /**
     * Shared by the two errors that need no user input. The toast only informs, so the share is
     * cancelled with the original code right away instead of waiting for a choice.
     */
    private static void showToast(FrameworksActivity activity, int errCode, String msg, IonCheckSupportViewListener ionCheckSupportViewListener) {
        activity.showToast(new InstaToast().setInfoText(msg));
        if (ionCheckSupportViewListener != null) {
            ionCheckSupportViewListener.onCancel(errCode);
        }
    }

    /**
     * Two-button dialog. The primary button proceeds with the share through onContinue, and the
     * secondary button cancels with errCode.
     */
    private static void showGPSDataIncompleteDialog(FrameworksActivity activity, int errCode, IonCheckSupportViewListener onCheckSupportViewListener) {
        new ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_share_video_google_street_view_gps_data_incomplete_title))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        if (onCheckSupportViewListener != null) {
                            onCheckSupportViewListener.onContinue();
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        if (onCheckSupportViewListener != null) {
                            onCheckSupportViewListener.onCancel(errCode);
                        }
                    }
                })
                .show(activity.getSupportFragmentManager(), DIALOG_SHARE_GOOGLE_STREET_VIEW_GPS_DATA_INCOMPLETE);
    }

    /**
     * Offers no way to continue. The primary button cancels with errCode, and the secondary button
     * is set invisible and its handler does nothing.
     */
    private static void showWithoutGpsDialog(FrameworksActivity activity, int errCode, IonCheckSupportViewListener onCheckSupportViewListener) {
        new ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_share_video_google_street_view_with_gps_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_share_video_google_street_view_with_gps_desc))
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        if (onCheckSupportViewListener != null) {
                            onCheckSupportViewListener.onCancel(errCode);
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(activity.getSupportFragmentManager(), DIALOG_SHARE_GOOGLE_STREET_VIEW_WITHOUT_GPS);
    }

    /**
     * Has the same single-button shape as showWithoutGpsDialog. Acknowledging the 3K warning
     * cancels the share, so a resolution below 3K never reaches onContinue here.
     */
    private static void show3KDialog(FrameworksActivity activity, int errCode, IonCheckSupportViewListener onCheckSupportViewListener) {
        new ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_video_google_street_view_3k_warning_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.share_video_google_street_view_3k_warning_desc))
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        if (onCheckSupportViewListener != null) {
                            onCheckSupportViewListener.onCancel(errCode);
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(activity.getSupportFragmentManager(), DIALOG_SHARE_GOOGLE_STREET_VIEW_LESS_THAN_3K);
    }

    /**
     * Callback contract for showView. onContinue means the share may go ahead, and onCancel
     * carries the errCode that stopped it.
     */
    public interface IonCheckSupportViewListener {
        void onContinue();

        void onCancel(int errCode);
    }
}
