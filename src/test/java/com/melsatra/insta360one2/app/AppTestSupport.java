package com.melsatra.insta360one2.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.onecamera.StandInCamera;
import com.melsatra.server.InstaServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host the app starts on in these tests, as the start (AppStart) sets it up: the server replacement, a mounted
 * phone storage, the downloader's service bound in this process, and the permissions the splash asks for.
 */
public final class AppTestSupport {

    /** The downloader's service, in a process of its own on a phone, which lives on while the app restarts. */
    private static IBinder sDownloader;
    private static Application sHosted;

    private AppTestSupport() {
    }

    /** For @BeforeClass: JUnit runs it before Robolectric creates the Application, whose start-up calls the server. */
    public static void server() {
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
    }

    public static Application host(boolean grantPermissions) {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: the storage root the paths hold statically is this test's, not an earlier one's, and the
        // earlier test's Application (in the same JVM) no longer hears the events this one's downloads end with.
        ReflectionHelpers.setStaticField(One2PathUtils.class, "ROOT_PATH", null);
        if (sHosted != null && sHosted != app) {
            EventBus.getDefault().unregister(sHosted);
        }
        sHosted = app;
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary", storage, storage,
                "internal", true, false, true, false, false, 0, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        Intent downloader = new Intent(app, FileDownloadService.SeparateProcessService.class);
        if (sDownloader == null) {
            // Once: a new service would take the downloader's message flow of this JVM from the app, and later
            // downloads would never report their end.
            sDownloader = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, downloader).create().get()
                    .onBind(downloader);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), sDownloader);
        // Robolectric empties the main looper after each test, which can drop the batch of download callbacks the
        // downloader has posted there and leave it waiting for that batch: each callback goes to the main thread alone.
        FileDownloader.disableAvoidDropFrame();
        if (grantPermissions) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
        }
        return app;
    }

    /** The camera's adapter in the phone's USB port, as the USB manager lists it. */
    public static void plugCameraAdapter() {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", StandInCamera.USB_VENDOR_ID);
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
    }

    /** The adapter pulled out of the USB port: the USB manager lists it no more and the system broadcasts its removal. */
    public static void unplugCameraAdapter() {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usb = app.getSystemService(UsbManager.class);
        for (UsbDevice device : new ArrayList<>(usb.getDeviceList().values())) {
            if (device.getVendorId() == StandInCamera.USB_VENDOR_ID) {
                shadowOf(usb).removeUsbDevice(device);
                app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
            }
        }
    }

    /** The next activity the given one started, as an intent (null when none). */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The tab fragment MainActivity shows now. */
    public static Fragment shownFragment(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.main_fragment_container) {
                return f;
            }
        }
        return null;
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Some callbacks (the downloader's) reach the main looper with a short delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps the view as a finger does: a touch at its centre, handed to its window, so that a view without a size,
     * off the screen or under another view doesn't get it.
     */
    public static void tap(View view) {
        int[] at = assertOnScreen(view);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        int[] window = new int[2];
        view.getRootView().getLocationOnScreen(window);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x - window[0], y - window[1], 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails unless the view is shown, has a size and lies inside the screen; answers where it is on the screen. */
    public static int[] assertOnScreen(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || at[0] < 0 || at[1] < 0
                || at[0] + view.getWidth() > screen.widthPixels || at[1] + view.getHeight() > screen.heightPixels) {
            throw new AssertionError("not on screen: " + view + " at " + at[0] + "," + at[1] + " size " + view.getWidth()
                    + "x" + view.getHeight() + " on " + screen.widthPixels + "x" + screen.heightPixels);
        }
        return at;
    }

    /** Fails unless the text is on screen whole: no word broken over two lines, no line cut off below. */
    public static void assertReadable(TextView view) {
        assertOnScreen(view);
        Layout layout = view.getLayout();
        CharSequence text = layout.getText();
        for (int line = 0; line + 1 < layout.getLineCount(); line++) {
            int end = layout.getLineEnd(line);
            if (end > 0 && end < text.length() && Character.isLetterOrDigit(text.charAt(end - 1))
                    && Character.isLetterOrDigit(text.charAt(end))) {
                throw new AssertionError("word broken at line " + line + ": \"" + text + "\" " + view.getWidth() + " px wide");
            }
        }
        if (layout.getHeight() > view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom()) {
            throw new AssertionError("cut off below: \"" + text + "\" " + layout.getHeight() + " px high in " + view.getHeight());
        }
    }

    /** The colour of the picture that a drawable shows in its present state or level (measured graphics). */
    public static int colour(Drawable drawable) {
        return ((BitmapDrawable) drawable.getCurrent()).getBitmap().getPixel(0, 0);
    }

    /** Fails unless the two views are on screen and don't overlap. */
    public static void assertApart(View one, View other) {
        int[] a = assertOnScreen(one);
        int[] b = assertOnScreen(other);
        if (a[0] < b[0] + other.getWidth() && b[0] < a[0] + one.getWidth() && a[1] < b[1] + other.getHeight()
                && b[1] < a[1] + one.getHeight()) {
            throw new AssertionError(one + " overlaps " + other);
        }
    }
}
