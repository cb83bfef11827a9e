/*
 * A singleton whose state is driven by system P2P broadcasts. init gets the P2P service, opens a
 * channel on the main looper, registers for connection and peer changes, and checks for an
 * existing group. tryToConnect sets CONNECTING, starts the timeout and begins peer discovery.
 * While CONNECTING, each peers-changed broadcast looks for the named device and hands it to
 * connectPeer. A connected broadcast runs requestCurrentGroup, which stores the group and, for a
 * camera group, marks CONNECTED and opens the camera. A disconnected broadcast goes to
 * onGroupRemoved. Failures from any step meet in onConnectFailure, which reports at most once per
 * attempt.
 */
package com.melsatra.insta360one2.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.app.One2Application;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Wi-Fi P2P link with the camera. It follows the system's P2P connection broadcasts: once a group
 * with the camera is formed it keeps the group's info, reports success to the waiting connect and
 * opens the camera over WIFI_P2P; when the group goes away it destroys that camera link.
 * tryToConnect finds the camera among the P2P peers by its device name and joins its group.
 */
public class One2CameraWifiP2pManager {

    private static final Logger sLogger = Logger.getLogger(One2CameraWifiP2pManager.class);

    /**
     * A connect that has not formed a group with the camera by then fails with
     * WifiP2pManager.ERROR.
     */
    private static final long CONNECT_TIME_OUT = 30 * 1000;

    private static One2CameraWifiP2pManager sInstance;

    public enum ConnectStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    public interface IWifiP2pConnectCallback {
        void onWifiP2pConnectSuccess();

