/*
 * Walks the app from its launcher activity through at most four screens. Each screen's activity is
 * built and set up under Robolectric, and the main looper is run ahead by up to five seconds. The
 * text of its visible views is then printed, and its decor view is drawn into a PNG under
 * target/screenshots. Each next screen is the intent the current activity started, so the walk
 * ends early when an activity starts nothing or its class cannot be loaded. Before the walk, the
 * application gets a mounted storage volume, the downloader's service bound in-process, and three
 * granted permissions.
 */
package com.melsatra.insta360one2.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.server.InstaServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the manifest's launcher activity under Robolectric, follows the screens it opens,
 * prints what each shows and saves a screenshot of each. Not part of the test suite (no "Test" in its name).
 * The app's backend is the server replacement (stubs/) on 127.0.0.1, where the base-URL setting points the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * JUnit runs this before Robolectric creates the Application, so the Application's own start-up
     * requests already go to the server replacement.
     */
    @BeforeClass
    public static void startServer() {
        // The address InstaServer.start returns is kept as a JVM-wide system property, so it stays
        // set for every later test run in the same JVM.
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
    }

    @Test
    public void start() throws Exception {
        // The class name printed here shows which Application subclass Robolectric created from
        // the manifest.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The host: a mounted storage volume, and the downloader's service bound in this process.
        File storage = new File(app.getFilesDir(), "storage");
        // Once this volume is added the volume list is no longer empty, so the storage manager
        // shadow answers this directory for the volume paths instead of the external storage
        // directory; its state is MEDIA_MOUNTED.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary", storage, storage,
                "internal", true, false, true, false, false, 0, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        Intent downloader = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is created directly rather than started by the app, and only its binder is
        // used.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, downloader).create().get();
        // After this, a bindService call from the app for that component gets the service's own
        // binder, with no separate process involved.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(downloader));
        // Granted before any activity exists, so the first screens find these permissions already
        // held when they check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // When the manifest has no launcher activity this is null, and the loop below never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File shots = new File(System.getProperty("user.dir"), "target/screenshots");
        shots.mkdirs();
        // The cap of four stops a chain of screens that keep starting one another; for example, a
        // splash that opens a main screen that starts nothing ends after two rounds.
        for (int screen = 0; intent != null && screen < 4; screen++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                // asSubclass throws ClassCastException if the class is not an Activity, and that
                // exception is not caught here.
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println(name + " is not in the build yet (README: Not yet in the build); the start stops here.");
                return;
            }
            // setup() takes the activity through create, start, resume and visible, so its views
            // are laid out before they are read.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // Runs tasks due within the next five seconds of looper time, so delayed work such as
            // a timed switch to the next screen happens before the text is read.
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            View root = activity.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("Screen " + (screen + 1) + ": " + name);
            System.out.println("  shows: " + text.toString().trim());
            // The file name is the one-based screen number and the activity's simple name, for
            // example 1-SplashActivity.png.
            File png = new File(shots, (screen + 1) + "-" + type.getSimpleName() + ".png");
            saveScreenshot(root, png);
            System.out.println("  screenshot: " + png);
            // Takes the next intent this activity started and removes it from the shadow's queue;
            // null ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Depth-first walk of the view tree that appends each TextView's text in brackets and each
     * WebView's last loaded URL.
     */
    private static void collectText(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.append("[page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("] ");
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.append('[').append(t).append("] ");
            }
        }
        // A WebView is also a ViewGroup, so its child views are walked after its URL is appended.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    private static void saveScreenshot(View root, File png) throws Exception {
        // Bitmap.createBitmap throws for a width or height of zero, so a view that was never laid
        // out still gives a 1x1 image.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
