/*
 * Checks ConnectManager's two ways of reaching a camera, with StandInCamera answering on
 * 127.0.0.1. setUp sets the camera.host property and calls appStarted before each test, and
 * tearDown disconnects afterwards. One test gives the WifiManager shadow the DHCP lease of the
 * camera's access point, then lets checkConnect open a Wi-Fi AP connection. The other initialises
 * One2Camera for Wi-Fi P2P, calls tryConnect and accepts the camera's authorization prompt.
 * Connecting is asynchronous, so both tests poll with waitUntil before they assert.
 */
package com.melsatra.insta360one2.camera.connect;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraUtils;
import com.melsatra.onecamera.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {

    @Before
    public void setUp() {
        // the camera's address is this machine, where the stand-in camera answers
        System.setProperty("camera.host", "127.0.0.1");
        CameraTestSupport.appStarted();
    }

    @After
    public void tearDown() {
        // Both tests reach the camera through One2Camera.getInstance(), so disconnecting here
        // keeps one test's open connection out of the next.
        CameraTestSupport.disconnect();
    }

    @Test
    public void checkConnectOpensTheCameraWhoseAccessPointThePhoneJoined() {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = address(192, 168, 42, 2);
        dhcpInfo.serverAddress = address(192, 168, 42, 1);
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);

        // checkConnect returns before the connection is up; isReady is polled until it is.
        ConnectManager.getInstance().checkConnect();
        waitUntil(() -> One2Camera.getInstance().isReady());

        assertEquals(One2Camera.ConnectMethod.WIFI_AP, One2Camera.getInstance().getConnectMethod());
        // The host comes from the camera.host property, not from the DHCP server address, and is
        // kept as a prefix ending in a colon.
        assertEquals("http://127.0.0.1:", One2Camera.getInstance().getCameraHost());
        assertEquals(StandInCamera.SERIAL, One2CameraUtils.getCameraLastConnectedSerial());
    }

    @Test
    public void tryConnectOpensThePluggedCameraOnceItsButtonAllowsThePhone() {
        // The camera is set up to know a different phone, so this connection has to pass the
        // authorization prompt that the waits below expect.
        CameraTestSupport.cameraKnowsAnotherPhone();
        ConnectCameraTutorialActivity activity = Robolectric.buildActivity(ConnectCameraTutorialActivity.class).setup().get();
        // the phone has joined the camera's Wi-Fi P2P group
        One2Camera.getInstance().init(One2Camera.ConnectMethod.WIFI_P2P);

        ConnectManager.getInstance().tryConnect(activity, ConnectManager.EnterPage.SettingFragment);
        waitUntil(() -> StandInCamera.getInstance().hasPendingAuthorization());
        // While the camera's prompt is unanswered, One2Camera reports AUTHORIZATION rather than
        // ready.
        assertEquals(One2Camera.CameraStatus.AUTHORIZATION, One2Camera.getInstance().getCameraStatus());

        // Accepting the prompt lets the connection finish, which the isReady wait then observes.
        StandInCamera.getInstance().answerAuthorization(true);
        waitUntil(() -> One2Camera.getInstance().isReady());
        // once ready the camera is told to keep this phone
        assertEquals(FrameworksSystemUtils.getCustomizedDeviceID(), StandInCamera.getInstance().getOption("authorization_id"));
    }

    /** An IPv4 address as WifiManager gives it: the first byte lowest. */
    private static int address(int a, int b, int c, int d) {
        // Shifts bind tighter than |, so no parentheses are needed. Each byte lands in its own
        // eight bits: address(192, 168, 42, 1) = 192 + 43008 + 2752512 + 16777216 = 19572928. A
        // fourth byte of 128 or more sets the sign bit, as in WifiManager's own ints.
        return a | b << 8 | c << 16 | d << 24;
    }
}
