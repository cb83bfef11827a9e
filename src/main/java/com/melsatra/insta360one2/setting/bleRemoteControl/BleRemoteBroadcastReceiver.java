/*
 * Turns Bluetooth system broadcasts into calls on a single listener. ACL connect and disconnect
 * events become onConnect and onDisConnect with the device. Adapter state changes become
 * onBleSettingOn or onBleSettingOff once the adapter has fully switched. Every broadcast is
 * logged, and with no listener set nothing else happens. Actions other than these three are
 * ignored.
 */
package com.melsatra.insta360one2.setting.bleRemoteControl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.log.Logger;

/**
 * 描述：接收关于蓝牙的广播
 */
public class BleRemoteBroadcastReceiver extends BroadcastReceiver {

    private static Logger sLogger = Logger.getLogger(BleRemoteBroadcastReceiver.class);
    /**
     * Holds at most one listener; each set call replaces it, and setting null stops all callbacks
     * while logging continues.
     */
    private IOnBleStatusChangeListener mOnBleStatusChangeListener;

    public interface IOnBleStatusChangeListener {

        void onConnect(BluetoothDevice device);

        void onDisConnect(BluetoothDevice device);

        void onBleSettingOn();

        void onBleSettingOff();
    }

    public void setOnBleStatusChangeListener(IOnBleStatusChangeListener listener) {
        this.mOnBleStatusChangeListener = listener;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the ACL actions carry a device extra, and it is normally null for adapter state
        // changes, so device is dereferenced only inside the ACL branches.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        sLogger.d("监听蓝牙变化");

        // A switch on a String throws NullPointerException when the intent has no action.
        switch (action) {

            //蓝牙已连接
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                sLogger.d("蓝牙设备:" + device.getName() + ", mac: " + device.getAddress() + ", 已链接");
                if (null != mOnBleStatusChangeListener) {
                    mOnBleStatusChangeListener.onConnect(device);
                }
                break;

            //蓝牙连接断开
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                sLogger.d("蓝牙设备:" + device.getName() + ", mac: " + device.getAddress() + ", 断开链接");
                if (null != mOnBleStatusChangeListener) {
                    mOnBleStatusChangeListener.onDisConnect(device);
                }
                break;

            // 蓝牙设置的状态
            case BluetoothAdapter.ACTION_STATE_CHANGED:

                // The default of 0 matches none of the adapter state constants, so a missing extra
                // falls to the default case and is ignored.
                int blueState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    // Transitional states are dropped so the listener hears only the settled on
                    // and off states.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        sLogger.d("蓝牙开启");
                        if (null != mOnBleStatusChangeListener) {
                            mOnBleStatusChangeListener.onBleSettingOn();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        sLogger.d("蓝牙关闭");
                        if (null != mOnBleStatusChangeListener) {
                            mOnBleStatusChangeListener.onBleSettingOff();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
