/*
 * Uploads firmware through One2CameraUpgradeTask while the camera is connected over the adapter,
 * and checks the result code the task reports. A .bin file is accepted with code 0, its progress
 * ends at 100 and it arrives byte for byte. A .txt file with the very same bytes is refused with
 * HTTP_REQUEST_ERR_FNLEN.
 */
package com.melsatra.insta360one2.camera.upgrade;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.onecamera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class One2CameraUpgradeTaskTest {

    @After
    public void tearDown() {
        // Disconnecting after each test keeps this test's camera connection from carrying into the
        // next one.
        CameraTestSupport.disconnect();
    }

    @Test
    public void theFirmwareIsPostedToTheCameraHostAndTheCameraAnswerIsTheResult() throws Exception {
        CameraTestSupport.connectOverAdapter();
        One2Camera camera = One2Camera.getInstance();
        // The three parts are joined as they come, with nothing added between them.
        String uploadUrl = camera.getCameraHost() + camera.getPort() + camera.getFirmwareUploadPath();

        // larger than one 256 KiB chunk
        byte[] firmware = new byte[300 * 1024];
        // A fixed seed gives the same 307200 bytes on every run, so a failure can be repeated.
        new Random(7).nextBytes(firmware);
        File firmwareFile = File.createTempFile("camera-firmware", ".bin");
        Files.write(firmwareFile.toPath(), firmware);
        List<Integer> progress = new ArrayList<>();
        assertEquals(0, upload(firmwareFile, uploadUrl, progress));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(firmware, Files.readAllBytes(StandInCamera.getInstance().getUploadedFirmware().toPath()));

        // the camera refuses a file that is no firmware; its code in the reason phrase is the result
        File notFirmware = File.createTempFile("camera-firmware", ".txt");
        Files.write(notFirmware.toPath(), firmware);
        // The bytes are the same as the accepted upload and only the .txt name differs, so the
        // refusal comes from the file name alone.
        assertEquals(One2CameraUpgradeTask.HTTP_REQUEST_ERR_FNLEN, upload(notFirmware, uploadUrl, new ArrayList<>()));
    }

    private static int upload(File file, String url, List<Integer> progress) {
        // A one-slot array lets the anonymous listener hand its code back. Integer.MIN_VALUE marks
        // that no result has come yet, and neither expected code equals it.
        int[] result = {Integer.MIN_VALUE};
        new One2CameraUpgradeTask(file.getPath(), url, new One2CameraUpgradeTask.IOne2CameraUpgradeResultListener() {
            @Override
            public void onResult(int resultCode) {
                result[0] = resultCode;
            }

            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        }).execute();
        // The listener may be called after execute() returns, so the code is waited for before it
        // is read.
        waitUntil(() -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }
}
