/*
 * Checks that a work added from another thread while the manager's refresh is running is still in
 * the phone photo list once the refresh is done. The race is forced rather than left to timing. A
 * work that is already listed overrides getName. When that method is called on the manager's own
 * thread, it starts a second thread that adds the other work, then waits up to 500 ms for it
 * before the refresh goes on. The test then waits for the refresh callback, joins the adder and
 * checks the list.
 */
package com.melsatra.insta360one2.model.work;

import static org.junit.Assert.assertTrue;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    @Test
    public void aWorkAddedWhileTheListIsRefreshedStaysInTheList() throws Exception {
        AlbumTestSupport.appStarted();
        FileManager manager = FileManager.getInstance();
        // The added work is written to a folder of its own under the origin folder, apart from the
        // photo folder that holds the listed one.
        File saved = new File(One2PathUtils.getOriginFolder(), "saved");
        saved.mkdirs();
        OneWork added = new OneWork();
        added.setLocalWork(new LocalWork(AlbumTestSupport.writeLocalWork(saved.getPath(), "IMG_20230602_090001_00_012.insp",
                ExtraMetadata.SubMediaType.PHOTO_NORMAL).getAbsolutePath()));
        // Another thread adds that work while the refresh is merging the photo already listed.
        final Thread[] adder = new Thread[1];
        // The hook fires on the manager thread only, and only once, because adder[0] is still null
        // the first time. Every later call just returns the name.
        OneWork listed = new OneWork() {
            @Override
            public String getName() {
                if (Thread.currentThread() == manager && adder[0] == null) {
                    adder[0] = new Thread(() -> manager.addOrRefreshOneWork(added));
                    adder[0].start();
                    try {
                        // The wait is capped at 500 ms. An add that can only finish after the
                        // refresh therefore delays the manager thread without hanging it.
                        adder[0].join(500);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.getName();
            }
        };
        listed.setLocalWork(new LocalWork(AlbumTestSupport.writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20230602_090000_00_011.insp",
                ExtraMetadata.SubMediaType.PHOTO_NORMAL).getAbsolutePath()));
        // The listed work has to be in the list before the refresh, so that the refresh calls its
        // getName.
        manager.addOrRefreshOneWork(listed);

        final boolean[] refreshed = {false};
        // A one-element array lets the callback lambda set a flag that the wait below can read.
        manager.refreshOneWorkList(code -> refreshed[0] = true);
        AppTestSupport.waitUntil("the work list", () -> refreshed[0]);
        // join(500) may have returned before the add finished, so this waits for it before the
        // check.
        adder[0].join();

        assertTrue(manager.getOneWorkList(FileManager.FileLocation.PHONE, FileManager.FileType.PHOTO).contains(added));
    }
}
