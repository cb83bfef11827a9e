/*
 * Checks that FrameworksSystemUtils.getInternalRootPath() falls back to the primary external
 * storage directory when StorageManager.getVolumePaths() throws. The nested shadow extends
 * ShadowPrimaryStorageManager and replaces only getVolumePaths. The test's own @Config installs
 * the shadow for that one test.
 */
package com.melsatra.insta360.frameworks.util;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.os.storage.StorageManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.ShadowPrimaryStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class FrameworksSystemUtilsTest {

    /** A platform that refuses the hidden call for the volume paths. */
    @Implements(StorageManager.class)
    public static class ShadowRestrictedStorageManager extends ShadowPrimaryStorageManager {

        @Implementation
        @Override
        protected String[] getVolumePaths() {
            // Throwing SecurityException stands in for a platform where reading the volume paths
            // is refused.
            throw new SecurityException("getVolumePaths is restricted");
        }
    }

    @Test
    @Config(shadows = ShadowRestrictedStorageManager.class)
    public void theInternalRootPathIsThePrimaryVolumeWhereTheVolumePathsCannotBeRead() {
        // The expected path is the external storage directory that Environment reports.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), FrameworksSystemUtils.getInternalRootPath());
    }
}
