/*
 * Checks the SD card management screen against the connected camera. The free-space label must
 * match the camera's reported free space in GB with two decimals, and each label-value row must
 * pass the readability and spacing checks. Formatting through the confirmation dialog must empty
 * the card, raise the free space, refresh the label and leave the format button enabled. A second
 * test checks the remaining video time derived from the free megabytes. freeSpaceText builds
 * expected text from the app's own string resource.
 */
package com.melsatra.insta360one2.setting.storage;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.onecamera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingMicroSDManagementActivityTest {

    @After
    public void tearDown() {
        CameraTestSupport.disconnect();
    }

    @Test
    public void showsTheCardsFreeSpaceAndFormatsIt() {
        // The video goes onto the card before connecting, so formatting has a file to remove.
        CameraTestSupport.appStarted();
        StandInCamera.getInstance().writeVideo(60000, new byte[0]);
        CameraTestSupport.connectOverAdapter();
        // Baseline free space, read before the screen opens and before formatting.
        long before = One2Camera.getInstance().getStorageFreeSpace();
        SettingMicroSDManagementActivity activity = Robolectric.buildActivity(SettingMicroSDManagementActivity.class).setup().get();
        TextView free = activity.findViewById(R.id.setting_micro_sd_management_tv_left_memory);
        // The expected text comes from freeSpaceText, so the check follows the app's string
        // resource and its two-decimal GB formatting rather than a literal.
        assertEquals(freeSpaceText(before), free.getText().toString());
        // each label whole beside its value
        for (int[] row : new int[][] {{R.id.activity_setting_micro_sdmanagement_tv1, R.id.setting_micro_sd_management_tv_available_video},
                {R.id.activity_setting_micro_sdmanagement_tv2, R.id.setting_micro_sd_management_tv_available_photo}}) {
            AppTestSupport.assertReadable(activity.findViewById(row[0]));
            AppTestSupport.assertReadable(activity.findViewById(row[1]));
            AppTestSupport.assertApart(activity.findViewById(row[0]), activity.findViewById(row[1]));
        }

        activity.findViewById(R.id.setting_micro_sd_management_btn_format).performClick();
        // The confirmation dialog is added asynchronously, so the test waits for the fragment
        // tagged tag_dialog_format_sd_card before casting it.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_format_sd_card") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_format_sd_card");
        AppTestSupport.tap(dialog.getDialog().findViewById(R.id.dialog_confirm_btn_primary));

        // Both conditions must hold together: listFiles(0) is empty and the camera reports more
        // free space than the baseline. The label is checked only afterwards, because it may
        // update later.
        waitUntil(() -> StandInCamera.getInstance().listFiles(0).isEmpty() && One2Camera.getInstance().getStorageFreeSpace() > before);
        waitUntil(() -> freeSpaceText(One2Camera.getInstance().getStorageFreeSpace()).equals(free.getText().toString()));
        // Once the format has ended, the button is usable again.
        assertTrue(activity.findViewById(R.id.setting_micro_sd_management_btn_format).isEnabled());
    }

    @Test
    public void theRemainingVideoKeepsItsFractionOfAnHour() {
        CameraTestSupport.appStarted();
        CameraTestSupport.connectOverAdapter();
        float freeMb = FrameworksSystemUtils.convertStorageUnit(One2Camera.getInstance().getStorageFreeSpace(), FrameworksSystemUtils.StorageUnit.MB);
        SettingMicroSDManagementActivity activity = Robolectric.buildActivity(SettingMicroSDManagementActivity.class).setup().get();
        // 8 minutes of video per 100 MB, shown in hours
        int minutes = (int) (freeMb * 8f / 100f);
        TextView video = activity.findViewById(R.id.setting_micro_sd_management_tv_available_video);
        assertEquals(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_video, String.format("%.2f", minutes / 60f)),
                video.getText().toString());
    }

    private static String freeSpaceText(long bytes) {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_free_space,
                String.format("%.2f", FrameworksSystemUtils.convertStorageUnit(bytes, FrameworksSystemUtils.StorageUnit.GB)));
    }
}
