/*
 * Tests One2Camera against StandInCamera. EventBus subscribers collect the error codes of status
 * changes, check-status changes and failed operations into lists, which the tests read after
 * waiting on the main looper. Each test connects over the USB adapter or Wi-Fi Direct, and
 * tearDown unregisters the subscribers and disconnects, so the singleton starts from ABSENT. The
 * tests cover a refused pairing, an illegal serial, and a link lost during authorization. They
 * also cover reading, changing and rolling back options, and listing, fetching and deleting files
 * on the camera.
 */
package com.melsatra.insta360one2.camera;

import static com.melsatra.insta360one2.camera.CameraTestSupport.connectOverAdapter;
import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.settings.WB;
import com.melsatra.insta360one2.event.CameraCheckStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraOperationFailEvent;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.model.dbstruct.DBOne2Helper;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.StandInCamera;
import com.melsatra.onecamera.cameraresponse.FileInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class One2CameraTest {

    /**
     * One2Camera is a singleton, so every test shares this instance; the lists below are per test.
     */
    private final One2Camera mCamera = One2Camera.getInstance();
    private final List<Integer> mStatusErrors = new ArrayList<>();
    private final List<Integer> mCheckErrors = new ArrayList<>();
    private final List<Integer> mOperationErrors = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered before each test so only this test's events are collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Disconnecting after every test returns the shared camera to ABSENT and clears
        // camera.host for the next test.
        CameraTestSupport.disconnect();
    }

    @Subscribe
    public void onCameraStatusChange(CameraStatusChangeEvent event) {
        mStatusErrors.add(event.getErrorCode());
    }

    @Subscribe
    public void onCameraCheckStatusChange(CameraCheckStatusChangeEvent event) {
        // Records the camera's current check error code, not a value carried by the event.
        mCheckErrors.add(mCamera.getCameraCheckErrorCode());
    }

    @Subscribe
    public void onCameraOperationFail(CameraOperationFailEvent event) {
        mOperationErrors.add(event.getErrorCode());
    }

    /** Over Wi-Fi Direct, to a camera paired with another phone: returns once it asks for this one. */
    private void openUntilTheCameraAsks() {
        // Wi-Fi Direct connects to camera.host, here set to the local machine where StandInCamera
        // listens.
        System.setProperty("camera.host", "127.0.0.1");
        CameraTestSupport.cameraKnowsAnotherPhone();
        mCamera.init(One2Camera.ConnectMethod.WIFI_P2P);
        mCamera.openCamera();
        // Returns once the camera is waiting for an answer on its prompt, before any answer is
        // given.
        waitUntil(() -> StandInCamera.getInstance().hasPendingAuthorization());
    }

    @Test
    public void aRefusedPhoneAndAnIllegalSerialEachStopTheConnectionWithTheirError() {
        // refused on the camera's prompt
        openUntilTheCameraAsks();
        StandInCamera.getInstance().answerAuthorization(false);
        // A refusal drops the camera back to PLUGIN rather than leaving it connected.
        waitUntil(() -> mCamera.getCameraStatus() == One2Camera.CameraStatus.PLUGIN);
        assertTrue(mStatusErrors.contains(One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL));
        assertFalse(mCamera.isReady());
        CameraTestSupport.disconnect();

        // a serial the server flagged illegal stays stopped in the activation check
        DBOne2Helper.addDBCameraActivationInfo(StandInCamera.SERIAL, 0, true);
        mCamera.init(One2Camera.ConnectMethod.ADAPTER);
        mCamera.openCamera();
        waitUntil(() -> !mCheckErrors.isEmpty());
        assertEquals(Collections.singletonList(-14001), mCheckErrors);
        assertEquals(-9999, mCamera.getCameraCheckSubErrorCode());
        // The camera is not disconnected; it stays in CHECKING with the error set.
        assertEquals(One2Camera.CameraStatus.CHECKING, mCamera.getCameraStatus());
        CameraTestSupport.disconnect();

        // a legal serial passes and its activation time is copied onto the camera
        DBOne2Helper.addDBCameraActivationInfo(StandInCamera.SERIAL, 1546300800000L, false);
        connectOverAdapter();
        assertEquals(1546300800000L, mCamera.getActiveTime());
        // The value reaching StandInCamera's own options proves it was written to the camera, not
        // only kept in One2Camera.
        assertEquals(1546300800000L, StandInCamera.getInstance().getOption("active_time"));
    }

    @Test
    public void aLinkLostWhileTheCameraAsksForThePhoneEndsTheConnection() {
        openUntilTheCameraAsks();
        // the Wi-Fi Direct link drops before anyone answers on the camera
        mCamera.destroyCamera(One2Camera.ConnectMethod.WIFI_P2P);
        assertEquals(One2Camera.CameraStatus.ABSENT, mCamera.getCameraStatus());
        assertTrue(mStatusErrors.contains(One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL));
    }

    @Test
    public void optionsAreReadFromTheCameraAndChangesReachItOrAreTakenBack() {
        connectOverAdapter();
        assertEquals(StandInCamera.FIRMWARE_VERSION, mCamera.getFWVersion());
        assertEquals(80, mCamera.getBatteryLevel());
        assertEquals(CaptureResolution.CAPTURE_1520P, mCamera.getVideoResolution());
        // ISO is read for function mode 1 with false as the second argument.
        assertEquals(100, mCamera.getISO(1, false));

        mCamera.setVideoResolution(CaptureResolution.CAPTURE_2880P_25FPS);
        // The white balance and exposure changes are grouped and sent together on commit.
        mCamera.beginOptionsTransaction();
        mCamera.setWhiteBalance(1, WB.SUNNY.mValue);
        mCamera.setExposureEV(1, 2);
        mCamera.commitOptionsTransaction();
        // Waiting on the exposure bias alone is enough, because the white balance came in the same
        // commit.
        waitUntil(() -> StandInCamera.getInstance().readPhotoOptions(1).getExposureBias() == 2);
        PhotoOptions photoOptions = StandInCamera.getInstance().readPhotoOptions(1);
        assertEquals(WB.SUNNY.mValue, photoOptions.getWhiteBalance());
        // CAPTURE_2880P_25FPS reaches the camera as width 5760 and 25 fps.
        assertEquals(5760, StandInCamera.getInstance().getOption("video_width"));
        assertEquals(25, StandInCamera.getInstance().getOption("video_fps"));

        // a function mode the camera doesn't have refuses the change, which is taken back
        mCamera.setExposureEV(5, 3);
        // The new value is kept locally at once, before the camera has answered.
        assertEquals(3, mCamera.getExposureEV(5));
        waitUntil(() -> !mOperationErrors.isEmpty());
        // After the camera refuses, the value goes back to 0.
        assertEquals(0, mCamera.getExposureEV(5));

        // the next connection reads back what the camera kept
        CameraTestSupport.disconnect();
        connectOverAdapter();
        // Values read on a fresh connection show the camera kept them across the disconnect.
        assertEquals(CaptureResolution.CAPTURE_2880P_25FPS, mCamera.getVideoResolution());
        assertEquals(WB.SUNNY.mValue, mCamera.getWhiteBalance(1));
    }

    @Test
    public void theCameraFilesReachTheAppWhichDownloadsAndDeletesThem() throws Exception {
        connectOverAdapter();
        // a photo taken with the camera's button, with its RAW file
        ExtraMetadata metadata = new ExtraMetadata();
        metadata.serialNumber = StandInCamera.SERIAL;
        // true asks for a RAW file alongside the photo; the returned path is the photo's.
        String photo = StandInCamera.getInstance().takePhoto(ExtraMetadata.ADAPTER.encode(metadata), true);

        List<FileInfo> infos = new ArrayList<>();
        mCamera.getFileInfoList(new One2Camera.IOne2CameraFileOperationResultCallback() {
            @Override
            public void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {
                infos.addAll(fileInfos);
            }
        });
        List<String> raws = new ArrayList<>();
        // List type 3 is expected to hold the RAW file, the photo's path with .insp changed to
        // .dng.
        mCamera.getFileList(3, new One2Camera.IOne2CameraFileOperationResultCallback() {
            @Override
            public void onOne2CameraGetFiles(int errorCode, List<String> fileUrls) {
                raws.addAll(fileUrls);
            }
        });
        waitUntil(() -> !infos.isEmpty() && !raws.isEmpty());
        // The newest file is last in each list, so the photo just taken is checked there.
        FileInfo info = infos.get(infos.size() - 1);
        assertEquals(photo, info.mUrl);
        assertEquals(StandInCamera.SERIAL, ExtraMetadata.ADAPTER.decode(info.extraData).serialNumber);
        assertEquals(photo.replace(".insp", ".dng"), raws.get(raws.size() - 1));

        // the app fetches a file from the camera host
        URL url = new URL(mCamera.getCameraHost() + mCamera.getPort() + photo);
        assertTrue(url.toString().startsWith("http://127.0.0.1:"));
        byte[] content = read(url);
        assertTrue(content.length > 0);

        // Both start at 1 so that waiting for a change shows a callback arrived.
        int[] deleteResults = {1, 1};
        mCamera.deleteFileList(new One2Camera.IOne2CameraFileOperationResultCallback() {
            @Override
            public void onOne2CameraDeleteFiles(int errorCode) {
                deleteResults[0] = errorCode;
            }
        }, Collections.singletonList(photo));
        // deleting it again fails: it is gone from the card
        mCamera.deleteFileList(new One2Camera.IOne2CameraFileOperationResultCallback() {
            @Override
            public void onOne2CameraDeleteFiles(int errorCode) {
                deleteResults[1] = errorCode;
            }
        }, Collections.singletonList(photo));
        // Only the second delete is awaited, so the check on the first relies on the deletes
        // completing in the order they were sent.
        waitUntil(() -> deleteResults[1] != 1);
        assertEquals(0, deleteResults[0]);
        // Any non-zero code counts as the failure of deleting a file already gone.
        assertTrue(deleteResults[1] != 0);
        assertFalse(StandInCamera.getInstance().listFiles(1).contains(photo));
    }

    /**
     * Reads the whole response into memory; try-with-resources closes the stream even if reading
     * fails.
     */
    private static byte[] read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, so the loop stops there; with a non-empty
            // buffer it does not return 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
