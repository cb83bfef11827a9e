package com.melsatra.insta360.frameworks.model.manager.params;

import android.net.Uri;

import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

/**
 * What to download (mUri), where the finished file goes (mFilePath) and the folder that holds the
 * partial file meanwhile (mCachePath, ends with a separator).
 */
public class DownloadParams {

    public Uri mUri;
    public String mFilePath;
    public String mCachePath = FrameworksPathUtils.getDownloadFolderPath();
    public boolean mOnlyDownloadWithWifi;

    /**
     * The params of a result event for something that needed no download: none (null), so a
     * receiver matching results by URI skips the event and only its event id counts.
     */
    public static DownloadParams getNullDownloadParams() {
        return null;
    }
}
