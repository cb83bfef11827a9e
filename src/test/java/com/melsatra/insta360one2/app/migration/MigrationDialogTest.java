/*
 * Tests the one-time migration offer on the album tab. A photo is written to the phone's photo
 * folder and the shared work list is refreshed, so the album has a work to copy. Opening the album
 * shows the "dialog_migration" fragment; confirming copies the photo into the migration folder and
 * clears the "app_show_migration_dialog" preference. A second confirm closes the dialog. Leaving
 * the album and coming back must not show the dialog again.
 */
package com.melsatra.insta360one2.app.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.utils.One2PathUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MigrationDialogTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    @Test
    public void albumOffersItOnceAndItCopiesThePhonesWorks() throws Exception {
        AlbumTestSupport.appStarted();
        File photo = AlbumTestSupport.writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20230601_101010_00_001.insp",
                ExtraMetadata.SubMediaType.PHOTO_NORMAL);
        final boolean[] refreshed = {false};
        // The refresh reports through a callback, so a flag records it and waitUntil runs until it
        // is set.
        FileManager.getInstance().refreshOneWorkList(code -> refreshed[0] = true);
        AppTestSupport.waitUntil("the work list", () -> refreshed[0]);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_album).performClick();
        // The dialog appears asynchronously after the tab click, so the test waits for the
        // fragment by its tag before reading it.
        AppTestSupport.waitUntil("the dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_migration") != null);
        MigrationDialog dialog = (MigrationDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_migration");
        View view = dialog.getView();
        assertTrue(view.findViewById(R.id.migration_cancel_btn).isShown());

        view.findViewById(R.id.migration_confirm_btn).performClick();
        // The expected text is built from the same string resource with 1 and 1, matching the one
        // photo written above.
        String done = FrameworksStringUtils.getInstance().getString(R.string.migration_done, 1, 1);
        AppTestSupport.waitUntil("the copy", () -> ((TextView) view.findViewById(R.id.migration_message_tv)).getText().toString().equals(done));
        // Byte-for-byte equality proves a full copy, not just a file with the same name.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(One2PathUtils.getMigrationFolder(), photo.getName()).toPath()));
        // The default passed is true, so reading false proves the dialog wrote the flag, not that
        // the key is missing.
        assertFalse(SharedPreferenceUtils.getBoolean("app_show_migration_dialog", true));
        // After the copy the same confirm button closes the dialog rather than starting another
        // copy.
        view.findViewById(R.id.migration_confirm_btn).performClick();
        AppTestSupport.waitUntil("the dialog to close", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_migration") == null);

        // Once done, the album no longer offers it.
        activity.findViewById(R.id.main_tab_setting).performClick();
        activity.findViewById(R.id.main_tab_album).performClick();
        // Waits for the album fragment to be shown again, so the null check below runs after the
        // album had its chance to offer the dialog.
        AppTestSupport.shownFragment(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_migration"));
    }
}
