package com.melsatra.insta360.arutils.source;

import android.media.MediaMetadataRetriever;

import com.melsatra.extradata.ARObject;

import java.util.HashMap;

/**
 * A video file or url. Size, duration, bit rate and frame rate come from the media metadata of a
 * local file or http url, the frame rate and duration from the file's extra data when the metadata
 * has none.
 */
public class VideoSource extends Source {

    private long mDuration;
    private int mBitrate;
    private double mFps;

    public VideoSource(String url) {
        this(url, SOURCE_TYPE.VIDEO);
    }

    protected VideoSource(String url, SOURCE_TYPE type) {
        super(url, type);
    }

    @Override
    protected void onParse() {
        if (!isLocalFile() && !getPath().startsWith("http")) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isLocalFile()) {
                retriever.setDataSource(getPath());
            } else {
                retriever.setDataSource(getPath(), new HashMap<String, String>());
            }
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (width > 0 && height > 0) {
                mWidth = width;
                mHeight = height;
            }
            mDuration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mBitrate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            String rate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            if (rate != null) {
                mFps = Double.parseDouble(rate);
            }
        } catch (RuntimeException e) {
            // not a readable video: the values stay 0
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (mFps <= 0 || mDuration <= 0) {
            ARObject arObject = ARObject.create(getPath());
            if (arObject != null) {
                if (mFps <= 0) {
                    mFps = arObject.getFrameRate();
                }
                if (mDuration <= 0) {
                    mDuration = arObject.getTotalTime() * 1000;
                }
            }
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Duration in ms.
     */
    public long getDuration() {
        getWidth();
        return mDuration;
    }

    /**
     * Bit rate in bits per second.
     */
    public int getBitrate() {
        getWidth();
        return mBitrate;
    }

    public double getFps() {
        getWidth();
        return mFps;
    }
}
