/*
 * Tests the in-app upgrade dialog against the server. SplashActivity asks the server for a newer
 * version and stores the answer on One2Application. The dialog downloads the APK, checks its MD5,
 * asks for the right to install unknown apps, and then starts a VIEW intent for the file through
 * the app's FileProvider. The same result data is then marked as forced with a digest the file
 * won't match. The download must then fail, leave no file and offer a retry, and quitting must
 * finish the activity and call System.exit(0). ExitCaught, installed only around that click,
 * records the exit status and stops the JVM from exiting.
 */
package com.melsatra.insta360one2.app.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.SplashActivity;
import com.melsatra.insta360one2.request.data.AppUpgradeResultData;
import com.melsatra.insta360one2.utils.DialogUtils;
import com.melsatra.insta360one2.utils.One2PathUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeDialogTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /** The app started (its splash asked the server for a newer version), with MainActivity open. */
    private static MainActivity started() {
        AppTestSupport.host(true);
        // 4 GB free on the phone.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // The upgrade check runs in the background, so the test waits until the result data is set
        // before opening MainActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.waitUntil("the upgrade check", () -> One2Application.getInstance().mAppUpgradeResultData != null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View dialog(MainActivity activity) {
        DialogUtils.showAppUpgradeDialog(activity);
        // The dialog is added as a fragment, so it is looked up by its tag once the fragment
        // manager has it.
        AppTestSupport.waitUntil("the dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_app_upgrade_official") != null);
        return ((AppUpgradeDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_app_upgrade_official")).getView();
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return FrameworksStringUtils.getInstance().getString(id);
    }

    @Test
    public void downloadsChecksTheMd5AsksToInstallAndADeclinedForcedUpgradeEndsTheApp() throws Exception {
        MainActivity activity = started();
        AppUpgradeResultData upgrade = One2Application.getInstance().mAppUpgradeResultData;
        View dialog = dialog(activity);
        assertTrue(text(dialog, R.id.app_upgrade_titleTextView).contains("v" + upgrade.version));

        // The same button changes role as the flow moves on: update, then installation, then retry
        // after a failed download.
        dialog.findViewById(R.id.app_upgrade_sure_btn_update).performClick();
        AppTestSupport.waitUntil("the download", () -> text(dialog, R.id.app_upgrade_titleTextView).equals(string(R.string.download_completed)));
        // The file name is the last path segment of downloadUrl; a URL ending in /x.apk gives
        // x.apk in the download folder.
        File apk = new File(One2PathUtils.getAppDownloadFolder(), upgrade.downloadUrl.substring(upgrade.downloadUrl.lastIndexOf('/') + 1));
        assertEquals(upgrade.file_md5, MD5Util.getFileMD5String(apk));
        assertEquals(string(R.string.installation), text(dialog, R.id.app_upgrade_sure_btn_update));

        // Installing needs the user's leave to install unknown apps: first asked, then given.
        dialog.findViewById(R.id.app_upgrade_sure_btn_update).performClick();
        // The first installation click only requests REQUEST_INSTALL_PACKAGES, because the package
        // manager does not yet allow installs from this app.
        assertEquals(android.Manifest.permission.REQUEST_INSTALL_PACKAGES,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // With installs now allowed, the same click starts the install intent.
        dialog.findViewById(R.id.app_upgrade_sure_btn_update).performClick();
        Intent install = AppTestSupport.nextStarted(activity);
        // Other intents may have been started before the install one, so they are skipped until a
        // VIEW intent appears; running out of intents leaves null and fails the check below.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = AppTestSupport.nextStarted(activity);
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI must come from the app's FileProvider authority, not a raw file path.
        assertEquals("com.melsatra.insta360one2.fileprovider", install.getData().getAuthority());
        ((AppUpgradeDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_app_upgrade_official")).dismiss();
        AppTestSupport.waitUntil("the dialog to close", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_app_upgrade_official") == null);

        // A forced upgrade whose download doesn't match its MD5: the file is dropped and a retry offered.
        upgrade.file_md5 = "00000000000000000000000000000000";
        // Forcing the upgrade changes the cancel button to quit_app and hides the
        // don't-prompt-again checkbox.
        upgrade.forced = true;
        // The earlier download is removed, so the file's absence after the failed download can be
        // checked.
        assertTrue(apk.delete());
        View forced = dialog(activity);
        assertEquals(string(R.string.quit_app), text(forced, R.id.app_upgrade_cancel_btn_update));
        assertFalse(forced.findViewById(R.id.app_upgrade_not_prompt_cb).isShown());
        forced.findViewById(R.id.app_upgrade_sure_btn_update).performClick();
        AppTestSupport.waitUntil("the failed download", () -> text(forced, R.id.app_upgrade_titleTextView).equals(string(R.string.download_fail)));
        assertEquals(string(R.string.retry), text(forced, R.id.app_upgrade_sure_btn_update));
        // The file whose digest didn't match is not kept on disk.
        assertFalse(apk.exists());

        // Quitting the forced upgrade closes every screen and exits the process.
        SecurityManager before = System.getSecurityManager();
        ExitCaught exit = new ExitCaught();
        System.setSecurityManager(exit);
        try {
            // Quitting calls System.exit, which ExitCaught turns into a SecurityException thrown
            // out of this click.
            forced.findViewById(R.id.app_upgrade_cancel_btn_update).performClick();
        } catch (SecurityException expected) {
            // the exit, stopped here
        } finally {
            // Restored in finally, so later tests never run with exits blocked.
            System.setSecurityManager(before);
        }
        // The exit status was 0; a null here would mean exit was never called.
        assertEquals(Integer.valueOf(0), exit.status);
        assertTrue(activity.isFinishing());
    }

    /** Stops System.exit and remembers its status; allows everything else. */
    private static class ExitCaught extends SecurityManager {
        /**
         * Null until checkExit runs, so it shows whether an exit was attempted.
         */
        Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops the exit; the exception comes out of performClick in the test.
            throw new SecurityException("exit " + status);
        }

        /**
         * Left empty so every check other than exit passes.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }
}
