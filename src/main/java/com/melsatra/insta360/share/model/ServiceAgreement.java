/*
 * Decides whether the user must confirm an updated service agreement again, and shows the confirm
 * dialog for it. Both public methods read the same update record from ShareManager. A stored
 * integer under service_agreement_confirm_code remembers the last refresh code the user agreed to.
 * Agreeing saves that code and then, when a camera serial is given, reports the agreement to the
 * server through ShareApi; the server's reply is only logged.
 */
package com.melsatra.insta360.share.model;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.network.api.ShareApi;
import com.melsatra.insta360.share.model.network.result.RecordServiceAgreementData;
import com.melsatra.insta360.share.model.network.result.UpgradeServiceAgreementData;

public class ServiceAgreement {

    private static final String DIALOG_SERVICE_AGREEMENT_TAG = "dialog_service_agreement_tag";

    private static Logger sLogger = Logger.getLogger(ServiceAgreement.class);

    /**
     * Reports an update only when an update record exists and its refresh_code is higher than the
     * stored confirmed code, which reads as 0 when nothing was saved.
     */
    public static boolean isServiceAgreementUpdated() {
        UpgradeServiceAgreementData upgradeServiceAgreement = ShareManager.getInstance().getUpgradeServiceAgreementData();
        if (upgradeServiceAgreement == null) {
            return false;
        }
        // Example: nothing stored (0) and a refresh_code of 3 gives true; after agreeing, 3 is
        // stored and 3 < 3 gives false until a record with a higher code arrives.
        return SharedPreferenceUtils.getInt("service_agreement_confirm_code", 0) < upgradeServiceAgreement.refresh_code;
    }

    /**
     * Shows the dialog whenever an update record exists, without checking
     * isServiceAgreementUpdated, so callers that should prompt only for newer versions must check
     * that first; activity must be non-null because its strings and fragment manager are used.
     */
    public static void showServiceAgreementDialog(final FrameworksActivity activity, final String sn, final OnServiceAgreementClickListener onServiceAgreementClickListener) {
        final UpgradeServiceAgreementData upgradeServiceAgreement = ShareManager.getInstance().getUpgradeServiceAgreementData();
        if (upgradeServiceAgreement == null) {
            sLogger.d("No service agreement update");
            return;
        }

        sLogger.d("Show service agreement update dialog");

        ConfirmDialog confirmDialog = new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.service_agreement_update)
                .setDescription(upgradeServiceAgreement.service_agreement)
                .setLink(R.string.click_service_agreement)
                .setBtnPrimaryText(R.string.agree)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogLinkClickListener(() -> {
                    // Opens the agreement URL from the same update record, titled with the link
                    // text.
                    Share.getInstance().getShareDependency().openWebLink(activity,
                            activity.getString(R.string.click_service_agreement),
                            upgradeServiceAgreement.serviceAgreement_url,
                            false);
                })
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // The listener is optional on every path; on agree it is notified before
                        // the code is stored and the agreement is sent.
                        if (onServiceAgreementClickListener != null) {
                            onServiceAgreementClickListener.onConfirmClick();
                        }
                        // Storing the refresh code is what makes isServiceAgreementUpdated return
                        // false afterwards, and it happens even if the later network report fails.
                        SharedPreferenceUtils.setInt("service_agreement_confirm_code", upgradeServiceAgreement.refresh_code);
                        ServiceAgreement.recordServiceAgreement(sn, upgradeServiceAgreement.timestamp);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        if (onServiceAgreementClickListener != null) {
                            onServiceAgreementClickListener.onCancelClick();
                        }
                    }
                })
                .setConfirmDialogBackCancelClickListener(() -> {
                    if (onServiceAgreementClickListener != null) {
                        onServiceAgreementClickListener.onBackClick();
                    }
                });

        // show this confirmDialog
        confirmDialog.show(activity.getSupportFragmentManager(), DIALOG_SERVICE_AGREEMENT_TAG);
    }

    /**
     * Sends the serial and the agreement timestamp to the server; every outcome is only logged,
     * nothing is retried and no caller is told.
     */
    private static void recordServiceAgreement(String sn, long timeStamp) {
        // A null or empty serial skips the report entirely, though the confirm code has already
        // been saved by then.
        if (!TextUtils.isEmpty(sn)) {
            RxNetworkHelper.pack(ShareApi.recordServiceAgreement(sn, timeStamp), RecordServiceAgreementData.class)
                    .subscribe(new InstaApiSubscriber() {
                        @Override
                        public void onApiSuccess(BaseApiResultData data) {
                            sLogger.i("发送相机信息到服务条款 onApiSuccess");
                        }

                        @Override
                        public void onApiError(InstaApiError apiError) {
                            sLogger.i("发送相机信息到服务条款 onApiError" + apiError);
                        }

                        @Override
                        public void onPlainError(Throwable t) {
                            sLogger.i("发送相机信息到服务条款 onPlainError" + t);
                        }
                    });
        }
    }

    /**
     * 服务条款更新弹窗的点击回调
     */
    public interface OnServiceAgreementClickListener {
        void onConfirmClick();

        void onCancelClick();

        void onBackClick();
    }

}
