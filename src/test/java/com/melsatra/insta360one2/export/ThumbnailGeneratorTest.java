/*
 * Exports a thumbnail of a photo through AlbumDependencyImpl, then checks that the success
 * callback fires and that a non-empty file is written at the path given.
 */
package com.melsatra.insta360one2.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360one2.app.dependency.AlbumDependencyImpl;
import com.melsatra.insta360one2.player.PlayerTestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailGeneratorTest {

    @Test
    public void theAlbumGetsAThumbnailFileOfAPhoto() {
        PlayerTestSupport.appStarted();
        IWork photo = PlayerTestSupport.photo("IMG_20190102_100000_00_001.insp");
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.jpg");
        // Slot 0 names which callback fired, and slot 1 holds the path passed to the success
        // callback.
        final String[] result = new String[2];
        new AlbumDependencyImpl().startExportThumbnail(photo, target.getAbsolutePath(), new IAlbumDependency.IExportThumbnailCallback() {
            @Override
            public void exportThumbnailSuccess(String thumbnailPath, String destAlbumWorkId) {
                result[0] = "ok";
                result[1] = thumbnailPath;
            }

            @Override
            public void exportThumbnailCancel(String thumbnailPath, String destAlbumWorkId) {
                result[0] = "cancel";
            }

            @Override
            public void exportThumbnailError(String thumbnailPath, String destAlbumWorkId, int errorCode) {
                // Keeping the code in the text puts it in the failure message when the
                // assertEquals below meets, say, "error 3" instead of "ok".
                result[0] = "error " + errorCode;
            }
        });
        // The wait ends on whichever of the three callbacks fires first.
        AlbumTestSupport.waitUntil("the thumbnail", () -> result[0] != null);
        assertEquals("ok", result[0]);
        // A length above zero also shows that the file exists, since File.length() is 0 for a
        // missing file.
        assertTrue(target.length() > 0);
    }
}