        void onWifiP2pConnectFailure(int reason);
    }

    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private WifiP2pInfo mCurWifiP2pInfo;
    private WifiP2pGroup mCurWifiP2pGroup;
    /**
     * The status moves from DISCONNECTED to CONNECTING in tryToConnect. From there it goes to
     * CONNECTED when a camera group forms, or back to DISCONNECTED on failure, timeout, disconnect
     * or loss of the group.
     */
    private ConnectStatus mConnectStatus = ConnectStatus.DISCONNECTED;
    private String mConnectDeviceName;
    private IWifiP2pConnectCallback mWifiP2pConnectCallback;
    /**
     * The channel uses the main looper too, so the listener callbacks, the broadcasts and the
     * timeout all run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mConnectTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            sLogger.d("wifi p2p connect time out");
            // This goes through onConnectFailure, which does nothing unless a connect is still
            // pending.
            onConnectFailure(WifiP2pManager.ERROR);
        }
    };

    private BroadcastReceiver mWifiP2pReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                sLogger.d("wifi p2p connection changed, connected: " + (networkInfo != null && networkInfo.isConnected()));
                if (networkInfo != null && networkInfo.isConnected()) {
                    requestCurrentGroup();
                } else {
                    // Any broadcast without a connected NetworkInfo, including one with none at
                    // all, is treated as the group going away.
                    onGroupRemoved();
                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                // Peer changes matter only during a connect; at other times they are ignored.
                if (mConnectStatus == ConnectStatus.CONNECTING) {
                    mWifiP2pManager.requestPeers(mChannel, peers -> {
                        for (WifiP2pDevice device : peers.getDeviceList()) {
                            // The first peer whose name matches exactly is joined. The status
                            // stays CONNECTING until the group forms, so a later peer change can
                            // call connectPeer again for the same device.
                            if (device.deviceName != null && device.deviceName.equals(mConnectDeviceName)) {
                                connectPeer(device);
                                return;
                            }
                        }
                    });
                }
            }
        }
    };

    public static One2CameraWifiP2pManager getInstance() {
        if (sInstance == null) {
            sInstance = new One2CameraWifiP2pManager();
        }
        return sInstance;
    }

    private One2CameraWifiP2pManager() {
    }

    /**
     * Main process only. Without P2P support on the phone the manager stays DISCONNECTED.
     */
    public void init() {
        Context context = One2Application.getInstance();
        mWifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Without the service, mWifiP2pManager stays null and the receiver is never registered.
        // tryToConnect then fails at once with P2P_UNSUPPORTED.
        if (mWifiP2pManager == null) {
            sLogger.d("wifi p2p is not supported");
            return;
        }
        mChannel = mWifiP2pManager.initialize(context, Looper.getMainLooper(), null);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mWifiP2pReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mWifiP2pReceiver, filter);
        }
        // A group may already exist, for example after the app was restarted.
        requestCurrentGroup();
    }

    public void setWifiP2pConnectCallback(IWifiP2pConnectCallback callback) {
        mWifiP2pConnectCallback = callback;
    }

    /**
     * Looks for the camera named deviceName among the P2P peers and joins its group, with the
     * camera as group owner. The result arrives through the callback.
     */
    public void tryToConnect(String deviceName) {
        if (mWifiP2pManager == null) {
            // CONNECTING is set first because onConnectFailure reports only for a pending connect.
            // This way the callback does hear P2P_UNSUPPORTED.
            mConnectStatus = ConnectStatus.CONNECTING;
            onConnectFailure(WifiP2pManager.P2P_UNSUPPORTED);
            return;
        }
        sLogger.d("tryToConnect " + deviceName);
        mConnectDeviceName = deviceName;
        mConnectStatus = ConnectStatus.CONNECTING;
        // A repeated call restarts the timer, so only the newest attempt's 30 seconds count.
        mHandler.removeCallbacks(mConnectTimeOutRunnable);
        mHandler.postDelayed(mConnectTimeOutRunnable, CONNECT_TIME_OUT);
        // Discovery alone connects nothing. The match is made later, in the peers-changed
        // broadcast.
        mWifiP2pManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                sLogger.d("discover peers started");
            }

            @Override
            public void onFailure(int reason) {
                onConnectFailure(reason);
            }
        });
    }

    private void connectPeer(WifiP2pDevice device) {
        sLogger.d("connect p2p peer " + device.deviceName + ", " + device.deviceAddress);
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        // 0 is the lowest wish to own the group. The camera is therefore asked to be group owner,
        // and the phone joins as a client.
        config.groupOwnerIntent = 0;
        mWifiP2pManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // The group itself is reported by WIFI_P2P_CONNECTION_CHANGED_ACTION.
                sLogger.d("p2p connect request sent");
            }

            @Override
            public void onFailure(int reason) {
                onConnectFailure(reason);
            }
        });
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnectTimeOutRunnable);
        if (mWifiP2pManager != null) {
            // Only a connect that is still pending is cancelled. removeGroup runs either way, and
            // neither result is awaited.
            if (mConnectStatus == ConnectStatus.CONNECTING) {
                mWifiP2pManager.cancelConnect(mChannel, null);
            }
            mWifiP2pManager.removeGroup(mChannel, null);
        }
        // The status drops at once. The stored group info is cleared later, when the broadcast
        // reports the group gone.
        mConnectStatus = ConnectStatus.DISCONNECTED;
    }

    public ConnectStatus getConnectStatus() {
        return mConnectStatus;
    }

    public WifiP2pInfo getCurWifiP2pInfo() {
        return mCurWifiP2pInfo;
    }

    public WifiP2pGroup getCurWifiP2pGroup() {
        return mCurWifiP2pGroup;
    }

    /**
     * The camera's address in the group: the group owner's when the phone is a client, otherwise
     * the address the camera holds on the group's interface (from the ARP table). Null without a
     * group or before the camera has an address.
     */
    public String getWifiP2pIp() {
        WifiP2pInfo info = mCurWifiP2pInfo;
        if (info == null || !info.groupFormed) {
            return null;
        }
        if (!info.isGroupOwner) {
            return info.groupOwnerAddress != null ? info.groupOwnerAddress.getHostAddress() : null;
        }
        WifiP2pGroup group = mCurWifiP2pGroup;
        if (group == null || group.getInterface() == null) {
            return null;
        }
        // The kernel's ARP table lists neighbours by IP address. The first row on the group's
        // interface whose hardware address is not all zeros gives the camera's address.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                // Splitting on runs of whitespace makes the file's column padding irrelevant.
                String[] columns = line.trim().split("\\s+");
                // IP address, HW type, Flags, HW address, Mask, Device
                if (columns.length >= 6 && columns[5].equals(group.getInterface()) && !"00:00:00:00:00:00".equals(columns[3])) {
                    return columns[0];
                }
            }
        } catch (IOException e) {
            sLogger.e("read arp table fail: " + e);
        }
        return null;
    }

    private void requestCurrentGroup() {
        // Two async queries run in a row, connection info and then group info. The fields change
        // only after both have answered and a group is formed.
        mWifiP2pManager.requestConnectionInfo(mChannel, info -> {
            if (info == null || !info.groupFormed) {
                return;
            }
            mWifiP2pManager.requestGroupInfo(mChannel, group -> {
                mCurWifiP2pInfo = info;
                mCurWifiP2pGroup = group;
                // The group is stored even when it is not the camera's. Only a camera group
                // cancels the timeout, marks CONNECTED, calls the callback if one is set, and
                // opens the camera. Because init also calls this, a group left over from earlier
                // opens the camera without any pending connect.
                if (One2CameraDetector.isConnectCameraWithWifiP2p()) {
                    sLogger.d("wifi p2p group with camera formed");
                    mHandler.removeCallbacks(mConnectTimeOutRunnable);
                    mConnectStatus = ConnectStatus.CONNECTED;
                    if (mWifiP2pConnectCallback != null) {
                        mWifiP2pConnectCallback.onWifiP2pConnectSuccess();
                    }
                    // The camera is initialised for WIFI_P2P first, then opened.
                    One2Camera.getInstance().init(One2Camera.ConnectMethod.WIFI_P2P);
                    One2Camera.getInstance().openCamera();
                }
            });
        });
    }

    private void onGroupRemoved() {
        // The camera link is destroyed only if a group had been recorded, so repeated disconnected
        // broadcasts do not destroy it again.
        boolean hadGroup = mCurWifiP2pInfo != null;
        mCurWifiP2pInfo = null;
        mCurWifiP2pGroup = null;
        // A pending CONNECTING attempt keeps its status, so its timeout or failure can still be
        // reported.
        if (mConnectStatus == ConnectStatus.CONNECTED) {
            mConnectStatus = ConnectStatus.DISCONNECTED;
        }
        if (hadGroup) {
            One2Camera.getInstance().destroyCamera(One2Camera.ConnectMethod.WIFI_P2P);
        }
    }

    private void onConnectFailure(int reason) {
        sLogger.d("wifi p2p connect fail, reason: " + reason);
        mHandler.removeCallbacks(mConnectTimeOutRunnable);
        // A second failure, or a failure after disconnect, finds the status already changed and
        // returns without calling the callback.
        if (mConnectStatus != ConnectStatus.CONNECTING) {
            return;
        }
        mConnectStatus = ConnectStatus.DISCONNECTED;
        if (mWifiP2pConnectCallback != null) {
            mWifiP2pConnectCallback.onWifiP2pConnectFailure(reason);
        }
    }
}
