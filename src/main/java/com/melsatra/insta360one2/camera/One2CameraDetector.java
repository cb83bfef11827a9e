/*
 * Works out how the camera is attached: by USB adapter, matching vendor IDs from the device_filter
 * XML; by Wi-Fi Direct, using group state from One2CameraWifiP2pManager; or by the camera's Wi-Fi
 * AP, using the SSID and DHCP server address. It also gives the host and HTTP port for camera
 * requests, which the "camera.host" system property can replace. All methods are static and keep
 * no state apart from the logger.
 */
package com.melsatra.insta360one2.camera;

import android.Manifest;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Build;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.utils.One2SystemUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class One2CameraDetector {

    private static Logger sLogger = Logger.getLogger(One2CameraDetector.class);
    private static final int DEVICE_XML_RES_ID = R.xml.device_filter;
    private static final String XML_NODE_USB_DEVICE = "usb-device";
    private static final String XML_ATTR_VENDOR_ID = "vendor-id";

    public static final String CAMERA_SERVICE_WIFI_P2P_IP = "192.168.43.1";// CAMERA(GroupOwner) <=> PHONE
    public static final String CAMERA_SERVICE_WIFI_AP_IP = "192.168.42.1";// CAMERA(WifiServer) <=> PHONE

    /**
     * Returns true as soon as one attached USB device has a listed vendor ID; the XML is parsed
     * again on each call, and an empty list gives false.
     */
    public static boolean isConnectCameraWithAdapter() {
        UsbManager usbManager = (UsbManager) FrameworksApplication.getInstance().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        List<Integer> supportedUsbDeviceIdsFromXml = getSupportedUsbDeviceIdsFromXml();
        sLogger.d("supportedUsbDeviceIdsList " + supportedUsbDeviceIdsFromXml);
        Iterator<Map.Entry<String, UsbDevice>> iterator = deviceList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UsbDevice> next = iterator.next();
            if (supportedUsbDeviceIdsFromXml.contains(next.getValue().getVendorId())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isConnectCameraWithWifiP2p() {
        WifiP2pInfo wifiP2pInfo = One2CameraWifiP2pManager.getInstance().getCurWifiP2pInfo();
        // No Wi-Fi Direct info means no P2P connection.
        if (wifiP2pInfo == null) {
            return false;
        }
        sLogger.d("current wifiP2p info:" + wifiP2pInfo.toString());
        if (wifiP2pInfo.isGroupOwner == false) {
            //phone is client
            if (wifiP2pInfo.groupOwnerAddress != null && wifiP2pInfo.groupOwnerAddress.getHostAddress().equals(CAMERA_SERVICE_WIFI_P2P_IP)) {
                return true;
            }
        } else {
            //phone is server
            WifiP2pGroup curWifiP2pGroup = One2CameraWifiP2pManager.getInstance().getCurWifiP2pGroup();
            // With the phone as group owner there must be exactly one client; zero or several give
            // false.
            if (curWifiP2pGroup.getClientList().size() != 1) {
                return false;
            }
            // That client's device name must contain "ONE X" (case-sensitive here), and a P2P IP
            // must be known; a "camera.host" setting makes getWifiP2pIp return its host, so that
            // check then passes.
            if (curWifiP2pGroup.getClientList().iterator().next().deviceName.contains("ONE X") == false) {
                return false;
            }
            if (getWifiP2pIp() != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean isConnectCameraWithWifiAP() {
        String SSID = null;
        // On 8.1 the SSID comes from the extra info of the first connected Wi-Fi network that has
        // one, and stays null if none does; a null SSID skips the SSID check below.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            //android 8.1版本需要从ConnectivityManager中获取Extra Info
            ConnectivityManager cm = (ConnectivityManager) FrameworksApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (networkInfo.getExtraInfo() != null) {
                            SSID = networkInfo.getExtraInfo();
                            break;
                        }
                    }
                }
            }
        } else {
            WifiManager wifiManager = (WifiManager) FrameworksApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            SSID = wifiManager.getConnectionInfo().getSSID();
        }

        WifiManager wifiManager = (WifiManager) FrameworksApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // Without DHCP info no decision can be made, so the result is false.
        if (dhcpInfo == null) {
            sLogger.d("dhcpInfo is null");
            return false;
        }

        sLogger.d("current ipAddress: " + One2SystemUtils.intToIp(dhcpInfo.ipAddress) + ", serverAddress: " + One2SystemUtils.intToIp(dhcpInfo.serverAddress));
        // Above 8.1 the SSID filter applies only with location permission, an enabled provider
        // other than passive, and a non-null SSID; otherwise the DHCP check alone decides.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            //android 8.1版本之后，非android源码版，SSID默认返回的是 Unkown SSID
            boolean hasLocationPermission = FrameworksSystemUtils.checkPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
            if (hasLocationPermission) {
                boolean mHasGpsProvider = false;
                LocationManager locationManager =
                        (LocationManager) One2Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    List<String> allProviders = locationManager.getAllProviders();
                    for (String provider : allProviders) {
                        if (locationManager.isProviderEnabled(provider) && !provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                            mHasGpsProvider = true;
                            break;
                        }
                    }
                    if (mHasGpsProvider) {
                        if (SSID != null) {
                            // Example: "\"ONE X2 1234\"" upper-cases to a value starting with
                            // "\"ONE X" and passes; "\"HomeNet\"" is rejected. Both quoted and
                            // bare forms are accepted.
                            if (!SSID.toUpperCase().startsWith("\"ONE X") && !SSID.toUpperCase().startsWith("ONE X")) {
                                return false;
                            }
                        }
                    }
                }
            }
        } else {
            //android 8.1版本以下，非android源码版，当未连接One X时，SSID将是默认值WifiInfo.DEFAULT_SSID，是一个常量"<unknown ssid>"
            if (SSID != null && !SSID.toUpperCase().startsWith("\"ONE X") && !SSID.toUpperCase().startsWith("ONE X")) {
                return false;
            }
        }

        // An ipAddress of 0 means no address is assigned; the server address, turned into a string
        // by intToIp, must equal CAMERA_SERVICE_WIFI_AP_IP.
        return dhcpInfo.ipAddress != 0 && One2SystemUtils.intToIp(dhcpInfo.serverAddress).equals(One2CameraDetector.CAMERA_SERVICE_WIFI_AP_IP);
    }

    /**
     * 当前是否使用Wifi网络，使用Wifi网络的情况下，要么直连了相机，要么就是路由器网络
     */
    public static boolean isActiveNetworkWifi() {
        ConnectivityManager connManager = (ConnectivityManager) FrameworksApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        // No active network gives false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The "camera.host" setting (host or host:port) points the camera's address at another
     * machine, e.g. 127.0.0.1 in runs and tests where a stand-in camera answers. Without it the
     * camera's own addresses are used.
     */
    private static String getCameraHostSetting() {
        String setting = System.getProperty("camera.host");
        if (setting == null || setting.isEmpty()) {
            return null;
        }
        return setting.lastIndexOf(':') > 0 ? setting.substring(0, setting.lastIndexOf(':')) : setting;
    }

    /**
     * The camera's HTTP port over Wi-Fi: 80, or the port of the "camera.host" setting.
     */
    public static int getWifiHttpPort() {
        String setting = System.getProperty("camera.host");
        if (setting != null && setting.lastIndexOf(':') > 0) {
            return Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        }
        return 80;
    }

    public static String getWifiAPIp() {
        String host = getCameraHostSetting();
        // Only the host is overridden here; callers take the port from getWifiHttpPort.
        return host != null ? host : CAMERA_SERVICE_WIFI_AP_IP;
    }

    public static String getWifiP2pIp() {
        String host = getCameraHostSetting();
        // Falls back to the address One2CameraWifiP2pManager reports when no override is set.
        return host != null ? host : One2CameraWifiP2pManager.getInstance().getWifiP2pIp();
    }

    private static List<Integer> getSupportedUsbDeviceIdsFromXml() {
        try {
            XmlResourceParser parser = FrameworksApplication.getInstance().getResources().getXml(DEVICE_XML_RES_ID);
            List<Integer> ids = new ArrayList<>();
            // Walks every parse event and collects the vendor-id of each usb-device start tag; a
            // tag without that attribute reads as -1 and is skipped.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (XML_NODE_USB_DEVICE.equals(parser.getName())) {
                        int vid = parser.getAttributeIntValue(null, XML_ATTR_VENDOR_ID, -1);
                        if (vid != -1) {
                            ids.add(vid);
                        }
                    }
                }
                parser.next();
            }
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
