package com.melsatra.insta360.arutils.source;

/**
 * A video played from a url, with a thumbnail image shown until its first frame arrives.
 */
public class RemoteVideoSource extends VideoSource {

    private final String mThumbUrl;

    public RemoteVideoSource(String url, String thumbUrl) {
        super(url);
        mThumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }
}
