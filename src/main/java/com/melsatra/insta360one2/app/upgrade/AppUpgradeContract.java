/*
 * Pairs the upgrade dialog view with its presenter: the presenter handles the two user choices,
 * confirm and cancel, and calls back into the view to switch between the prompt, download
 * progress, success, failure, install and low-storage screens.
 */
package com.melsatra.insta360one2.app.upgrade;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface AppUpgradeContract {

    interface Presenter extends IBasePresenter {
        void onSure();
        void onCancel();
    }

    interface View extends IBaseView<Presenter> {
        void dismiss();
        void init(boolean forced, boolean importantTag, String lastVersionName, String content, long apkLength);
        void downloadApp(boolean forced);
        void downloadProgress(int progress);
        void downloadSuccess(boolean forced);
        void downloadFail();
        void upgradeApp(String path);
        void storageFew();
        boolean isNotPromptCheckboxChecked();
    }
}
