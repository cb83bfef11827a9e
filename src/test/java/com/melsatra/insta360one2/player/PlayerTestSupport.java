package com.melsatra.insta360one2.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata.SubMediaType;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Queue;
import java.util.function.Consumer;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360one2.view.player.BasePlayerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app started for the players: works made for the test in the phone album (a small JPEG photo and
 * a short video, each with the metadata the camera writes), and the player screens opened with the
 * intents their own launch helpers build.
 */
public final class PlayerTestSupport {

    private PlayerTestSupport() {
    }

    public static void appStarted() {
        AlbumTestSupport.appStarted();
        // the player tutorial was seen once, as after the first video
        SharedPreferenceUtils.setBoolean("NEW_PLAYER_INTRODUCED", true);
    }

    public static IWork photo(String name) {
        return work(AlbumTestSupport.writeLocalWork(One2PathUtils.getPhotoFolder(), name, SubMediaType.PHOTO_NORMAL));
    }

    /** A 4 s video. */
    public static IWork video(String name) {
        File file = AlbumTestSupport.writeLocalWork(One2PathUtils.getVideoFolder(), name, SubMediaType.VIDEO_NORMAL);
        ARObject metadata = ARObject.create(file.getAbsolutePath());
        metadata.syncParse();
        metadata.setTotalTime(4);
        metadata.commit(1);
        return work(file);
    }

    public static IWork bulletTime(String name) {
        return work(AlbumTestSupport.writeLocalWork(One2PathUtils.getBulletTimeFolder(), name, SubMediaType.VIDEO_BULLETTIME));
    }

    /** The album's work for this file, after the refresh the album makes. */
    private static IWork work(File file) {
        final boolean[] refreshed = {false};
        FileManager.getInstance().refreshOneWorkList(code -> refreshed[0] = true);
        AlbumTestSupport.waitUntil("the work list", () -> refreshed[0]);
        for (OneWork work : FileManager.getInstance().getAllLocalWorkList()) {
            if (work.getName().equals(file.getName())) {
                // the metadata, as the album's cell loads it
                final boolean[] loaded = {false};
                work.loadExtraData((code, data) -> loaded[0] = true);
                AlbumTestSupport.waitUntil("the metadata of " + file.getName(), () -> loaded[0]);
                return work;
            }
        }
        throw new AssertionError("no work for " + file);
    }

    /** The intent a launch helper starts, given the context it is called with. */
    public static Intent intentOf(Consumer<Activity> launch) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /** Opens the screen as the system does, then gives it window focus (the players start playing on it). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.get().onWindowFocusChanged(true);
        AlbumTestSupport.idle();
        return controller.get();
    }

    /**
     * The host runs no GL thread, so a source handed to the renderer never gets its texture. This
     * does what the renderer's GL thread does with it (a video goes to the player behind the
     * texture) and reports the load as done (after waiting until the player has the work).
     */
    public static void textureLoaded(BasePlayerView player, IWork work) {
        AlbumTestSupport.waitUntil("the source handed to the renderer", () -> player.getWork() != null
                && player.getWork().getId() == work.getId() && player.isLoadingSource());
        ISource source = loadTexture(player);
        AlbumTestSupport.waitUntil("the source loaded", () -> !player.isLoadingSource()
                && (source.getType() == SOURCE_TYPE.IMAGE || player.getVideoTotalDuration() > 0));
    }

    /** What the renderer's GL thread does with the source the player has handed it now (see above); answers the source. */
    public static ISource loadTexture(BasePlayerView player) {
        Insta360PanoRenderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        ISource source = renderer.getSourceManager().getCurrentSource();
        if (source.getType() != SOURCE_TYPE.IMAGE) {
            try {
                renderer.getTextureHolder().setDataSource((String) source.getData());
            } catch (Throwable e) {
                throw new AssertionError(e);
            }
        }
        renderer.getSourceManager().onLoadSourceFinish(source);
        return source;
    }

    /**
     * The renderer's GL thread (the host has none: no EGL) takes its queued frame tasks: this takes the
     * one holding a {@code type} (a capture's config or callback) off the queue and answers what it
     * holds; null when none is queued.
     */
    public static <T> T takeFrameTask(BasePlayerView player, Class<T> type) {
        Insta360PanoRenderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        Queue<?> tasks = ReflectionHelpers.getField(renderer, "mFrameTaskQueue");
        for (Object task : tasks) {
            for (Field field : task.getClass().getDeclaredFields()) {
                if (field.getType() == type) {
                    tasks.remove(task);
                    return ReflectionHelpers.getField(task, field.getName());
                }
            }
        }
        return null;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        AlbumTestSupport.idle();
    }
}
