package com.melsatra.insta360.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.mvp.view.AlbumFragment;
import com.melsatra.insta360.album.mvp.view.AlbumTypeFragment;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.onecamera.StandInCamera;
import com.melsatra.server.InstaServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app as its start leaves it for the album (server replacement, phone storage, the downloader's
 * service), works put where the camera or the phone keeps them, and the album tab of MainActivity.
 */
public final class AlbumTestSupport {

    private AlbumTestSupport() {
    }

    public static void appStarted() {
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
        One2Application.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary", root, root,
                "internal", true, false, true, false, false, 0, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        // 4 GB free on the phone.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // The album folders as a fresh install has them.
        FileUtils.fullDelete(new File(One2PathUtils.getOriginFolder()));
        FileUtils.fullDelete(new File(One2PathUtils.getSampleDownloadFolder()));
        // The downloader's service, bound in this process.
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
    }

    /**
     * The camera plugged in through the adapter, and the album's work list done with what the app
     * refreshes when a camera comes.
     */
    public static void cameraConnected() {
        CameraTestSupport.connectOverAdapter();
        final boolean[] refreshed = {false};
        FileManager.getInstance().refreshOneWorkList(code -> refreshed[0] = true);
        waitUntil("the work list", () -> refreshed[0]);
    }

    /** The extra metadata a camera writes with a file of this type. */
    public static byte[] metadata(ExtraMetadata.SubMediaType type) {
        ExtraMetadata metadata = new ExtraMetadata();
        metadata.subMediaType = type.getValue();
        metadata.serialNumber = StandInCamera.SERIAL;
        metadata.fwVersion = StandInCamera.FIRMWARE_VERSION;
        metadata.width = 6080;
        metadata.height = 3040;
        return ExtraMetadata.ADAPTER.encode(metadata);
    }

    /** A work file in a phone folder, with the metadata the camera gave it. */
    public static File writeLocalWork(String folder, String name, ExtraMetadata.SubMediaType type) {
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 120, 160));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        File gyro = gyroTrack(file);
        ARObject.write(file.getAbsolutePath(), metadata(type), gyro.getAbsolutePath(), null, null, null, null, null, 3);
        gyro.delete();
        return file;
    }

    /** The gyro samples the camera records with a shot, held still: ms, three rates, three accelerations. */
    private static File gyroTrack(File work) {
        File track = new File(work.getParentFile(), "." + work.getName() + ".gyro");
        try {
            Files.write(track.toPath(), StandInCamera.stillGyroTrack());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return track;
    }

    /** MainActivity opened on its album tab at the given place, as the app's launch helper does it. */
    public static MainActivity launchAlbum(IAlbumDependency.AlbumLocation location, IAlbumDependency.AlbumType type) {
        final Intent[] started = new Intent[1];
        MainActivity.launch(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        }, MainActivity.TabType.ALBUM, null, null, location, type);
        Intent intent = started[0];
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static AlbumFragment albumFragment(android.support.v4.app.FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlbumFragment) {
                return (AlbumFragment) fragment;
            }
        }
        throw new AssertionError("no album shown");
    }

    public static AlbumTypeFragment page(AlbumFragment album, IAlbumDependency.AlbumType type) {
        for (Fragment fragment : album.getChildFragmentManager().getFragments()) {
            if (fragment instanceof AlbumTypeFragment && ((AlbumTypeFragment) fragment).getAlbumType() == type) {
                return (AlbumTypeFragment) fragment;
            }
        }
        throw new AssertionError("no page for " + type);
    }

    public static List<String> names(List<IWork> works) {
        List<String> names = new ArrayList<>();
        for (IWork work : works) {
            names.add(work.getName());
        }
        return names;
    }

    /** Lays the page's grid out on a 1080 x 1920 screen, which binds (and so loads) its cells. */
    public static RecyclerView layout(AlbumTypeFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.album_type_fragment_recycler_view_album);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The cell of the page's grid showing the work at this position, laid out as on screen. */
    public static View cell(AlbumTypeFragment page, int position) {
        RecyclerView list = layout(page);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no cell at " + position);
        }
        return holder.itemView;
    }

    /** The texts of the app's toast popup, as shown now. */
    public static List<String> toasts() {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> texts = new ArrayList<>();
        if (popup == null || !popup.isShowing()) {
            return texts;
        }
        RecyclerView list = popup.getContentView().findViewById(R.id.air_toast_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.air_toast_item_info)).getText().toString());
        }
        return texts;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper (the app's threads hand their results to it) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
