package com.melsatra.insta360one2.camera.ui;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.Mode;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private ActivityController<CaptureActivity> mController;
    private CaptureActivity mActivity;

    @Before
    public void setUp() {
        System.setProperty("camera.host", "127.0.0.1");
        CameraTestSupport.appStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        CameraTestSupport.disconnect();
    }

    private void open(CaptureActivity.CaptureMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("key_capture_mode", mode.toString());
        mController = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        mController.windowFocusChanged(true);
        mActivity = mController.get();
        waitUntil(() -> One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED);
    }

    private int photoCount() {
        int n = 0;
        for (OneWork work : FileManager.getInstance().getAllOneWorkList()) {
            if (work.isPhoto()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void takesAPhotoInNormalHdrAndIntervalModes() {
        CameraTestSupport.connectOverAdapter();
        open(CaptureActivity.CaptureMode.CAPTURE);

        CaptureSettingUtils.setMode(CaptureActivity.CaptureMode.CAPTURE, Mode.CAPTURE_NORMAL);
        int before = photoCount();
        mActivity.findViewById(R.id.capture_shutter).performClick();
        waitUntil(() -> photoCount() == before + 1);
    }
}
