package com.melsatra.insta360one2.camera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.StandInCamera;

import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that drive the stand-in camera: its replies arrive on the main looper, some
 * posted from other threads, so a test runs the looper until what it waits for has happened.
 */
public final class CameraTestSupport {

    private CameraTestSupport() {
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; camera status " + One2Camera.getInstance().getCameraStatus());
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app went through its splash, so its screens can open. */
    public static void appStarted() {
        One2Application.getInstance().mIsAppProcessLaunchedSuccessfully = true;
    }

    /** The camera plugged in through the USB adapter and opened, as MainActivity does. */
    public static void connectOverAdapter() {
        One2Camera.getInstance().init(One2Camera.ConnectMethod.ADAPTER);
        One2Camera.getInstance().openCamera();
        waitUntil(() -> One2Camera.getInstance().isReady());
    }

    /** The camera was last paired with another phone, so it asks before letting this one in. */
    public static void cameraKnowsAnotherPhone() {
        Options options = new Options();
        options.setAuthorizationID("another phone");
        StandInCamera.getInstance().writeOptions(options);
    }

    /** Drops whatever link the test opened (back to ABSENT) and the camera host setting. */
    public static void disconnect() {
        One2Camera.getInstance().destroyCamera(One2Camera.getInstance().getConnectMethod());
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("camera.host");
    }
}
