package com.melsatra.insta360one2.camera.connect.ble;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.clj.fastble.data.ScanResult;

import java.util.List;

/**
 * MVP contract between the BLE connect screen and its presenter.
 */
public interface BleConnectContract {

    /**
     * View side, called by the presenter for list updates, loading, dialogs, toasts and closing
     * the screen.
     */
    interface IView extends IBaseView<IPresenter> {

        /**
         * 隐藏 loading 动画
         */
        void hideLoading();

        /**
         * 展示确认授权的对话框
         * @param cameraDeviceComment 相机设备的蓝牙名称
         */
        void showAuthorizationDialog(String cameraDeviceComment);

        /**
         * 更新连接相机列表 UI
         */
        void updateDataList(List<BleConnectAdapter.ConnectCameraData> dataForRefresh);

        /**
         * 展示 loading 动画
         */
        void showLoading();

        /**
         * 结束 BleConnectActivity
         */
        void finish();

        /**
         * 展示一个 toast
         */
        void showToast(InstaToast toast);

        /**
         * 设置 GPS 提醒的可见性
         */
        void setGpsTipVisible(boolean Visible);

        /**
         * 关闭对话框
         */
        void dismissDialog();
    }

    /**
     * Presenter side. The implementation gates these calls on an IDLE / SCAN_BLE / CONNECT_BLE
     * state, so calls that arrive out of order are ignored, not queued.
     */
    interface IPresenter extends IBasePresenter {

        /**
         * 检查蓝牙和 GPS 状态
         */
        void checkBleAndGps();

        /**
         * 当没有系统权限后的操作
         */
        void onNoSystemPermission();

        /**
         * 开始扫描 BLE 设备
         */
        void startScan();

        /**
         * 停止扫描 BLE 设备
         */
        void stopScan();

        /**
         * 连接相机
         * @param scanResult 包含要连接的相机信息
         */
        void connectCamera(ScanResult scanResult);

        /**
         * 断开相机连接
         */
        void disconnectCamera(boolean resumeScanning);

        /**
         * 确认取消了校验授权对话框
         */
        void onCheckAuthorizationDialogCancel();

        /**
         * 取消授权操作
         */
        void cancelAuthorization();

    }

}
