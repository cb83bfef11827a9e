package com.melsatra.insta360one2.camera.ui;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.export.ThumbnailGenerator;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.connect.ConnectCameraTutorialActivity;
import com.melsatra.insta360one2.camera.request.data.FirmwareUpgradeResultData;
import com.melsatra.insta360one2.camera.settings.CaptureSetting;
import com.melsatra.insta360one2.camera.settings.Exposure;
import com.melsatra.insta360one2.camera.settings.Mode;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.player.PlayerTestSupport;
import com.melsatra.insta360one2.view.player.CapturePlayerView;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.StandInCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric shadows only classes it instruments, so the two rajawali3d packages are listed for
 * ShadowGlCapabilities and ShadowGlRenderer to take over classes there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"org.rajawali3d.util", "org.rajawali3d.renderer"}, shadows = {ShadowGlCapabilities.class, ShadowGlRenderer.class})
public class CaptureActivityTest {

    // Set only by openWithoutPreview; it stays null in a test that never opens the screen, and
    // tearDown checks for that.
    private ActivityController<CaptureActivity> mController;
    private CaptureActivity mActivity;

    @Before
    public void setUp() {
        System.setProperty("camera.host", "127.0.0.1");
        CameraTestSupport.appStarted();
        Application app = RuntimeEnvironment.getApplication();
        // All permissions the screen may need are granted up front, so each test starts with them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // The lifecycle is run down in Android's order, so the screen releases the preview
            // before the camera is disconnected.
            mController.pause().stop().destroy();
        }
        // StandInCamera keeps its options across tests, so the firmware version and 80% battery
        // that single tests change are put back here.
        cameraOptions().put("firmware_version", StandInCamera.FIRMWARE_VERSION);
        cameraOptions().put("battery_level", 80);
        // Cleared so the published firmware from the upgrade test does not make later screens ask
        // to upgrade.
        One2Application.getInstance().mFirmwareUpgradeResultData = null;
        CameraTestSupport.disconnect();
        // Last, the thumbnail exports that the screen started (also from the album's change on disconnecting) end:
        // Robolectric drops what is left on the main looper after a test, and a lost export result would hold the
        // thumbnail generator's queue for the rest of the class.
        waitUntil(() -> !thumbnailExporting());
    }

    // The preview has to be OPENED before a shot, and the album has to finish loading first;
    // otherwise a load that ends after the shot would overwrite the list with the files it read
    // before.
    private void open(CaptureActivity.CaptureMode mode) {
        openWithoutPreview(mode);
        waitUntil(() -> One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED);
        // the album has read the camera's files (a load still running when a shot is added
        // would put back the list it read)
        refreshTheAlbum();
    }

    private static void refreshTheAlbum() {
        // The flag lives in an array because the callback lambda can only capture an effectively
        // final variable.
        boolean[] loaded = new boolean[1];
        // The flag is set whatever errorCode the refresh reports; the wait is only for the load to
        // finish.
        FileManager.getInstance().refreshOneWorkList(errorCode -> loaded[0] = true);
        waitUntil(() -> loaded[0]);
    }

    private void openWithoutPreview(CaptureActivity.CaptureMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        // The mode goes in as its enum name under key_capture_mode.
        intent.putExtra("key_capture_mode", mode.toString());
        // setup runs create, start and resume; window focus is then given separately, because
        // setup does not report it.
        mController = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        mController.windowFocusChanged(true);
        mActivity = mController.get();
    }

    /**
     * A grab of the preview is drawn on the GL thread, which the host lacks (no EGL): the test
     * plays that thread's part for the grab that the screen has asked for, and hands the grabbed
     * frame (blank here) to the request's callback as the renderer would.
     */
    private void grabPreviewFrame() {
        CaptureConfig[] grab = new CaptureConfig[1];
        // The assignment inside the lambda keeps the task once takeFrameTask finds a CaptureConfig
        // queued on the player, so it is not taken twice.
        waitUntil(() -> (grab[0] = PlayerTestSupport.takeFrameTask(ReflectionHelpers.getField(mActivity, "mPlayer"), CaptureConfig.class)) != null);
        CaptureConfig config = grab[0];
        // The bitmap has the width, height and config that the grab asked for, so the callback
        // gets a frame shaped like a real one.
        config.getCallback().onCapture(Bitmap.createBitmap(config.getWidth(), config.getHeight(), config.getConfig()));
    }

    /** The stand-in camera's own state, for what the app never sets (its firmware version). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> cameraOptions() {
        try {
            // The map returned is the camera's own, not a copy, so a put here changes what the
            // camera reports.
            return (Map<String, Object>) field(StandInCamera.class, "mOptions").get(StandInCamera.getInstance());
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError so the test fails at this point and
            // callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static boolean thumbnailExporting() {
        try {
            // tearDown polls this flag until any export the screen started has ended.
            return (boolean) field(ThumbnailGenerator.class, "mIsExporting").get(ThumbnailGenerator.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that class itself, so the owning class
        // has to be named exactly.
        Field f = type.getDeclaredField(name);
        // The fields read here are private, so access checks are switched off first.
        f.setAccessible(true);
        return f;
    }

    private void shoot() {
        mActivity.findViewById(R.id.capture_shutter).performClick();
    }

    @Test
    public void takesAPhotoInNormalHdrAndIntervalModesAndEachReachesTheAlbum() {
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.CAPTURE);

        // The mode is set before each shot; the next shutter press uses it.
        CaptureSettingUtils.setMode(CaptureActivity.CaptureMode.CAPTURE, Mode.CAPTURE_NORMAL);
        List<String> before = cardFiles();
        shoot();
        waitUntilTheAlbumHoldsWhatTheCameraWrote(before);

        CaptureSettingUtils.setMode(CaptureActivity.CaptureMode.CAPTURE, Mode.HDR_CAPTURE);
        before = cardFiles();
        shoot();
        waitUntilTheAlbumHoldsWhatTheCameraWrote(before);
        // the HDR shot's three photos are one work, also once the album has read the camera's files again
        List<String> hdr = new ArrayList<>(cardFiles());
        hdr.removeAll(before);
        refreshTheAlbum();
        assertEquals(3, hdr.size());
        // One work holds all three bracketed photos; separate works would make this count 3.
        assertEquals(1L, worksHolding(hdr));

        CaptureSettingUtils.setMode(CaptureActivity.CaptureMode.CAPTURE, Mode.INTERVAL);
        before = cardFiles();
        shoot();
        // In interval mode the first press starts shooting and the second stops it, so each press
        // waits for the state it causes.
        waitUntil(() -> One2Camera.getInstance().isIntervalShooting());
        shoot();
        waitUntil(() -> !One2Camera.getInstance().isIntervalShooting());
        waitUntilTheAlbumHoldsWhatTheCameraWrote(before);
    }

    @Test
    public void aRawPhotoLeavesADngThatItsAlbumWorkPointsAt() {
        // The mode is chosen before the screen opens, so it opens in normal capture.
        CaptureSettingUtils.setMode(CaptureActivity.CaptureMode.CAPTURE, Mode.CAPTURE_NORMAL);
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.CAPTURE);
        // RAW on (the screen shows what the camera keeps, which an earlier test may have left on)
        mActivity.findViewById(R.id.capture_setting).performClick();
        // The RAW row toggles, so it is clicked only when RAW is off; a click while it was on
        // would turn it off.
        if (!CaptureSettingUtils.getIsRawMode(Mode.CAPTURE_NORMAL)) {
            clickSetting(CaptureActivity.CaptureMode.CAPTURE, CaptureSetting.RAW);
        }
        assertTrue(CaptureSettingUtils.getIsRawMode(Mode.CAPTURE_NORMAL));

        List<String> before = cardFiles();
        shoot();
        waitUntilTheAlbumHoldsWhatTheCameraWrote(before);
        List<String> written = new ArrayList<>(cardFiles());
        written.removeAll(before);
        // cardFiles lists only types 1 and 2, so the new file is the photo and its DNG is expected
        // in type 3 under the same name. For example, a new IMG_1.insp gives IMG_1.dng.
        String dng = written.get(0).replace(".insp", ".dng");
        assertTrue(StandInCamera.getInstance().listFiles(3).contains(dng));
        // The album work for the photo is the one whose first URL ends with its file name; get()
        // fails the test if there is none.
        OneWork work = FileManager.getInstance().getAllOneWorkList().stream()
                .filter(w -> w.getUrls()[0].endsWith(written.get(0))).findFirst().get();
        // The work's raw URLs must list exactly that one DNG.
        assertEquals(Arrays.asList(dng), Arrays.asList(work.getCameraWork().getRawUrls()));
    }

    /** How many of the album's works hold any of the files. */
    private static long worksHolding(List<String> files) {
        // Counts works, not files, and skips null URLs. Three HDR photos in one work give 1; in
        // three separate works they give 3.
        return FileManager.getInstance().getAllOneWorkList().stream()
                .filter(work -> Arrays.stream(work.getUrls()).anyMatch(url -> url != null && files.stream().anyMatch(url::endsWith))).count();
    }

    /** The photos and videos on the camera's card (a raw photo's DNG goes with its photo). */
    private static List<String> cardFiles() {
        // Types 1 and 2 hold the photos and videos; a new list is made so the camera's own list is
        // not changed.
        List<String> files = new ArrayList<>(StandInCamera.getInstance().listFiles(1));
        files.addAll(StandInCamera.getInstance().listFiles(2));
        return files;
    }

    /** Waits until the camera has written files since {@code before} and the album's list holds each of them. */
    private static void waitUntilTheAlbumHoldsWhatTheCameraWrote(List<String> before) {
        try {
            waitUntil(() -> {
                List<String> written = new ArrayList<>(cardFiles());
                written.removeAll(before);
                // Nothing written yet keeps the wait going, so a shot that writes no file times
                // out instead of passing.
                if (written.isEmpty()) {
                    return false;
                }
                for (String file : written) {
                    // Every new file must be in the album, not only some of them; each file is
                    // compared by suffix against the full URLs.
                    if (!inAlbum(file)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            // On timeout the failure is rethrown with the new files, every album URL and the
            // camera's working type and status, so the message shows which side fell behind.
            List<String> written = new ArrayList<>(cardFiles());
            written.removeAll(before);
            List<String> album = new ArrayList<>();
            for (OneWork work : FileManager.getInstance().getAllOneWorkList()) {
                album.addAll(Arrays.asList(work.getUrls()));
            }
            throw new AssertionError("written " + written + ", album " + album + ", camera "
                    + One2Camera.getInstance().getCameraWorkingType() + " " + One2Camera.getInstance().getCameraWorkingStatus(), e);
        }
    }

    private static boolean inAlbum(String file) {
        // URLs are full paths, so a file name is matched as a suffix; a null URL slot is skipped.
        for (OneWork work : FileManager.getInstance().getAllOneWorkList()) {
            for (String url : work.getUrls()) {
                if (url != null && url.endsWith(file)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordsAVideoInNormalBulletTimeTimelapseAndHdrModesAndStopsIt() {
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.RECORD);
        One2Camera camera = One2Camera.getInstance();

        Mode[] modes = {Mode.RECORD_NORMAL, Mode.BULLETTIME, Mode.TIMELAPSE, Mode.HDR_RECORD};
        View shutter = mActivity.findViewById(R.id.capture_shutter);
        for (int i = 0; i < modes.length; i++) {
            CaptureSettingUtils.setMode(CaptureActivity.CaptureMode.RECORD, modes[i]);
            List<String> before = cardFiles();
            // The idle shutter colour is read before the press so it can be compared with the
            // recording one.
            int idle = AppTestSupport.colour(shutter.getBackground());
            shoot();
            // Every mode but normal starts only after a preview frame is grabbed, and the test
            // hands over that frame itself.
            if (modes[i] != Mode.RECORD_NORMAL) {
                // these modes start once a frame of the preview has been grabbed
                grabPreviewFrame();
            }
            // WORKING means the recording is running; the timer and shutter are checked only then.
            waitUntil(() -> camera.getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.WORKING);
            // the record timer reads clear of the tip bar above the controls and of timelapse's final-time box
            TextView timer = mActivity.findViewById(R.id.capture_time_counter);
            AppTestSupport.assertReadable(timer);
            AppTestSupport.assertApart(timer, mActivity.findViewById(R.id.capture_tip_tv));
            if (modes[i] == Mode.TIMELAPSE) {
                AppTestSupport.assertApart(timer, mActivity.findViewById(R.id.capture_center_working_tip_layout));
            }
            // the shutter, which now stops the recording, looks apart from the idle one
            assertNotEquals(idle, AppTestSupport.colour(shutter.getBackground()));
            shoot();
            // The second press stops the recording; the album is checked only after the camera is
            // IDLE again.
            waitUntil(() -> camera.getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.IDLE);
            waitUntilTheAlbumHoldsWhatTheCameraWrote(before);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theModeBarShowsEachModeWholeAndATapSwitchesToIt() {
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.CAPTURE);
        // Each of the four mode buttons is tapped in turn, ending on capture.
        for (int id : new int[] {R.id.capture_mode_record, R.id.capture_mode_live, R.id.capture_mode_live_animation, R.id.capture_mode_capture}) {
            RadioButton mode = mActivity.findViewById(id);
            AppTestSupport.assertReadable(mode);
            AppTestSupport.tap(mode);
            // A tap has to check the button it hits, so the button is not covered by anything on
            // screen.
            assertTrue(mode.isChecked());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCameraBatteryShowsAndALowOneLooksApart() throws ReflectiveOperationException {
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.CAPTURE);
        ImageView battery = mActivity.findViewById(R.id.capture_header_bar_battery);
        AppTestSupport.assertOnScreen(battery);
        // The icon colour at the 80% level that tearDown keeps as the usual one.
        int charged = AppTestSupport.colour(battery.getDrawable());

        // the camera's battery runs down from 80% to 5%, and the camera tells the app as its SDK does
        cameraOptions().put("battery_level", 5);
        // The camera SDK object and the listener it registered are reached by reflection, so the
        // notice takes the same path as one from the camera.
        Object sdk = field(One2Camera.class, "mOneCamera").get(One2Camera.getInstance());
        ((InfoUpdateListener) field(OneCamera.class, "mInfoListener").get(sdk)).onCameraInfoNotify(2, 0, null);
        // The level is read back after the notice, so the icon is compared only once the app has
        // taken the 5%.
        waitUntil(() -> One2Camera.getInstance().getBatteryLevel() == 5);
        assertNotEquals(charged, AppTestSupport.colour(battery.getDrawable()));
    }

    @Test
    public void theAlbumThumbnailOpensTheNewestWork() {
        // a card with a video on it; then a photo is taken
        StandInCamera.getInstance().eraseCard();
        StandInCamera.getInstance().writeVideo(2000, null);
        // The video and the photo then fall in different seconds, so the album's order between
        // them is fixed.
        nextSecond();
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.CAPTURE);
        CaptureSettingUtils.setMode(CaptureActivity.CaptureMode.CAPTURE, Mode.CAPTURE_NORMAL);
        List<String> before = cardFiles();
        shoot();
        waitUntilTheAlbumHoldsWhatTheCameraWrote(before);
        List<String> written = new ArrayList<>(cardFiles());
        written.removeAll(before);
        // the photo, not the DNG that the camera writes beside it when an earlier test left RAW on
        String photo = written.stream().filter(f -> !f.endsWith(".dng")).findFirst().get();

        // the thumbnail shows the newest work once its picture has been made
        View thumb = mActivity.findViewById(R.id.capture_thumb);
        // The thumbnail's work is set only after its picture is made, so the wait checks that the
        // work exists and is the new photo.
        waitUntil(() -> thumbnailWork() != null && thumbnailWork().getUrls()[0].endsWith(photo));
        thumb.performClick();

        // The click must open MainActivity on the album tab, in the camera's album, showing
        // photos, and finish the capture screen.
        Intent album = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(MainActivity.TabType.ALBUM, album.getSerializableExtra(MainActivity.MAIN_ACTIVITY_SWITCH_TO_TAB));
        assertEquals(IAlbumDependency.AlbumLocation.CAMERA, album.getSerializableExtra(MainActivity.MAIN_ACTIVITY_ALBUM_LOCATION));
        assertEquals(IAlbumDependency.AlbumType.PHOTO, album.getSerializableExtra(MainActivity.MAIN_ACTIVITY_ALBUM_TYPE));
        assertTrue(mActivity.isFinishing());
    }

    /** Waits for the clock's next second: the camera names its files to the second, and the album orders works by it. */
    private static void nextSecond() {
        // Sleeps in 20 ms steps until the epoch second changes, which takes at most about a
        // second.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private IWork thumbnailWork() {
        try {
            // A private field of the screen, read because it has no getter.
            return (IWork) field(CaptureActivity.class, "mThumbnailWork").get(mActivity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void leavingWhileRecordingAsksForConfirmationAndStopsTheRecording() {
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.RECORD);
        CaptureSettingUtils.setMode(CaptureActivity.CaptureMode.RECORD, Mode.RECORD_NORMAL);
        One2Camera camera = One2Camera.getInstance();
        List<String> before = cardFiles();
        shoot();
        waitUntil(() -> camera.getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.WORKING);

        // Back during a recording shows a dialog instead of leaving; the screen must not be
        // finishing yet.
        mActivity.onBackPressed();
        ConfirmDialog dialog = (ConfirmDialog) showingDialog("dialog_leave_confirm_tag");
        assertFalse(mActivity.isFinishing());
        // "exit and stop recording"
        dialog.getView().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_secondary).performClick();
        waitUntil(() -> mActivity.isFinishing());
        // By the time the screen is finishing, the recording has already stopped.
        assertEquals(One2Camera.CameraWorkingStatus.IDLE, camera.getCameraWorkingStatus());
        waitUntilTheAlbumHoldsWhatTheCameraWrote(before);
    }

    private void confirmIfAsked() {
        // Pending transactions run first, so a dialog shown just now is among the fragments.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            // Every ConfirmDialog that is added gets its primary button pressed; when none is
            // showing nothing happens.
            if (fragment instanceof ConfirmDialog && fragment.isAdded()) {
                fragment.getView().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    private Fragment showingDialog(String tag) {
        // The main looper runs first so a dialog posted for showing gets its transaction queued,
        // which executePendingTransactions then runs.
        ShadowLooper.idleMainLooper();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        Fragment dialog = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog;
    }

    @Test
    public void anOutdatedFirmwareAsksToUpgradeBeforeHdrRecording() {
        // An older firmware than the one published below, so HDR recording needs an upgrade.
        cameraOptions().put("firmware_version", "v1.16.0");
        CameraTestSupport.connectOverAdapter();
        // the server has published a firmware that records HDR
        One2Application.getInstance().mFirmwareUpgradeResultData = new FirmwareUpgradeResultData(
                JSON.parseObject("{\"appVersion\": {\"app\": \"one2\", \"version\": \"1.18.20\", "
                        + "\"download_url\": \"http://127.0.0.1/fw/one2_1.18.20.bin\", \"descriptions\": {\"en_us\": {\"note\": \"HDR video\"}}}}"));
        open(CaptureActivity.CaptureMode.RECORD);

        mActivity.findViewById(R.id.capture_setting).performClick();
        clickSetting(CaptureActivity.CaptureMode.RECORD, CaptureSetting.MODE);
        // A popup row's position is the mode's index in the supported list for the record tab.
        clickEntry(popupList(), CaptureSettingUtils.getSupportedModeList(CaptureActivity.CaptureMode.RECORD).indexOf(Mode.HDR_RECORD));

        ConfirmDialog dialog = (ConfirmDialog) showingDialog("dialog_firmware_update_tag");
        // the mode stays as it was
        assertEquals(Mode.RECORD_NORMAL, CaptureSettingUtils.getMode(CaptureActivity.CaptureMode.RECORD));
        // The primary button accepts the upgrade and opens FirmwareUpgradeDialog.
        dialog.getView().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        assertTrue(showingDialog("dialog_firmware_upgrade") instanceof FirmwareUpgradeDialog);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSingleStreamPreviewSurfaceIsTakenFromTheCameraWhenReleased() throws ReflectiveOperationException {
        CameraTestSupport.connectOverAdapter();
        // a preview player without a dual-stream callback draws the camera's one stream into a surface
        CapturePlayerView view = new CapturePlayerView(Robolectric.buildActivity(Activity.class).setup().get());
        // getPlayerFactory is private and is called by reflection.
        IPlayerFactory factory = ReflectionHelpers.callInstanceMethod(view, "getPlayerFactory");
        // A null callback makes a player with no dual-stream callback, which takes the one-stream
        // path.
        ISurfacePlayer player = factory.makePlayer(null);
        // A surface over texture 0 is enough for the player to hand something to the camera.
        Surface surface = new Surface(new SurfaceTexture(0));
        player.onCreateSurface(surface);
        Object sdk = field(One2Camera.class, "mOneCamera").get(One2Camera.getInstance());
        // The SDK keeps the surface in mSurfaces while the player holds it.
        assertNotNull(field(OneCamera.class, "mSurfaces").get(sdk));

        // the texture lets go of its surface, which is then released
        player.onReleaseSurface(surface);
        // Releasing on the player has to clear the SDK's mSurfaces as well.
        assertNull(field(OneCamera.class, "mSurfaces").get(sdk));
    }

    @Test
    public void aCameraThatIsNotConnectedShowsTheTipToConnect() {
        // Nothing has connected, so the screen opens with no camera.
        openWithoutPreview(CaptureActivity.CaptureMode.CAPTURE);
        View tip = mActivity.findViewById(R.id.capture_tip_info);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // pressing the shutter without a camera does nothing but keep the tip
        List<String> before = cardFiles();
        shoot();
        ShadowLooper.idleMainLooper();
        // The card's files are unchanged, so the press did not shoot.
        assertEquals(before, cardFiles());
        assertEquals(View.VISIBLE, tip.getVisibility());

        tip.findViewById(R.id.capture_tip_connect_wifi_btn).performClick();
        // The tip's button has to start the connection tutorial.
        Intent tutorial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ConnectCameraTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ the settings popups

    /** Settings whose value the screen keeps and uses when it shoots; the others go to the camera at once. */
    private static final EnumSet<CaptureSetting> KEPT_BY_THE_APP = EnumSet.of(CaptureSetting.MODE, CaptureSetting.LATENCY,
            CaptureSetting.EV_INTERVAL, CaptureSetting.BITRATE, CaptureSetting.FPS, CaptureSetting.DASHBOARD, CaptureSetting.GSV);

    @Test
    public void eachSettingsPopupChangesTheCameraOptionAndShowsItBack() {
        // The GPS provider is reported enabled before the screen opens, so settings that look at
        // location find it on.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.CAPTURE);
        // Settings changed so far in any tab; changeAll skips them, so each is changed once.
        EnumSet<CaptureSetting> changed = EnumSet.noneOf(CaptureSetting.class);

        mActivity.findViewById(R.id.capture_setting).performClick();
        // Exposure starts at AUTO whatever an earlier test left, so the switch to MANUAL below is
        // a real change.
        CaptureSettingUtils.setExposure(Mode.CAPTURE_NORMAL, Exposure.AUTO);
        changeAll(CaptureActivity.CaptureMode.CAPTURE, changed);
        // manual exposure brings ISO and shutter
        changeTo(CaptureActivity.CaptureMode.CAPTURE, CaptureSetting.EXPOSURE, Exposure.MANUAL);
        changeAll(CaptureActivity.CaptureMode.CAPTURE, changed);
        changeModeTo(CaptureActivity.CaptureMode.CAPTURE, Mode.HDR_CAPTURE);
        // MODE is added by hand because changeAll never changes it; changeModeTo has just changed
        // it.
        changed.add(CaptureSetting.MODE);
        changeAll(CaptureActivity.CaptureMode.CAPTURE, changed);
        changeModeTo(CaptureActivity.CaptureMode.CAPTURE, Mode.INTERVAL);
        changeAll(CaptureActivity.CaptureMode.CAPTURE, changed);

        // capture_setting toggles the settings popup: it is closed here, the record tab is chosen,
        // and the popup is opened again.
        mActivity.findViewById(R.id.capture_setting).performClick();
        mActivity.findViewById(R.id.capture_mode_record).performClick();
        ShadowLooper.idleMainLooper();
        mActivity.findViewById(R.id.capture_setting).performClick();
        CaptureSettingUtils.setExposure(Mode.RECORD_NORMAL, Exposure.AUTO);
        changeAll(CaptureActivity.CaptureMode.RECORD, changed);

        mActivity.findViewById(R.id.capture_setting).performClick();
        // Live animation keeps its settings under capture_live_setting instead of capture_setting.
        mActivity.findViewById(R.id.capture_mode_live_animation).performClick();
        ShadowLooper.idleMainLooper();
        mActivity.findViewById(R.id.capture_live_setting).performClick();
        changeAll(CaptureActivity.CaptureMode.LIVE_ANIMATION, changed);

        // every setting but the burst rate, which belongs to the burst mode that no tab offers
        EnumSet<CaptureSetting> all = EnumSet.allOf(CaptureSetting.class);
        // The burst rate is dropped from the expected set; every other setting must have been
        // changed at some point.
        all.remove(CaptureSetting.BURST_RATE);
        assertEquals(all, changed);
    }

    @Test
    public void aQuickSecondTapInASettingsPopupKeepsTheFirstChoice() {
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.CAPTURE);
        CaptureSettingUtils.setMode(CaptureActivity.CaptureMode.CAPTURE, Mode.CAPTURE_NORMAL);
        mActivity.findViewById(R.id.capture_setting).performClick();
        clickSetting(CaptureActivity.CaptureMode.CAPTURE, CaptureSetting.LATENCY);
        RecyclerView entries = popupList();
        // The target row is 1 when row 0 is selected and 0 otherwise; its views are fetched before
        // any click.
        int chosen = selectedEntry(entries) == 0 ? 1 : 0;
        View first = clickable(entry(entries, chosen));
        View second = clickable(entry(entries, 1 - chosen));
        // the second tap comes before the list has been laid out again
        first.performClick();
        second.performClick();
        // After the looper runs, the row of the first tap must still be the selected one.
        ShadowLooper.idleMainLooper();
        assertEquals(chosen, selectedEntry(entries));
    }

    /** Changes every setting listed for the current mode that hasn't been changed yet (the mode last). */
    private void changeAll(CaptureActivity.CaptureMode tab, EnumSet<CaptureSetting> changed) {
        for (CaptureSetting setting : listedSettings(tab)) {
            // changed.add returns false for a setting already changed, so each one is changed
            // once; MODE is left to changeModeTo.
            if (setting != CaptureSetting.MODE && changed.add(setting)) {
                change(tab, setting);
            }
        }
    }

    private void changeModeTo(CaptureActivity.CaptureMode tab, Mode mode) {
        // The mode row's text must differ once the mode has changed.
        String before = settingText(tab, CaptureSetting.MODE);
        clickSetting(tab, CaptureSetting.MODE);
        RecyclerView modes = popupList();
        // Popup rows follow the supported mode list, so the mode's index there is its row.
        clickEntry(modes, CaptureSettingUtils.getSupportedModeList(tab).indexOf(mode));
        assertEquals(mode, CaptureSettingUtils.getMode(tab));
        assertNotEquals(before, settingText(tab, CaptureSetting.MODE));
        // the popup marks the chosen mode
        assertEquals(CaptureSettingUtils.getSupportedModeList(tab).indexOf(mode), selectedEntry(modes));
        // Clicking the mode row again closes its popup.
        clickSetting(tab, CaptureSetting.MODE);
    }

    private void changeTo(CaptureActivity.CaptureMode tab, CaptureSetting setting, Exposure exposure) {
        clickSetting(tab, setting);
        // Rows of the exposure popup follow the supported exposure list for the current mode.
        clickEntry(popupList(), CaptureSettingUtils.getSupportedExposureList(CaptureSettingUtils.getMode(tab)).indexOf(exposure));
        assertEquals(exposure, CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(tab)));
        clickSetting(tab, setting);
    }

    private void change(CaptureActivity.CaptureMode tab, CaptureSetting setting) {
        // The camera state, row text and selected look are taken before the change so the result
        // can be compared.
        String camera = cameraState();
        String text = settingText(tab, setting);
        boolean on = settingSelected(tab, setting);
        clickSetting(tab, setting);
        // Special settings toggle when their row is clicked; GSV and dashboard first ask for
        // confirmation, and the change shows as a flipped selected state.
        if (setting.isSpecial()) {
            String confirm = setting == CaptureSetting.GSV ? "dialog_gsv_confirm_tag" : setting == CaptureSetting.DASHBOARD ? "dialog_dashboard_confirm_tag" : null;
            if (confirm != null) {
                ((ConfirmDialog) showingDialog(confirm)).getView().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
                ShadowLooper.idleMainLooper();
            }
            assertNotEquals(setting.name(), on, settingSelected(tab, setting));
        } else {
            // Other settings open a value popup that holds either a range bar or a list.
            View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            SeekBar range = content.findViewById(R.id.popup_ev_range_seek_bar);
            if (range != null && range.isShown()) {
                // The bar moves to the other end: from 0 to the maximum, from anywhere else to 0.
                range.setProgress(range.getProgress() == 0 ? range.getMax() : 0);
                // the value is taken once the bar has rested for a moment
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            } else {
                RecyclerView entries = popupList();
                // The opposite of the selected row of 0 and 1; with no row selected (-1) it picks
                // 0.
                int entry = selectedEntry(entries) == 0 ? 1 : 0;
                clickEntry(entries, entry);
                // some values ask first (the shutter's sport modes)
                confirmIfAsked();
                // the popup marks the chosen value
                assertEquals(setting.name(), entry, selectedEntry(entries));
            }
            assertNotEquals(setting.name(), text, settingText(tab, setting));
            // closes the popup again
            clickSetting(tab, setting);
        }
        // Settings the app keeps change nothing on the camera; for the rest, the wait lasts until
        // the camera's state differs.
        waitUntil(() -> KEPT_BY_THE_APP.contains(setting) || !camera.equals(cameraState()));
    }

    /** What the camera holds: its options, the photo options of each function and the timelapse options. */
    private static String cameraState() {
        StandInCamera camera = StandInCamera.getInstance();
        StringBuilder state = new StringBuilder();
        // Keys are sorted so two snapshots of the same state give the same string.
        for (String key : new TreeSet<>(OPTION_KEYS)) {
            state.append(key).append('=').append(camera.getOption(key)).append(';');
        }
        // Options are read for each of functions 0 to 9; one with no options is written as null.
        for (int mode = 0; mode < 10; mode++) {
            PhotoOptions photo = camera.readPhotoOptions(mode);
            state.append(mode).append(':').append(photo == null ? null : photoState(photo)).append(';');
        }
        // Timelapse options for 1 and 2 are added last.
        state.append(Arrays.toString(camera.readTimelapseOptions(1))).append(Arrays.toString(camera.readTimelapseOptions(2)));
        return state.toString();
    }

    private static final List<String> OPTION_KEYS = Arrays.asList("video_width", "video_height", "video_fps", "log_mode",
            "take_raw_picture");

    private static String photoState(PhotoOptions photo) {
        try {
            // The values are copied into a TreeMap, which sorts their keys for a stable string.
            return new TreeMap<>((Map<?, ?>) field(PhotoOptions.class, "mValues").get(photo)).toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<CaptureSetting> listedSettings(CaptureActivity.CaptureMode tab) {
        return CaptureSettingUtils.getSupportedCaptureSettingList(tab, 0);
    }

    private RecyclerView settingsList() {
        // Each time the list is used, the popup is first checked to be on screen.
        assertOnScreen(settingsPopup());
        return (RecyclerView) settingsPopup().getContentView().findViewById(R.id.popup_capture_setting_recyclerview);
    }

    /** A popup lies on the screen, below the toggles that close it. */
    private void assertOnScreen(PopupWindow popup) {
        // The main looper runs so the popup is laid out first. Its top is the window's y, and it
        // must sit at or below the bottom of the toggles and end within the decor view. For
        // example, toggles at 100 with a height of 48 need a top of at least 148.
        ShadowLooper.idleMainLooper();
        View window = popup.getContentView().getRootView();
        int top = ((WindowManager.LayoutParams) window.getLayoutParams()).y;
        // The toggles are the parent of the capture_filter button.
        View toggles = (View) mActivity.findViewById(R.id.capture_filter).getParent();
        int[] at = new int[2];
        toggles.getLocationInWindow(at);
        assertTrue("popup at " + top + ".." + (top + window.getHeight()), top >= at[1] + toggles.getHeight()
                && top + window.getHeight() <= mActivity.getWindow().getDecorView().getHeight());
    }

    private PopupWindow settingsPopup() {
        try {
            return (PopupWindow) field(CaptureActivity.class, "mCaptureSettingPopupWindow").get(mActivity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void clickSetting(CaptureActivity.CaptureMode tab, CaptureSetting setting) {
        // A click opens the setting's value popup, or closes it when it is open. A setting that is
        // not listed gives index -1, which fails the check in entry.
        clickEntry(settingsList(), listedSettings(tab).indexOf(setting));
    }

    private TextView settingView(CaptureActivity.CaptureMode tab, CaptureSetting setting) {
        return entry(settingsList(), listedSettings(tab).indexOf(setting)).findViewById(R.id.recyclerview_capture_setting_item_text);
    }

    private String settingText(CaptureActivity.CaptureMode tab, CaptureSetting setting) {
        return settingView(tab, setting).getText().toString();
    }

    private boolean settingSelected(CaptureActivity.CaptureMode tab, CaptureSetting setting) {
        // A selected setting's text is drawn in yellow.
        return settingView(tab, setting).getCurrentTextColor() == mActivity.getResources().getColor(R.color.yellow);
    }

    /** The list of the popup that opened last (the value popup of a setting). */
    private RecyclerView popupList() {
        ShadowLooper.idleMainLooper();
        // The popup opened last is the value popup of the setting just clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertOnScreen(popup);
        return findList(popup.getContentView());
    }

    private static RecyclerView findList(View view) {
        // Depth-first search for the first RecyclerView that is shown; null when there is none.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int selectedEntry(RecyclerView list) {
        // The selected row is the first whose first TextView is yellow; -1 when no row is.
        int yellow = mActivity.getResources().getColor(R.color.yellow);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (firstText(entry(list, i)).getCurrentTextColor() == yellow) {
                return i;
            }
        }
        return -1;
    }

    private static TextView firstText(View view) {
        // Depth-first search that returns the view itself when it is a TextView, else the first
        // one found in its children.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list at a position, scrolled into view. */
    private static View entry(RecyclerView list, int position) {
        // The position must be within the adapter's count, so an index of -1 from a missing
        // setting fails here.
        assertTrue("no entry " + position, position >= 0 && position < list.getAdapter().getItemCount());
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // When scrolling has bound no holder, an exact measure and layout at the list's current
        // size makes it bind the row.
        if (holder == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    private static void clickEntry(RecyclerView list, int position) {
        // The row's first view with a click listener is clicked, and the main looper then runs
        // what the click posted.
        View clickable = clickable(entry(list, position));
        assertNotNull(clickable);
        clickable.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View clickable(View view) {
        // Depth-first, starting with the view itself; null when no view in the row has a listener.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
