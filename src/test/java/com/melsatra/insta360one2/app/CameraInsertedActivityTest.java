/*
 * Sends the USB-attached intent to CameraInsertedActivity, which must finish at once every time,
 * and checks that the camera opens through the adapter. The splash, aimed at the album tab, is
 * started only when no app screen is open yet. Unplugging the adapter must leave the camera
 * absent. After each test the camera connection is closed, so the next test starts without one.
 */
package com.melsatra.insta360one2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2Camera;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraInsertedActivityTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    @After
    public void tearDown() {
        CameraTestSupport.disconnect();
    }

    private static Activity insert() {
        Intent attached = new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        Activity activity = Robolectric.buildActivity(CameraInsertedActivity.class, attached).setup().get();
        // Every insertion must finish the activity at once, whatever else it does.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void opensTheCameraAndFinishesStartingTheAppOnItsAlbumWhenNotRunning() {
        // The system property lasts for the JVM, so later tests in the same run also see this
        // camera host.
        System.setProperty("camera.host", "127.0.0.1");
        AppTestSupport.host(true);
        CameraTestSupport.appStarted();
        AppTestSupport.plugCameraAdapter();

        Intent splash = AppTestSupport.nextStarted(insert());
        // Opening the camera runs asynchronously, so the test polls until it reports ready before
        // checking how it connected.
        CameraTestSupport.waitUntil(() -> One2Camera.getInstance().isReady());
        assertEquals(One2Camera.ConnectMethod.ADAPTER, One2Camera.getInstance().getConnectMethod());
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(MainActivity.TabType.ALBUM, splash.getSerializableExtra(MainActivity.MAIN_ACTIVITY_SWITCH_TO_TAB));

        // With the app's screens open it only opens the camera.
        Robolectric.buildActivity(MainActivity.class).setup();
        // With MainActivity already built, a second insertion must start nothing, yet the camera
        // stays ready.
        assertNull(AppTestSupport.nextStarted(insert()));
        assertTrue(One2Camera.getInstance().isReady());

        // Pulled out, the camera is gone.
        AppTestSupport.unplugCameraAdapter();
        CameraTestSupport.waitUntil(() -> One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.ABSENT);
    }
}
