/*
 * Declares the contract between the camera connection screen and its presenter. The view renders
 * the scan list, the dialogs and the routing to tutorial screens. The presenter owns scanning,
 * connecting and disconnecting, and handles permission denial and dialog cancellation.
 */
package com.melsatra.insta360one2.camera.connect;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.clj.fastble.data.ScanResult;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public interface ConnectCameraContract {

    interface IView extends IBaseView<IPresenter> {

        void updateUI();

        void showLoading();

        void hideLoading();

        void showToast(InstaToast instaToast);

        void updateDataList(List<ConnectCameraAdapter.ConnectCameraData> dataList);

        void onConnectSuccess();

        void showAuthorizationDialog(String deviceName);

        void showConnectingDialog();

        /**
         * wifiInfo may be null or lack SSID or password. The activity then opens the generic
         * tutorial and unboxes errorCode.
         */
        void showTutorial(WifiInfo wifiInfo, Integer errorCode, String errorText);

        void dismissDialog();

        void finish();

    }

    interface IPresenter extends IBasePresenter {

        /**
         * Called from onStart and again after permissions are granted, so it can run more than
         * once while the screen is open.
         */
        void startScan();

        void stopScan();

        void connectCamera(ScanResult scanResult);

        void cancelAuthorization();

        void disconnectCamera();

        void onNoSystemPermission();

        /**
         * Called when the shared dialog is cancelled in the authorization state; cancelling in the
         * connecting state calls onConnectingDialogCancel instead.
         */
        void onCheckAuthorizationDialogCancel();

        void onConnectingDialogCancel();
    }
}
