package com.melsatra.insta360one2;

import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * The host's storage: a phone always has its primary volume, which Robolectric's StorageManager lacks until a test
 * adds one. Until then the volume paths are the external storage directory (registered in robolectric.properties).
 */
@Implements(StorageManager.class)
public class ShadowPrimaryStorageManager extends ShadowStorageManager {

    @Implementation
    protected String[] getVolumePaths() {
        StorageVolume[] volumes = getVolumeList();
        if (volumes.length == 0) {
            return new String[] {Environment.getExternalStorageDirectory().getAbsolutePath()};
        }
        String[] paths = new String[volumes.length];
        for (int i = 0; i < volumes.length; i++) {
            paths[i] = volumes[i].getDirectory().getAbsolutePath();
        }
        return paths;
    }
}
